/*
 * Shows uploaded images in a grid with one extra "add" cell after them. Tapping an image opens a
 * full-screen preview, and tapping the add cell offers the album or the camera. Picking an image
 * starts an activity for a result through the Activity given to setActivity. The host must pass
 * the result back to onAcvitityResult, which works out a file path and uploads it. When the upload
 * succeeds, the returned data becomes an ImageModel, is added to imageList and the grid refreshes.
 * The view and the adapter share the same list object, so changes to either one show up in the
 * other.
 */
package com.cyrotro.ecp.utils.view.photoview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.jelly.mango.Mango;
import com.jelly.mango.MultiplexImage;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.ImageModel;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.listener.UploadImageListener;
import com.cyrotro.ecp.utils.util.GetPhotoFromPhotoAlbum;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.view.photoview.adapter.ImageGridViewAdapter;
import com.cyrotro.ecp.utils.view.photoview.listener.LEPhotoViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

/**
 * 实现的功能：
 * 显示图片和加号列表
 * 预览图片功能
 * 拍照和上传图片功能
 * <p>
 * 需要注意的地方：
 * 1.使用前需要通过 setActivity(Activity activity) 设置所在的Activity
 * 2.setForDisplay(boolean b) 设置是否仅用于显示
 * 3.如果要显示图片，请使用 setImageList(List<ImageModel> images) 方法
 * 4.如果需要回调，首先实现 LEPhotoViewListener 接口
 *   将实现的 LEPhotoViewListener 对象通过 setListener(LEPhotoViewListener listener) 传给控件
 *   点击加号时会回调 photoViewDidAddPhoto(LEPhotoView photoView)
 * 5.所在Activity的 onActivityResult 中需要调用 onAcvitityResult(int requestCode, int resultCode, Intent data)
 */
public class LEPhotoView extends RelativeLayout implements AdapterView.OnItemClickListener {
    //--Properties--
    private LEPhotoViewListener listener;
    /**
     * The same object as mAdapter.mList, so appending here and then calling notifyDataSetChanged
     * is enough to update the grid.
     */
    private List<ImageModel> imageList = new ArrayList<>();
    /**
     * Set in takePhoto and read again in onAcvitityResult, because the camera writes to this file
     * rather than returning the image in the intent.
     */
    private File cameraSavePath;// 拍照照片保存路径
    private Uri uri;// 资源位置
    private ImageGridViewAdapter mAdapter;
    private Activity activity;
    private Context mContext;
    /**
     * Created only in setActivity, so it stays null until that call.
     */
    public PromptDialog dialog;
    /**
     * Built lazily in showHud and then reused.
     */
    public KProgressHUD hud;
    private boolean isForDisplay;

    //--Contants--
    public static final int LE_PHOTOVIEW_REQ_TAKE_PHOTO = 1001;
    /**
     * The host activity hands these codes back through onAcvitityResult, which uses them to tell
     * camera results from album results.
     */
    public static final int LE_PHOTOVIEW_REQ_ALBUM = 1002;

    public LEPhotoView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public LEPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public LEPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Both the prompt dialog and the later startActivityForResult calls need this Activity, so
        // it has to be set before the user taps the add cell.
        dialog = new PromptDialog(activity);
        dialog.getDefaultBuilder().touchAble(true).round(3).loadingDuration(3000);
    }


    public void setForDisplay(boolean forDisplay) {
        isForDisplay = forDisplay;
        // The adapter keeps its own copy of the flag and uses it to decide how to draw the cells,
        // so it has to be set and refreshed here too.
        mAdapter.isForDisplay = forDisplay;
        mAdapter.notifyDataSetChanged();
    }

    public void setImageList(List<ImageModel> imageList) {
        // Stores the caller's list itself, so images uploaded later are appended to that same
        // list.
        this.imageList = imageList;

        mAdapter.mList = this.imageList;
        mAdapter.notifyDataSetChanged();
    }

    public List<ImageModel> getImageList(){
        return imageList;
    }

    public void setListener(LEPhotoViewListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化
     */
    private void init() {
        // Inflates with this view as the parent and attaches the layout, so findViewById below can
        // find the grid.
        LayoutInflater.from(mContext).inflate(R.layout.gj_le_photo_view, this);

        GridView gridView = findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);

        mAdapter = new ImageGridViewAdapter(mContext);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(mAdapter);

        // 数据提供者
        mAdapter.mList = imageList;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 列表项被点击后：点击加号添加照片，点击图片放大浏览
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 点击加号添加照片
        if (position == imageList.size()) {
            addPhoto();
        }

        // 点击图片放大浏览
        else {
            List<MultiplexImage> images = new ArrayList<>();
            for (ImageModel model : imageList) {
                // Builds preview entries in the same order as imageList, so position points
                // straight at the tapped image.
                images.add(new MultiplexImage(MyUtil.getImageUrlString(model.imageurl), 1));
            }
            Mango.setImages(images);
            Mango.setPosition(position);
            Mango.open(mContext);
        }
    }

    /**
     * 添加照片
     */
    private void addPhoto() {

        // 回调
        if (listener != null) {
            // Tells the listener before the choice dialog appears, and whether the user then picks
            // a photo or cancels makes no difference to this call.
            listener.photoViewDidAddPhoto(this);
        }

        // dialog
        PromptButton cancel = new PromptButton("取消", null);

        PromptButton album = new PromptButton("从相册选取", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                choosePhoto();
            }
        });

        PromptButton camera = new PromptButton("拍照", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                // Runtime permissions apply from API 23. If storage or camera permission is
                // missing, it asks for them with request code 1 and returns without opening the
                // camera, so the user has to tap again once permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteStoragePermission = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int hasCameraPermission = mContext.checkSelfPermission(Manifest.permission.CAMERA);
                    List<String> permissions = new ArrayList<>();
                    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.CAMERA);
                    }
                    if (!permissions.isEmpty()) {
                        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 1);
                        return;
                    }
                }
                takePhoto();

            }
        });

        // The cancel button has no listener, so pressing it just closes the sheet.
        dialog.showAlertSheet("", true, cancel, album, camera);

    }

    /**
     * 拍照
     */
    private void takePhoto() {
        //用于保存调用相机拍照后所生成的文件
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        // From API 24 the file is shared as a content URI from the FileProvider with this
        // authority, and the flag lets the camera app read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0以上,使用FileProvider获取Uri
            uri = FileProvider.getUriForFile(mContext, "com.cyrotro.ecp.fileprovider", cameraSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraSavePath);
        }
        // Tells the camera app to write the full image to this URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, LE_PHOTOVIEW_REQ_TAKE_PHOTO);
    }

    /**
     * 从相册选择照片
     */
    private void choosePhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, LE_PHOTOVIEW_REQ_ALBUM);
    }


    public void onAcvitityResult(int requestCode, int resultCode, Intent data) {

        // 拍照相关
        if (requestCode == LE_PHOTOVIEW_REQ_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                String path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and later, uri is a content URI, so the path comes from the saved
                    // File instead.
                    path = String.valueOf(cameraSavePath);
                } else {
                    // Before API 24, uri is a file URI, and its encoded path is the file location.
                    path = uri.getEncodedPath();
                }
                uploadImage(path);
            }
        }

        // 相册选取相关
        else if (requestCode == LE_PHOTOVIEW_REQ_ALBUM) {
            if (resultCode == Activity.RESULT_OK) {
                // Turns the content URI from the album into a file path before uploading.
                String path = GetPhotoFromPhotoAlbum.getRealPathFromUri(mContext, data.getData());
                uploadImage(path);
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String filePath) {
        // onStart shows the progress HUD, and both onSuccess and onError hide it again.
        MyUtil.uploadImage(mContext, filePath, new UploadImageListener() {
            @Override
            public void onStart() {
                showHud();
            }

            @Override
            public void onSuccess(ResultBean resultBean) {
                hideHud();
                // Converts resultBean.data to JSON and parses it back, which maps whatever type
                // the data has into an ImageModel.
                ImageModel model = JSON.parseObject(JSON.toJSONString(resultBean.data), ImageModel.class);

                imageList.add(model);
                mAdapter.mList = imageList;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                hideHud();
            }
        });
    }

    /**
     * 显示Hud
     */
    public void showHud() {
        if (hud == null) {
            hud = KProgressHUD.create(mContext)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f);

        }
        hud.show();
    }

    /**
     * 隐藏Hud
     */
    public void hideHud() {
        // Dismisses only when the HUD exists and is showing, so calling this before showHud, or
        // twice, does nothing.
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }
}
