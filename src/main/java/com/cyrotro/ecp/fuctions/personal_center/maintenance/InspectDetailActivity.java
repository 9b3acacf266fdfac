/*
 * Shows one patrol inspection record read-only, lets the user edit it, or creates a new one,
 * depending on the "isAdd" intent extra. Each mode is a four-row field list (station, person,
 * abnormal flag, time), a remark box and an attachment image grid. Detail mode loads the record
 * from /PatrolCheck/detail, and the right bar button toggles edit mode through setVisible, which
 * rebuilds the rows with initData. Row taps open pickers that set the submit codes and write the
 * chosen label into addLists or editLists. Photos are compressed, uploaded and appended to the
 * grid, and submit validates the four codes before posting to /PatrolCheck/add or
 * /PatrolCheck/edit.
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
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.ImgEntity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.InspectDetailModel;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.InspectImgClickListener;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.InspectImgModel;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.IssueClickListener;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.IssueDetailModel;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.StationEntity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.model.UserEntity;
import com.cyrotro.ecp.fuctions.personal_center.model.DictModel;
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

/**
 * 类描述：    # 巡检详情
 */

@ContentView(R.layout.activity_inspect_detail)
public class InspectDetailActivity extends BaseActivity {



    /**
     * The two flags give three modes that initData switches on: isAdd (new record), isEditAction
     * without isAdd (editing an existing record), and neither (read-only detail). isAdd is read
     * once from the intent, while isEditAction flips on each right-button tap.
     */
    private boolean isEditAction = false,isAdd;
    /**
     * Parsed detail response, set only by getIssueDetail, so it stays null in add mode and after a
     * failed load; initData and initGridView read its remark and file list.
     */
    private InspectDetailModel inspects;
    @ViewInject(R.id.detail_list)
    private MyListView detailView;
    private IssueDetailAdapter adapter;

    @ViewInject(R.id.enclosure_img_grid)
    private MyGridView enclosureView;
    @ViewInject(R.id.no_extra_file)
    private TextView no_extra_file;
    @ViewInject(R.id.img_grid_title)
    private TextView img_grid_title;
    private InspectImgAdapter imgAdapter;
    @ViewInject(R.id.description_ev)
    private TextView descriptionEV;
    @ViewInject(R.id.description_tv)
    private TextView descriptionTV;
    /**
     * The adapter's mList is swapped among lists (read-only rows), editLists and addLists; each
     * holds four rows in the fixed order station, person, abnormal, time, which click_position and
     * the switch in onCreate index.
     */
    private List<IssueDetailModel> lists = new ArrayList<>();
    private List<IssueDetailModel> editLists = new ArrayList<>();
    private List<IssueDetailModel> addLists = new ArrayList<>();
    @ViewInject(R.id.submit_btn)
    private RelativeLayout submitBtn;
    /**
     * Index of the row last tapped; it is stored before a picker opens so the picker callback
     * knows which row's value to overwrite.
     */
    private int click_position;
    /**
     * Values actually submitted, kept apart from the labels shown in the rows: the station row
     * shows stationName while stationCode holds stationId, and the person row shows realName while
     * personCode holds userId.
     */
    private String patrolId,stationCode,personCode,patrolTime,normalCode;
    /**
     * Full image URLs (prefix plus path) that the grid shows; it stays index-aligned with
     * imageUrl, so position i in one is position i in the other.
     */
    private List<String> dataList = new ArrayList<>();
    /**
     * Rebuilt from imageUrl on every preview tap, so it never holds stale entries.
     */
    private List<MultiplexImage> images = new ArrayList<>();
    /**
     * Filled by getStationList; it stays empty until that response arrives, and the station picker
     * refuses to open while it is empty.
     */
    private List<StationEntity> stationType = new ArrayList<>();
    private List<UserEntity> personType = new ArrayList<>();
    /**
     * Fixed yes/no options added in onCreate; never fetched from the server.
     */
    private List<DictModel> normalType = new ArrayList<>();
    /**
     * Maps of {filePath, fileName} sent as fileList on submit; filePath is the server-relative
     * path, without the URL prefix that dataList entries carry.
     */
    private List<Map<String, Object>> imageUrl = new ArrayList<>();

    /**
     * Built once in onCreate and shown again on each time-row tap, so it keeps the last picked
     * time.
     */
    private TimePickerView pickerViewPatrol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        adapter = new IssueDetailAdapter(mContext);
        // Placeholder rows so the labels show before the detail request returns; getIssueDetail
        // clears and refills this same list.
        lists.add(new IssueDetailModel("巡检站点","",false));
        lists.add(new IssueDetailModel("巡检人员","",false));
        lists.add(new IssueDetailModel("是否异常","",false));
        lists.add(new IssueDetailModel("巡检时间","",false));
        adapter.mList = lists;
        // The adapter mode value is 2 here and for read-only rows, 0 for add rows and 1 for edit
        // rows, as initData sets it.
        adapter.isForWhat = 2;
        adapter.listener = new IssueClickListener() {
            @Override
            public void select(View v, int position) {
                click_position = position;
                // In read-only detail mode taps are ignored; only add or edit mode opens a picker.
                if (isEditAction || isAdd) {
                    switch (position){
                        case 0 :
                            selectStationType();
                            break;
                        case 1 :
                            selectPersonType();
                            break;
                        case 2 :
                            selectNormalType();
                            break;
                        case 3 :
                            selectPatrolTimeType();
                            break;
                    }
                }
            }
        };
        // Code and label are the same text, so normalCode ends up holding the displayed yes or no
        // text itself, which is also what the abnormal row shows.
        normalType.add(new DictModel("是","是"));
        normalType.add(new DictModel("否","否"));


        imgAdapter = new InspectImgAdapter(mContext);
        imgAdapter.mList = dataList;
        imgAdapter.isForWhat = 2;
        imgAdapter.listener = new InspectImgClickListener() {
            @Override
            public void openPopUp(int position) {
                // The position is not used; every add tap opens the same camera/gallery sheet.
                gotoPhoto();
            }

            @Override
            public void removeImg(int position) {
                // Removing the same index from both lists keeps dataList and imageUrl aligned;
                // removing from only one would shift every later preview and submitted path.
                dataList.remove(position);
                imageUrl.remove(position);
                imgAdapter.notifyDataSetChanged();
            }

            @Override
            public void preView(int position) {
                images.clear();
                for (Map<String, Object> entity : imageUrl) {
                    // The preview URL is rebuilt from the stored relative path with the same
                    // prefix dataList used, so preview position matches grid position.
                    String urlStr = entity.get("filePath")  + "";
                    MultiplexImage image = new MultiplexImage(Constants.URL_IMAGE_GLOBAL + urlStr, 1);
                    images.add(image);
                }
                if (images.size() > 0) {
                    Mango.setImages(images);
                    Mango.setPosition(position);
                    Mango.open(mContext);
                }else {
                    showInfo("没有可以查看的图片");
                }
            }
        };
        enclosureView.setAdapter(imgAdapter);

        Bundle bundle = getIntent().getExtras();
        // A missing "isAdd" key reads as false, which selects detail mode and requires a
        // "patrolId" extra.
        isAdd = bundle.getBoolean("isAdd");
        if (!isAdd) {
            patrolId = bundle.getString("patrolId");
        }
        // isEditAction is still its initial false here, so this test reduces to isAdd.
        if (isAdd && !isEditAction) {
            setActivityTitle("新增巡检记录");
            setRightLayoutInvisble();
            img_grid_title.setText("上传附件");
            submitBtn.setVisibility(View.VISIBLE);
            descriptionEV.setVisibility(View.VISIBLE);
            descriptionTV.setVisibility(View.GONE);
            // Add mode builds empty rows at once; detail mode instead waits for getIssueDetail,
            // and initData runs there only when edit is toggled.
            initData();
        }else {
            setActivityTitle("巡检详情");
            setRightLayoutVisble();
            setRightBarButtonText("编辑");
            img_grid_title.setText("附件");
            getIssueDetail();
        }
        // Shared by add and edit: the picked date is formatted as "yyyy-MM-dd HH:mm:ss" into
        // patrolTime and shown in the tapped row; the type flags show year through minute and hide
        // seconds.
        pickerViewPatrol = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                patrolTime = DateUtil.getStringByDate(date,"yyyy-MM-dd HH:mm:ss");
                // Add rows are checked first; when neither add nor edit is active the value is
                // still stored in patrolTime but no row changes.
                if (isAdd) {
                    addLists.get(click_position).value = patrolTime;
                    adapter.mList = addLists;
                }else if (isEditAction) {
                    editLists.get(click_position).value = patrolTime;
                    adapter.mList = editLists;
                }
                adapter.notifyDataSetChanged();
            }
        })
                .setType(new boolean[]{true,true,true,true,true,false})
                .isDialog(true)
                .build();
        detailView.setAdapter(adapter);
        // Both picker sources are requested once at start, independent of the detail request.
        getStationList();
        getInspectPersonList();
    }


    /**
     * Rebuilds rows, remark and grid for the current mode; callers must set isAdd and isEditAction
     * first, since the branches read them.
     */
    private void initData() {
        // New record: all four rows start empty with hint text, and the grid starts empty.
        if (!isEditAction && isAdd) {
            addLists.clear();
            addLists.add(new IssueDetailModel("巡检站点","","请选择站点",false));
            addLists.add(new IssueDetailModel("巡检人员","","请选择巡检人员",false));
            addLists.add(new IssueDetailModel("是否异常","","请选择",false));
            addLists.add(new IssueDetailModel("巡检时间","","请选择巡检时间",false));
            adapter.mList = addLists;
            adapter.isForWhat = 0;
            adapter.notifyDataSetChanged();
            initGridView(1);
        }else if (isEditAction && !isAdd){
            editLists.clear();
            // lists is empty when the detail request failed or returned no data, so edit starts
            // blank and all codes are reset to force new picks.
            if (lists.size() == 0) {
                stationCode = personCode = normalCode = patrolTime = null;
                editLists.add(new IssueDetailModel("巡检站点","","请选择站点",false));
                editLists.add(new IssueDetailModel("巡检人员","","请选择巡检人员",false));
                editLists.add(new IssueDetailModel("是否异常","","请选择",false));
                editLists.add(new IssueDetailModel("巡检时间","","请选择巡检时间",false));
            }
            else {
                editLists.add(new IssueDetailModel("巡检站点",lists.get(0).value,false));
                editLists.add(new IssueDetailModel("巡检人员",lists.get(1).value,false));
                editLists.add(new IssueDetailModel("是否异常",lists.get(2).value,false));
                // normalCode is seeded only here for an existing record. The station, person and
                // time codes are seeded in getIssueDetail and set back here, so nothing a cancelled
                // edit picked is submitted.
                normalCode = lists.get(2).value;
                stationCode = inspects.patrolCheck.stationId;
                personCode = inspects.patrolCheck.patrolUser;
                patrolTime = inspects.patrolCheck.patrolTimeStr;
                editLists.add(new IssueDetailModel("巡检时间",lists.get(3).value,false));
            }
            // Writing the remark into the editable box lets the user change it; submit reads this
            // box, not the read-only text.
            adapter.mList = editLists;
            adapter.isForWhat = 1;
            adapter.notifyDataSetChanged();
            descriptionEV.setText(inspects == null ? "" : inspects.patrolCheck.remark);
            initGridView(1);
        }else {
            adapter.mList = lists;
            adapter.isForWhat = 2;
            adapter.notifyDataSetChanged();
            descriptionTV.setText(inspects == null ? "" : inspects.patrolCheck.remark);
            initGridView(2);
        }
    }

    /**
     * isForWhat goes to the image adapter: 1 makes the grid editable, 2 makes it read-only. In
     * add mode nothing is loaded, so the grid just starts empty.
     */
    private void initGridView(int isForWhat) {
        // Both lists are cleared together to keep them aligned; images uploaded during an edit
        // session are dropped here when edit is toggled, since the grid is rebuilt from
        // inspects.fileList.
        dataList.clear();
        imageUrl.clear();
        Map<String, Object> map;
        if (!isAdd) {
            if (inspects != null && inspects.fileList != null) {
                for (ImgEntity entity : inspects.fileList) {
                    // Entries with an empty path are skipped, so they never reach dataList,
                    // imageUrl or the resubmitted fileList.
                    if (!"".equals(entity.filePath)) {
                        dataList.add(Constants.URL_IMAGE_GLOBAL + entity.filePath);
                        map = new HashMap<>();
                        map.put("filePath", entity.filePath);
                        map.put("fileName", "");
                        imageUrl.add(map);
                    }
                }
            }
            // The "no attachment" text replaces the grid only when viewing read-only with no
            // images; in edit the grid stays visible even when empty.
            if (dataList.size() == 0 && !isEditAction) {
                enclosureView.setVisibility(View.GONE);
                no_extra_file.setVisibility(View.VISIBLE);
            }else {
                enclosureView.setVisibility(View.VISIBLE);
                no_extra_file.setVisibility(View.GONE);
            }
        }
        imgAdapter.mList = dataList;
        imgAdapter.isForWhat = isForWhat;
        imgAdapter.notifyDataSetChanged();
    }


    private void getIssueDetail() {
        // Cleared before the request so that a failed load leaves lists empty, which initData's
        // edit branch treats as "start blank".
        lists.clear();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("patrolId", patrolId);
        mHttpUtil.post("/PatrolCheck/detail", paramsMap, new MyHttpListener(mContext,false) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    if (res.data != null) {
                        // The generic data object is serialized and re-parsed to turn it into the
                        // typed model.
                        inspects = JSON.parseObject(JSON.toJSONString(res.data), InspectDetailModel.class);
                        if (inspects != null) {
                            // Codes are seeded from the loaded record so an edit can be submitted
                            // without re-picking every field.
                            stationCode = inspects.patrolCheck.stationId;
                            personCode = inspects.patrolCheck.patrolUser;
                            patrolTime = inspects.patrolCheck.patrolTimeStr;
                            lists.add(new IssueDetailModel("巡检站点", inspects.patrolCheck.stationName, false));
                            lists.add(new IssueDetailModel("巡检人员", inspects.patrolCheck.realName, false));
                            // The abnormal row shows the stored value as is; initData later copies
                            // it into normalCode when editing starts.
                            lists.add(new IssueDetailModel("是否异常", inspects.patrolCheck.isAbnormal,false));
                            lists.add(new IssueDetailModel("巡检时间", inspects.patrolCheck.patrolTimeStr,false));
                            adapter.mList = lists;
                            adapter.notifyDataSetChanged();

                            descriptionTV.setText(inspects.patrolCheck.remark);
                        }
                    }
                }else {
                    showError(res.msg);
                }
                // Runs on success and failure alike, so the grid and the "no attachment" text are
                // set either way.
                initGridView(2);
            }
        });
    }

    /**
     * Stations for the picker; if this response has not arrived yet, selectStationType shows a
     * message instead of an empty picker.
     */
    private void getStationList() {
        Map<String, Object> paramsMap = new HashMap<>();
        mHttpUtil.get("/Station/list", paramsMap, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    if (res.data != null) {
                        // The whole list is replaced; on failure the previous, initially empty,
                        // list stays.
                        stationType = JSON.parseArray(JSON.toJSONString(res.data), StationEntity.class);
                    }
                }else {
                    showError(res.msg);
                }
            }
        });
    }
    /**
     * Persons for the picker, filtered by the stationCode value at call time; it is requested only
     * from onCreate, not again when another station is picked.
     */
    private void getInspectPersonList() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("stationId",stationCode);
        mHttpUtil.get("/Persons/list", paramsMap, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    if (res.data != null) {
                        personType = JSON.parseArray(JSON.toJSONString(res.data), UserEntity.class);
                    }
                }else {
                    showError(res.msg);
                }
            }
        });
    }

    @Override
    public void rightBarButtonClicked(View view) {
        super.rightBarButtonClicked(view);
        // Each right-button tap toggles between edit and read-only detail.
        setVisible();
    }

    /**
     * isEditAction must change before initData runs, because initData picks its branch from it;
     * swapping the order would rebuild the old mode.
     */
    private void setVisible() {
        if (!isEditAction) {
            setActivityTitle("编辑巡检记录");
            setRightBarButtonText("取消");
            submitBtn.setVisibility(View.VISIBLE);
            descriptionEV.setVisibility(View.VISIBLE);
            descriptionTV.setVisibility(View.GONE);
            img_grid_title.setText("上传附件");
            isEditAction = true;
            initData();
        }else {
            setActivityTitle("巡检详情");
            setRightBarButtonText("编辑");
            submitBtn.setVisibility(View.GONE);
            descriptionEV.setVisibility(View.GONE);
            descriptionTV.setVisibility(View.VISIBLE);
            img_grid_title.setText("附件");
            isEditAction = false;
            initData();
        }
    }


    private void gotoPhoto(){

        // The hardware check only shows a message when no camera exists; its result is not used,
        // so the sheet still opens.
        checkCameraHardware(mContext);
        PromptButton camera = new PromptButton("拍照", new PromptButtonListener() {

            @Override
            public void onClick(PromptButton button) {

                // Runtime permissions exist only from API 23; older versions were granted at
                // install, so the camera starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int write_permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int camera_permission = checkSelfPermission(Manifest.permission.CAMERA);
                    List<String> permissions = new ArrayList<>();

                    if (write_permission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (camera_permission != PackageManager.PERMISSION_GRANTED){
                        permissions.add(Manifest.permission.CAMERA);
                    }
                    if (!permissions.isEmpty()) {
                        // Both permissions are requested even if only one is missing, so
                        // grantResults always has two entries in this order for
                        // onRequestPermissionsResult to read by index.
                        ActivityCompat.requestPermissions(InspectDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, WRITE_CAMERA_EXTERNAL_STORAGE);
                    }else {
                        takePhoto();
                    }
                }else {
                    takePhoto();
                }
            }

        });
        PromptButton photo = new PromptButton("从相册选取", new PromptButtonListener() {

            @Override
            public void onClick(PromptButton button) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int write_permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int read_permission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    List<String> permissions = new ArrayList<>();

                    if (write_permission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (read_permission != PackageManager.PERMISSION_GRANTED){
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (!permissions.isEmpty()) {
                        ActivityCompat.requestPermissions(InspectDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, WRITE_READ_EXTERNAL_STORAGE);
                    }else {
                        choosePhoto();
                    }
                }else {
                    choosePhoto();
                }
            }

        });
        PromptButton cancel = new PromptButton("取消", null);

        // Sheet order is cancel, gallery, camera; the cancel button has no listener and only
        // closes the sheet.
        dialog.showAlertSheet("", true, cancel, photo, camera);
    }

    /**
     * Reports camera hardware and returns true when present; when absent it also shows the user a
     * message.
     */
    public boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            // this device has a camera
            Log.i("device detect","有相机");
            return true;
        }
        else {
            showInfo("您的手机没有相机，不能使用此功能");
            Log.i("device detect","没有相机");
            return false;
        }
    }

    /**
     * Request codes tell onRequestPermissionsResult which action to resume after the grant: 100
     * resumes the gallery, 101 the camera.
     */
    private static final int WRITE_READ_EXTERNAL_STORAGE = 100;
    private static final int WRITE_CAMERA_EXTERNAL_STORAGE = 101;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == WRITE_READ_EXTERNAL_STORAGE){

            // Both granted resumes the chosen action; any denial offers a dialog that opens the
            // app's settings page.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED){
                choosePhoto();
            }else if (grantResults[0] == PackageManager.PERMISSION_DENIED ||
                    grantResults[1] == PackageManager.PERMISSION_DENIED){
                MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储的权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingIntent = MyUtil.getAppDetailSettingIntent(mContext);
                        startActivity(settingIntent);
                    }
                },"前往设置", "取消");

            }
            else {
                showInfo("未完成授权，不能上传图片");
            }
        }else if (requestCode == WRITE_CAMERA_EXTERNAL_STORAGE){
            // Same handling as the gallery branch, but granting resumes the camera and the dialog
            // names storage and camera.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED){
                takePhoto();
            }else if (grantResults[0] == PackageManager.PERMISSION_DENIED ||
                    grantResults[1] == PackageManager.PERMISSION_DENIED){
                MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储、摄像头的权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingIntent = MyUtil.getAppDetailSettingIntent(mContext);
                        startActivity(settingIntent);
                    }
                },"前往设置", "取消");

            }
            else {
                showInfo("未完成授权，不能上传图片");
            }
        }
    }

    /**
     * uri and photoFile are set by takePhoto and read back in onActivityResult, because the camera
     * writes to the file and returns no data of its own.
     */
    private Uri uri;
    public static final int RESULT_PHOTO = 1;
    public static final int RESULT_SELECT_PHOTO = 2;
    private File photoFile;
    //android 7.0 check onActivityResult
    private void takePhoto(){

        // The file name is the current time in milliseconds, so each capture gets a new file on
        // external storage.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, "com.cyrotro.ecp.fileprovider", photoFile);
            intent_photo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            uri = Uri.fromFile(photoFile);
        }
        intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent_photo, RESULT_PHOTO);
    }

    private void choosePhoto(){

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");// 设置数据类型为图片类型
        startActivityForResult(intent, RESULT_SELECT_PHOTO);// 打开图库
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code, or a resultCode other than RESULT_OK, are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case RESULT_PHOTO:

                if (resultCode == RESULT_OK){
                    // On API 24+ uri is a content URI with no usable file path, so the path comes
                    // from photoFile; below that, uri is a file URI whose encoded path is the file
                    // path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uploadImage(String.valueOf(photoFile));
                    }else {
                        uploadImage(uri.getEncodedPath());
                    }
                }

                break;
            case RESULT_SELECT_PHOTO:

                if (resultCode == RESULT_OK){
                    // The gallery returns a content URI; the helper turns it into a file path
                    // because the compressor takes a File.
                    uploadImage(GetPhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData()));
                }

                break;

        }
    }

    /**
     * Compresses the image, uploads the result, then appends the returned path to the grid; the
     * progress HUD stays up for the whole chain and is hidden in both the upload callback and the
     * compress error.
     */
    private void uploadImage(String paths) {
        showHud();
        Luban.compress(mContext, new File(paths))
                .putGear(Luban.THIRD_GEAR)
                .launch(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        mHttpUtil.postFile(file, new MyHttpListener(mContext) {
                            @Override
                            public void onRes(ResultBean res) {
                                hideHud();
                                if (res.success) {
                                    InspectImgModel model = JSON.parseObject(JSON.toJSONString(res.data), InspectImgModel.class);
                                    // A response without imageurl adds nothing; otherwise both
                                    // lists grow by one entry together, keeping them aligned for
                                    // preview, removal and submit.
                                    if (model.imageurl != null) {
                                        dataList.add(Constants.URL_IMAGE_GLOBAL + model.imageurl);
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("filePath",model.imageurl);
                                        map.put("fileName","");
                                        imageUrl.add(map);
                                        imgAdapter.notifyDataSetChanged();
                                    }
                                }else {
                                    showError(res.msg);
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

    @Event(R.id.submit_btn)
    private void submit(View v) {
        // Repeated taps in quick succession are dropped so one record is not posted twice.
        if (AntiShakeUtils.isInvalidClick(v)) {
            return;
        }
        // Fields are checked in row order and only the first missing one is reported, e.g. with no
        // station and no person only the station message shows.
        if (stationCode == null || "".equals(stationCode)) {
            showInfo("请选择站点");
            return;
        }
        if (personCode == null || "".equals(personCode)) {
            showInfo("请选择巡检人员");
            return;
        }
        if (normalCode == null || "".equals(normalCode)) {
            showInfo("请选择是否异常");
            return;
        }
        if (patrolTime == null || "".equals(patrolTime)) {
            showInfo("请选择巡检时间");
            return;
        }
        // Request body is {patrolCheck: {stationId, patrolUser, remark, patrolTime, isAbnormal},
        // fileList: [{filePath, fileName}]}; edit also carries patrolId.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> caseMap = new HashMap<>();
        caseMap.put("stationId",stationCode);
        caseMap.put("patrolUser",personCode);
        // The remark is read from the editable box and trimmed, so surrounding whitespace is never
        // sent.
        caseMap.put("remark",descriptionEV.getText().toString().trim());
        caseMap.put("patrolTime",patrolTime);
        caseMap.put("isAbnormal",normalCode);
        if (isAdd) {
            map.put("patrolCheck", caseMap);
            map.put("fileList", imageUrl);

            mHttpUtil.post("/PatrolCheck/add", map, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean res) {
                    if (res.success) {
                        showInfo(res.msg);
                        // On success the screen closes with the server message; on failure it
                        // stays open so the user can retry.
                        onBackPressed();
                    }else {
                        showError(res.msg);
                    }
                }
            });
        }else {
            // Edit posts the patrolId extra, so a record whose detail did not load can be saved too.
            map.put("patrolId", patrolId);
            map.put("patrolCheck", caseMap);
            map.put("fileList", imageUrl);

            mHttpUtil.post("/PatrolCheck/edit", map, new MyHttpListener(mContext, true) {
                @Override
                public void onRes(ResultBean res) {
                    if (res.success) {
                        showInfo(res.msg);
                        onBackPressed();
                    }else {
                        showError(res.msg);
                    }
                }
            });
        }

    }

    /**
     * Opens the station picker; the chosen id goes to stationCode while the row shows the station
     * name.
     */
    private void selectStationType() {
        if (stationType == null || stationType.size() == 0) {
            showInfo("没有可选择站点");
            return;
        }
        showStationPop(stationType, "请选择站点", new OnMyIndexSelectListener() {
            @Override
            public void selectIndex(int index) {
                StationEntity entity = stationType.get(index);
                stationCode = entity.stationId;
                if (isAdd) {
                    addLists.get(click_position).value = entity.stationName;
                    adapter.mList = addLists;
                }else if (isEditAction) {
                    editLists.get(click_position).value = entity.stationName;
                    adapter.mList = editLists;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the yes/no picker; both code and row get dictcode, which equals the label here.
     */
    private void selectNormalType() {
        if (normalType == null || normalType.size() == 0) {
            showInfo("没有可选择编号");
            return;
        }
        showDictPop(normalType, "请选择是否异常", new OnMyIndexSelectListener() {
            @Override
            public void selectIndex(int index) {
                DictModel model = normalType.get(index);
                normalCode = model.dictcode;
                if (isAdd) {
                    addLists.get(click_position).value = model.dictcode;
                    adapter.mList = addLists;
                }else if (isEditAction) {
                    editLists.get(click_position).value = model.dictcode;
                    adapter.mList = editLists;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Opens the person picker; personCode gets userId while the row shows realName.
     */
    private void selectPersonType() {
        if (personType == null || personType.size() == 0) {
            showInfo("没有可选择人员");
            return;
        }
        showPersonPop(personType, "请选择检修人员", new OnMyIndexSelectListener() {
            @Override
            public void selectIndex(int index) {
                UserEntity entity = personType.get(index);
                personCode = entity.userId;
                if (isAdd) {
                    addLists.get(click_position).value = entity.realName;
                    adapter.mList = addLists;
                }else if (isEditAction) {
                    editLists.get(click_position).value = entity.realName;
                    adapter.mList = editLists;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Reuses the picker built in onCreate; its callback writes patrolTime and the row.
     */
    private void selectPatrolTimeType() {

        pickerViewPatrol.show();
    }

    /**
     * The three helpers map an entity list to labels in the same order, so the index the picker
     * returns indexes the original entity list directly.
     */
    private void showStationPop(List entityList, String name, OnMyIndexSelectListener listener) {
        List<String> strings = new ArrayList<>();
        for (StationEntity entity :
                (List<StationEntity>) entityList) {
            strings.add(entity.stationName);
        }

        showPopView(strings,name,listener);
    }

    private void showDictPop(List entityList, String name, OnMyIndexSelectListener listener) {
        List<String> strings = new ArrayList<>();
        for (DictModel entity :
                (List<DictModel>) entityList) {
            strings.add(entity.dictname);
        }

        showPopView(strings,name,listener);
    }

    private void showPersonPop(List entityList, String name, OnMyIndexSelectListener listener) {
        List<String> strings = new ArrayList<>();
        for (UserEntity entity :
                (List<UserEntity>) entityList) {
            strings.add(entity.realName);
        }

        showPopView(strings,name,listener);
    }

    /**
     * Builds a new one-level picker on each call; the picked index reaches the listener, which
     * maps it back to an entity.
     */
    private void showPopView(List<String> strings, String name, OnMyIndexSelectListener listener) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                listener.selectIndex(option1);
            }
        })
                .setTitleText(name)
                .setTitleSize(15)
                .isDialog(true)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(15)
                .build();
        pvOptions.setPicker(strings);
        pvOptions.show();
    }
}
