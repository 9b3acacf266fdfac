/*
 * Shows the user's messages in a pull-to-refresh list paged by currentPage through getMsgList.
 * Entering zeroes the app's unread count, posts a badge-clearing event and asks the server to mark
 * everything read. Each onResume calls autoRefresh, which reloads from page 1; page 1 replaces the
 * list, later pages append, and load-more stays enabled only while the server reports more pages.
 * Tapping a message shows it in an alert and, if unread, marks it read on the server and then
 * locally.
 */
package com.cyrotro.ecp.fuctions.personal_center.msgcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.MsgAdapter;
import com.cyrotro.ecp.fuctions.personal_center.model.MsgModel;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.MsgEvent;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息中心: the user's messages, paged. Opening it marks them all read on the server and clears the
 * unread badge; tapping a message shows it (and marks it read).
 */
@ContentView(R.layout.activity_msg_center)
public class MsgCenterActivity extends BaseActivity {

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.msg_lv)
    private ListView msg_lv;
    @ViewInject(R.id.empty_tv)
    private TextView empty_tv;

    private MsgAdapter adapter;
    private List<MsgModel> msgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("消息中心");

        // The count is zeroed and the badge cleared at once, before the server confirms the read.
        MyApplication.getInstance().msgCount = 0;
        EventBus.getDefault().post(new MsgEvent(null, "SET_BRADGE_VIEW_FALSE"));
        // 服务器上全部标为已读（不带 mESSID），“我的”再读未读数时角标才不会回来
        readMsg(null);

        //下拉刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                currentPage = 1;
                getMsgList();
            }
        });

        //上拉加载
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // currentPage advances before the request; getMsgList chooses finishRefresh or
                // finishLoadMore by whether currentPage is 1.
                currentPage += 1;
                getMsgList();
            }
        });

        adapter = new MsgAdapter(mContext);
        // The adapter reads mList directly, so it must be set again whenever msgs is replaced.
        adapter.mList = msgs;
        msg_lv.setAdapter(adapter);
        msg_lv.setEmptyView(empty_tv);
        msg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MsgModel model = msgs.get(i);
                MyUtil.showAlert(mContext, model.title, model.mESSCONTENT, null, "");
                // iSREAD 0 means unread; read messages send no request.
                if (model.iSREAD == 0) {
                    readMsg(model);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs onRefresh each time the screen returns, resetting to page 1 and dropping pages
        // loaded by load-more.
        refreshLayout.autoRefresh();
    }

    private void getMsgList() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", currentPage);
        params.put("pageSize", Constants.pageSize);
        mHttpUtil.get("/messegeTipsReceive/getList", params, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean res) {
                // The indicator stops before success is checked, so it also stops on failure.
                if (currentPage == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                if (res.success) {
                    List<MsgModel> list = res.data != null
                            ? JSON.parseArray(JSON.toJSONString(res.data), MsgModel.class) : new ArrayList<MsgModel>();
                    if (currentPage == 1) {
                        // Page 1 replaces the list object, which is why adapter.mList is set
                        // again; item clicks read msgs, so positions stay aligned.
                        msgs = list;
                    } else {
                        msgs.addAll(list);
                    }
                    adapter.mList = msgs;
                    adapter.notifyDataSetChanged();
                    // Example: pageNum 1 of totalPages 3 enables load-more; pageNum 3 of 3
                    // disables it.
                    if (res.pageNum < res.totalPages) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    showError(res.msg);
                }
            }
        });
    }

    //标记为已读（model 为 null 时全部）
    private void readMsg(final MsgModel model) {
        Map<String, Object> params = new HashMap<>();
        // Without mESSID the request marks every message read.
        if (model != null) {
            params.put("mESSID", model.mESSID);
        }
        mHttpUtil.post("/messegeTipsReceive/read", params, new MyHttpListener(mContext, false) {
            @Override
            public void onRes(ResultBean res) {
                if (res.success) {
                    // The flag is set only after the server succeeds; model is the list's own
                    // object, so notifying redraws that row.
                    if (model != null) {
                        model.iSREAD = 1;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showError(res.msg);
                }
            }
        });
    }
}
