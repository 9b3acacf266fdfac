/*
 * Runs a screen where a user applies to certify an operating vehicle by sending a chosen car, a
 * typed number and two uploaded photos (plate and licence) to the server. onCreate builds the
 * two-slot photo grid, then fetches any existing certification record and the list of cars that
 * can be chosen. The record's chkStatus decides whether the read-only summary or the editable form
 * is shown. Choosing a photo runs the camera or gallery, then a crop activity, then compression
 * and upload, and the server path that comes back lands in imageID_A or imageID_B according to
 * photoSlot. submit checks that every value is present and posts them.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.jelly.mango.Mango;
import com.jelly.mango.MultiplexImage;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.UploadIMGWithTitleAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.CarAuthModel;
import com.cyrotro.ecp.fuctions.personal_center.model.CarModel;
import com.cyrotro.ecp.fuctions.personal_center.model.ImageModel;
import com.cyrotro.ecp.fuctions.personal_center.model.ImgUploadClickListener;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.GetPhotoFromPhotoAlbum;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.util.OnMyIndexSelectListener;
import com.cyrotro.ecp.utils.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.cyrotro.ecp.utils.util.Constants;

@ContentView(R.layout.activity_operation_vehicle_auth)
public class OperationVehicleAuthActivity extends BaseActivity {
    /**
     * Grid of the two upload slots, drawn by adapter from imageList.
     */
    @ViewInject(R.id.upload_img_grid_view)
    private GridView imgGridView;

    /**
     * Shows the plate text of the chosen car. submit only checks that it is not blank; the car
     * sent to the server is licenseCode.
     */
    @ViewInject(R.id.text_license_plate_title)
    private TextView licenseEt;

    /**
     * Editable field whose trimmed text is sent as ceilingLamp.
     */
    @ViewInject(R.id.ddh_et)
    private EditText ddh;

    private UploadIMGWithTitleAdapter adapter;
    /**
     * Backs the grid. imageurl is an empty string for an empty slot, a local file path after a
     * crop, or a full URL after reWriteInfo.
     */
    private List<ImageModel> imageList = new ArrayList<>();
    /**
     * Cars that can be chosen, replaced as a whole when /carbing/notThrough succeeds; selectPlate
     * treats null or empty as nothing to choose.
     */
    private List<CarModel> licensePlate = new ArrayList<>();
    /**
     * carId of the car picked in selectPlate, posted as carId by submit.
     */
    private String licenseCode;

    private File photoFile;
    /**
     * Target handed to the camera. The camera returns no data, so onActivityResult crops whatever
     * this points at; it is saved across recreation for that reason.
     */
    private Uri uri;
    /**
     * Output of the crop step, read when request 3 returns.
     */
    private Uri desUri;
    /**
     * Slot being filled: 0 for the plate photo, any other value for the licence photo.
     */
    private int photoSlot;
    /**
     * Server-side image paths that submit sends. They come from an upload reply or from an
     * existing record, and submit refuses to post while either is blank.
     */
    private String imageID_A = "";
    private String imageID_B = "";

    /**
     * Record from /carbing/findDetail; null until that reply arrives with data. reWriteInfo reads
     * it.
     */
    private CarAuthModel authInfo;
    @ViewInject(R.id.ddh_number_tv)
    private TextView ddh_tv;
    @ViewInject(R.id.state_layout)
    private RelativeLayout state_layout;
    @ViewInject(R.id.text_car_plate_tv)
    private TextView text_car_plate_tv;

    /**
     * Status banners. getCarAuthInfo sets at most one of them visible and never hides any.
     */
    @ViewInject(R.id.is_auth_state)
    private LinearLayout is_auth_state;
    @ViewInject(R.id.is_fail_auth_state)
    private LinearLayout is_fail_auth_state;
    @ViewInject(R.id.is_wait_auth_state)
    private LinearLayout is_wait_auth_state;

    /**
     * Read-only summary. Each status branch in getCarAuthInfo shows either this or write and hides
     * the other.
     */
    @ViewInject(R.id.read_auth_info_layout)
    private LinearLayout read;

    @ViewInject(R.id.write_auth_info_layout)
    private LinearLayout write;

    /**
     * Shown only for status "2", and it opens reWriteInfo, so authInfo is set whenever that
     * handler runs.
     */
    @ViewInject(R.id.resubmit_auth_info)
    private Button resubmit_btn;

    /**
     * Thumbnails of the record's two images; clicking opens the viewer at position 0 or 1.
     */
    @ViewInject(R.id.id_card_A_show)
    private ImageView showA;

    @ViewInject(R.id.id_card_B_show)
    private ImageView showB;

    /**
     * Viewer list shared by three paths. getCarAuthInfo appends the record images, and preView in
     * the grid clears and rebuilds it from imageList, so viewImages and viewImagesB show whichever
     * was filled last.
     */
    private List<MultiplexImage> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any result can arrive, because a camera or crop result may come back to
        // a recreated activity. The keys match onSaveInstanceState.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("uri");
            desUri = savedInstanceState.getParcelable("desUri");
            photoSlot = savedInstanceState.getInt("flag");
        }
        initNavigationBar();
        setActivityTitle("运营车辆认证");
        // The grid always has exactly these two slots. Index 0 is the plate photo and index 1 is
        // the licence photo, and onActivityResult, reWriteInfo and photoSlot all rely on those
        // positions.
        imageList.add(new ImageModel("车牌照", ""));
        imageList.add(new ImageModel("行驶证照", ""));
        adapter = new UploadIMGWithTitleAdapter(mContext, R.layout.grid_view_upload_image_item, imageList);
        // openPopUp stores the slot before the chooser opens, so every later step knows which
        // entry to fill.
        adapter.listener = new ImgUploadClickListener() {
            @Override
            public void openPopUp(int position){
                photoSlot = position;
                gotoPhoto();
            }

            @Override
            public void preView(int index){
                // Rebuilt from imageList each time. An entry may be a local path or a URL, and
                // both are handed to the viewer unchanged.
                images.clear();
                for(ImageModel model : OperationVehicleAuthActivity.this.imageList){
                    if(!"".equals(model.imageurl)) {
                        MultiplexImage image = new MultiplexImage(model.imageurl, 1);
                        OperationVehicleAuthActivity.this.images.add(image);
                    }
                }
                if(images.size() > 0) {
                    Mango.setImages(images);
                    // Empty slots are left out, so with only the licence photo it is at 0.
                    Mango.setPosition(Math.min(index, images.size() - 1));
                    Mango.open(mContext);
                } else {
                    OperationVehicleAuthActivity.this.showTip("没有可以查看的图片");
                }
            }
        };
        imgGridView.setAdapter(adapter);
        //获取认证信息
        getCarAuthInfo();
        // The two requests are independent, and the order of their replies is not fixed.
        getLicensePlate();
    }

    private void getLicensePlate() {
        // On success the untyped data is turned into a CarModel list by writing it to JSON and
        // parsing it back. On failure the previous list, empty at first, stays in place.
        mHttpUtil.get("/carbing/notThrough", new HashMap<>(), new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if(resultBean.success){
                    licensePlate = JSON.parseArray(JSON.toJSONString(resultBean.data),CarModel.class);
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }


    //type  0 待审核 1:未绑定 2 认证失败
    private void getCarAuthInfo() {
        // Null data means there is no record, so the form is shown. A chkStatus other than "0",
        // "1" or "2" matches no case and leaves both layouts as the XML set them.
        mHttpUtil.post("/carbing/findDetail", new HashMap<>(), new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if(resultBean.success){
                    if(resultBean.data != null){
                        // Same JSON round trip as in getLicensePlate, here into a single
                        // CarAuthModel.
                        authInfo = JSON.parseObject(JSON.toJSONString(resultBean.data), CarAuthModel.class);
                        switch (authInfo.chkStatus){
                            // Pending: a read-only summary with the wait banner and a light amber
                            // header. The stored paths are copied into imageID_A and imageID_B
                            // and, with URL_IMAGE_GLOBAL in front, loaded into the thumbnails and
                            // the viewer list.
                            case "0" :
                                write.setVisibility(View.GONE);
                                read.setVisibility(View.VISIBLE);
                                is_wait_auth_state.setVisibility(View.VISIBLE);
                                state_layout.setBackgroundColor(Color.parseColor("#FDF6EC"));
                                ddh_tv.setText(authInfo.ceilingLamp);
                                text_car_plate_tv.setText(authInfo.carPlateCode);
                                imageID_A = authInfo.imageurl;
                                imageID_B = authInfo.photo;
                                Glide.with(mContext).load(Constants.URL_IMAGE_GLOBAL + authInfo.imageurl).into(showA);
                                Glide.with(mContext).load(Constants.URL_IMAGE_GLOBAL + authInfo.photo).into(showB);
                                // Only an empty path is skipped. A null path is not equal to ""
                                // and would still be added.
                                if(!"".equals(authInfo.imageurl)) {
                                    MultiplexImage image = new MultiplexImage(Constants.URL_IMAGE_GLOBAL + authInfo.imageurl, 1);
                                    images.add(image);
                                }
                                if(!"".equals(authInfo.photo)) {
                                    MultiplexImage image = new MultiplexImage(Constants.URL_IMAGE_GLOBAL + authInfo.photo, 1);
                                    images.add(image);
                                }
                                break;
                            // Not bound: only the form is shown and nothing is prefilled.
                            case "1" :
                                write.setVisibility(View.VISIBLE);
                                read.setVisibility(View.GONE);
                                break;
                            // Failed: the same summary as pending, but with a light red header,
                            // the failure banner and the resubmit button. The image ids are kept,
                            // so a resubmission without new photos sends the earlier paths.
                            case "2" :
                                write.setVisibility(View.GONE);
                                read.setVisibility(View.VISIBLE);
                                state_layout.setBackgroundColor(Color.parseColor("#FEF0F0"));
                                is_fail_auth_state.setVisibility(View.VISIBLE);
                                resubmit_btn.setVisibility(View.VISIBLE);
                                ddh_tv.setText(authInfo.ceilingLamp);
                                text_car_plate_tv.setText(authInfo.carPlateCode);
                                imageID_A = authInfo.imageurl;
                                imageID_B = authInfo.photo;
                                Glide.with(mContext).load(Constants.URL_IMAGE_GLOBAL + authInfo.imageurl).into(showA);
                                Glide.with(mContext).load(Constants.URL_IMAGE_GLOBAL + authInfo.photo).into(showB);
                                if(!"".equals(authInfo.imageurl)) {
                                    MultiplexImage image = new MultiplexImage(Constants.URL_IMAGE_GLOBAL + authInfo.imageurl, 1);
                                    images.add(image);
                                }
                                if(!"".equals(authInfo.photo)) {
                                    MultiplexImage image = new MultiplexImage(Constants.URL_IMAGE_GLOBAL + authInfo.photo, 1);
                                    images.add(image);
                                }
                                break;
                        }
                    } else {
                        write.setVisibility(View.VISIBLE);
                        read.setVisibility(View.GONE);
                    }
                } else {
                    showError(resultBean.msg);
                }
            }
        });

    }

    @SuppressLint("NonConstantResourceId")
    @Event(R.id.resubmit_auth_info)
    private void reWriteInfo(View view){
        // Switches to the form. The grid slots get full URLs so the adapter can load them, while
        // imageID_A and imageID_B keep the bare server paths from getCarAuthInfo. Those are what
        // submit posts unless a new upload replaces them.
        write.setVisibility(View.VISIBLE);
        read.setVisibility(View.GONE);
        ddh_tv.setText(authInfo.ceilingLamp);
        text_car_plate_tv.setText(authInfo.carPlateCode);
        imageList.get(0).imageurl = Constants.URL_IMAGE_GLOBAL + authInfo.imageurl;
        imageList.get(1).imageurl = Constants.URL_IMAGE_GLOBAL + authInfo.photo;
        // Without this the grid would keep drawing the empty slots.
        adapter.notifyDataSetChanged();
    }

    /**
     * Request codes for onActivityResult. The crop uses the literal 3 in both cropPhoto and
     * onActivityResult, so these must stay different from 3.
     */
    public static final int RESULT_PHOTO = 1;
    public static final int RESULT_SELECT_PHOTO = 2;

    //返回码
    private static final int WRITE_READ_EXTERNAL_STORAGE = 100;
    private static final int WRITE_CAMERA_EXTERNAL_STORAGE = 101;


    private void gotoPhoto() {
        checkCameraHardware(OperationVehicleAuthActivity.this);
        PromptButton takePhotoBtn = new PromptButton("拍照", onTakePhotoClick);
        PromptButton choosePhotoBtn = new PromptButton("从相册选取", onChoosePhotoClick);
        PromptButton cancelBtn = new PromptButton("取消", null);
        // Sheet with album, camera and cancel buttons. The cancel button has no listener.
        dialog.showAlertSheet("", true, cancelBtn, choosePhotoBtn, takePhotoBtn);
    }

    /**
     * 判断手机是否有相机
     */
    public boolean checkCameraHardware(Context context) {
        // Checks FEATURE_CAMERA. When it is missing the user is told and false is returned;
        // gotoPhoto still shows the sheet afterwards.
        PackageManager pm = context.getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            Log.i("device detect","有相机");
            return true;
        }else{
            showInfo("您的手机没有相机，不能使用此功能");
            Log.i("device detect","没有相机");
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时结果为空
        if (grantResults.length < 2) {
            return;
        }
        switch (requestCode) {
            case WRITE_READ_EXTERNAL_STORAGE:
                // The indexes follow the array order passed to requestPermissions in
                // onChoosePhotoClick and onTakePhotoClick.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    choosePhoto();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    MyUtil.showAlertDIY(mContext,
                            "提示",
                            "此功能需要获取读写手机存储的权限",
                            (d, w) -> {
                        Intent i = MyUtil.getAppDetailSettingIntent(mContext);
                        startActivity(i);
                            }, "前往设置", "取消");
                } else {
                    showInfo("未完成授权，不能上传图片");
                }
                break;
            case WRITE_CAMERA_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    MyUtil.showAlertDIY(mContext,
                            "提示",
                            "此功能需要获取读写手机存储、摄像头的权限",
                            (d, w) -> {
                        Intent i = MyUtil.getAppDetailSettingIntent(mContext);
                        startActivity(i);
                            }, "前往设置", "取消");
                } else {
                    showInfo("未完成授权，不能上传图片");
                }
                break;
            default:
                break;
        }
    }

    private PromptButtonListener onTakePhotoClick = new PromptButtonListener() {
        @Override
        public void onClick(PromptButton button) {
            // Runtime permissions exist only from M on; on older versions the camera opens at
            // once. When one is missing, both are requested in a fixed order (storage write, then
            // camera), so the result indexes match what onRequestPermissionsResult checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission_WRITE = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission_CAMERA = checkSelfPermission(Manifest.permission.CAMERA);
                List<String> permissionList = new ArrayList<>();
                if (permission_WRITE != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permission_CAMERA != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.CAMERA);
                }
                if(!permissionList.isEmpty()){
                    ActivityCompat.requestPermissions(OperationVehicleAuthActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, WRITE_CAMERA_EXTERNAL_STORAGE);
                } else {
                    takePhoto();
                }
            } else {
                takePhoto();
            }
        }
    };

    private PromptButtonListener onChoosePhotoClick = new PromptButtonListener() {
        @Override
        public void onClick(PromptButton button) {
            // Same pattern for the gallery: storage write at index 0 and storage read at index 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission_WRITE = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permission_READ = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                List<String> permissionList = new ArrayList<>();
                if (permission_WRITE != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permission_READ != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if(!permissionList.isEmpty()){
                    ActivityCompat.requestPermissions(OperationVehicleAuthActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, WRITE_READ_EXTERNAL_STORAGE);
                } else {
                    choosePhoto();
                }
            } else {
                choosePhoto();
            }
        }
    };

    private void takePhoto() {
        // The photo file is named by the current millisecond and placed at the external storage
        // root. From M on it is wrapped by FileProvider, whose authority must match the provider
        // declared in the manifest, and the camera app gets read access. On older versions a plain
        // file URI is used.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(mContext, "com.cyrotro.ecp.fileprovider", photoFile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(i, RESULT_PHOTO);
    }

    //选择照片
    private void choosePhoto() {
        // Gallery picker limited to images. The picked item's URI comes back as data.getData().
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setAction(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, RESULT_SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera or gallery result leads to cropPhoto, and a crop result (3) stores the path and
        // uploads it. Any result other than RESULT_OK is ignored at every step.
        switch (requestCode) {
            case RESULT_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The capture intent returns no data, so the uri saved before launch is the
                    // one cropped.
                    cropPhoto(uri,true);
                }
                break;
            case RESULT_SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    cropPhoto(data.getData(),false);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) { // 裁剪成功
                    // desUri is either the crop output file or, after the fallback in cropPhoto,
                    // the source URI itself. The helper turns it into a path used by both the grid
                    // and uploadImage.
                    String selectImagePath = GetPhotoFromPhotoAlbum.getRealPathFromUri(this,desUri); // 裁剪后图片的文件路径
                    // photoSlot comes from openPopUp before the picker opens: 0 fills the first
                    // slot and any other value fills the second. uploadImage reads photoSlot again
                    // when the server answers, so it has to keep the same value until then.
                    if(photoSlot == 0){
                        imageList.get(0).imageurl = selectImagePath;
                    } else {
                        imageList.get(1).imageurl = selectImagePath;
                    }
                    // The grid shows the local image at once. The id used by submit is set only
                    // after the upload succeeds, so a failed upload leaves a visible picture that
                    // submit still reports as missing.
                    adapter.notifyDataSetChanged();
                    uploadImage(selectImagePath);
                }
                break;
            default:
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or the cropper may outlive this screen; their results are found again here.
        outState.putParcelable("uri", uri);
        outState.putParcelable("desUri", desUri);
        outState.putInt("flag", photoSlot);
    }

    /**
     * Sends the image to any app that handles the crop action, granting read and write on the
     * source. The output goes to a new file under take_photo, named to the second, so two crops
     * within the same second write to the same file name.
     */
    private void cropPhoto(Uri source, boolean b) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(source, "image/*");
        //设置宽高比例
        intent.putExtra("scale", true);
        // These extras are read by whichever app handles the crop action. They ask for a 5:3
        // frame, an 800 by 480 JPEG, and a file written to EXTRA_OUTPUT rather than returned
        // inline.
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 3);
        //设置裁剪图片宽高
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 480);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date date = new Date();
        String filename = "photo_" + sdf.format(date);
        File desFile = new File(Environment.getExternalStorageDirectory() + "/take_photo", filename + ".jpeg");
        // Creates the take_photo folder on first use so the cropper has somewhere to write.
        if (!desFile.getParentFile().exists()) {
            desFile.getParentFile().mkdirs();
        }
        // Stored before launch so that case 3 and onSaveInstanceState can find the output.
        desUri = Uri.fromFile(desFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        // Asks the media scanner to index the source image.
        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intentBc.setData(source);
        sendBroadcast(intentBc);
        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            // No app on the device crops: the photo is used as taken or picked.
            desUri = source;
            onActivityResult(3, RESULT_OK, null);
        }
    }

    /**
     * Shows the progress indicator, compresses the file with Luban at THIRD_GEAR, then posts the
     * compressed file. The indicator is hidden on both the server reply and a compression error.
     * The reply is parsed as an ImageModel whose imageurl is the server path stored for the
     * current photoSlot.
     */
    private void uploadImage(String selectImagePath) {
        showHud();
        Luban.compress(mContext, new File(selectImagePath))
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
                                if(resultBean.success){
                                    ImageModel model = JSON.parseObject(JSON.toJSONString(resultBean.data), ImageModel.class);
                                    if(photoSlot == 0){
                                        imageID_A = model.imageurl;
                                    } else {
                                        imageID_B = model.imageurl;
                                    }
                                    showSuccess(resultBean.msg);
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

    @SuppressLint("NonConstantResourceId")
    @Event(R.id.select_license_plate)
    private void selectPlate(View view){
        if(licensePlate == null || licensePlate.size() == 0){
            showInfo("当前没有车辆可以进行认证，请前往绑定车辆");
        } else {
            showDictPop(licensePlate, "请选择车牌号", new OnMyIndexSelectListener() {
                @Override
                public void selectIndex(int position) {
                    // The picker's first-column index points straight into licensePlate, because
                    // showDictPop builds the labels in the same order.
                    CarModel carModel = licensePlate.get(position);
                    licenseCode = carModel.carId;
                    licenseEt.setText(carModel.carPlateCode);
                }
            });
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Event(R.id.commit_btn)
    private void submit(View view){
        // Drops clicks that come too close together, so one tap cannot post twice.
        if(AntiShakeUtils.isInvalidClick(view)){
            return;
        }
        // Checks run in order, and the first failure shows its message and stops before any
        // request is sent.
        if(StringUtils.isBlank(licenseEt.getText().toString().trim())){
            showInfo("车牌号不能为空");
            return;
        }
        String ddhCode = ddh.getText().toString().trim();
        if(StringUtils.isBlank(ddhCode)){
            showInfo("顶灯号不能为空");
            return;
        }
        if(StringUtils.isBlank(imageID_A)){
            showInfo("请上传车牌照");
            return;
        }
        if(StringUtils.isBlank(imageID_B)){
            showInfo("请上传行驶证照");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ceilingLamp", ddhCode);
        params.put("imageurl", imageID_A);
        params.put("photo", imageID_B);
        params.put("carId", licenseCode);
        // On success the screen is closed after the success message.
        mHttpUtil.post("/carbing/carAttest", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean resultBean) {
                if(resultBean.success){
                    showSuccess(resultBean.msg);
                    onBackPressed();
                } else {
                    showError(resultBean.msg);
                }
            }
        });
    }

    /**
     * Turns the cars into their plate strings in the same order, so picker indexes line up with
     * licensePlate.
     */
    private void showDictPop(List<CarModel> licensePlate, String title, OnMyIndexSelectListener listener) {
        List<String> list = new ArrayList<>();
        for(CarModel model : licensePlate){
            list.add(model.carPlateCode);
        }
        showPopView(list, title, listener);
    }

    private void showPopView(List<String> list, String title, OnMyIndexSelectListener listener) {
        // Single-column dialog picker. Only the first index is passed on, and options2 and
        // options3 are ignored.
        OptionsPickerView pickerView = new OptionsPickerBuilder(
                mContext,
                new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        listener.selectIndex(options1);
                    }
                })
                .setTitleText(title)
                .setTitleSize(15)
                .isDialog(true)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(15)
                .build();
        pickerView.setPicker(list);
        pickerView.show();
    }


    @SuppressLint("NonConstantResourceId")
    @Event(R.id.id_card_A_show)
    private void viewImages(View view){
        // Opens the viewer at the first image of the shared list, whether getCarAuthInfo or a grid
        // preview filled it last.
        if(images.size() > 0) {
            Mango.setImages(images);
            Mango.setPosition(0);
            Mango.open(mContext);
        } else {
            showTip("没有可以查看的图片");
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Event(R.id.id_card_B_show)
    private void viewImagesB(View view){
        // Same as viewImages but starting at position 1, the second entry of the shared list.
        if(images.size() > 0) {
            Mango.setImages(images);
            Mango.setPosition(1);
            Mango.open(mContext);
        } else {
            showTip("没有可以查看的图片");
        }
    }
}
