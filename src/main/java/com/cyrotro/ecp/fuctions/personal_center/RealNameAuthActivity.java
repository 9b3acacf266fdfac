/*
 * Runs the real-name check screen. getSelfInfo loads the current customer record and, from its
 * isAuth value, shows either a read-only status layout or an entry form with two ID-card image
 * slots. Tapping a slot opens a sheet to take or pick a photo. Once permissions are granted, the
 * picture goes through the system cropper, is shown in the grid, then compressed and uploaded, and
 * the returned image id is kept for that slot. submit checks the name and ID number and posts them
 * with both image ids, while photoSlot, uri and desUri carry state across the camera, crop and
 * upload steps.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.jelly.mango.Mango;
import com.jelly.mango.MultiplexImage;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.UploadIMGWithTitleAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.ImageModel;
import com.cyrotro.ecp.fuctions.personal_center.model.ImgUploadClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.UserInfoModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.GetPhotoFromPhotoAlbum;
import com.cyrotro.ecp.utils.util.MyUtil;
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

/**
 * Only one slot is edited at a time: photoSlot tells every later callback which entry of imageList
 * and which of imageID_A and imageID_B to update.
 */
@ContentView(R.layout.activity_real_name_auth)
public class RealNameAuthActivity extends BaseActivity {


    /**
     * Draws imageList into the grid; its listener sends each tap back here as openPopUp or preView
     * with the slot position.
     */
    private UploadIMGWithTitleAdapter adapter;
    @ViewInject(R.id.upload_img_grid_view)
    private GridView imgGridView;
    /**
     * Holds exactly two entries after onCreate, index 0 for the card's front and 1 for its back;
     * imageurl stays "" until a local path or stored URL is set.
     */
    private List<ImageModel> imageList = new ArrayList<>();
    /**
     * Request codes for startActivityForResult; the crop step uses the literal 3, so all three
     * codes stay distinct in onActivityResult.
     */
    public static final int RESULT_PHOTO = 1;
    public static final int RESULT_SELECT_PHOTO = 2;
    /**
     * Slot 0 or 1, set in openPopUp and read again in onActivityResult and when the upload answer
     * arrives, so it decides where a late server id is stored.
     */
    private int photoSlot;
    /**
     * Where the camera writes its picture; kept in a field because the camera result's intent is
     * never read.
     */
    private Uri uri;
    private File photoFile;
    /**
     * Server image ids sent on submit; they stay "" until an upload succeeds or the loaded record
     * carries an image, so an untouched slot is sent as "".
     */
    private String imageID_A = "";
    private String imageID_B = "";
    @ViewInject(R.id.id_card_number_tv)
    private TextView id_card_number_tv;
    @ViewInject(R.id.info_tv2)
    private TextView info_tv;
    @ViewInject(R.id.text_id_card_number)
    private TextView IDCard;
    @ViewInject(R.id.state_layout)
    private RelativeLayout state_layout;
    @ViewInject(R.id.is_auth_state)
    private LinearLayout is_auth_state;
    @ViewInject(R.id.is_wait_auth_state)
    private LinearLayout is_wait_auth_state;
    @ViewInject(R.id.is_fail_auth_state)
    private LinearLayout is_fail_auth_state;
    @ViewInject(R.id.resubmit_real_name)
    private Button resubmit_btn;
    @ViewInject(R.id.read_auth_info_layout)
    private LinearLayout read;
    @ViewInject(R.id.write_auth_info_layout)
    private LinearLayout write;
    @ViewInject(R.id.text_real_name)
    private TextView realName;
    @ViewInject(R.id.id_card_A_show)
    private ImageView showA;
    @ViewInject(R.id.id_card_B_show)
    private ImageView showB;
    @ViewInject(R.id.submit_real_name)
    private Button submit_btn;
    @ViewInject(R.id.text_real_name_tv)
    private TextView text_real_name_tv;
    /**
     * Viewer list shared by getSelfInfo, preView and both show-image handlers; each one that fills
     * it clears it first, so it holds whatever was built last.
     */
    private List<MultiplexImage> images = new ArrayList<>();
    /**
     * Loaded customer record; null until getSelfInfo answers, and reSubmit reads it.
     */
    private UserInfoModel model;
    /**
     * Target file of the crop, or the original picture when no cropper exists; case 3 of
     * onActivityResult turns it into a file path.
     */
    private Uri desUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity was recreated while the camera or cropper was open, restoring the
        // pending URIs and slot lets the incoming result land in the right place.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("uri");
            desUri = savedInstanceState.getParcelable("desUri");
            photoSlot = savedInstanceState.getInt("flag");
        }
        initNavigationBar();
        setActivityTitle("实名认证");

        // Two slots in fixed order, front then back; every index-based access below relies on this
        // order.
        imageList.add(new ImageModel("身份证正面(选填)", ""));
        imageList.add(new ImageModel("身份证反面(选填)", ""));

        adapter = new UploadIMGWithTitleAdapter(mContext, R.layout.grid_view_upload_image_item, imageList);
        adapter.listener = new ImgUploadClickListener() {
            @Override
            public void openPopUp(int position) {
                // The slot is stored before the sheet opens because the camera, album and crop
                // results each arrive in a separate callback.
                photoSlot = position;
                gotoPhoto();
            }

            @Override
            public void preView(int position) {
                //预览
                images.clear();
                // Only slots holding a picture go to the viewer; with both filled it gets two
                // images and position 1 opens the back.
                for (ImageModel mImage : imageList) {
                    if (!"".equals(mImage.imageurl)) {
                        MultiplexImage image = new MultiplexImage(mImage.imageurl, 1);
                        images.add(image);
                    }
                }
                if (images.size() > 0) {
                    //打开查看
                    Mango.setImages(images);
                    // Empty slots are left out, so with only the back image it is at 0.
                    Mango.setPosition(Math.min(position, images.size() - 1));
                    Mango.open(mContext);
                } else {
                    showTip("没有可以查看的图片");
                }

            }
        };
        imgGridView.setAdapter(adapter);

        getIntent().getExtras();
        // The answer to this request picks which layout is visible; nothing here sets either
        // layout.
        getSelfInfo();
    }

    @Event(R.id.resubmit_real_name)
    private void reSubmit(View v) {
        write.setVisibility(View.VISIBLE);
        read.setVisibility(View.GONE);
        realName.setText(model.customName);
        IDCard.setText(model.idNumber);
        // Stored image strings are prefixed with Constants.URL_IMAGE_GLOBAL, the same way
        // getSelfInfo builds its preview URLs.
        imageList.get(0).imageurl = Constants.URL_IMAGE_GLOBAL+model.idNumberImg01Str;
        imageList.get(1).imageurl = Constants.URL_IMAGE_GLOBAL+model.idNumberImg02Str;
        adapter.notifyDataSetChanged();
    }

    private void getSelfInfo() {
        Map<String, Object> params = new HashMap<>();
        mHttpUtil.get("/customerBaseInfo/getCurCus", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    if (res.data != null) {
                        // Cleared first so loading the record again does not append the same
                        // images twice.
                        images.clear();
                        // Round-trips res.data through JSON text to map the untyped payload onto
                        // UserInfoModel.
                        model = JSON.parseObject(JSON.toJSONString(res.data), UserInfoModel.class);
                        text_real_name_tv.setText(model.customName);
                        id_card_number_tv.setText(model.idNumber);
                        // For isAuth 2 the status line shows the text of chkOpinion instead of a
                        // fixed label; other values leave it unchanged.
                        if (model.isAuth == 3) {
                            //审核中
                            info_tv.setText("审核中");
                        } else if (model.isAuth == 1) {
                            //审核成功
                            info_tv.setText("审核成功");
                        } else if (model.isAuth == 2) {
                            //审核失败
                            info_tv.setText(model.chkOpinion);
                        }
                        MultiplexImage image = null;
                        String idCardAUrl = Constants.URL_IMAGE_GLOBAL+model.idNumberImg01Str;//身份证
                        String idCardBUrl = Constants.URL_IMAGE_GLOBAL+model.idNumberImg02Str;//身份证

                        // Glide fills the two image views of the read-only layout, which also
                        // serve as the tap targets for viewImages and viewImagesB.
                        Glide.with(mContext).load(idCardAUrl).into(showA);
                        Glide.with(mContext).load(idCardBUrl).into(showB);

                        // Only non-empty stored images enter the viewer list and pre-fill the ids;
                        // with only the back image set, images has one entry and imageID_A stays
                        // "".
                        if (!"".equals(model.idNumberImg01Str)) {
                            image = new MultiplexImage(idCardAUrl, 1);
                            images.add(image);
                            imageID_A = model.idNumberImg01;
                        }
                        if (!"".equals(model.idNumberImg02Str)) {
                            image = new MultiplexImage(idCardBUrl, 1);
                            images.add(image);
                            imageID_B = model.idNumberImg02;
                        }

                        // Value 0 shows the entry form; values 1 to 3 show the read-only summary
                        // with a state-specific band color and inner layout, and only 2 makes
                        // resubmit visible. Any other value changes no visibility.
                        switch (model.isAuth) {
                            case 0:
                                //未认证
                                write.setVisibility(View.VISIBLE);
                                read.setVisibility(View.GONE);
                                break;
                            case 1:
                                //已认证成功
                                read.setVisibility(View.VISIBLE);
                                write.setVisibility(View.GONE);
                                state_layout.setBackgroundColor(Color.parseColor("#F0F9EB"));
                                is_auth_state.setVisibility(View.VISIBLE);
                                resubmit_btn.setVisibility(View.GONE);
                                break;
                            case 2:
                                //认证失败
                                read.setVisibility(View.VISIBLE);
                                write.setVisibility(View.GONE);
                                state_layout.setBackgroundColor(Color.parseColor("#FEF0F0"));
                                is_fail_auth_state.setVisibility(View.VISIBLE);
                                resubmit_btn.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                //认证中..
                                read.setVisibility(View.VISIBLE);
                                write.setVisibility(View.GONE);
                                state_layout.setBackgroundColor(Color.parseColor("#FDF6EC"));
                                is_wait_auth_state.setVisibility(View.VISIBLE);
                                resubmit_btn.setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    //跳转相机
    private void gotoPhoto() {
        checkCameraHardware(this);
        PromptButton takePhotoBtn = new PromptButton("拍照", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                //判断权限,允许则直接调用摄像头
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Taking a photo needs both storage writing and the camera, since the picture
                    // file is written to external storage.
                    int write_external_storage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int camera = checkSelfPermission(Manifest.permission.CAMERA);

                    List<String> permissions = new ArrayList<String>();

                    if (write_external_storage != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (camera != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.CAMERA);
                    }

                    // If either permission is missing, both are requested together, so the result
                    // always has two entries, storage then camera, matching the index checks in
                    // onRequestPermissionsResult.
                    if (!permissions.isEmpty()) {
                        ActivityCompat.requestPermissions(RealNameAuthActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, WRITE_CAMERA_EXTERNAL_STORAGE);
                    } else {
                        takePhoto();
                    }
                } else {
                    takePhoto();
                }
            }
        });
        PromptButton selectPhotoBtn = new PromptButton("从相册选取", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton promptButton) {
                // The album path follows the same pattern with both storage permissions, requested
                // together under code 100.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                    List<String> permissions = new ArrayList<String>();

                    if (writePermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (readPermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    if (!permissions.isEmpty()) {
                        ActivityCompat.requestPermissions(RealNameAuthActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, WRITE_READ_EXTERNAL_STORAGE);
                    } else {
                        choosePhoto();
                    }
                } else {
                    choosePhoto();
                }

            }
        });
        PromptButton cancelBtn = new PromptButton("取消", null);
        // The sheet has no title and lists cancel, album and camera; cancel has no listener, so it
        // only closes the sheet.
        dialog.showAlertSheet("", true, cancelBtn, selectPhotoBtn, takePhotoBtn);
    }

    /**
     * The two codes tell onRequestPermissionsResult whether to resume the album (100) or the
     * camera (101) once the user answers.
     */
    private static final int WRITE_READ_EXTERNAL_STORAGE = 100;
    private static final int WRITE_CAMERA_EXTERNAL_STORAGE = 101;

    /**
     * Returns whether the package manager reports FEATURE_CAMERA; on false it also shows the user
     * a notice.
     */
    public boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // 此设备上是否有相机。
            Log.i("device detect", "有相机");
            return true;
        } else {
            // 此设备上没有相机。
            showInfo("您的手机没有相机，不能使用此功能");
            Log.i("device detect", "没有相机");
            return false;
        }
    }

    //申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时结果为空
        if (grantResults.length < 2) {
            return;
        }

        if (requestCode == WRITE_READ_EXTERNAL_STORAGE) {//读写SD
            // Both granted resumes the album pick; any denial offers a dialog whose positive
            // button opens the app's settings page, and the final branch covers any other result
            // value.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储的权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到app设置页面
                        Intent intent = MyUtil.getAppDetailSettingIntent(mContext);
                        startActivity(intent);
                    }
                }, "前往设置", "取消");
            } else {
                showInfo("未完成授权，不能上传图片");
            }
        }
        if (requestCode == WRITE_CAMERA_EXTERNAL_STORAGE) {//相机权限
            // Same decision for the camera path: both granted opens the camera, a denial offers
            // the settings page.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储、摄像头的权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到app设置页面
                        Intent intent = MyUtil.getAppDetailSettingIntent(mContext);
                        startActivity(intent);
                    }
                }, "前往设置", "取消");
            } else {
                showInfo("未完成授权，不能上传图片");
            }
        }
    }

    //调起相机拍照
    private void takePhoto() {
        // The file is named after the current time in milliseconds, placed in the external storage
        // root, e.g. <millis>.jpg.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + '/' + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//启动相机程序
        // From Android M on, the camera gets a content URI from the FileProvider with read
        // permission granted; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(mContext, "com.cyrotro.ecp.fileprovider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The result comes back as RESULT_PHOTO, where the stored uri, not the returned intent, is
        // handed to the cropper.
        startActivityForResult(intent, RESULT_PHOTO);
    }

    //选择照片
    private void choosePhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, RESULT_SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chain: camera or album result, then cropPhoto, then the crop result under code 3, which
        // fills the slot and starts the upload; any result other than RESULT_OK ends the chain
        // without a message.
        switch (requestCode) {
            case RESULT_PHOTO:
                if (resultCode == RESULT_OK) {
                    cropPhoto(uri, true);// 裁剪图片
                }
                break;
            case RESULT_SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    Uri muri = data.getData();
                    cropPhoto(muri, false);// 裁剪图片
                }
                break;
            // Code 3 also arrives straight from cropPhoto with null data when no cropper exists;
            // this branch reads only desUri, so the null intent is never touched.
            case 3:
                String picture = null;
                if (resultCode == RESULT_OK) {
                    // 图片的绝对路径
                    picture = GetPhotoFromPhotoAlbum.getRealPathFromUri(this, desUri);
                    // Any slot value other than 0 writes to index 1.
                    if (photoSlot == 0) {
                        imageList.get(0).imageurl = picture;
                    } else {
                        imageList.get(1).imageurl = picture;
                    }
                    adapter.notifyDataSetChanged();
                    // The local path shows in the grid at once; the server id for the slot follows
                    // later from uploadImage.
                    uploadImage(picture);
                }
                break;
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

    private void cropPhoto(Uri muri, boolean flag) {
        // The crop asks for a 5:3 frame with an 800 by 480 output, two settings that agree since
        // 800 / 5 × 3 = 480.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(muri, "image/*");
        intent.putExtra("scale", true);//黑边
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 800);//输出图片大小
        intent.putExtra("outputY", 480);
        intent.putExtra("scaleUpIfNeeded", true);//去黑边
        intent.putExtra("noFaceDetection", true); // 不进行人脸检测
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        // With return-data false the cropped image is written to desUri instead of coming back
        // inside the result intent.
        intent.putExtra("return-data", false);
        // 图片名称 时间戳
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.CHINA);
        // The timestamp has one-second resolution, giving names like photo_yyyyMMddHHmmss.jpeg
        // inside take_photo under the external storage root.
        String timestamp = timeStampFormat.format(new Date());
        String filename = "photo_" + timestamp;
        // 这个作为缓存文件夹
        File path = new File(Environment.getExternalStorageDirectory()
                + "/take_photo");
        File file = new File(path, filename + ".jpeg");
        // The take_photo folder is created on first use so the cropper has somewhere to write.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        // Set before launch so onSaveInstanceState can keep it if the activity is destroyed while
        // the cropper runs.
        desUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);

        // 广播刷新相册
        Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The media scan broadcast is sent for the source picture, not for the crop target.
        intentBc.setData(muri);
        this.sendBroadcast(intentBc);
        // 广播刷新结束
        try {
            // The literal 3 here is the code that onActivityResult handles as the crop result.
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            // No app on the device crops: the photo is used as taken or picked.
            desUri = muri;
            onActivityResult(3, RESULT_OK, null);
        }
    }

    /**
     * Shows the progress HUD, which each outcome clears: compression errors hide it in onError,
     * and the server answer hides it in onRes.
     */
    private void uploadImage(String fileStr) {
        showHud();
        File file = new File(fileStr);
        // Luban compresses the picture at THIRD_GEAR before upload, and only the compressed file
        // is posted.
        Luban.compress(mContext, file)
                .putGear(Luban.THIRD_GEAR)      //定义压缩档次
                .launch(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后上传压缩后的图片文件
                        mHttpUtil.postFile(file, new MyHttpListener(mContext) {
                            @Override
                            public void onRes(ResultBean res) {
                                hideHud();
                                if (res.success) {
                                    // Only imgId of the mapped ImageModel is used; photoSlot is
                                    // read at answer time, so the id goes to whichever slot is
                                    // current then.
                                    ImageModel temp = JSON.parseObject(JSON.toJSONString(res.data), ImageModel.class);
                                    if (photoSlot == 0) {
                                        imageID_A = temp.imgId;
                                    } else {
                                        imageID_B = temp.imgId;
                                    }
                                    showSuccess(res.msg);
                                } else {
                                    showError(res.msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideHud();
                        // 压缩过程出现问题时调用
                        showError("压缩图片错误");
                    }
                });
    }

    @Event(R.id.submit_real_name)
    private void submit(View v) {
        // AntiShakeUtils rejects rapid repeated taps so one press does not post twice.
        if (AntiShakeUtils.isInvalidClick(v)) {
            return;
        }
        String trueName = realName.getText().toString().trim();
        if (StringUtils.isBlank(trueName)) {
            showInfo("姓名不能为空");
            return;
        }
        String idCardNumber = IDCard.getText().toString().trim();
        if (StringUtils.isBlank(idCardNumber)) {
            showInfo("身份证号不能为空");
            return;
        }
        // Accepts 15 digits, 18 digits, or 17 digits followed by an uppercase X;
        // "12345678901234567X" passes, while a lowercase x or 16 digits fails.
        String regex = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X)$)";
        if (!idCardNumber.matches(regex)) {
            showInfo("请输入正确的身份证号");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("customName", trueName);
        params.put("idNumber", idCardNumber);
        // Image ids may still be "" here, since both slots are labelled optional.
        params.put("idNumberImg01", imageID_A);
        params.put("idNumberImg02", imageID_B);
        mHttpUtil.post("/customerBaseInfo/RNAuth", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    showSuccess(res.msg);
                    // On success the screen closes; on failure it stays open with the server
                    // message.
                    onBackPressed();
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    @Event(R.id.id_card_A_show)
    private void viewImages(View v) {
        // Opens the viewer at position 0, which holds the front image whenever the record has one.
        if (images.size() > 0) {
            Mango.setImages(images);
            Mango.setPosition(0);
            Mango.open(mContext);
        } else {
            showTip("没有可以查看的图片");
        }
    }

    @Event(R.id.id_card_B_show)
    private void viewImagesB(View v) {
        if (images.size() > 0) {
            Mango.setImages(images);
            // A record with one ID image holds it at 0.
            Mango.setPosition(Math.min(1, images.size() - 1));
            Mango.open(mContext);
        } else {
            showTip("没有可以查看的图片");
        }
    }
}
