/*
 * Base Activity for screens using a GJTitleView bar: onCreate sets currentPage to 1, fetches the
 * shared HttpUtil, runs xUtils injection, paints the window background and routes the bar's left
 * and right actions to back() and rightBarButtonClicked(). A static field tracks the most recently
 * resumed instance. For paged lists, refresh and loadMore set currentPage and call the overridable
 * getListDataSource. stopAnimating and judgeHaveMore then end the matching animation and switch
 * load-more against ResultBean.totalPages. It also has toasts, a lazily built KProgressHUD and a
 * double-press exit.
 */
package com.cyrotro.ecp.utils.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.view.GJTitleView;
import com.cyrotro.ecp.utils.view.GJTitleViewListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import es.dmoral.toasty.Toasty;

import org.xutils.x;

public class GJBaseActivity extends Activity implements  View.OnClickListener  {



    //网络请求util引用
    public HttpUtil mHttpUtil;
    // Context 引用
    public Context mContext;

    /**
     * Holds the most recently resumed GJBaseActivity: set in onResume, cleared when that activity
     * is destroyed. It is volatile so other threads read the latest value.
     */
    private static volatile Activity mCurrentActivity = null;
    public GJTitleView title_view;
    //加载框
    public KProgressHUD hud;
    //是否退出act
    public boolean isExitActivity;
    private long mExitTime;
    /**
     * 是否是顶层activity
     */
    public boolean isTop;

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    /**
     * 当前页数
     */
    public int currentPage;
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    private void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentPage=1;
        mContext=this;
        mHttpUtil = HttpUtil.getInstance(this);
        x.view().inject(this);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorLightWhite));

        //title_view 点击功能
        title_view=findViewById(R.id.title_view);

        // title_view is only found if the layout is already set when this runs; otherwise it stays
        // null and the title methods below do nothing.
        if(title_view!=null){
            title_view.setmCallBack(new GJTitleViewListener() {
                @Override
                public void leftAction() {
                    //back
                    back();
                }

                @Override
                public void rightAction() {
                    rightBarButtonClicked();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only if no other instance has resumed since. Example: A resumes, then B resumes,
        // then A is destroyed; the check keeps B as the current activity.
        if (mCurrentActivity == this) {
            setCurrentActivity(null);
        }
    }
    //设置act导航栏的标题
    public void setActivityTitle(String title) {
        if(title_view!=null){
            title_view.setTitle(title);
        }
    }
    public String getActivityTitle() {
        if(title_view!=null){
           return title_view.getTitle();
        }
        return "";
    }
    //右按钮点击 子类复写
    public void rightBarButtonClicked() {

    }
    @Override
    public void onClick(View v) {


    }
    //返回上一层
    public void back() {
        onBackPressed();
    }
    public void showTip(String error) {
        Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
    }
    //按返回键退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isExitActivity) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Same rule as the activity base: presses 2000 ms or less apart exit through
                // MyApplication, and wider gaps show the hint again.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(mContext,
                            "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    MyApplication.getInstance().exit();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /// toasty 消息toast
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
    public void showHud(){
        if (hud==null){
            hud= KProgressHUD.create(mContext)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(true)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f);
        }

        hud.show();

    }
    //关闭提醒框
    public void hideHud(){
        if(hud!=null&&hud.isShowing()){
            hud.dismiss();
        }

    }
    //刷新
    public void refresh(){
        // Resets to the first page before fetching, so an override of getListDataSource reads
        // currentPage 1.
        currentPage=1;
        getListDataSource();
    }
    //加载更多
    public void loadMore(){
        // Advances the page before fetching, so getListDataSource reads the next page number, for
        // example 2 after the first load.
        currentPage=currentPage+1;
        getListDataSource();
    }
    ///重写加载 子类实现
    public void getListDataSource(){

    }

    ///停止动画智能刷新
    public void stopAnimating(RefreshLayout refreshlayout){
        // Page 1 while the layout is Refreshing ends the pull-to-refresh, and any other case ends
        // load-more; for example, currentPage 2 calls finishLoadMore.
        if(currentPage==1&&(refreshlayout.getState()== RefreshState.Refreshing)){
            refreshlayout.finishRefresh();
        }else{
            refreshlayout.finishLoadMore();
        }
    }
    ///停止动画普通刷新
    public void stopAnimating(BaseQuickAdapter adapter){

        // Same split for the adapter: page 1 while up-fetching clears that flag, and otherwise
        // loadMoreEnd ends the load-more state.
        if(currentPage==1&&adapter.isUpFetching()){
            adapter.setUpFetching(false);
        }else{
            adapter.loadMoreEnd();
        }
    }

    //判断是否还能加载更多
    public void judgeHaveMore(RefreshLayout refreshLayout, ResultBean resultBean) {
        // Load-more stays on only while pages remain: totalPages 3 with currentPage 2 enables it,
        // while currentPage 3 or a null resultBean disables it.
        if(resultBean!=null&&resultBean.totalPages>currentPage){
            refreshLayout.setEnableLoadMore(true);
        }else{
            refreshLayout.setEnableLoadMore(false);
        }

    }
    //判断是否还能加载更多普通刷新
    public void judgeHaveMore(BaseQuickAdapter adapter, ResultBean resultBean) {
        if(resultBean!=null&&resultBean.totalPages>currentPage){
            adapter.setEnableLoadMore(true);
        }else{
            adapter.setEnableLoadMore(false);
        }

    }

}
