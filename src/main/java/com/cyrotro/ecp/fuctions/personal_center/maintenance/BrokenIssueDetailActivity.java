/*
 * Shows one fault record and lets the user act on it. onCreate reads faultId and flagForPage from
 * the extras and fills the detail list with label rows that have empty values. initData then
 * rebuilds those rows from the record returned by /Record/detail. With flagForPage 2 the screen is
 * read-only: photos are set for display, a handling-time row is added, the action area is hidden
 * and the attachments are loaded. Otherwise the user can mark the fault handled, or open a form
 * and submit a reason; both post to /Record/edit with any photo paths. The right bar button posts
 * a reset for the device once the record has loaded.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter.IssueDetailAdapter;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.BrokenIssueModel;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.ImgEntity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.IssueDetailModel;
import com.cyrotro.ecp.fuctions.personal_center.model.ImageModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.StringUtils;
import com.cyrotro.ecp.utils.view.MyListView;
import com.cyrotro.ecp.utils.view.photoview.LEPhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_broken_detail)
public class BrokenIssueDetailActivity extends BaseActivity {

    @ViewInject(R.id.detail_list)
    private MyListView detailView;
    @ViewInject(R.id.cant_not_handle_layout)
    private LinearLayout cant_not_handle_layout;
    @ViewInject(R.id.broken_issue_detail_layout)
    private LinearLayout broken_issue_detail_layout;
    @ViewInject(R.id.photo_view)
    private LEPhotoView photo_view;
    @ViewInject(R.id.photo_bg_view)
    private RelativeLayout photo_bg_view;
    @ViewInject(R.id.ev_opinion)
    private EditText ev_opinion;
    @ViewInject(R.id.img_grid_title)
    private TextView img_grid_title;
    @ViewInject(R.id.for_can_not_handle_content)
    private RelativeLayout reason;

    /**
     * The adapter shares the lists object, and initData refills that object in place.
     */
    private IssueDetailAdapter adapter;
    private List<IssueDetailModel> lists = new ArrayList<>();
    /**
     * This is 1 when the screen is opened from the pending tab and 2 when it is opened from the
     * handled tab; only the value 2 is tested here.
     */
    private int flagForPage;
    private String faultId;
    /**
     * This stays null until the detail reply is parsed, and startAndStop needs it for the device
     * code.
     */
    private BrokenIssueModel brokenIssue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        Bundle bundle = getIntent().getExtras();
        // The caller must pass a Bundle holding both keys. getInt returns 0 for a missing flag,
        // which this screen handles the same way as the editable case.
        faultId = bundle.getString("number");
        flagForPage = bundle.getInt("flagForPage");
        setActivityTitle("故障详情");
        setRightBarButtonText("一键启停");
        photo_view.setActivity(this);
        // From the handled tab the photo view is set for display only and its title becomes the
        // attachments label; in every other case it is set for editing.
        if (flagForPage == 2) {
            photo_view.setForDisplay(true);
            img_grid_title.setText("附件");
        } else {
            photo_view.setForDisplay(false);
        }

        // Placeholder rows with empty values let the labels show while the request is in flight.
        // initData rebuilds them in the same order, and the fault-info row is the only one passed
        // true.
        lists.add(new IssueDetailModel("所属站点", "", false));
        lists.add(new IssueDetailModel("设备编号", "", false));
        lists.add(new IssueDetailModel("故障状态", "", false));
        lists.add(new IssueDetailModel("处理责任人", "", false));
        lists.add(new IssueDetailModel("故障信息", "", true));
        lists.add(new IssueDetailModel("发现时间", "", false));
        lists.add(new IssueDetailModel("通知时间", "", false));
        if (flagForPage == 2) {
            lists.add(new IssueDetailModel("处理时间", "", false));
            // A handled record has no actions, so its button area is hidden; in every other case
            // it is shown.
            broken_issue_detail_layout.setVisibility(View.GONE);
        } else {
            broken_issue_detail_layout.setVisibility(View.VISIBLE);
        }
        adapter = new IssueDetailAdapter(mContext);
        adapter.mList = lists;
        adapter.isForWhat = 2;
        detailView.setAdapter(adapter);
        initData();
    }

    private void initData() {
        Map<String, Object> params = new HashMap<>();
        params.put("faultId", faultId);
        // The request is keyed only by the faultId taken from the extras.
        mHttpUtil.post("/Record/detail", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success) {
                    if (result.data != null) {
                        brokenIssue = JSON.parseObject(JSON.toJSONString(result.data), BrokenIssueModel.class);
                        if (brokenIssue != null) {
                            // The rows are cleared and rebuilt rather than updated in place, which
                            // keeps the order from onCreate. The list ends with 7 rows, or 8 when
                            // flagForPage is 2.
                            lists.clear();
                            lists.add(new IssueDetailModel("所属站点", brokenIssue.stationName, false));
                            lists.add(new IssueDetailModel("设备编号", brokenIssue.deviceCode, false));
                            lists.add(new IssueDetailModel("故障状态", brokenIssue.faulTmgr, false));
                            lists.add(new IssueDetailModel("处理责任人", brokenIssue.realName, false));
                            lists.add(new IssueDetailModel("故障信息", brokenIssue.faultInfo, true));
                            lists.add(new IssueDetailModel("发现时间",  brokenIssue.happenTimeStr, false));
                            lists.add(new IssueDetailModel("通知时间",  brokenIssue.noticeTimeStr, false));
                            if (flagForPage == 2) {
                                lists.add(new IssueDetailModel("处理时间",  brokenIssue.dealTimeStr, false));
                            }
                            adapter.mList = lists;
                            adapter.notifyDataSetChanged();
                            // Attachments are loaded only in read-only mode. Each file's filePath
                            // becomes an image URL, and the photo area is hidden when the record
                            // has no files.
                            if (flagForPage == 2) {
                                if (brokenIssue.fileList != null && brokenIssue.fileList.size() > 0) {
                                    List<ImageModel> imageModels = new ArrayList<>();
                                    for (ImgEntity entity: brokenIssue.fileList) {
                                        ImageModel model = new ImageModel();
                                        model.imageurl = entity.filePath;
                                        imageModels.add(model);
                                    }
                                    photo_view.setImageList(imageModels);
                                    photo_bg_view.setVisibility(View.VISIBLE);
                                } else {
                                    photo_bg_view.setVisibility(View.GONE);
                                }

                            }

                        }
                    }
                } else {
                    // A failed reply leaves the placeholder rows from onCreate on screen.
                    showError(result.msg);
                }
            }
        });

    }

    @Override
    public void rightBarButtonClicked(View view) {
        super.rightBarButtonClicked(view);
        // The right bar button, labelled for one-tap start and stop, runs the /Record/reset
        // request.
        startAndStop(view);
    }

    private void startAndStop(View view) {
        // This is the same click guard that opens canHandle and commitNotHandle.
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        // details not loaded yet, no device code to send
        if (brokenIssue == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The reset request carries only the device code from the loaded record, under the
        // lowercase key devicecode.
        params.put("devicecode", brokenIssue.deviceCode);

        mHttpUtil.post("/Record/reset", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success) {
                    // Success and failure both show the server's message; the screen stays open
                    // either way.
                    showInfo(result.msg);
                } else {
                    showError(result.msg);
                }
            }
        });
    }

    @Event(R.id.bottom_right_btn)
    private void canNotHandle(View view) {
        // This swaps the action area for the reason form. cancelCommit reverses exactly these
        // three visibilities.
        reason.setVisibility(View.VISIBLE);
        cant_not_handle_layout.setVisibility(View.VISIBLE);
        broken_issue_detail_layout.setVisibility(View.GONE);
    }

    @Event(R.id.bottom_left_btn)
    private void canHandle(View view) {
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        // noticeStatus 2 is the same value the handled tab of the list screen queries with.
        Map<String, Object> params = new HashMap<>();
        params.put("faultId", faultId);
        params.put("noticeStatus", 2);

        // Photo paths are attached only when the photo view holds at least one image; with none,
        // fileList is left out of the request.
        if (photo_view.getImageList() != null && photo_view.getImageList().size() > 0) {
            List<Map<String, Object>> fileList = new ArrayList<>();
            for (ImageModel model: photo_view.getImageList()) {
                System.out.println("model = " + model.imageurl);
                Map<String, Object> map = new HashMap<>();
                map.put("filePath", model.imageurl);
                fileList.add(map);
            }
            params.put("fileList", fileList);
        }
        mHttpUtil.post("/Record/edit", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success) {
                    showInfo(result.msg);
                    // On success the screen closes, and the list screen then reloads page 1 in its
                    // onResume.
                    onBackPressed();
                } else {
                    showError(result.msg);
                }
            }
        });
    }

    @Event(R.id.cancel_btn)
    private void cancelCommit(View view) {
        reason.setVisibility(View.GONE);
        cant_not_handle_layout.setVisibility(View.GONE);
        broken_issue_detail_layout.setVisibility(View.VISIBLE);
    }

    @Event(R.id.save_btn)
    private void commitNotHandle(View view) {
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        String opinion = ev_opinion.getText().toString().trim();
        // An empty or whitespace-only reason stops the submit with a prompt and sends no request.
        if (StringUtils.isBlank(opinion)) {
            showInfo("请输入原因");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("faultId", faultId);
        // This uses the same endpoint as canHandle, but with status 4 and the typed reason in
        // dealOpinion.
        params.put("noticeStatus", 4);
        params.put("dealOpinion", opinion);
        // The photo paths are built the same way as in canHandle and are sent only when there are
        // some.
        if (photo_view.getImageList() != null && photo_view.getImageList().size() > 0) {
            List<Map<String, Object>> fileList = new ArrayList<>();
            for (ImageModel model: photo_view.getImageList()) {
                System.out.println("model = " + model.imageurl);
                Map<String, Object> map = new HashMap<>();
                map.put("filePath", model.imageurl);
                fileList.add(map);
            }
            params.put("fileList", fileList);
        }
        mHttpUtil.post("/Record/edit", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean result) {
                if (result.success) {
                    showInfo(result.msg);
                    onBackPressed();
                } else {
                    showError(result.msg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the photo view's camera and album request codes are forwarded to it; other results
        // go only to the base class call above.
        if (requestCode == LEPhotoView.LE_PHOTOVIEW_REQ_TAKE_PHOTO || requestCode == LEPhotoView.LE_PHOTOVIEW_REQ_ALBUM) {
            photo_view.onAcvitityResult(requestCode, resultCode, data);
        }
    }
}
