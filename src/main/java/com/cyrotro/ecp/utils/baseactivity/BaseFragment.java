/*
 * Base Fragment mirroring the activity base: onCreateView applies the same transparent, light
 * status-bar setup to the host activity's window, fetches the shared HttpUtil, resets currentPage
 * to 1 and builds two prompt dialogs. Once the fragment's view exists, initNavigationBar binds the
 * title-bar views from it. It wires the back area to back(View) and the whole right area to
 * rightBarButtonClicked(), and the setters then switch each side between its text and image. The
 * toast helpers wrap Toasty on the host activity, and back and rightBarButtonClicked are empty
 * here for subclasses to override.
 */
package com.cyrotro.ecp.utils.baseactivity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.utils.dialog.bottomsheet.SheetDialog;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.util.StatusBarUtil;

import es.dmoral.toasty.Toasty;

import java.lang.reflect.Method;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * 封装基类Fragment
 * 可重写相应方法，在此基类里可做分配处理
 */

public class BaseFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "BaseFragment";
    /**
     * 当前页数
     */
    public int currentPage;
    public boolean isTop;
    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }
    public HttpUtil mHttpUtil;

    // 导航栏
    private LinearLayout backLayout;
    private LinearLayout rightLayout;
    public TextView titleTv;
    public TextView leftTv;
    public TextView rightTv;
    public ImageView leftIv;
    public ImageView rightIv;


    //loading dialog
    public PromptDialog dialog;
    //自定义dialog
    public SheetDialog sheetDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Status-bar work targets getActivity(), so it changes the host activity's whole window,
        // not just this fragment, and needs the fragment attached at this point.
        StatusBarUtil.transparencyBar(getActivity());
        StatusBarUtil.StatusBarLightMode(getActivity());
        mHttpUtil = HttpUtil.getInstance(getActivity());
        // onCreateView runs again each time the view is recreated, for example after returning
        // from the back stack, so paging restarts at 1.
        currentPage = 1;

        //dialog
        dialog =new PromptDialog(getActivity());
        dialog.getDefaultBuilder() .touchAble(true) .round(3) .loadingDuration(3000);
        //自定义dialog
        sheetDialog=new SheetDialog(getActivity());
        sheetDialog.getDefaultBuilder() .touchAble(true) .round(3) .loadingDuration(3000);

        // Same window setup as the activity base: the translucent flag is added on API 19+ and
        // cleared on 21+ unless isEMUI3_1 is true, and on 23+ the system UI flags are replaced by
        // fullscreen layout plus light status bar. Errors are printed and ignored.
        try {
            Window window =  getActivity().getWindow();
            //透明状态栏，@target API 19
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            //状态栏背景透明，@target API 21
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!isEMUI3_1()) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window and dialog setup above happens only when a subclass override of onCreateView
        // calls super.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);





    }

    /**
     * Reads views through getView(), so it only binds once onCreateView has returned a view, for
     * example from onActivityCreated or later. Before that it shows a toast and binds nothing, and
     * the setters need the fields it binds.
     */
    public void initNavigationBar() {

        if (getView() != null) {
            titleTv = getView().findViewById(R.id.title_tv_title);
            leftTv = getView().findViewById(R.id.title_tv_left);
            leftIv = getView().findViewById(R.id.title_iv_left);
            rightTv = getView().findViewById(R.id.title_tv_right);
            rightIv = getView().findViewById(R.id.title_iv_right);

            backLayout = getView().findViewById(R.id.title_back_layout);
            // Blank text makes the left text view visible and hides the left image, so the back
            // area shows no icon until setLeftBarButtonImage is called.
            setLeftBarButtonText(" ");
            // Unlike the activity base, isTop is not consulted here, so initNavigationBar itself
            // never hides the back area; only hideBackButton does.
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    back(view);
                }
            });

            rightLayout = getView().findViewById(R.id.title_right_layout);
            // Taps anywhere in the right area go to the no-argument rightBarButtonClicked, so an
            // override cannot tell the right text from the right image.
            rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rightBarButtonClicked();
                }
            });
        } else {
            Toast.makeText(getActivity(), "初始化nav bar失败，没有获取到view", Toast.LENGTH_SHORT).show();
        }
    }

    public void hideBackButton() {
        backLayout.setVisibility(View.GONE);
    }

    //设置act导航栏的标题
    public void setActivityTitle(String title) {

        titleTv.setText(title);
    }

    //右按钮显示文字
    public void setRightBarButtonText(String str) {
        rightTv.setText(str);
        rightIv.setVisibility(View.GONE);
        rightTv.setVisibility(View.VISIBLE);

    }

    public void rightBarButtonClicked() {

    }

    //右按钮显示图片
    public void setRightBarButtonImage(int resId) {
        // This setter and setRightBarButtonText each hide the other view, so the right side shows
        // text or image, one at a time.
        rightIv.setImageResource(resId);
        rightIv.setVisibility(View.VISIBLE);
        rightTv.setVisibility(View.GONE);
    }

    //左按钮显示文字
    public void setLeftBarButtonText(String str) {
        leftIv.setVisibility(View.GONE);
        leftTv.setVisibility(View.VISIBLE);
        leftTv.setText(str);
    }

    //左按钮显示图片
    public void setLeftBarButtonImage(int resId) {
        leftIv.setVisibility(View.VISIBLE);
        leftTv.setVisibility(View.GONE);
        leftIv.setImageResource(resId);
    }


    @Override
    public void onClick(View v) {
    }
    /**
     * Empty by default, so a tap on the back area does nothing until a subclass overrides this.
     */
    public void back(View v){}

    /**
     * toasty 消息toast
     **/
    //提示
    public void showInfo(String msg) {
        // Uses getActivity() as the context, so the toast helpers need the fragment to be
        // attached.
        Toasty.info(getActivity(), msg, Toast.LENGTH_SHORT, true).show();
    }

    //错误
    public void showError(String msg) {
        Toasty.error(getActivity(), msg, Toast.LENGTH_SHORT, true).show();
    }

    //成功
    public void showSuccess(String msg) {
        Toasty.success(getActivity(), msg, Toast.LENGTH_SHORT, true).show();
    }


    /**
     * 判断是否属于emui3.1
     *
     * @return true：emui3.1；false：非emui3.1
     */
    public static boolean isEMUI3_1() {
        // Calling equals on the constant keeps a null version result from throwing; otherwise this
        // is the same reflective lookup as the activity base.
        return "EmotionUI_3.1".equals(getEmuiVersion());
    }

    /**
     * 获取emui版本号
     * @return emui版本号，获取失败时为空字符串
     */
    private static String getEmuiVersion() {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getDeclaredMethod("get", String.class);
            return (String)mtd.invoke(clz, "ro.build.version.emui");
        } catch (Exception e) {
            Log.i(TAG,"获取emui版本发生异常");
        }
        return "";
    }


}
