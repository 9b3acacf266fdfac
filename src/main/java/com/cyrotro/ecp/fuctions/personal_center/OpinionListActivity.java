/*
 * Lists the feedback entries handed over in the starting intent's "info" extra and opens
 * OpinionFeedbackActivity from the add button.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.adapter.OpinionAdapter;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_opinion_list)
public class OpinionListActivity extends BaseActivity {
    @ViewInject(R.id.opinion_list)
    private ListView opinion_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initNavigationBar();
        setActivityTitle("意见反馈");

        // The extra is cast to a raw List; when the intent has no "info" extra, the adapter
        // receives null.
        List dataList = (List) getIntent().getSerializableExtra("info");

        OpinionAdapter adapter = new OpinionAdapter(mContext);
        adapter.mList = dataList;
        opinion_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Event(R.id.add_opinion)
    private void gotoCommit(View v){
        // The list is filled only from the intent, so a new entry sent from the opened screen is
        // not added here.
        startActivity(new Intent(mContext, OpinionFeedbackActivity.class));
    }
}
