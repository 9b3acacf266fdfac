/*
 * Runs the enterprise real-name verification screen, loading the current customer record from the
 * server and choosing between an editable form and a read-only view with a status banner. The
 * business-licence image is taken with the camera or picked from the gallery, cropped to 5:3,
 * compressed and uploaded. The server's image id is kept in imageID_A, and submit refuses to post
 * without it. The uri and desUri fields carry state between the camera, cropper and result
 * callbacks, so they are saved and restored across recreation. A rejected record offers a resubmit
 * button that reopens the form pre-filled from the loaded record.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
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
import com.cyrotro.ecp.fuctions.personal_center.model.EnterpriseInfoModel;
import com.cyrotro.ecp.fuctions.personal_center.model.ImageModel;
import com.cyrotro.ecp.fuctions.personal_center.model.ImgUploadClickListener;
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
 * @explain 企业实名认证
 */
@ContentView(R.layout.activity_enterprise_auth)
public class EnterpriseAuthActivity extends BaseActivity {

    /**
     * Grid adapter over imageList; its listener sends a slot tap to gotoPhoto and a preview tap to
     * the Mango image viewer.
     */
    private UploadIMGWithTitleAdapter adapter;

    @ViewInject(R.id.upload_img_grid_view)
    private GridView imgGridView;

    /**
     * Permission request code for the gallery path (storage write + read);
     * onRequestPermissionsResult switches on it.
     */
    private static final int WRITE_READ_EXTERNAL_STORAGE = 100;//相册
    /**
     * Permission request code for the camera path (storage write + camera).
     */
    private static final int WRITE_CAMERA_EXTERNAL_STORAGE = 101;//拍照
    /**
     * startActivityForResult code for the camera capture; the crop step uses the literal 3, so
     * these codes must stay distinct from it.
     */
    public static final int RESULT_PHOTO = 1;//拍照
    public static final int RESULT_SELECT_PHOTO = 2;//选择照片，相册
    /**
     * Target file the camera writes into, created fresh in takePhoto.
     */
    private File photoFile;
    /**
     * Uri given to the camera as EXTRA_OUTPUT and read back when the capture returns, because the
     * result intent carries no image.
     */
    private Uri uri;
    /**
     * Set in cropPhoto before the cropper starts and read when request code 3 returns; it is also
     * the fallback target when no cropper exists.
     */
    private Uri desUri;//剪裁输出uri

    /**
     * 企业信息
     */
    @ViewInject(R.id.text_enterprise_name_et)
    private EditText text_enterprise_name_et;
    @ViewInject(R.id.text_tyshxydm_et)
    private EditText text_tyshxydm_et;
    @ViewInject(R.id.text_legal_person_et)
    private EditText text_legal_person_et;
    @ViewInject(R.id.text_contact_person_et)
    private EditText text_contact_person_et;
    @ViewInject(R.id.text_contact_number_et)
    private EditText text_contact_number_et;
    /**
     * Read-only field filled from the intent's "username" extra, not typed by the user.
     */
    @ViewInject(R.id.text_account_et)
    private TextView text_account_et;

    /**
     * Editable form, shown for unverified records and after resubmit.
     */
    @ViewInject(R.id.write_auth_info_layout)
    private LinearLayout write;
    /**
     * Banner behind the status rows; its background colour is set per verification state.
     */
    @ViewInject(R.id.state_layout)
    private RelativeLayout state_layout;
    @ViewInject(R.id.is_wait_auth_state)
    private LinearLayout is_wait_auth_state;
    @ViewInject(R.id.is_auth_state)
    private LinearLayout is_auth_state;
    @ViewInject(R.id.is_fail_auth_state)
    private LinearLayout is_fail_auth_state;
    /**
     * Read-only view used for pending, approved and rejected records.
     */
    @ViewInject(R.id.read_auth_info_layout)
    private LinearLayout read;

    /**
     * 企业信息
     */
    @ViewInject(R.id.enterprise_name_tv)
    private TextView enterprise_name_tv;
    @ViewInject(R.id.text_tyshxydm_tv)
    private TextView text_tyshxydm_tv;
    @ViewInject(R.id.text_legal_person_tv)
    private TextView text_legal_person_tv;
    @ViewInject(R.id.text_contact_person_tv)
    private TextView text_contact_person_tv;
    @ViewInject(R.id.text_contact_number_tv)
    private TextView text_contact_number_tv;
    @ViewInject(R.id.text_account_tv)
    private TextView text_account_tv;
    /**
     * Shows the licence image in the read-only view; tapping it opens the viewer through
     * viewImages.
     */
    @ViewInject(R.id.id_card_A_show)
    private ImageView showA;
    @ViewInject(R.id.resubmit_auth_info)
    private Button resubmit_btn;
    @ViewInject(R.id.submit_enterprise_info_btn)
    private Button submit_enterprise_info_btn;


    /**
     * 图片
     */
    private List<ImageModel> imageList = new ArrayList<>();
    /**
     * Filled only by the getEnterpriseInfo response; setReadLayoutContent and
     * setWriteLayoutContent read it, so they must run after that response.
     */
    private EnterpriseInfoModel enterpriseInfo;
    /**
     * Viewer list: preView clears and rebuilds it from imageList, while setReadLayoutContent
     * appends the remote licence image to it.
     */
    private List<MultiplexImage> images = new ArrayList();
    /**
     * 图片ID
     */
    private String imageID_A = "";

    /**
     * Restores the saved Uris first, fills the account views, seeds the single grid slot, wires
     * the adapter callbacks, then starts the server fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity still needs these when a pending camera or crop result arrives.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("uri");
            desUri = savedInstanceState.getParcelable("desUri");
        }
        initNavigationBar();
        setActivityTitle("企业信息");
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("username");
        text_account_et.setText(name);
        text_account_tv.setText(name);

        // One placeholder with an empty url gives the grid exactly one slot, index 0, which the
        // crop result and setWriteLayoutContent overwrite.
        imageList.add(new ImageModel("", ""));
        adapter = new UploadIMGWithTitleAdapter(mContext, R.layout.grid_view_upload_image_item, imageList);
        // Position is ignored because there is only one slot to fill.
        adapter.listener = new ImgUploadClickListener() {
            @Override
            public void openPopUp(int position) {
                gotoPhoto();
            }

            @Override
            public void preView(int position) {
                // Rebuilt on each preview from entries with a non-empty url; before any upload the
                // sole entry is "", so the list stays empty and the tip is shown.
                images.clear();
                for (ImageModel m : imageList) {
                    if (!"".equals(m.imageurl)) {
                        MultiplexImage image = new MultiplexImage(m.imageurl, 1);
                        images.add(image);
                    }
                }
                if (images.size() > 0) {
                    Mango.setImages(images);
                    // With one slot the grid position is 0, matching the only possible image in
                    // the list.
                    Mango.setPosition(position);
                    Mango.open(mContext);
                } else {
                    showTip("没有可以查看的图片");
                }
            }
        };
        imgGridView.setAdapter(adapter);
        // Called after the adapter is attached, because resubmit later updates that adapter from
        // the fetched data.
        getEnterpriseInfo();
    }

    /**
     * Fetches the current customer with a GET and shows the layout for its isAuthCom state: 0
     * unverified, 3 pending, 1 approved, 2 rejected; any other value leaves both layouts as the
     * layout file sets them.
     */
    private void getEnterpriseInfo() {
        mHttpUtil.get("/customerBaseInfo/getCurCus", new HashMap(), new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    // The generic data object is serialised to JSON and parsed again so fastjson
                    // can map it onto EnterpriseInfoModel.
                    enterpriseInfo = JSON.parseObject(JSON.toJSONString(bean.data), EnterpriseInfoModel.class);
                    switch (enterpriseInfo.isAuthCom) {
                        // Only the unverified state shows the form; no status row is made visible.
                        case 0:
                            //未认证
                            write.setVisibility(View.VISIBLE);
                            read.setVisibility(View.GONE);
                            break;
                        case 3:
                            //审核中
                            write.setVisibility(View.GONE);
                            read.setVisibility(View.VISIBLE);
                            state_layout.setBackgroundColor(Color.parseColor("#FDF6EC"));
                            is_wait_auth_state.setVisibility(View.VISIBLE);
                            // A pending record cannot be resubmitted.
                            resubmit_btn.setVisibility(View.GONE);
                            setReadLayoutContent();
                            break;
                        case 1:
                            //通过
                            write.setVisibility(View.GONE);
                            read.setVisibility(View.VISIBLE);
                            state_layout.setBackgroundColor(Color.parseColor("#F0F9EB"));
                            is_auth_state.setVisibility(View.VISIBLE);
                            resubmit_btn.setVisibility(View.GONE);
                            setReadLayoutContent();
                            break;
                        case 2:
                            //不通过
                            write.setVisibility(View.GONE);
                            read.setVisibility(View.VISIBLE);
                            // Only the rejected state makes the resubmit button visible.
                            resubmit_btn.setVisibility(View.VISIBLE);
                            state_layout.setBackgroundColor(Color.parseColor("#FEF0F0"));
                            is_fail_auth_state.setVisibility(View.VISIBLE);
                            setReadLayoutContent();
                            break;
                    }
                } else {
                    showError(bean.msg);
                }
            }
        });
    }

    /**
     * Copies the record into the read-only views and loads the licence through Glide from base URL
     * plus businessLicenseImgIdStr. Each call appends one entry to images, and it runs once per
     * successful fetch.
     */
    private void setReadLayoutContent() {
        //企业信息
        enterprise_name_tv.setText(enterpriseInfo.customName);
        text_tyshxydm_tv.setText(enterpriseInfo.creditCode);
        text_legal_person_tv.setText(enterpriseInfo.legalPerson);
        text_contact_person_tv.setText(enterpriseInfo.linkMan);
        text_contact_number_tv.setText(enterpriseInfo.linkPhone);
        // Keeping the stored id means a resubmit can pass the submit check without uploading
        // again.
        imageID_A = enterpriseInfo.businessLicenseImgId;//营业执照id
        Glide.with(mContext).load(Constants.URL_IMAGE_GLOBAL + enterpriseInfo.businessLicenseImgIdStr).into(showA);
        MultiplexImage image = new MultiplexImage(Constants.URL_IMAGE_GLOBAL + enterpriseInfo.businessLicenseImgIdStr, 1);//营业执照图片
        images.add(image);
    }

    /**
     * Pre-fills the form from the loaded record for a resubmission and points slot 0 at the remote
     * licence so the grid thumbnail and preview show it.
     */
    private void setWriteLayoutContent() {
        //企业信息
        text_enterprise_name_et.setText(enterpriseInfo.customName);
        text_tyshxydm_et.setText(enterpriseInfo.creditCode);
        text_legal_person_et.setText(enterpriseInfo.legalPerson);
        text_contact_person_et.setText(enterpriseInfo.linkMan);
        text_contact_number_et.setText(enterpriseInfo.linkPhone);
        // A full URL is built here, whereas the crop path stores a local file path in the same
        // field.
        imageList.get(0).imageurl = Constants.URL_IMAGE_GLOBAL + enterpriseInfo.businessLicenseImgIdStr;//缩略图地址
        adapter.notifyDataSetChanged();
        imageID_A = enterpriseInfo.businessLicenseImgId;//营业执照id
    }


    /**
     * Shows an action sheet with cancel, gallery and camera buttons; each button checks its
     * runtime permissions first and acts only when all of them are already granted.
     */
    private void gotoPhoto() {
        checkCameraHardware(this);
        PromptButton btnCancel = new PromptButton("取消", null);
        PromptButton btnCamera = new PromptButton("拍照", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                // Runtime permissions exist only from API 23; older devices were granted them at
                // install, so the photo is taken directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
                    List<String> permissionList = new ArrayList<>();
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) { //没有写入内存权限
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (permissionCamera != PackageManager.PERMISSION_GRANTED) { //没有相机权限
                        permissionList.add(Manifest.permission.CAMERA);
                    }
                    if (!permissionList.isEmpty()) {
                        // Both permissions are requested even if only one is missing, so
                        // grantResults always arrives with two entries in this fixed order, which
                        // onRequestPermissionsResult indexes.
                        ActivityCompat.requestPermissions(EnterpriseAuthActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                WRITE_CAMERA_EXTERNAL_STORAGE);
                    } else {
                        takePhoto();
                    }
                } else {
                    takePhoto();
                }
            }
        });

        PromptButton btnFromPhoto = new PromptButton("从相册选取", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permissionPhoto = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    List<String> permissionList = new ArrayList<>();
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (permissionPhoto != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    if (!permissionList.isEmpty()) {
                        // Same fixed two-entry order, storage write then storage read, as the
                        // result handler expects.
                        ActivityCompat.requestPermissions(EnterpriseAuthActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                WRITE_READ_EXTERNAL_STORAGE);
                    } else {
                        choosePhoto();
                    }
                } else {
                    choosePhoto();
                }
            }
        });
        dialog.showAlertSheet("", true, btnCancel, btnFromPhoto, btnCamera);
    }

    /**
     * Returns whether the package manager reports FEATURE_CAMERA and shows a notice when it does
     * not.
     */
    public boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            Log.i("device detect", "有相机");
            return true;
        } else {
            showInfo("您的手机没有相机，不能使用此功能");
            // no camera on this device
            Log.i("device detect", "没有相机");
            return false;
        }
    }

    /**
     * Continues into the camera or gallery flow only when both requested permissions are granted;
     * a denial offers a dialog that opens the app's system settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时结果为空
        if (grantResults.length < 2) {
            return;
        }
        // The request code tells which flow to resume, since both flows ask for two permissions.
        switch (requestCode) {
            case WRITE_READ_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    choosePhoto();
                } else { //用户拒绝授权
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                        MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储的权限",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the app-details settings screen so the user can
                                        // grant the permissions by hand.
                                        Intent localIntent = MyUtil.getAppDetailSettingIntent(mContext);
                                        startActivity(localIntent);
                                    }
                                }, "前往设置", "取消");
                    } else {
                        showInfo("未完成授权，不能上传图片");
                    }
                }
                break;
            case WRITE_CAMERA_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else { //用户拒绝授权
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                        MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储、摄像头的权限",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent localIntent = MyUtil.getAppDetailSettingIntent(mContext);
                                        startActivity(localIntent);
                                    }
                                }, "前往设置", "取消");
                    } else {
                        showInfo("未完成授权，不能上传图片");
                    }
                }
                break;
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {

        // Named by the current time in milliseconds, so each capture gets a new file in the
        // external storage root.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断版本是否在6.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(mContext, "com.cyrotro.ecp.fileprovider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        // EXTRA_OUTPUT makes the camera write the full image into photoFile instead of returning a
        // thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, RESULT_PHOTO);
    }

    /**
     * 选择图片
     */
    private void choosePhoto() {
        // The picked image's Uri comes back in data.getData() under RESULT_SELECT_PHOTO.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, RESULT_SELECT_PHOTO);
    }

    /**
     * Camera and gallery results both lead into cropPhoto; the crop result (code 3) shows the file
     * locally in slot 0 and starts the upload. Cancelled results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_PHOTO:
                //拍照
                if (resultCode == RESULT_OK) {
                    // The field uri is used because, with EXTRA_OUTPUT set, the camera's result
                    // intent holds no image.
                    cropPhoto(uri, true);
                }
                break;
            case RESULT_SELECT_PHOTO:
                //选择图片
                if (resultCode == Activity.RESULT_OK) {
                    cropPhoto(data.getData(), false);
                }
                break;
            // 3 is the request code cropPhoto passes, and the fallback in cropPhoto also calls in
            // with it directly.
            case 3://剪裁完成
                if (resultCode == Activity.RESULT_OK) {
                    // desUri is turned into a file path; the thumbnail shows that local file at
                    // once while the upload runs.
                    String path = GetPhotoFromPhotoAlbum.getRealPathFromUri(this, desUri);//剪裁后的图片
                    imageList.get(0).imageurl = path;
                    adapter.notifyDataSetChanged();
                    uploadImage(path);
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
    }

    /**
     * Launches the system crop action on the given image, writing a JPEG to a new file under
     * external storage's take_photo folder. The result returns as request code 3. Example name:
     * photo_ followed by 14 digits of yyyyMMddHHmmss plus .jpeg, so two crops in the same second
     * share one file name.
     */
    private void cropPhoto(Uri uri, boolean needDelete) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The cropper must read the input Uri and write the output, so both grants are added.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("scale", true);//黑边
        // Crop box ratio is 5:3, and the cropper is asked for 800 × 480 px output, the same ratio.
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 480);
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        intent.putExtra("noFaceDetection", true);//去除默认的人脸识别
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // No bitmap comes back in the result; the cropped image is read from desUri instead.
        intent.putExtra("return-data", false);

        String BASE_DIR = "take_photo";
        // A fixed locale keeps the timestamp digits independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String name = new StringBuilder()
                .append("photo")
                .append("_")
                .append(format.format(new Date()))
                .toString();// 图片名称
        // 图片file对象
        File cropedPhotoFile = new File(
                Environment.getExternalStorageDirectory() + "/" + BASE_DIR, name + ".jpeg");
        // The take_photo folder is created on first use so the cropper has somewhere to write.
        if (!cropedPhotoFile.getParentFile().exists()) {
            cropedPhotoFile.getParentFile().mkdirs();
        }
        // The output is a plain file Uri, which GetPhotoFromPhotoAlbum later turns back into a
        // path.
        desUri = Uri.fromFile(cropedPhotoFile);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        // Asks the media scanner to index the input image.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        sendBroadcast(mediaScanIntent);
        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            // No app on the device crops: the photo is used as taken or picked.
            desUri = uri;
            // Runs the crop-complete branch directly; it never reads data, so passing null is
            // fine, and desUri now names the uncropped image.
            onActivityResult(3, RESULT_OK, null);
        }
    }


    /**
     * Shows a progress HUD, compresses the file with Luban and posts the compressed file. A
     * successful response's imgId becomes imageID_A, which submit needs. The HUD is hidden in both
     * the response and the compression-error callbacks.
     */
    private void uploadImage(String path) {
        showHud();
        // The compressed copy is what gets uploaded, not the cropped file itself. THIRD_GEAR picks
        // the library's compression level.
        Luban.compress(mContext, new File(path))
                .putGear(Luban.THIRD_GEAR)
                .launch(new OnCompressListener() { //设置回调
                    // Nothing to do when compression starts; the HUD is already showing.
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The file upload starts only after compression succeeds, so the server
                        // never receives the uncompressed image.
                        mHttpUtil.postFile(file, new MyHttpListener(mContext) {
                            @Override
                            public void onRes(ResultBean bean) {
                                hideHud();
                                if (bean.success) {
                                    ImageModel model = JSON.parseObject(JSON.toJSONString(bean.data), ImageModel.class);
                                    // Each successful upload replaces the previous id, so the last
                                    // uploaded licence is what gets submitted.
                                    imageID_A = model.imgId;
                                    showSuccess(bean.msg);

                                } else {
                                    showError(bean.msg);
                                }

                            }
                        });

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure ends the flow without an upload and leaves
                        // imageID_A unchanged.
                        hideHud();
                        showError("压缩图片错误");
                    }
                });
    }


    /**
     * 重新提交认证信息
     * @param view
     */
    @Event(R.id.resubmit_auth_info)
    private void resubmit(View view) {
        // Switches to the form pre-filled from enterpriseInfo for a new attempt.
        write.setVisibility(View.VISIBLE);
        read.setVisibility(View.GONE);
        // Relies on enterpriseInfo from the earlier fetch; the button is shown only in the
        // rejected state, after that fetch has succeeded.
        setWriteLayoutContent();

    }

    /**
     * Checks the fields in form order and stops at the first failure with a message. When all
     * pass, it posts the record and leaves the screen on success.
     */
    @Event(value = R.id.submit_enterprise_info_btn)
    private void submit(View view) {
        // Ignores repeated taps that AntiShakeUtils judges too close together, so one tap sends
        // one request.
        if (AntiShakeUtils.isInvalidClick(view))
            return;
        String enterpriseName = text_enterprise_name_et.getText().toString().trim();
        if (StringUtils.isBlank(enterpriseName)) {
            showInfo("企业名称不能为空");
            return;
        }

        String tyshxydm = text_tyshxydm_et.getText().toString().trim();
        if (StringUtils.isBlank(tyshxydm)) {
            showInfo("统一社会信用代码不能为空");
            return;
        }

        // Needs exactly 18 characters: the first from 1, 5, 9 or Y, the second from 1, 2, 3 or 9,
        // then 16 from digits and upper-case letters without I, O, S, V and Z. Matching is
        // case-sensitive, and no check digit is computed.
        String tyshxydmRegex = "^([159Y]{1})([1239]{1})([0-9ABCDEFGHJKLMNPQRTUWXY]{6})([0-9ABCDEFGHJKLMNPQRTUWXY]{9})([0-90-9ABCDEFGHJKLMNPQRTUWXY])$";
        if (!tyshxydm.matches(tyshxydmRegex)) {
            showInfo("请输入正确的统一社会信用代码");
            return;
        }
        String legalPerson = text_legal_person_et.getText().toString().trim();
        if (StringUtils.isBlank(legalPerson)) {
            showInfo("法人不能为空");
            return;
        }

        String contactPerson = text_contact_person_et.getText().toString().trim();
        if (StringUtils.isBlank(contactPerson)) {
            showInfo("联系人不能为空");
            return;
        }

        String contactNumber = text_contact_number_et.getText().toString().trim();
        if (StringUtils.isBlank(contactNumber)) {
            showInfo("联系电话不能为空");
            return;
        }
        /**
         * 第一位限制1.
         * 第二位限制3到9
         * 第三到第十一位任意数字
         */
        String mobileRegEx = "^1[3|4|5|6|7|8|9][0-9]\\d{8}$";
        // Landline form: 0, then 10, or 2 plus one of 0–5, 7, 8, 9 and a hyphen, or any three
        // digits, then an optional hyphen and 7–8 digits. Example: 010-12345678 takes 0, 10, the
        // hyphen and eight digits.
        String telNumberRegex = "^0(10|2[0-5789]-|\\d{3})-?\\d{7,8}$";//座机电话
        // The number is rejected only when neither the mobile nor the landline pattern matches; a
        // mobile number has 11 characters in all, e.g. 13812345678.
        if (!contactNumber.matches(mobileRegEx) && !contactNumber.matches(telNumberRegex)) {
            showInfo("请输入正确的联系方式");
            return;
        }


        // Filled by a successful upload or by a loaded record, so a first-time form needs an
        // upload before it can be sent.
        if (StringUtils.isBlank(imageID_A)) {
            showInfo("请上传营业执照");
            return;
        }

        // The keys use the same names as the EnterpriseInfoModel fields the GET returns.
        Map<String, Object> params = new HashMap<>();
        params.put("customName", enterpriseName);
        params.put("creditCode", tyshxydm);
        params.put("legalPerson", legalPerson);
        params.put("linkMan", contactPerson);
        params.put("linkPhone", contactNumber);
        params.put("businessLicenseImgId", imageID_A);
        mHttpUtil.post("/customerBaseInfo/EnCerti", params, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean bean) {
                if (bean.success) {
                    showSuccess(bean.msg);
                    // Closes the screen once the server accepts the submission.
                    onBackPressed();
                } else {
                    showError(bean.msg);
                }

            }
        });

    }

    /**
     * Opens the viewer at the first image of images, which setReadLayoutContent fills for the
     * read-only view.
     */
    @Event(value = R.id.id_card_A_show)
    private void viewImages(View view) {
        if (images.size() >0) {
            Mango.setImages(images);
            Mango.setPosition(0);
            Mango.open(mContext);
        } else {
            showTip("没有可以查看的图片");
        }
    }

}
