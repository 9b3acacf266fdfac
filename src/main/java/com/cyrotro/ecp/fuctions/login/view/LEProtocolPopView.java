/*
 * Builds the consent panel for the service agreement and privacy policy. The constructor inflates
 * the layout, wires the two buttons and makes the two bracketed titles in the notice text
 * clickable. The owner must pass in the dialog that shows this view through setPopDialog;
 * otherwise agreeing records consent but leaves the dialog open. Agreeing stores a flag in shared
 * preferences, and refusing exits the application.
 */
package com.cyrotro.ecp.fuctions.login.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.login.AgreementActivity;
import com.cyrotro.ecp.fuctions.personal_center.about.PrivacyPolicyActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;

public class LEProtocolPopView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private AlertDialog popDialog;
    private TextView detail_tv;
    private TextView do_not_use_tv;
    private TextView agree_tv;

    public LEProtocolPopView(final Context context) {
        super(context);
        mContext = context;
        inflate(mContext, R.layout.view_protocol_pop, this);
        detail_tv = findViewById(R.id.detail_tv);
        do_not_use_tv = findViewById(R.id.do_not_use_tv);
        agree_tv = findViewById(R.id.agree_tv);

        do_not_use_tv.setOnClickListener(this);
        agree_tv.setOnClickListener(this);

        SpannableString string = new SpannableString("您可阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");
        // Offsets 4 to 10 cover the six characters of the first bracketed title, and 11 to 17
        // cover the second. Any change to the text means recounting these offsets for both the
        // click and the colour spans.
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goProtocol(0);
            }
        }, 4, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.BLUE), 4, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goProtocol(1);
            }
        }, 11, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.BLUE), 11, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        detail_tv.setText(string);
        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
        detail_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setPopDialog(AlertDialog dialog) {
        this.popDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_tv:
                // Writes 1 under the protocolPop key in the protocolPop preferences file; apply()
                // saves in the background.
                mContext.getSharedPreferences("protocolPop", Context.MODE_PRIVATE).edit().putInt("protocolPop", 1).apply();
                if (popDialog != null) {
                    popDialog.dismiss();
                }
                break;
            case R.id.do_not_use_tv:
                MyApplication.getInstance().exit();
                break;
        }
    }

    /**
     * 0 opens the agreement screen and any other value opens the privacy policy, each started from
     * the view's context.
     */
    private void goProtocol(int i) {
        if (i == 0) {
            Intent intent = new Intent(mContext, AgreementActivity.class);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, PrivacyPolicyActivity.class);
            mContext.startActivity(intent);
        }
    }
}
