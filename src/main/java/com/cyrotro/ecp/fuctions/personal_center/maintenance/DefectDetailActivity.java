/*
 * Shows, creates and edits one defect record: five picker-driven rows (station, device,
 * responsible person, discovery time, rectification time), a remark and a grid of image
 * attachments. The mode comes from the intent's isAdd extra. An existing record is fetched from
 * /Defect/detail and shown read-only until the right bar button toggles editing, which copies the
 * loaded rows into a separate editable list. Picker callbacks write the chosen display text into
 * the current row list and the chosen id into the matching code field, and submit() validates and
 * posts those ids. Attachments are compressed with Luban, uploaded, and kept in two parallel
 * lists: full URLs for the grid and relative paths for submission.
 */
package com.cyrotro.ecp.fuctions.personal_center.maintenance;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.jelly.mango.Mango;
import com.jelly.mango.MultiplexImage;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter.InspectImgAdapter;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.adapter.IssueDetailAdapter;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.DefectDetailModel;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.DeviceCodeEntity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.ImgEntity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.InspectImgClickListener;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.InspectImgModel;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.IssueClickListener;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.IssueDetailModel;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.StationEntity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.UserEntity;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.DateUtil;
import com.cyrotro.ecp.utils.util.GetPhotoFromPhotoAlbum;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.util.OnMyIndexSelectListener;
import com.cyrotro.ecp.utils.view.MyGridView;
import com.cyrotro.ecp.utils.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.cyrotro.ecp.utils.util.Constants;

@ContentView(R.layout.activity_defect_detail)
public class DefectDetailActivity extends BaseActivity {

    /**
     * Request codes for the two permission requests. onRequestPermissionsResult switches on them
     * to resume either the album pick or the camera, so they must stay distinct.
     */
    private static final int WRITE_READ_EXTERNAL_STORAGE = 100;
    private static final int WRITE_CAMERA_EXTERNAL_STORAGE = 101;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    public static final int RESULT_PHOTO = 1;  //拍照的结果
    public static final int RESULT_SELECT_PHOTO = 2;  //选择照片的结果

    /**
     * Backs the five-row detail list. Its mList is swapped between lists, editLists and addLists
     * as the mode changes, and isForWhat is set to 0 for add, 1 for edit and 2 for read-only.
     */
    private IssueDetailAdapter adapter;

    @ViewInject(R.id.detail_list)
    private MyListView detailView;
    @ViewInject(R.id.description_tv)
    private TextView descriptionTV;
    @ViewInject(R.id.img_grid_title)
    private TextView img_grid_title;
    @ViewInject(R.id.description_ev)
    private TextView descriptionEV;
    @ViewInject(R.id.enclosure_img_grid)
    private MyGridView enclosureView;
    @ViewInject(R.id.submit_btn)
    private RelativeLayout submitBtn;
    @ViewInject(R.id.no_extra_file)
    private TextView no_extra_file;

    /**
     * Read once from the intent extras in onCreate and never changed, so a screen opened for
     * adding stays in add mode.
     */
    private boolean isAdd;
    /**
     * Flipped only by setVisible(); true while an existing record is being edited.
     */
    private boolean isEditAction = false;

    /**
     * Read-only rows of a loaded record. All three row lists keep the same order (station, device,
     * person, discovery time, rectification time) because the select() switch and click_position
     * index into them by position.
     */
    private List<IssueDetailModel> lists = new ArrayList<>();
    /**
     * Editable copy of the rows, rebuilt by initData() each time editing starts.
     */
    private List<IssueDetailModel> editLists = new ArrayList<>();
    /**
     * Rows for a new record, rebuilt with placeholder hints by initData().
     */
    private List<IssueDetailModel> addLists = new ArrayList<>();


    /**
     * Target file handed to the camera. It is kept as a field because onActivityResult needs its
     * path after the camera returns.
     */
    private File photoFile; //保存照片的文件
    /**
     * URI passed to the camera as EXTRA_OUTPUT. Below N its path is read back in onActivityResult.
     */
    private Uri uri;
    private String defectId;

    /**
     * Last record parsed from /Defect/detail; null for new records or until the response arrives.
     */
    private DefectDetailModel defects;

    /**
     * Full image URLs shown by the attachment grid. Entry i is Constants.URL_IMAGE_GLOBAL plus the
     * filePath of imageUrl entry i, so both lists are added to and removed from together.
     */
    private List<String> dataList = new ArrayList<>();
    /**
     * Scratch list rebuilt on each preview before it is handed to Mango.
     */
    private List<MultiplexImage> images = new ArrayList<>();

    private InspectImgAdapter imgAdapter;

    /**
     * Choices fetched from the server, each replaced wholesale by a successful response.
     */
    private List<StationEntity> stationType = new ArrayList<>();
    private List<UserEntity> personType = new ArrayList<>();
    private List<DeviceCodeEntity> deviceType = new ArrayList<>();
    /**
     * Ids sent by submit(). The rows show names and codes, so text and id are kept in separate
     * places and each picker callback updates both.
     */
    private String stationCode;
    private String deviceCode;
    private String personCode;
    /**
     * Row index of the last tap, used by the picker callbacks to know which row to write to.
     */
    private int click_position;
    /**
     * Either formatted as yyyy-MM-dd HH:mm:ss by the time pickers, or taken as returned by the
     * detail response.
     */
    private String discoveryTime, rectifyTime;

    /**
     * Attachment entries holding filePath (a relative path) and an empty fileName, sent as
     * fileList on submit.
     */
    private List<Map<String, Object>> imageUrl = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initNavigationBar();

        // Five empty rows give the list content before a mode is chosen. getIssueDetail() clears
        // them at once for existing records, while add mode switches the adapter to addLists.
        adapter = new IssueDetailAdapter(mContext);
        lists.add(new IssueDetailModel("缺陷站点", "", false));
        lists.add(new IssueDetailModel("缺陷设备", "", false));
        lists.add(new IssueDetailModel("整改责任人", "", false));
        lists.add(new IssueDetailModel("发现时间", "", false));
        lists.add(new IssueDetailModel("整改时间", "", false));
        adapter.mList = lists;
        adapter.isForWhat = 2;
        adapter.listener = new IssueClickListener() {
            @Override
            public void select(View view, int position) {

                // Stored before the mode check so the picker callbacks opened below write to the
                // tapped row.
                click_position = position;

                // In read-only mode taps are ignored, so no picker opens.
                if (isEditAction || isAdd) {
                    switch (position) {
                        case 0: //站点
                            selectStationType();
                            break;
                        case 1: //编号
                            selectNumType();
                            break;
                        case 2: //检修人员
                            selectPersonType();
                            break;
                        case 3: //发现时间
                            selectDiscoveryTimeType();
                            break;
                        case 4: //整改时间
                            selectRectifyTimeType();
                            break;
                        default:
                            break;
                    }
                }
            }
        };


        // The grid starts in mode 2; initGridView() sets the mode again once the screen's mode is
        // known.
        imgAdapter = new InspectImgAdapter(mContext);
        imgAdapter.mList = dataList;
        imgAdapter.isForWhat = 2;
        imgAdapter.listener = new InspectImgClickListener() {
            @Override
            public void openPopUp(int position) {
                // The position is not needed, because an uploaded image is appended to the end of
                // both lists.
                gotoPhoto();
            }

            @Override
            public void removeImg(int position) {
                // Removing at the same index from both lists keeps the grid and the submitted
                // fileList aligned.
                dataList.remove(position);
                imageUrl.remove(position);
                imgAdapter.notifyDataSetChanged();
            }

            @Override
            public void preView(int position) {

                // Rebuilt from imageUrl rather than dataList. Both give the same URL per index, so
                // position still points at the tapped image.
                images.clear();

                for (Map<String, Object> map : imageUrl) {
                    String url = "" + map.get("filePath");
                    MultiplexImage image = new MultiplexImage(Constants.URL_IMAGE_GLOBAL + url, 1);
                    images.add(image);
                }

                // With no attachments there is nothing to open, so a notice is shown instead of
                // launching the viewer.
                if (images.size() > 0) {
                    Mango.setImages(images);
                    Mango.setPosition(position);
                    Mango.open(mContext);
                } else {
                    showInfo("没有可以查看的图片");
                }
            }
        };

        enclosureView.setAdapter(imgAdapter);

        // Bundle.getBoolean returns false when the extra is missing, which opens the detail mode.
        Bundle bundle = getIntent().getExtras();
        //是否是新增
        isAdd = bundle.getBoolean("isAdd");

        if (!isAdd) {
            // Existing records only. This id is sent both to /Defect/detail and to /Defect/edit.
            defectId = bundle.getString("defectId");
        }

        // isEditAction is still false here, so the choice rests on isAdd alone. Add mode shows the
        // editable remark field and the submit button; otherwise the read-only view waits for the
        // detail request.
        if (isAdd && !isEditAction) {
            setActivityTitle("新增缺陷记录");

            setRightLayoutInvisble();
            img_grid_title.setText("上传附件");

            submitBtn.setVisibility(View.VISIBLE);
            descriptionEV.setVisibility(View.VISIBLE);
            descriptionTV.setVisibility(View.GONE);
            // initData() takes its add branch here, swapping the adapter to blank addLists rows.
            initData();
        } else {
            setActivityTitle("缺陷详情");
            setRightLayoutVisble();
            setRightBarButtonText("编辑");

            img_grid_title.setText("附件");

            // The rows and attachment grid are filled when the response arrives.
            getIssueDetail();
        }

        //整改时间
        pickerViewRectify = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The setType array below shows year through minute with the seconds column
                // switched off. The formatted text goes both to rectifyTime, which submit() sends,
                // and to the tapped row. click_position is 4 here because only row 4 opens this
                // picker.
                rectifyTime = DateUtil.getStringByDate(date, "yyyy-MM-dd HH:mm:ss");
                if (isAdd) {
                    addLists.get(click_position).value = rectifyTime;
                    adapter.mList = addLists;
                } else if (isEditAction) {
                    editLists.get(click_position).value = rectifyTime;
                    adapter.mList = editLists;
                }

                adapter.notifyDataSetChanged();
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .isDialog(true)
                .build();

        //发现时间
        pickerViewDiscovery = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Works like the rectification picker, with click_position 3. discoveryTime is the
                // one of the two times that submit() requires.
                discoveryTime = DateUtil.getStringByDate(date, "yyyy-MM-dd HH:mm:ss");
                if (isAdd) {
                    addLists.get(click_position).value = discoveryTime;
                    adapter.mList = addLists;
                } else if (isEditAction) {
                    editLists.get(click_position).value = discoveryTime;
                    adapter.mList = editLists;
                }

                adapter.notifyDataSetChanged();
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .isDialog(true)
                .build();

        // Set after both pickers exist, since a tap can reach them only once the list is attached.
        detailView.setAdapter(adapter);


        // Station and person choices are loaded up front. Device choices depend on a chosen
        // station and are loaded in selectStationType().
        getStationList();


        // Sends stationCode as it stands at this point of onCreate, before any station has been
        // picked on this screen.
        getInspectPersonList();
    }

    /**
     * Rebuilds rows, remark and attachment grid for the current mode. The add branch fills
     * placeholder rows, and the edit branch copies the read-only rows and resets the ids from the
     * loaded record. The last branch restores the read-only rows after a cancelled edit. Callers
     * set isEditAction first.
     */
    private void initData() {
        if (!isEditAction && isAdd) {
            addLists.clear();
            addLists.add(new IssueDetailModel("缺陷站点", "", "请选择站点", false));
            addLists.add(new IssueDetailModel("缺陷设备", "", "请选择缺陷设备", false));
            addLists.add(new IssueDetailModel("整改责任人", "", "请选择责任人", false));
            addLists.add(new IssueDetailModel("发现时间", "", "请选择发现时间", false));
            addLists.add(new IssueDetailModel("整改时间", "", "请选择整改时间", false));
            adapter.mList = addLists;
            adapter.isForWhat = 0;
            adapter.notifyDataSetChanged();

            initGridView(1);
        } else if (isEditAction && !isAdd) {
            // Rows are rebuilt from scratch so text chosen during an earlier edit does not survive
            // a cancel.
            editLists.clear();
            // The ids go back to those of the rows below, so nothing a cancelled edit picked is
            // submitted, nor offered from the devices of its station.
            deviceType.clear();
            // getIssueDetail() clears lists and refills it only after defects has been parsed. An
            // empty list therefore means the detail failed or has not arrived yet, so the ids are
            // cleared and blank rows are offered instead of reading defects.
            if (lists.size() == 0) {
                stationCode = deviceCode = personCode = discoveryTime = rectifyTime = null;
                editLists.add(new IssueDetailModel("缺陷站点", "", "请选择站点", false));
                editLists.add(new IssueDetailModel("缺陷设备", "", "请选择缺陷设备", false));
                editLists.add(new IssueDetailModel("整改责任人", "", "请选择责任人", false));
                editLists.add(new IssueDetailModel("发现时间", "", "请选择发现时间", false));
                editLists.add(new IssueDetailModel("整改时间", "", "请选择整改时间", false));
            } else {
                // A non-empty lists implies defects was parsed, so defects.defect can be read
                // here. The ids return to the loaded values, dropping picks from a cancelled edit.
                stationCode = defects.defect.stationId;
                deviceCode = defects.defect.deviceId;
                personCode = defects.defect.repairUser;
                discoveryTime = defects.defect.discoveryTimeStr;
                rectifyTime = defects.defect.rectifyFinishTimeStr;
                // New row objects are created rather than reusing those of lists, so picks made
                // while editing leave the read-only rows untouched.
                editLists.add(new IssueDetailModel("缺陷站点", lists.get(0).value, false));
                editLists.add(new IssueDetailModel("缺陷设备", lists.get(1).value, false));
                editLists.add(new IssueDetailModel("整改责任人", lists.get(2).value, false));
                editLists.add(new IssueDetailModel("发现时间", lists.get(3).value, false));
                editLists.add(new IssueDetailModel("整改时间", lists.get(4).value, false));
            }

            adapter.mList = editLists;
            adapter.isForWhat = 1;
            adapter.notifyDataSetChanged();

            // The remark editor is seeded with the saved remark, or left empty if nothing was
            // loaded.
            descriptionEV.setText(defects == null ? "" : defects.defect.remark);

            initGridView(1);
        } else {
            // Read-only view goes back to the loaded rows and saved remark. Anything picked during
            // the edit stays only in editLists, which the next edit rebuilds.
            adapter.mList = lists;
            adapter.isForWhat = 2;
            adapter.notifyDataSetChanged();

            descriptionTV.setText(defects == null ? "" : defects.defect.remark);

            initGridView(2);
        }
    }

    /**
     * Refills the grid from the loaded record and sets the grid mode. Both lists are cleared
     * first, so an uploaded but unsubmitted image is dropped. In add mode only the clear and the
     * mode change happen, and grid visibility is left as it is.
     */
    private void initGridView(int isForWhat) {
        dataList.clear();

        imageUrl.clear();
        if (!isAdd) {
            if (defects != null && defects.fileList != null) {
                for (ImgEntity imgEntity : defects.fileList) {
                    // Entries with an empty path are skipped in both lists, keeping them parallel.
                    if (!"".equals(imgEntity.filePath)) {
                        dataList.add(Constants.URL_IMAGE_GLOBAL + imgEntity.filePath);

                        Map<String, Object> map = new HashMap<>();
                        map.put("filePath", imgEntity.filePath);
                        map.put("fileName", "");
                        imageUrl.add(map);
                    }
                }
            }
            // The no-attachment text replaces the grid only in read-only mode. While editing, the
            // grid stays visible even when it has no images.
            if (dataList.size() == 0 && !isEditAction) {
                enclosureView.setVisibility(View.GONE);
                no_extra_file.setVisibility(View.VISIBLE);
            } else {
                enclosureView.setVisibility(View.VISIBLE);
                no_extra_file.setVisibility(View.GONE);
            }
        }

        imgAdapter.mList = dataList;
        imgAdapter.isForWhat = isForWhat;
        imgAdapter.notifyDataSetChanged();
    }

    /**
     * Loads one record. The rows are filled only from a parseable response; on failure lists stays
     * empty, which initData() relies on.
     */
    private void getIssueDetail() {
        // Cleared before the request so the placeholder rows from onCreate are gone and an empty
        // lists means nothing has loaded.
        lists.clear();

        Map<String, Object> params = new HashMap<>();
        params.put("defectId", defectId);
        mHttpUtil.post("/Defect/detail", params, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    if (resultBean.data != null) {
                        // The untyped data is serialised and parsed again with fastjson to get a
                        // typed DefectDetailModel.
                        defects = JSON.parseObject(JSON.toJSONString(resultBean.data), DefectDetailModel.class);
                        if (defects != null) {
                            // Ids go to the code fields for submit(), while names and codes go to
                            // the visible rows.
                            stationCode = defects.defect.stationId;
                            deviceCode = defects.defect.deviceId;
                            personCode = defects.defect.repairUser;
                            discoveryTime = defects.defect.discoveryTimeStr;
                            rectifyTime = defects.defect.rectifyFinishTimeStr;


                            lists.add(new IssueDetailModel("缺陷站点", defects.defect.stationName, false));
                            lists.add(new IssueDetailModel("缺陷设备", defects.defect.deviceCode, false));
                            lists.add(new IssueDetailModel("整改责任人", defects.defect.realName, false));
                            lists.add(new IssueDetailModel("发现时间", defects.defect.discoveryTimeStr, false));
                            lists.add(new IssueDetailModel("整改时间", defects.defect.rectifyFinishTimeStr, false));
                            adapter.mList = lists;
                            adapter.notifyDataSetChanged();


                            descriptionTV.setText(defects.defect.remark);
                        }
                    }
                } else {
                    showError(resultBean.msg);
                }

                // Runs on success and failure alike, so the attachment area always leaves its
                // initial state. With no loaded files it shows the no-attachment text.
                initGridView(2);
            }
        });
    }

    /**
     * Fetches all stations, with no parameters.
     */
    private void getStationList() {
        Map<String, Object> param = new HashMap<>();
        mHttpUtil.get("/Station/list", param, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    if (resultBean.data != null) {
                        // The list is replaced only on success with data. Otherwise the previous
                        // list, possibly empty, stays, and selectStationType() then shows a
                        // notice.
                        stationType = JSON.parseArray(JSON.toJSONString(resultBean.data), StationEntity.class);
                    }
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    /**
     * Fetches the devices of stationCode. It is called after each station pick, so once the
     * response arrives the device choices follow the last picked station.
     */
    private void getDeviceCodeList() {
        Map<String, Object> param = new HashMap<>();
        param.put("stationId", stationCode);
        mHttpUtil.get("/Device/list", param, new MyHttpListener(mContext, true) {

            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    if (resultBean.data != null) {
                        // Until this response arrives, deviceType still holds the previous
                        // station's devices, or is empty after initData() cleared it.
                        deviceType = JSON.parseArray(JSON.toJSONString(resultBean.data), DeviceCodeEntity.class);
                    }
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    /**
     * Fetches people for stationCode; called only from onCreate.
     */
    private void getInspectPersonList() {
        Map<String, Object> param = new HashMap<>();
        param.put("stationId", stationCode);
        mHttpUtil.get("/Persons/list", param, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    if (resultBean.data != null) {
                        personType = JSON.parseArray(JSON.toJSONString(resultBean.data), UserEntity.class);
                    }
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    /**
     * The right bar button, labelled edit or cancel, toggles between the two modes.
     */
    @Override
    public void rightBarButtonClicked(View view) {
        super.rightBarButtonClicked(view);
        setVisible();
    }

    /**
     * Toggles an existing record between read-only and edit, swapping the title, button text,
     * submit button, remark views and grid title.
     */
    private void setVisible() {
        if (!isEditAction) {
            setActivityTitle("编辑缺陷记录");
            setRightBarButtonText("取消");

            submitBtn.setVisibility(View.VISIBLE);
            descriptionEV.setVisibility(View.VISIBLE);
            descriptionTV.setVisibility(View.GONE);

            img_grid_title.setText("上传附件");

            // Set before initData(), which branches on it.
            isEditAction = true;
            initData();
        } else {
            setActivityTitle("缺陷详情");
            setRightBarButtonText("编辑");

            submitBtn.setVisibility(View.GONE);
            descriptionEV.setVisibility(View.GONE);
            descriptionTV.setVisibility(View.VISIBLE);

            img_grid_title.setText("附件");
            // Same ordering: initData() must see false to take its read-only branch.
            isEditAction = false;
            initData();
        }
    }

    /**
     * Opens an action sheet with cancel, pick-from-album and take-photo options. On M and above
     * each option checks runtime permissions and either asks for them or goes straight to the
     * action.
     */
    private void gotoPhoto() {
        // Shows a notice when the device reports no camera feature.
        checkCameraHardware(this);

        PromptButton cancelButton = new PromptButton("取消", null);

        PromptButton fromXiangce = new PromptButton("从相册选取", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    List<String> permissionList = new ArrayList<>();
                    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    if (!permissionList.isEmpty()) {//有未授予的权限则申请
                        // Both permissions are requested together even if only one is missing, so
                        // grantResults carries two entries in a fixed order for
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(DefectDetailActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                WRITE_READ_EXTERNAL_STORAGE);
                    } else {
                        choosePhoto();    //需要做的操作
                    }
                } else {//系统不高于6.0直接执行
                    // Below M, permissions are granted at install time, so there is nothing to
                    // request.
                    choosePhoto();
                }
            }
        });

        PromptButton takePhoto = new PromptButton("拍照", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                //申请WRITE_EXTERNAL_STORAGE权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                    List<String> permissionList = new ArrayList<>();
                    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.CAMERA);
                    }

                    if (!permissionList.isEmpty()) {//有未授予的权限则申请
                        // Same pattern as the album option, with storage write and camera
                        // requested as a pair.
                        ActivityCompat.requestPermissions(DefectDetailActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                WRITE_CAMERA_EXTERNAL_STORAGE);
                    } else {
                        takePhoto();    //需要做的操作
                    }
                } else {//系统不高于6.0直接执行
                    takePhoto();
                }
            }
        });


        // Shows the three options as a sheet with an empty title; the cancel button has no
        // listener.
        dialog.showAlertSheet("", true, cancelButton, fromXiangce, takePhoto);
    }

    //检测设备是否有照相机功能
    public boolean checkCameraHardware(Context context) {
        // Returns whether the package manager reports FEATURE_CAMERA; when it does not, the user
        // is told the function cannot be used.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // 设备有摄像头
            Log.i("device detect", "有相机");
            return true;
        } else {
            // 设备没有摄像头
            showInfo("您的手机没有相机，不能使用此功能");
            Log.i("device detect", "没有相机");
            return false;
        }
    }

    /**
     * Index 0 is always the storage write permission, and index 1 is the second permission listed
     * in the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // In both cases the interrupted action resumes only when both entries are granted.
        // Otherwise the user is either told authorisation is incomplete or offered the app's
        // settings page.
        switch (requestCode) {
            case WRITE_READ_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //同意
                    choosePhoto();
                } else if (grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED) {
                    showInfo("未完成授权，不能上传图片");
                } else {
                    //不同意 则引导前往设置
                    MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储的权限",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Opens the app's system settings so the user can grant the
                                    // permission there; this screen does not retry by itself.
                                    Intent settingIntent = MyUtil.getAppDetailSettingIntent(mContext);
                                    startActivity(settingIntent);
                                }
                            }, "前往设置", "取消");
                }
                break;
            case WRITE_CAMERA_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //同意
                    takePhoto();
                } else if (grantResults[0] != PackageManager.PERMISSION_DENIED && grantResults[1] != PackageManager.PERMISSION_DENIED) {
                    showInfo("未完成授权，不能上传图片");
                } else {
                    //不同意 则引导前往设置
                    MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储、摄像头的权限",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Intent settingIntent = MyUtil.getAppDetailSettingIntent(mContext);
                                    startActivity(settingIntent);
                                }
                            }, "前往设置", "取消");
                }
                break;
            default:
                break;
        }
    }


    /**
     * 调用系统相机拍照，并保存到本地
     */
    private void takePhoto() {
        //存放照片的文件
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        //跳转到调往拍照界面的意图
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //设置照片的输出地址

        //高于android7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, "com.cyrotro.ecp.fileprovider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Below N the plain file URI is accepted.
            uri = Uri.fromFile(photoFile);
        }

        //更改系统默认存储地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        //照相片的请求是1
        startActivityForResult(intent, RESULT_PHOTO);
    }

    /**
     * Launches the system picker for any image type; the result comes back in onActivityResult
     * under RESULT_SELECT_PHOTO.
     */
    private void choosePhoto() {
        //先选择
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, RESULT_SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored in both cases, leaving the grid unchanged.
        switch (requestCode) {
            case RESULT_PHOTO:
                // With EXTRA_OUTPUT set, the camera returns no image data, so the path is taken
                // from photoFile or uri, which were saved before launching.
                if (resultCode == RESULT_OK) {//相机拍照返回来的photo为空
                    //拿到保存地址
                    String address;
                    //适配Android7.0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // A content URI's path is not a filesystem path, so the saved File is used
                        // instead.
                        address = String.valueOf(photoFile);
                    } else {
                        address = uri.getEncodedPath();
                    }
                    //压缩图片
                    uploadImage(address);

                }
                break;
            case RESULT_SELECT_PHOTO:
                // data.getData() holds the picked image's URI, which the helper turns into a
                // filesystem path for Luban.
                if (resultCode == RESULT_OK) {
                    //处理图片
                    String address = GetPhotoFromPhotoAlbum.getRealPathFromUri(DefectDetailActivity.this, data.getData());

                    //压缩图片
                    uploadImage(address);
                }
                break;
        }

    }


    /**
     * Compresses the image at address, uploads the compressed file and appends the returned path
     * to the grid. The progress HUD is shown here and hidden when the upload responds or when
     * compression fails.
     */
    private void uploadImage(String address) {
        showHud();

        File file = new File(address);
        // THIRD_GEAR picks Luban's compression level; onSuccess or onError ends this step.
        Luban.compress(mContext, file)
                .putGear(Luban.THIRD_GEAR)      // 设定压缩档次，默认三挡
                .launch(new OnCompressListener() {

                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    // Receives the compressed file, not the original, and uploads that.
                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件

                        //文件上传服务器
                        mHttpUtil.postFile(file, new MyHttpListener(mContext) {

                            @Override
                            public void onRes(ResultBean res) {
                                // Hidden before the result is checked so it closes on failure too.
                                hideHud();
                                if (res.success) {
                                    // The response is read as InspectImgModel, and only its
                                    // imageurl, a path appended to Constants.URL_IMAGE_GLOBAL, is
                                    // kept.
                                    InspectImgModel model = JSON.parseObject(JSON.toJSONString(res.data), InspectImgModel.class);
                                    // Without a returned path nothing is added, keeping dataList
                                    // and imageUrl the same length.
                                    if (model.imageurl != null) {
                                        dataList.add(Constants.URL_IMAGE_GLOBAL + model.imageurl);

                                        Map<String, Object> map = new HashMap<>();
                                        map.put("filePath", model.imageurl);
                                        map.put("fileName", "");
                                        imageUrl.add(map);

                                        imgAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    showError(res.msg);
                                }
                            }
                        });

                    }

                    // A compression failure ends the flow without an upload, so no image is added.
                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        hideHud();

                        showError("压缩图片错误");
                    }
                });
    }

    /**
     * Validates the picked ids, then posts either a new record or an edit with the remark and
     * attachment list.
     */
    @Event(R.id.submit_btn)
    private void submit(View view) {

        // Returns early when AntiShakeUtils reports the click as invalid, so no request is sent
        // for it.
        if (AntiShakeUtils.isInvalidClick(view))
            return;

        // Required fields are checked in row order, and the first missing one stops the submit
        // with a notice. Rectification time is not checked, so rectifyFinishTime may be sent as
        // null.
        if (stationCode == null || "".equals(stationCode)) {
            showInfo("请选择站点");
            return;
        }
        if (deviceCode == null || "".equals(deviceCode)) {
            showInfo("请选择设备编号");
            return;
        }
        if (personCode == null || "".equals(personCode)) {
            showInfo("请选择整改人员");
            return;
        }
        if (discoveryTime == null || "".equals(discoveryTime)) {
            showInfo("请选择发现时间");
            return;
        }

        // The outer map holds the defect fields under "defect" and the attachments under
        // "fileList"; edits also carry defectId at the top level.
        Map<String, Object> param = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("stationId", stationCode);
        params.put("deviceId", deviceCode);
        params.put("repairUser", personCode);
        params.put("remark", descriptionEV.getText().toString().trim());
        params.put("discoveryTime", discoveryTime);
        params.put("rectifyFinishTime", rectifyTime);

        if (isAdd) {
            param.put("defect", params);
            // imageUrl is sent as it is, with each entry's filePath and empty fileName.
            param.put("fileList", imageUrl);

            mHttpUtil.post("/Defect/add", param, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean res) {
                    if (res.success) {
                        showInfo(res.msg);
                        // On success the screen closes and returns to the previous one.
                        onBackPressed();
                    } else {
                        showError(res.msg);
                    }
                }
            });
        } else {
            // The id of the intent extra, so a record whose detail did not load can be saved too.
            param.put("defectId", defectId);
            param.put("defect", params);
            param.put("fileList", imageUrl);

            mHttpUtil.post("/Defect/edit", param, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean res) {
                    if (res.success) {
                        showInfo(res.msg);
                        onBackPressed();
                    } else {
                        showError(res.msg);
                    }
                }
            });
        }
    }

    /**
     * Offers the station list. On a pick it stores the id, shows the name in the tapped row and
     * reloads the device choices for that station.
     */
    private void selectStationType() {
        if (stationType == null || stationType.size() == 0) {
            showInfo("没有可选择站点");
            return;
        }

        showStationPop(stationType, "请选择站点", new OnMyIndexSelectListener() {
            @Override
            public void selectIndex(int index) {
                StationEntity type = stationType.get(index);
                // A device picked for another station is dropped with it.
                if (!type.stationId.equals(stationCode)) {
                    deviceCode = null;
                    (isAdd ? addLists : editLists).get(1).value = "";
                }
                // Assigned after the comparison above, which needs the previous id.
                stationCode = type.stationId;

                if (isAdd) {
                    addLists.get(click_position).value = type.stationName;
                    adapter.mList = addLists;
                } else if (isEditAction) {
                    editLists.get(click_position).value = type.stationName;
                    adapter.mList = editLists;
                }
                adapter.notifyDataSetChanged();

                // Requested after each station pick, even when the same station is picked again.
                getDeviceCodeList();
            }
        });
    }

    /**
     * Offers the devices of the last picked station. The row shows the device code while
     * deviceCode holds deviceId.
     */
    private void selectNumType() {
        if (deviceType == null || deviceType.size() == 0) {
            showInfo("没有可选择编号");
            return;
        }

        showDevicePop(deviceType, "请选择缺陷设备", new OnMyIndexSelectListener() {
            @Override
            public void selectIndex(int index) {
                DeviceCodeEntity type = deviceType.get(index);
                deviceCode = type.deviceId;
                if (isAdd) {
                    addLists.get(click_position).value = type.deviceCode;
                    adapter.mList = addLists;
                } else if (isEditAction) {
                    editLists.get(click_position).value = type.deviceCode;
                    adapter.mList = editLists;
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Offers the people list. The row shows realName while personCode holds userId.
     */
    private void selectPersonType() {
        if (personType == null || personType.size() == 0) {
            showInfo("没有可选择人员");
            return;
        }

        showPersonPop(personType, "请选择检修人员", new OnMyIndexSelectListener() {
            @Override
            public void selectIndex(int index) {
                UserEntity type = personType.get(index);
                personCode = type.userId;

                if (isAdd) {
                    addLists.get(click_position).value = type.realName;
                    adapter.mList = addLists;
                } else if (isEditAction) {
                    editLists.get(click_position).value = type.realName;
                    adapter.mList = editLists;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Built once in onCreate and reused, so each show() opens the same picker.
     */
    private TimePickerView pickerViewDiscovery; //发现时间
    private void selectDiscoveryTimeType() {
        pickerViewDiscovery.show();
    }

    private TimePickerView pickerViewRectify; //整改时间
    private void selectRectifyTimeType() {
        pickerViewRectify.show();
    }

    /**
     * Items are added in the same order as types, so the index the picker returns maps straight
     * back to the entity in the caller's list.
     */
    private void showStationPop(List<StationEntity> types, String title, OnMyIndexSelectListener listener) {
        List<String> items = new ArrayList<>();
        for (StationEntity type : types) {
            items.add(type.stationName);
        }
        showPopView(items, title, listener);
    }

    private void showDevicePop(List<DeviceCodeEntity> types, String title, OnMyIndexSelectListener listener) {
        List<String> items = new ArrayList<>();
        for (DeviceCodeEntity type : types) {
            items.add(type.deviceCode);
        }
        showPopView(items, title, listener);
    }

    private void showPersonPop(List<UserEntity> types, String title, OnMyIndexSelectListener listener) {
        List<String> items = new ArrayList<>();
        for (UserEntity type : types) {
            items.add(type.realName);
        }
        showPopView(items, title, listener);
    }

    /**
     * Builds a new options picker on each call and reports only the first-level index; options2
     * and options3 are ignored.
     */
    private void showPopView(List<String> lists, String title, OnMyIndexSelectListener listener) {
        // 条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                listener.selectIndex(options1);
            }
        })
                .setTitleText(title)
                .setTitleSize(15)
                .isDialog(true)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(15)
                .build();
        // Only one list is passed, so the picker has a single column.
        pvOptions.setPicker(lists);//单级选择器
        pvOptions.show();
    }

}
