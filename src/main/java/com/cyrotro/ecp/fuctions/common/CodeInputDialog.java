/*
 * Dialog for entering a code either digit by digit or by switching to a scanner. When the pin
 * field is complete, the code goes to the optional finish listener and the dialog closes; the scan
 * button first secures camera permission on API 23 and above, then calls listener.gotoScanCode and
 * closes. The permission reply comes back through onRequestPermissionsResult, which resumes the
 * scan or offers a link to the app settings.
 */
package com.cyrotro.ecp.fuctions.common;

import android.Manifest;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.common.model.CodeInputListener;
import com.cyrotro.ecp.utils.util.AntiShakeUtils;
import com.cyrotro.ecp.utils.util.MyUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.gj_code_input_layout)
public class CodeInputDialog extends DialogFragment {
    private View mView;

    private PinEntryEditText editText;

    private onCodeInputFinishListener mListener;

    private int REQUEST_CODE_SCAN = 999;
    /**
     * Request code shared by the request in scanCode and the check in onRequestPermissionsResult.
     */
    private final int CAMERA_CODE = 1;

    public interface onCodeInputFinishListener {
        void onCodeInputFinish(String code);
    }

    /**
     * Must be set before the scan button is used, since it is called without a null check.
     */
    public CodeInputListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the view is injected, while the dialog window can still take feature flags.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflates the layout named by ContentView and binds the Event methods below.
        mView = x.view().inject(this, inflater, container);
        // Transparent window background so only the layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        this.setCancelable(true);
        // Needs editText, so it must follow initView.
        displayKeyboard();
        return mView;
    }

    @Event(R.id.close)
    private void close(View view){
        this.dismiss();
    }

    @Event(R.id.scan_code)
    private void scanCode(View view){
        if (AntiShakeUtils.isInvalidClick(view)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Requested on the fragment, so the reply comes to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[] {Manifest.permission.CAMERA}, CAMERA_CODE);
            } else {
                listener.gotoScanCode();
                this.dismiss();
            }
        } else {
            listener.gotoScanCode();
            this.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the permission request was interrupted
        if (requestCode == CAMERA_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.gotoScanCode();
                this.dismiss();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // On denial, an alert offers to open this app's settings page.
                MyUtil.showAlertDIY(getActivity(), "提示", "应用需要获取相机权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = MyUtil.getAppDetailSettingIntent(getActivity());
                        startActivity(intent);
                    }
                }, "前往设置", "取消");
            } else {
                // Any other result code only shows a toast.
                Toast.makeText(getActivity(), "请打开相机权限！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initView(){
        editText = mView.findViewById(R.id.txt_pin_entry);
        editText.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                if (mListener != null) {
                    // The entered code is converted to a String; the dialog closes whether or not
                    // a listener is set.
                    mListener.onCodeInputFinish(str+"");
                }
                CodeInputDialog.this.dismiss();
            }
        });
    }

    public void setCodeInputListener(onCodeInputFinishListener listener){
        this.mListener = listener;
    }

    private void displayKeyboard(){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Keeps the soft keyboard shown while this dialog window has focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
