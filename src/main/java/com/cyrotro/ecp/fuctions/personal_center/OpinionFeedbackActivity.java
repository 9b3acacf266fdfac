/*
 * Collects a feedback type, free text and uploaded images, then posts them as one feedback record.
 * onCreate wires a character counter, binds the image grid to dataList and fetches the type
 * dictionary into opinionType. Tapping the grid's add cell opens a sheet for camera or gallery,
 * checking runtime permissions first; the chosen photo's path goes to uploadImage, which
 * compresses it, posts the file and, on success, appends to both dataList and imageUrl. Those two
 * lists must stay index-aligned, because removal and preview use one grid position for both.
 * submit checks type and text, then sends opinionCode, the text and imageUrl.
 */
package com.cyrotro.ecp.fuctions.personal_center;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ThreadUtils;
import com.jelly.mango.Mango;
import com.jelly.mango.MultiplexImage;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.OpinionImgAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.DictModel;
import com.cyrotro.ecp.fuctions.personal_center.model.OpinionImgClickListener;
import com.cyrotro.ecp.fuctions.personal_center.model.OpinionImgModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.GetPhotoFromPhotoAlbum;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.ecp.utils.util.OnMyIndexSelectListener;
import com.cyrotro.ecp.utils.util.StringUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import com.cyrotro.ecp.utils.util.Constants;

@ContentView(R.layout.activity_opinion_feedback)
public class OpinionFeedbackActivity extends BaseActivity {

    @ViewInject(R.id.ev_opinion)
    private EditText opinionContent;

    @ViewInject(R.id.text_opinion_type_tv)
    private TextView opinionEt;

    /**
     * Starts empty, so selectOpinionType only shows a notice until getOpinionDict's response
     * replaces the whole list.
     */
    private List<DictModel> opinionType = new ArrayList<>();
    /**
     * The dictcode of the chosen type, sent as "opinionType" on submit; it stays null until a type
     * is picked in the picker.
     */
    private String opinionCode;
    public static final int RESULT_PHOTO = 1; // 启动相机的请求码
    public static final int RESULT_SELECT_PHOTO = 2; // 启动相册的请求码

    @ViewInject(R.id.text_number)
    private TextView textNum;
    /**
     * Used only for the counter text and a notice; nothing cuts the text at this length, so a
     * 205-character entry shows "205/200" and is still submitted whole.
     */
    private int maxNumber = 200;

    @ViewInject(R.id.opinion_img_grid)
    private GridView opinionImgGrid;

    /**
     * Full image URLs (URL_IMAGE_GLOBAL plus the returned name) that the grid shows; entry i
     * matches entry i of imageUrl.
     */
    private List<String> dataList = new ArrayList<String>();
    /**
     * Each entry is a map with the single key "imageurl" holding the name the upload returned;
     * this list is sent unchanged as imageurlList.
     */
    private List<Map<String, Object>> imageUrl = new ArrayList<>();   //存放上传的图片名称
    private OpinionImgAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("意见反馈");
        // Restores the pending photo target if the screen was recreated while the camera app was
        // in front; onActivityResult needs it to find the shot.
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
            uri = savedInstanceState.getParcelable("uri");
        }

        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit; for 12 characters the counter reads "12/200", and any count
            // above maxNumber also shows a notice.
            @Override
            public void afterTextChanged(Editable s) {
                //限制最多字数
                int number = s.length();
                //edittext最多输入字数
                textNum.setText(number + "/" + maxNumber);
                if (number > maxNumber) {
                    showInfo("最多" + maxNumber + "字");
                }
            }
        };
        opinionContent.addTextChangedListener(mTextWatcher);

        initData();
        getOpinionDict();
    }

    private void initData() {
        // The adapter gets the same list object, so adding to dataList and calling
        // notifyDataSetChanged is enough to refresh the grid.
        adapter = new OpinionImgAdapter(this);
        adapter.mList = dataList;
        adapter.listener = new OpinionImgClickListener() {
            @Override
            public void openPopUp(int position) {
                //打开弹框-打开相机/相册
                gotoPhoto();
            }

            @Override
            public void removeImg(int position) {
                //删除图片
                dataList.remove(position);
                imageUrl.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void preView(int position) {
                // The preview list is rebuilt from imageUrl on every tap, so it always matches the
                // current grid and the tapped position opens the right image.
                images.clear();
                for (Map<String, Object> url : imageUrl) {
                    String imgUrl = url.get("imageurl") + "";
                    MultiplexImage mi = new MultiplexImage(Constants.URL_IMAGE_GLOBAL + imgUrl, 1);
                    images.add(mi);
                }
                //图片预览
                if (images.size() > 0) {
                    Mango.setImages(images);
                    Mango.setPosition(position);
                    Mango.open(mContext);
                } else {
                    Toasty.info(mContext, "没有可以查看的图片").show();
                }
            }
        };
        //为Gridview设置适配器
        opinionImgGrid.setAdapter(adapter);
    }

    //选择拍照或从相册选取
    private void gotoPhoto() {
        // Only shows a notice when no camera is found; the return value is not checked, so the
        // sheet still opens.
        checkCameraHardware(this);
        PromptButton takePhotoBtn = new PromptButton("拍照", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                //判断是否拥有权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //检查权限
                    int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
                    //创建一个ArrayList
                    List<String> permissionLists = new ArrayList<>();

                    //判断权限是否授予
                    if (writePermission != PackageManager.PERMISSION_GRANTED) {
                        permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        permissionLists.add(Manifest.permission.CAMERA);
                    }

                    //如果permissionLists不为空, 则申请权限
                    if (!permissionLists.isEmpty()) {
                        // Asking for both permissions every time yields two grant results, which
                        // onRequestPermissionsResult reads by index; this request code routes a
                        // grant back to takePhoto.
                        ActivityCompat.requestPermissions(OpinionFeedbackActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, WRITE_CAMERA_EXTERNAL_STORAGE);
                    } else {
                        takePhoto();
                    }
                } else {
                    takePhoto();
                }
            }
        });
        PromptButton choosePhotoBtn = new PromptButton("从相册选取", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //检查权限
                    int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                    //创建一个ArrayList
                    List<String> permissionLists = new ArrayList<>();

                    //判断权限是否授予
                    if (writePermission != PackageManager.PERMISSION_GRANTED) {
                        permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (readPermission != PackageManager.PERMISSION_GRANTED) {
                        permissionLists.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }

                    //如果permissionLists不为空, 则申请权限
                    if (!permissionLists.isEmpty()) {
                        // This request code routes the result back to choosePhoto; both
                        // permissions are always requested, so two results come back.
                        ActivityCompat.requestPermissions(OpinionFeedbackActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, WRITE_READ_EXTERNAL_STORAGE);
                    } else {
                        choosePhoto();
                    }
                } else {
                    choosePhoto();
                }
            }
        });
        PromptButton cancleButton = new PromptButton("取消", null);
        // The cancel button carries no listener; the gallery and camera buttons each run their own
        // permission check before acting.
        dialog.showAlertSheet("", true, cancleButton, choosePhotoBtn, takePhotoBtn);
    }

    /**
     * 检查设备是否存在Camera硬件
     **/
    public boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Log.i("device detect", "有相机");
            return true;
        } else {
            showInfo("您的手机没有相机，不能使用此功能");
            Log.i("device detect", "没有相机");
            return false;
        }
    }

    /**
     * Permission request codes, matched in onRequestPermissionsResult; they are separate from
     * RESULT_PHOTO and RESULT_SELECT_PHOTO, which label activity results.
     */
    private static final int WRITE_READ_EXTERNAL_STORAGE = 100;
    private static final int WRITE_CAMERA_EXTERNAL_STORAGE = 101;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被中断时结果为空
        if (grantResults.length < 2) {
            return;
        }
        switch (requestCode) {
            case WRITE_READ_EXTERNAL_STORAGE://从相册获取图片
                // Both granted continues to the picker; either one denied offers a dialog that
                // leads to the app's settings page, since the system may no longer prompt.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //授予权限后需要执行的方法
                    choosePhoto();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储的权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent localIntent = MyUtil.getAppDetailSettingIntent(mContext);
                            startActivity(localIntent);
                        }
                    }, "前往设置", "取消");
                } else {
                    showInfo("未完成授权，不能上传图片");
                }
                break;
            case WRITE_CAMERA_EXTERNAL_STORAGE://拍照
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    //授予权限后需要执行的方法
                    takePhoto();
                } else if ((grantResults[0] == PackageManager.PERMISSION_DENIED) || (grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                    MyUtil.showAlertDIY(mContext, "提示", "此功能需要获取读写手机存储、摄像头的权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent localIntent = MyUtil.getAppDetailSettingIntent(mContext);
                            startActivity(localIntent);
                        }
                    }, "前往设置", "取消");
                } else {
                    showInfo("未完成授权，不能上传图片");
                }
                break;
        }
    }

    //拍照后的照片位置
    private File photoFile;
    private Uri uri;
    /**
     * The camera writes to EXTRA_OUTPUT, so the returned intent carries no image. photoFile and
     * uri are kept in fields, and in the saved state of a screen recreated while the camera is in
     * front, because onActivityResult reads them to find the photo. The file name is the current
     * time in milliseconds, so each shot gets a new file.
     */
    private void takePhoto() {
        //获取sd 根目录
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");

        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //如果安卓7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, "com.cyrotro.ecp.fileprovider",
                    photoFile);
            // Lets the camera app access the content URI it is asked to write to.
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(photoFile);
        }

        //告诉相机拍照后的照片保存位置
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(it, RESULT_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a photo taken while this screen was destroyed can
        // still be found.
        outState.putSerializable("photoFile", photoFile);
        outState.putParcelable("uri", uri);
    }

    private void choosePhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picker returns a content URI in the result intent, which onActivityResult turns into
        // a file path.
        startActivityForResult(intent, RESULT_SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //拍照的处理
            case RESULT_PHOTO:
                if (resultCode == RESULT_OK) {
                    //如果android版本大于等于7.0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String path = String.valueOf(photoFile);
                        uploadImage(path);
                    } else {
                        String path = uri.getEncodedPath();
                        uploadImage(path);
                    }
                }
                break;

            case RESULT_SELECT_PHOTO:
                //选择相册的处理
                if (resultCode == RESULT_OK) {
                    // This local uri shadows the field, so the stored camera target is left
                    // untouched.
                    Uri uri = data.getData();
                    String path = GetPhotoFromPhotoAlbum.getRealPathFromUri(this, uri);
                    uploadImage(path);
                }
                break;

            default:
                break;
        }

    }
    /**
     * 上传图片
     */
    private void uploadImage(String path) {
        // The progress HUD is hidden in onError or when the upload response arrives.
        showHud();
        //图片压缩
        Luban.compress(mContext, new File(path))
                .putGear(Luban.THIRD_GEAR)      // 设定压缩档次
                .launch(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        mHttpUtil.postFile(file, new MyHttpListener(mContext){
                            @Override
                            public void onRes(final ResultBean res) {
                                hideHud();
                                //使用fastjson解析数据
                                if (res.success) {
                                    // res.data is written back to JSON text and parsed into
                                    // OpinionImgModel, which converts whatever shape it has into
                                    // the typed model.
                                    OpinionImgModel response = JSON.parseObject(JSON.toJSONString(res.data), OpinionImgModel.class);
                                    //上传成功的处理方法
                                    if (response.imageurl != null) {
                                        dataList.add(Constants.URL_IMAGE_GLOBAL + response.imageurl);
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("imageurl", response.imageurl);
                                        imageUrl.add(map);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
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

    private void getOpinionDict() {
        Map<String, Object> param = new HashMap<>();
        // Asks the dictionary endpoint for the entries of the feedback-type category; the reply
        // fills opinionType.
        param.put("tYPECODE", "CustomerCenter_opinion_type");
        mHttpUtil.get("/dictionaryBase/list", param, new MyHttpListener(mContext, true) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    opinionType = JSON.parseArray(JSON.toJSONString(res.data), DictModel.class);
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    @Event(R.id.text_opinion_type)
    private void selectOpinionType(View v) {
        // A null check as well, since the parse can yield null when the reply holds no data.
        if (opinionType == null || opinionType.size() == 0) {
            showInfo("没有可选择的意见类型");
            return;
        }
        showDictPop(opinionType, "请选择意见类型", new OnMyIndexSelectListener() {
            @Override
            public void selectIndex(int index) {
                // The picker rows were built from opinionType in the same order, so its index maps
                // straight back to the chosen model.
                DictModel dictModel = opinionType.get(index);
                opinionCode = dictModel.dictcode;
                opinionEt.setText(dictModel.dictname);
            }
        });
    }

    private void showDictPop(List<DictModel> dictModels, String title, OnMyIndexSelectListener listener) {
        List<String> dataStr = new ArrayList<>();
        for (DictModel model : dictModels) {
            dataStr.add(model.dictname);
        }
        showPopView(dataStr, title, listener);
    }

    private void showPopView(final List<String> items, String title, final OnMyIndexSelectListener listener) {
        OptionsPickerView pickerView = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                listener.selectIndex(options1);
            }
        })
                .setTitleText(title)
                .setTitleSize(15)
                .isDialog(true)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(15)
                .build();//条件选择
        pickerView.setPicker(items);//一级选择器
        pickerView.show();
    }

    @Event(R.id.btn_opinion)
    private void submit(View view){
        // A second tap on the button within AntiShakeUtils' interval is ignored, which keeps quick
        // double taps from posting the feedback twice.
        if(AntiShakeUtils.isInvalidClick(view)){
            //重复点击时忽略
            return;
        }

        // This local name shadows the field; it checks the label that selectIndex fills, not
        // opinionCode itself.
        String opinionType = opinionEt.getText().toString().trim();
        if(StringUtils.isBlank(opinionType)){
            showInfo("请选择意见类型");
            return;
        }
        String content = opinionContent.getText().toString().trim();
        if(StringUtils.isBlank(content)){
            showInfo("请填写意见内容");
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("opinionType", opinionCode);
        param.put("opinionContent", content);
        param.put("terminalType","27_000001");
        // Only the returned names go to the server, not the full URLs kept in dataList.
        param.put("imageurlList", imageUrl);
        mHttpUtil.post("/getopinion/save", param, new MyHttpListener(mContext,true){
            @Override
            public void onRes(ResultBean res) {
                if(res.success)
                {
                    showSuccess("反馈成功");
                    // Leaves the screen once the server accepts the feedback; on failure the form
                    // stays filled so the user can retry.
                    onBackPressed();
                }
                else
                {
                    showError(res.msg);
                }
            }
        });
    }

    /**
     * A ThreadUtils task that counts its latch down once on success, cancel or failure, so a
     * thread waiting on the latch is released however the task ends; success runs onTestSuccess
     * before the count-down, so waiters see a handled result.
     */
    abstract static class TestTask<T> extends ThreadUtils.Task<T> {

        CountDownLatch mLatch;

        TestTask(CountDownLatch latch) {
            mLatch = latch;
        }

        @Override
        public void onSuccess(T result) {
            onTestSuccess(result);
            mLatch.countDown();
        }

        abstract void onTestSuccess(T result);

        @Override
        public void onCancel() {
            System.out.println(Thread.currentThread() + " onCancel: ");
            mLatch.countDown();
        }

        @Override
        public void onFail(Throwable t) {
            System.out.println(Thread.currentThread() + " onFail: " + t);
            mLatch.countDown();
        }
    }

    /**
     * Reused for every preview and cleared before each rebuild.
     */
    private List<MultiplexImage> images = new ArrayList<>();

}
