/*
 * Base Activity that subclasses extend to get a preset screen: onCreate makes the status bar
 * transparent with light-mode icons, locks portrait, fetches the shared HttpUtil, runs xUtils view
 * injection and builds two prompt dialogs. After setting their layout, subclasses call
 * initNavigationBar to bind the title-bar views. The bar setters then switch which view of each
 * text/image pair is visible, and taps on the right controls arrive at rightBarButtonClicked for
 * overriding. It also offers toast helpers, a lazily built KProgressHUD and a double-press exit
 * when isExitActivity is true.
 */
package com.cyrotro.ecp.utils.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.utils.dialog.bottomsheet.SheetDialog;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.util.StatusBarUtil;

import es.dmoral.toasty.Toasty;

import java.lang.reflect.Method;

import me.leefeng.promptlibrary.PromptDialog;

import org.xutils.x;

/**
 * 封装基类Activity
 * 可重写相应方法，在此基类里可做分配处理
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    private static String TAG = "BaseActivity";

    // Context 引用
    public Context mContext;
    //网络请求util引用
    public HttpUtil mHttpUtil;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press in onKeyDown shows the hint.
     */
    private long mExitTime;
    //是否退出act
    public boolean isExitActivity;
    //当前页数
    public int currentPage = 1;

    /**
     * 判断当前页面是不是首页,如果是,隐藏返回按钮
     */
    public boolean isTop;
    public boolean isTop() {
        return isTop;
    }
    public void setTop(boolean top) {
        isTop = top;
    }

    // 导航栏
    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    public TextView titleTv;
    public TextView leftTv;
    public TextView rightTv;
    public ImageView leftIv;
    public ImageView rightIv;
    public ImageView right_Iv_2;




    /**
     * Stays null until the first showHud call builds it; hideHud checks for that.
     */
    public KProgressHUD hud;
    //loading dialog
    public PromptDialog dialog;
    //自定义dialog
    public SheetDialog sheetDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);
        // Portrait is requested for every subclass, so a subclass wanting another orientation has
        // to call setRequestedOrientation again after super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mHttpUtil = HttpUtil.getInstance(this);
        mContext = this;
        // Processes the xUtils annotations on this instance inside super.onCreate, so the fields
        // it binds are ready once super.onCreate returns to the subclass.
        x.view().inject(this);
        //dialog
        dialog =new PromptDialog(this);
        dialog.getDefaultBuilder() .touchAble(true) .round(3) .loadingDuration(3000);
        //自定义dialog
        sheetDialog=new SheetDialog(this);
        sheetDialog.getDefaultBuilder() .touchAble(true) .round(3) .loadingDuration(3000);

        // Any exception from the window setup is printed and swallowed, so a failure here does not
        // stop the activity from starting.
        try {
        Window window = getWindow();
        //透明状态栏，@target API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //状态栏背景透明，@target API 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_TRANSLUCENT_STATUS, added just above, is removed again on API 21+ unless
            // isEMUI3_1 returns true; in that case it stays on alongside the transparent colour.
            if (!isEMUI3_1()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the whole flag set, so on API 23+ this drops
            // LAYOUT_STABLE from the earlier call and adds LIGHT_STATUS_BAR for dark status-bar
            // icons.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

    }

    /**
     * Call this after the layout containing the title_* views is set, because the listener calls
     * below need non-null views. isTop is read at call time, so setTop must come first for the
     * back area to be hidden.
     */
    public void initNavigationBar() {


        titleTv = findViewById(R.id.title_tv_title);
        rightTv = findViewById(R.id.title_tv_right);
        leftTv = findViewById(R.id.title_tv_left);

        leftIv = findViewById(R.id.title_iv_left);
        rightIv = findViewById(R.id.title_iv_right);
        right_Iv_2 = findViewById(R.id.title_iv_right_second);

        backLayout = findViewById(R.id.title_back_layout);
        if(!isTop){
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });}else{
            backLayout.setVisibility(View.GONE);
        }

        rightLayout = findViewById(R.id.title_right_layout);

        // All three right-side controls share one callback and pass the tapped view, letting an
        // override tell them apart by id.
        right_Iv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rightBarButtonClicked(v);
            }
        });
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rightBarButtonClicked(v);
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rightBarButtonClicked(v);
            }
        });


    }
    /**
     * Like the other bar setters, this needs initNavigationBar to have run first, since the bar
     * fields start null.
     */
    public void hideBackButton(){
        backLayout.setVisibility(View.GONE);
    }

    //左按钮显示文字
    public void setLeftBarButtonText(String str) {
        // This setter and setLeftBarButtonImage each hide the other view of the left pair, so the
        // left side shows either text or image.
        leftIv.setVisibility(View.GONE);
        leftTv.setVisibility(View.VISIBLE);
        leftTv.setText(str);
    }


    public void setLeftBarButtonImage(int resId) {
        leftIv.setVisibility(View.VISIBLE);
        leftTv.setVisibility(View.GONE);
        leftIv.setImageResource(resId);
    }

    //设置act导航栏的标题
    public void setActivityTitle(String title) {
        titleTv.setText(title);
    }

    public String getActivityTitle() {
        return titleTv.getText().toString();
    }


    //右按钮点击
    public void rightBarButtonClicked(View v) {

    }

    //右按钮显示文字
    public void setRightBarButtonText(String str) {
        rightTv.setText(str);
        rightIv.setVisibility(View.GONE);
        rightTv.setVisibility(View.VISIBLE);

    }


    //右按钮显示图片
    public void setRightBarButtonImage(int resId) {
        rightIv.setImageResource(resId);
        rightTv.setVisibility(View.GONE);
        rightIv.setVisibility(View.VISIBLE);
    }
    //右按钮2显示图片
    public void setRightBarButtonImageSecond(int resId) {
        right_Iv_2.setImageResource(resId);
        right_Iv_2.setVisibility(View.GONE);
        right_Iv_2.setVisibility(View.VISIBLE);
    }



    //右按钮2隐藏
    public void setRightBarInvisble() {
        // Only affects the second right image; the first right image and the right text keep their
        // state, unlike setRightLayoutInvisble, which hides the whole right area.
        right_Iv_2.setVisibility(View.GONE);

    }
    //右按钮2可见
    public void setRightBarVisble() {
        right_Iv_2.setVisibility(View.VISIBLE);

    }
    //右侧布局隐藏
    public void setRightLayoutInvisble() {
        rightLayout.setVisibility(View.GONE);

    }
    //右侧布局可见
    public void setRightLayoutVisble() {
        rightLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
    }

    //返回上一层
    public void back(View v) {
        // Routes the back-area tap through onBackPressed, so any override of that method also
        // applies here.
        onBackPressed();
    }


    //显示提示信息
    public void showTip(String error) {
        Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
    }

    //按返回键退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double-press exit, active only when isExitActivity is true. Example: a first press at
        // t=10000 ms with mExitTime 0 gives 10000 > 2000, so the hint shows and mExitTime becomes
        // 10000. A second press at 11500 gives 1500, so the app exits; a gap of exactly 2000 also
        // exits.
        if (isExitActivity) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(mContext,
                            "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    MyApplication.getInstance().exit();
                }
                // Returning true consumes the key, so super never finishes the activity on either
                // press.
                return true;
            }
        }
        // Other keys, key-up events, and every key when isExitActivity is false get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * toasty 消息toast
     **/
    //提示
    public void showInfo(String msg) {
        Toasty.info(mContext, msg, Toast.LENGTH_SHORT, true).show();
    }

    //错误
    public void showError(String msg) {
        Toasty.error(mContext, msg, Toast.LENGTH_SHORT, true).show();
    }

    //成功
    public void showSuccess(String msg) {
        Toasty.success(mContext, msg, Toast.LENGTH_SHORT, true).show();
    }


    //打开提醒框
    public void showHud() {
        // The HUD is built once, dimmed 0.5 and cancellable by the user; later calls show the same
        // instance again.
        if (hud == null) {
            hud = KProgressHUD.create(mContext)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f);
        }

        hud.show();

    }

    //关闭提醒框
    public void hideHud() {
        // Does nothing if showHud was never called or the HUD is already hidden.
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }



    /**
     * 判断是否属于emui3.1
     *
     * @return true：emui3.1；false：非emui3.1
     */
    public static boolean isEMUI3_1() {
        // TextUtils.equals also accepts a null version string and returns false instead of
        // throwing.
        return android.text.TextUtils.equals("EmotionUI_3.1", getEmuiVersion());
    }

    /**
     * 获取emui版本号
     *
     * @return emui版本号，获取失败时为空字符串
     */
    private static String getEmuiVersion() {
        try {
            // SystemProperties is not public API, so it is reached by reflection; the static
            // get(String) is invoked with the class object as receiver, which Java ignores for
            // static methods.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getDeclaredMethod("get", String.class);
            return (String) mtd.invoke(clz, "ro.build.version.emui");
        } catch (Exception e) {
            // Any reflection failure is logged at info level and the method falls back to an empty
            // string, which makes isEMUI3_1 false.
            Log.i(TAG, "获取emui版本发生异常");
        }
        return "";
    }
}
