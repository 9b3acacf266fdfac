/*
 * Shows, adds or edits one repair record. onCreate reads the "isAdd" and "repairId" extras: add
 * mode builds blank rows through initData, while detail mode fetches the record in getIssueDetail.
 * The right bar button calls setVisible, which flips isEditAction and reruns initData to move
 * between viewing and editing. The pickers store server ids in stationCode, deviceCode, personCode
 * and inspectTime, and write display text into the row list the adapter is showing. Attachments
 * come from the camera or gallery and are compressed and uploaded; dataList and imageUrl grow
 * together as they arrive. submit checks the four ids and posts them to the add or edit endpoint.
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
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.DeviceCodeEntity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.ImgEntity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.InspectImgClickListener;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.InspectImgModel;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.IssueClickListener;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.IssueDetailModel;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.OverHaulDetailModel;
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

@ContentView(R.layout.activity_overhaul_detail)
public class OverHaulDetailActivity extends BaseActivity {

    @ViewInject(R.id.detail_list)
    private MyListView detailView;

    @ViewInject(R.id.enclosure_img_grid)
    private MyGridView enclosureView;

    @ViewInject(R.id.submit_btn)
    private RelativeLayout submitBtn;

    @ViewInject(R.id.description_tv)
    private TextView descriptionTV;

    @ViewInject(R.id.description_ev)
    private TextView descriptionEV;

    @ViewInject(R.id.img_grid_title)
    private TextView img_grid_title;

    @ViewInject(R.id.no_extra_file)
    private TextView no_extra_file;

    /**
     * Adapter for the five record rows. Its mList is switched between lists, addLists and
     * editLists. initData sets isForWhat to 0 for adding, 1 for editing and 2 for viewing.
     */
    private IssueDetailAdapter adapter;

    /**
     * Adapter for the attachment grid. isForWhat is 1 while adding or editing and 2 while only
     * viewing, as passed through initGridView.
     */
    private InspectImgAdapter imgAdapter;

    /**
     * Read-only rows. getIssueDetail clears this list and refills it only when the detail parses.
     * It stays empty after a failed load, and initData checks for that case.
     */
    private List<IssueDetailModel> lists = new ArrayList<IssueDetailModel>();

    /**
     * Rows shown while editing, rebuilt each time edit mode is entered.
     */
    private List<IssueDetailModel> editLists = new ArrayList<IssueDetailModel>();

    /**
     * Rows shown in add mode; submit reads index 3 as replaceComponents.
     */
    private List<IssueDetailModel> addLists = new ArrayList<IssueDetailModel>();

    /**
     * Full image URLs (prefix plus server path) for the grid, index-aligned with imageUrl. Every
     * add or remove must touch both lists at the same position.
     */
    private List<String> dataList = new ArrayList<>();

    /**
     * Preview entries, rebuilt from imageUrl on each preview tap.
     */
    private List<MultiplexImage> images = new ArrayList<MultiplexImage>();

    /**
     * Filled by /Station/list; empty until that response arrives.
     */
    private List<StationEntity> stationType = new ArrayList<StationEntity>();

    /**
     * Filled once by /Persons/list in onCreate.
     */
    private List<UserEntity> personType = new ArrayList<UserEntity>();

    /**
     * Filled by /Device/list only after a station is picked.
     */
    private List<DeviceCodeEntity> deviceType = new ArrayList<DeviceCodeEntity>();

    /**
     * Attachment entries sent as "list" on submit. Each map holds the server-relative "imageurl"
     * and an empty "remark".
     */
    private List<Map<String,Object>> imageUrl = new ArrayList<>();

    /**
     * Single time picker built in onCreate and reused by every time-row tap.
     */
    private TimePickerView pickerViewModified;

    /**
     * Parsed detail response. It stays null in add mode and when the load fails, so readers check
     * for null.
     */
    private OverHaulDetailModel overHauls;

    /**
     * Set only when not adding. The edit submit sends this value, not one taken from the response.
     */
    private String repairId;

    private boolean isAdd;

    /**
     * Station id sent on submit; the station name lives only in the row text.
     */
    private String stationCode;

    private String deviceCode;

    private String personCode;

    /**
     * Repair time formatted as "yyyy-MM-dd HH:mm:ss", either by the time picker or copied from
     * repairTimeStr.
     */
    private String inspectTime;

    /**
     * True only between an "edit" tap and the following cancel tap; setVisible is its only writer.
     */
    private boolean isEditAction = false;

    /**
     * photoFile and uri are kept across the camera round trip, because onActivityResult needs the
     * output location and the capture intent does not return it.
     */
    private File photoFile;

    private Uri uri;

    /**
     * Row index of the last tap. The picker callbacks write their text to this index, e.g. 4 for
     * the time row.
     */
    private int click_position;

    /**
     * Request codes that onActivityResult uses to tell the camera result from the gallery result.
     */
    public static final int RESULT_PHOTO = 1;

    public static final int RESULT_SELECT_PHOTO = 2;

    /**
     * Permission request codes that onRequestPermissionsResult switches on.
     */
    private static final int WRITE_READ_EXTERNAL_STORAGE = 100;

    private static final int WRITE_CAMERA_EXTERNAL_STORAGE = 101;

    /**
     * Sets up both adapters and the time picker, then branches on the "isAdd" extra. Add mode
     * prepares blank rows; otherwise the record is fetched. The station and person lists are
     * loaded in every mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNavigationBar();
        adapter = new IssueDetailAdapter(mContext);

        // Five rows with empty values give the list its shape before any data arrives. In detail
        // mode getIssueDetail clears them and refills them.
        lists.add(new IssueDetailModel("检修站点","",false));
        lists.add(new IssueDetailModel("设备编号","",false));
        lists.add(new IssueDetailModel("检修人员","",false));
        lists.add(new IssueDetailModel("更换元器件","",true));
        lists.add(new IssueDetailModel("检修时间","",false));

        adapter.mList = lists;
        adapter.isForWhat = 2;

        // Row taps only open a picker in add or edit mode; in view mode they just record
        // click_position.
        adapter.listener = new IssueClickListener() {
            @Override
            public void select(View view, int position) {

                click_position = position;
                if(isEditAction || isAdd) {
                    switch (position) {
                        case 0:
                            selectStationType();
                            break;
                        case 1:
                            selectNumType();
                            break;
                        case 2:
                            selectPersonType();
                            break;
                        // Row 3 gets no picker. It is the only row built with true as its last
                        // argument, and its value is sent as replaceComponents.
                        case 3:
                            break;
                        case 4:
                            selectModifiedTimeType();
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        imgAdapter = new InspectImgAdapter(this);
        imgAdapter.mList = dataList;
        imgAdapter.isForWhat = 2;
        imgAdapter.listener = new InspectImgClickListener() {
            @Override
            public void openPopUp(int position) {
                // Every tap on the add cell opens the same camera/gallery sheet; the position is
                // not used.
                gotoPhoto();
            }

            @Override
            public void removeImg(int position) {
                // Both lists lose the same index, so they stay aligned. For example, removing
                // index 1 from [a, b, c] leaves [a, c] in each.
                dataList.remove(position);
                imageUrl.remove(position);
                imgAdapter.notifyDataSetChanged();
            }

            @Override
            public void preView(int position) {
                // Entries are rebuilt from the relative paths in imageUrl, each with the global
                // image prefix. The tapped position therefore indexes the same image it did in
                // dataList.
                images.clear();
                for (Map<String,Object> map : imageUrl) {
                    String url = "" + map.get("imageurl");
                    MultiplexImage image = new MultiplexImage(Constants.URL_IMAGE_GLOBAL+url, 1);
                    images.add(image);
                }

                if(images.size() > 0) {
                    Mango.setImages(images);
                    Mango.setPosition(position);
                    Mango.open(mContext);
                } else {
                    showInfo("没有可以查看的图片");
                }
            }
        };
        enclosureView.setAdapter(imgAdapter);

        // The starting intent must carry "isAdd", plus "repairId" when isAdd is false.
        Bundle bundle = getIntent().getExtras();
        isAdd = bundle.getBoolean("isAdd");
        if(!isAdd) {
            repairId = bundle.getString("repairId");
        }

        // isEditAction is still false at this point, so only isAdd decides the branch.
        if(isAdd && !isEditAction) {
            setActivityTitle("新增检修记录");
            setRightLayoutInvisble();

            img_grid_title.setText("上传附件");

            submitBtn.setVisibility(View.VISIBLE);
            descriptionEV.setVisibility(View.VISIBLE);
            descriptionTV.setVisibility(View.GONE);

            initData();

        } else {
            setActivityTitle("检修详情");
            setRightLayoutVisble();
            setRightBarButtonText("编辑");

            img_grid_title.setText("附件");
            getIssueDetail();
        }

        // Shows year, month, day, hour and minute but no seconds column, yet the stored string
        // still includes seconds. The value goes into row click_position of the add or edit list;
        // in view mode nothing is written.
        pickerViewModified = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                inspectTime = DateUtil.getStringByDate(date, "yyyy-MM-dd HH:mm:ss");

                if(isAdd) {
                    addLists.get(click_position).value = inspectTime;
                    adapter.mList = addLists;
                } else {
                    if(isEditAction) {
                        editLists.get(click_position).value = inspectTime;
                        adapter.mList = editLists;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .isDialog(true)
                .build();

        detailView.setAdapter(adapter);

        // The person list is requested once, with whatever stationCode holds at this moment; in
        // add mode that is null. Picking a station later reloads only the device list.
        getStationList();
        getInspectPersonList();
    }

    /**
     * Rebuilds the rows and the attachment grid for the current mode. The cases are add, edit of
     * an existing record, and view; view is also the state reached by cancelling an edit.
     * setVisible calls it after changing isEditAction.
     */
    private void initData() {
        if(!isEditAction && isAdd) {
            addLists.clear();
            addLists.add(new IssueDetailModel("检修站点","","请选择站点",false));
            addLists.add(new IssueDetailModel("设备编号","","请选择设备编号",false));
            addLists.add(new IssueDetailModel("检修人员","","请选择责任人",false));
            addLists.add(new IssueDetailModel("更换元器件","","请输入",true));
            addLists.add(new IssueDetailModel("检修时间","","请选择检修时间",false));

            // isForWhat 0 puts the adapter in add mode for these placeholder rows.
            adapter.mList = addLists;
            adapter.isForWhat = 0;
            adapter.notifyDataSetChanged();

            // In add mode initGridView only clears the attachments, so the grid starts empty.
            initGridView(1);
        } else {
            if(isEditAction && !isAdd) {
                editLists.clear();
                // Devices are offered once a station is picked here, not from a cancelled edit's.
                deviceType.clear();
                // lists is empty when the detail failed to load. The edit rows then fall back to
                // placeholders, and the ids are cleared so submit demands fresh picks.
                if(lists.size() == 0) {
                    stationCode = deviceCode = personCode = inspectTime = null;
                    editLists.add(new IssueDetailModel("检修站点","","请选择站点",false));
                    editLists.add(new IssueDetailModel("设备编号","","请选择设备编号",false));
                    editLists.add(new IssueDetailModel("检修人员","","请选择责任人",false));
                    editLists.add(new IssueDetailModel("更换元器件","","请输入",true));
                    editLists.add(new IssueDetailModel("检修时间","","请选择检修时间",false));
                } else {
                    // Edit rows copy the displayed names, and the ids go back to the matching ones
                    // of the detail response, so submit works without re-picking any field and
                    // sends nothing a cancelled edit picked.
                    stationCode = overHauls.repairInfo.stationId;
                    deviceCode = overHauls.repairInfo.deviceId;
                    personCode = overHauls.repairInfo.repairUser;
                    inspectTime = overHauls.repairInfo.repairTimeStr;
                    editLists.add(new IssueDetailModel("检修站点",lists.get(0).value,false));
                    editLists.add(new IssueDetailModel("设备编号",lists.get(1).value,false));
                    editLists.add(new IssueDetailModel("检修人员",lists.get(2).value,false));
                    editLists.add(new IssueDetailModel("更换元器件",lists.get(3).value,true));
                    editLists.add(new IssueDetailModel("检修时间",lists.get(4).value,false));
                }

                // isForWhat 1 marks the rows as editable.
                adapter.mList = editLists;
                adapter.isForWhat = 1;
                adapter.notifyDataSetChanged();

                descriptionEV.setText(overHauls == null ? "" : overHauls.repairInfo.remark);
                // Reloads attachments from the detail response. Uploads from an earlier edit
                // session that was cancelled are therefore dropped.
                initGridView(1);
            } else {
                // View mode restores the detail rows. The ids are left as they are, since the next
                // entry into edit resets them and submit is hidden meanwhile.
                adapter.mList = lists;
                adapter.isForWhat = 2;
                adapter.notifyDataSetChanged();

                descriptionTV.setText(overHauls == null ? "" : overHauls.repairInfo.remark);
                initGridView(2);
            }
        }
    }

    /**
     * Clears both attachment lists and, except in add mode, refills them from overHauls.listT.
     * isForWhat is passed through to the grid adapter. The grid and the "no file" label are only
     * toggled outside add mode.
     */
    private void initGridView(int isForWhat) {
        dataList.clear();

        imageUrl.clear();
        if(!isAdd) {
            if(overHauls != null && overHauls.listT != null) {
                for (ImgEntity inspectImg : overHauls.listT) {
                    // Entries with an empty filePath are skipped and never appear in either list.
                    if(!"".equals(inspectImg.filePath)) {
                        String tempUrl = inspectImg.filePath;
                        // The grid gets the full URL while imageUrl keeps the path exactly as the
                        // server returned it; that path is what submit sends back.
                        dataList.add(Constants.URL_IMAGE_GLOBAL + tempUrl);

                        Map<String,Object> fileEntity = new HashMap<>();
                        fileEntity.put("imageurl",tempUrl);
                        fileEntity.put("remark","");
                        imageUrl.add(fileEntity);
                    }
                }
            }

            // The "no attachments" label appears only in view mode. While editing, the grid stays
            // visible even when it is empty.
            if(dataList.size() == 0 && !isEditAction) {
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
     * 获取检修详情
     */
    private void getIssueDetail() {
        // Old rows are cleared before the request, so a failed response leaves lists empty, which
        // initData then detects.
        lists.clear();
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("repairId", repairId);
        mHttpUtil.post("/RepairInfo/detail", parameter, new MyHttpListener(mContext, true) {

            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    if (resultBean.data != null) {
                        // The untyped data is serialized and parsed again to map it onto
                        // OverHaulDetailModel.
                        overHauls = JSON.parseObject(JSON.toJSONString(resultBean.data), OverHaulDetailModel.class);
                        if(overHauls != null) {

                            // Ids are kept for submit while the rows show names. For example,
                            // stationId goes to stationCode and stationName goes to row 0.
                            stationCode = overHauls.repairInfo.stationId;
                            deviceCode = overHauls.repairInfo.deviceId;
                            personCode = overHauls.repairInfo.repairUser;
                            inspectTime = overHauls.repairInfo.repairTimeStr;

                            lists.add(new IssueDetailModel("检修站点",overHauls.repairInfo.stationName,false));
                            lists.add(new IssueDetailModel("设备编号",overHauls.repairInfo.deviceCode,false));
                            lists.add(new IssueDetailModel("检修人员",overHauls.repairInfo.realName,false));
                            lists.add(new IssueDetailModel("更换元器件",overHauls.repairInfo.replaceComponents,true));
                            lists.add(new IssueDetailModel("检修时间",overHauls.repairInfo.repairTimeStr,false));

                            // isForWhat keeps the value 2 set in onCreate, so these rows display
                            // read-only.
                            adapter.mList = lists;
                            adapter.notifyDataSetChanged();

                            descriptionTV.setText(overHauls.repairInfo.remark);
                        }
                    }
                } else {
                    showError(resultBean.msg);
                }

                // Runs after success and failure alike, so a failed load still shows the "no
                // attachments" state.
                initGridView(2);
            }
        });
    }

    /**
     * The right bar button works as an edit/cancel toggle in detail mode; add mode hides it in
     * onCreate.
     */
    @Override
    public void rightBarButtonClicked(View v) {
        super.rightBarButtonClicked(v);

        setVisible();
    }

    /**
     * Switches the title, button text and visible views between edit and view. It then flips
     * isEditAction and rebuilds through initData.
     */
    private void setVisible() {
        if(!isEditAction) {
            setActivityTitle("编辑检修记录");
            setRightBarButtonText("取消");

            submitBtn.setVisibility(View.VISIBLE);
            descriptionEV.setVisibility(View.VISIBLE);
            descriptionTV.setVisibility(View.GONE);

            img_grid_title.setText("上传附件");

            // Must be set before initData, because initData chooses its branch from this flag.
            isEditAction = true;

            initData();
        } else {
            setActivityTitle("检修详情");
            setRightBarButtonText("编辑");

            submitBtn.setVisibility(View.GONE);
            descriptionEV.setVisibility(View.GONE);
            descriptionTV.setVisibility(View.VISIBLE);

            img_grid_title.setText("附件");

            isEditAction = false;

            initData();
        }
    }

    /**
     * 打开相机或图库
     */
    private void gotoPhoto(){
        // Shows a notice when no camera is reported. Its return value is not checked, so the sheet
        // below opens either way.
        checkCameraHardware(this);

        PromptButton cameraBtn = new PromptButton("拍照", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                // Runtime permission checks only apply from Android M on; older versions start the
                // capture directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                    List<String> permissions = new ArrayList<String>();
                    if(hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if(hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.CAMERA);
                    }

                    if(!permissions.isEmpty()) {
                        // Both permissions are requested even if only one is missing. grantResults
                        // then always arrives with two entries in this order, which
                        // onRequestPermissionsResult reads as [0] and [1].
                        ActivityCompat.requestPermissions(OverHaulDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},WRITE_CAMERA_EXTERNAL_STORAGE);
                    } else {
                        takePhoto();
                    }
                } else {
                    takePhoto();
                }
            }
        });


        PromptButton photoBtn = new PromptButton("从相册选取", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteExtraPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int hasReadExtraPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    List<String> permissions = new ArrayList<String>();
                    if(hasWriteExtraPermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if(hasReadExtraPermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    if(!permissions.isEmpty()) {
                        // As with the camera button, both permissions are requested together so
                        // the result has two entries: write storage first, then read storage.
                        ActivityCompat.requestPermissions(OverHaulDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},WRITE_READ_EXTERNAL_STORAGE);
                    } else {
                        choosePhoto();
                    }
                } else {
                    choosePhoto();
                }
            }
        });

        PromptButton cancleBtn = new PromptButton("取消",null);
        // dialog is supplied by BaseActivity. The sheet shows cancel, album and camera buttons;
        // the album and camera buttons lead to choosePhoto and takePhoto.
        dialog.showAlertSheet("",true,cancleBtn,photoBtn,cameraBtn);
    }

    /**
     * Looks up the camera feature in PackageManager; when it is absent, also shows a message to
     * the user.
     */
    public boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // 设备存在摄像头
            Log.i("device detect", "有相机");
            return true;
        }else{
            // 设备不存在摄像头
            showInfo("您的手机没有相机，不能使用此功能");
            Log.i("device detect", "没有相机");
            return false;
        }
    }

    /**
     * Index 0 is always write storage; index 1 is read storage or camera, depending on the request
     * code. Full grant continues to the chosen action. A denial offers to open the app settings
     * page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case WRITE_READ_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    choosePhoto();
                } else if(grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储的权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = MyUtil.getAppDetailSettingIntent(mContext);
                            startActivity(intent);
                        }
                    },"前往设置","取消");
                } else {
                    showInfo("未完成授权，不能上传图片");
                }

                break;
            case WRITE_CAMERA_EXTERNAL_STORAGE:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else if(grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储、摄像头的权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = MyUtil.getAppDetailSettingIntent(mContext);
                            startActivity(intent);
                        }
                    },"前往设置","取消");
                } else {
                    showInfo("未完成授权，不能上传图片");
                }
                break;
            default:
                break;
        }
    }

    private void takePhoto() {
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //将拍取的照片保存到指定Uri
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext,"com.cyrotro.ecp.fileprovider",photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, RESULT_PHOTO);
    }

    private void choosePhoto() { //选择图片
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");//相片类型
        startActivityForResult(intent, RESULT_SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_PHOTO:
                if (resultCode == RESULT_OK) {
                    String filePath;
                    // On N and later the Uri is a content Uri whose path is not a file path, so
                    // the saved photoFile path is used. Below N the file Uri's path is the file
                    // path itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        filePath = "" + photoFile;
                    } else {
                        filePath = uri.getEncodedPath();
                    }
                    uploadImage(filePath);
                }
                break;
            case RESULT_SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    // This local uri hides the camera field. The gallery Uri is turned into a file
                    // path by the helper before uploading.
                    Uri uri = data.getData();
                    String filePath = GetPhotoFromPhotoAlbum.getRealPathFromUri(this, uri);
                    uploadImage(filePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compresses the image with Luban at THIRD_GEAR, then uploads the compressed file. The
     * progress HUD opened here is closed both by the upload response and by a compression error.
     */
    private void uploadImage(String filePath) {

        showHud();

        Luban.compress(mContext, new File(filePath))
                .putGear(Luban.THIRD_GEAR)
                .launch(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        mHttpUtil.postFile(file, new MyHttpListener(mContext) {
                            @Override
                            public void onRes(ResultBean resultBean) {
                                hideHud();
                                if(resultBean.success) {
                                    // Only a non-null imageurl is added, and it goes into both
                                    // lists in the same order, keeping them index-aligned.
                                    InspectImgModel tempImg = JSON.parseObject(JSON.toJSONString(resultBean.data), InspectImgModel.class);

                                    if(tempImg.imageurl != null) {
                                        dataList.add(Constants.URL_IMAGE_GLOBAL + tempImg.imageurl);

                                        Map<String,Object> fileEntity = new HashMap<>();
                                        fileEntity.put("imageurl",tempImg.imageurl);
                                        fileEntity.put("remark","");
                                        imageUrl.add(fileEntity);

                                        imgAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    showError(resultBean.msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideHud();
                        showError("压缩图片错误");
                    }
                });
    }

    /**
     * Ignores rapid repeat taps and checks the ids in order: station, device, person, then time.
     * Only the first missing one is reported. It then posts the add or edit request and leaves the
     * screen on success.
     */
    @Event(R.id.submit_btn)
    private void submit(View view) {

        if(AntiShakeUtils.isInvalidClick(view)) return;

        if(stationCode == null || "".equals(stationCode)){
            showInfo("请选择站点");
            return;
        }

        if(deviceCode == null || "".equals(deviceCode)){
            showInfo("请选择设备编号");
            return;
        }

        if(personCode == null || "".equals(personCode)){
            showInfo("请选择检修人员");
            return;
        }

        if(inspectTime == null || "".equals(inspectTime)){
            showInfo("请选择检修时间");
            return;
        }

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("stationId", stationCode);
        parameter.put("deviceId", deviceCode);
        parameter.put("repairUser", personCode);
        // The remark always comes from the edit field, which both add and edit modes show.
        parameter.put("remark", descriptionEV.getText().toString().trim());
        parameter.put("repairTime", inspectTime);
        parameter.put("list", imageUrl);

        // replaceComponents is read from row 3 of whichever row list is active in this mode.
        if(isAdd) {
            parameter.put("replaceComponents", addLists.get(3).value);

            mHttpUtil.post("/RepairInfo/add",parameter,new MyHttpListener(mContext,true) {

                @Override
                public void onRes(ResultBean resultBean) {
                    if (resultBean.success) {
                        showInfo(resultBean.msg);
                        // Leaving the screen after a successful save; nothing here refreshes a
                        // previous screen.
                        onBackPressed();
                    } else {
                        showError(resultBean.msg);
                    }
                }
            });
        } else {
            // The repairId of the intent extra, so a record whose detail did not load can be saved too.
            parameter.put("repairId", repairId);
            parameter.put("replaceComponents", editLists.get(3).value);

            mHttpUtil.post("/RepairInfo/edit",parameter,new MyHttpListener(mContext,true) {

                @Override
                public void onRes(ResultBean resultBean) {
                    if (resultBean.success) {
                        showInfo(resultBean.msg);
                        onBackPressed();
                    } else {
                        showError(resultBean.msg);
                    }
                }
            });
        }
    }

    /**
     * 选择站点
     */
    private void selectStationType() {
        // Offers the loaded stations and stores the picked station's id and name. It then reloads
        // devices for that station.
        if(stationType != null && stationType.size() != 0) {
            showStationPop(stationType, "请选择站点", new OnMyIndexSelectListener() {
                @Override
                public void selectIndex(int index) {
                    StationEntity station = stationType.get(index);
                    // A device picked for another station is dropped with it.
                    if(!station.stationId.equals(stationCode)) {
                        deviceCode = null;
                        (isAdd ? addLists : editLists).get(1).value = "";
                    }
                    stationCode = station.stationId;

                    if(isAdd) {
                        addLists.get(click_position).value = station.stationName;
                        adapter.mList = addLists;
                    } else {
                        if(isEditAction) {
                            editLists.get(click_position).value = station.stationName;
                            adapter.mList = editLists;
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Devices are fetched again even when the same station is picked once more.
                    getDeviceCodeList();
                }
            });
        } else {
            showInfo("没有可选择站点");
        }
    }

    /**
     * 选择设备编号
     */
    private void selectNumType() {
        // deviceType is empty until a station has been picked in this session, since add mode
        // starts empty and entering edit clears it. Until then only the "nothing to choose"
        // message appears.
        if(deviceType != null && deviceType.size() != 0) {
            showDevicePop(deviceType, "请选择设备编号", new OnMyIndexSelectListener() {
                @Override
                public void selectIndex(int index) {
                    DeviceCodeEntity deviceCodeInfo = deviceType.get(index);
                    // The id goes to deviceCode for submit, while the row shows the deviceCode
                    // label.
                    deviceCode = deviceCodeInfo.deviceId;

                    if(isAdd) {
                        addLists.get(click_position).value = deviceCodeInfo.deviceCode;
                        adapter.mList = addLists;
                    } else {
                        if(isEditAction) {
                            editLists.get(click_position).value = deviceCodeInfo.deviceCode;
                            adapter.mList = editLists;
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            showInfo("没有可选择编号");
        }
    }

    /**
     * 选择检修人员
     */
    private void selectPersonType() {
        // Uses the list loaded once in onCreate and stores userId for submit and realName for
        // display.
        if(personType != null && personType.size() != 0) {
            showPersonPop(personType, "请选择检修人员", new OnMyIndexSelectListener() {
                @Override
                public void selectIndex(int index) {
                    UserEntity person = personType.get(index);
                    personCode = person.userId;
                    if(isAdd) {
                        addLists.get(click_position).value = person.realName;
                        adapter.mList = addLists;
                    } else {
                        if(isEditAction) {
                            editLists.get(click_position).value = person.realName;
                            adapter.mList = editLists;
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            showInfo("没有可选择人员");
        }
    }

    /**
     * 选择时间(检修)
     */
    private void selectModifiedTimeType() {
        // Reuses the picker built in onCreate; its callback writes the time row.
        pickerViewModified.show();
    }

    /**
     * Labels are built in the same order as the entities, so the picked index maps straight back
     * to stationList.
     */
    private void showStationPop(List<StationEntity> stationList, String title, OnMyIndexSelectListener listener){
        List<String> list = new ArrayList<>();
        for (StationEntity stationInfo : stationList) {
            list.add(stationInfo.stationName);
        }
        showPopView(list, title, listener);
    }

    /**
     * Same index mapping as showStationPop, labelled with device codes.
     */
    private void showDevicePop(List<DeviceCodeEntity> deviceList, String title, OnMyIndexSelectListener listener){
        List<String> list = new ArrayList<>();
        for (DeviceCodeEntity deviceInfo : deviceList) {
            list.add(deviceInfo.deviceCode);
        }
        showPopView(list, title, listener);
    }

    /**
     * Same index mapping, labelled with real names.
     */
    private void showPersonPop(List<UserEntity> personList, String title, OnMyIndexSelectListener listener){
        List<String> list = new ArrayList<>();
        for (UserEntity personInfo : personList) {
            list.add(personInfo.realName);
        }
        showPopView(list, title, listener);
    }

    /**
     * Builds a new single-column picker on every call. options1 is the picked index in list, and
     * it is passed on unchanged; the other two option arguments are ignored.
     */
    private void showPopView(final List<String> list, String title,final OnMyIndexSelectListener listener){

        OptionsPickerView pickerView = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                listener.selectIndex(options1);
            }
        }).setTitleText(title)
                .setTitleSize(15)
                .isDialog(true)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(15)
                .build();

        pickerView.setPicker(list);
        pickerView.show();
    }

    /**
     * 获取站点列表
     */
    private void getStationList() {
        // Replaces stationType wholesale on success. On failure or null data the previous list
        // stays.
        Map<String, Object> parameter = new HashMap<>();
        mHttpUtil.get("/Station/list", parameter, new MyHttpListener(mContext, true) {

            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    if (resultBean.data != null) {
                        stationType = JSON.parseArray(JSON.toJSONString(resultBean.data), StationEntity.class);
                    }
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    /**
     * 获取设备编号列表
     */
    private void getDeviceCodeList() {
        // Requests the devices for the current stationCode. On failure the list stays as it was,
        // which is empty when edit mode has just cleared it.
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("stationId", stationCode);
        mHttpUtil.get("/Device/list", parameter, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if (resultBean.success) {
                    if (resultBean.data != null) {
                        deviceType = JSON.parseArray(JSON.toJSONString(resultBean.data), DeviceCodeEntity.class);
                    }
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    /**
     * 获取检修人员
     */
    private void getInspectPersonList() {
        // stationId is the stationCode at call time; in add mode onCreate calls this before any
        // station is picked.
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("stationId", stationCode);

        mHttpUtil.get("/Persons/list", parameter, new MyHttpListener(mContext, true) {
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
}
