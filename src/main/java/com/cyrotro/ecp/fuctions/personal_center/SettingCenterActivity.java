/*
 * Settings screen whose two switches mirror the static flags Constants.switchBtnNet and
 * Constants.switchBtnMsg and write them through MyUtil into a stored SettingBean. onResume copies
 * the stored bean back into those flags, sets the network switch from them, and shows the logout,
 * password and share rows only for a logged-in user. The message switch also stops or resumes
 * JPush delivery, and the other rows clear the cache, log out or open the password screen.
 */
package com.cyrotro.ecp.fuctions.personal_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.personal_center.model.SettingBean;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.util.Constants;
import com.cyrotro.ecp.utils.util.DataCleanManager;
import com.cyrotro.ecp.utils.util.MsgEvent;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.suke.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting_center)
public class SettingCenterActivity extends BaseActivity {

	@ViewInject(R.id.switch_button_network)
	private SwitchButton switchButton;
	
	@ViewInject(R.id.switch_button_msg)
	private SwitchButton switchBtnMsg;
	
	@ViewInject(R.id.delete_layout)
	private RelativeLayout delete_layout;
	
	@ViewInject(R.id.modify_pwd_layout)
	private RelativeLayout modify_pwd_layout;
	
	@ViewInject(R.id.share_to_friends_layout)
	private RelativeLayout share_to_friends_layout;
	
	@ViewInject(R.id.cache_clear_layout)
	private RelativeLayout cache_clear_layout;
	
	@ViewInject(R.id.cache_tv)
	private TextView cache_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNavigationBar();
		setActivityTitle("设置");
		
		switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				// The static flag is set first because both branches below read it; an existing
				// bean gets only this field changed, so the stored message setting stays as it
				// was.
				Constants.switchBtnNet = isChecked;
				
				SettingBean settingBean = MyUtil.getSettingBeanInDb();
				if (settingBean != null) {
					settingBean.isShowImgUse2G3G4G = Constants.switchBtnNet;
				}else {
					// With no stored bean, a new one is built from both current flags, so the
					// other switch's value is saved alongside this one.
					settingBean  = new SettingBean(Constants.switchBtnNet, Constants.switchBtnMsg);
				}
				MyUtil.updateSettingBeanInDb(settingBean);
			}
		});
		
		// The message switch is set only here; onResume reloads Constants.switchBtnMsg from the
		// stored bean but re-sets only the network switch.
		if (Constants.switchBtnMsg) {
			switchBtnMsg.setChecked(true);
		}else {
			switchBtnMsg.setChecked(false);
		}
		
		switchBtnMsg.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				Constants.switchBtnMsg = isChecked;
				
				SettingBean settingBean = MyUtil.getSettingBeanInDb();
				if (settingBean != null) {
					settingBean.isApplyMsgNotify = Constants.switchBtnMsg;
				}else {
					settingBean = new SettingBean(Constants.switchBtnNet, Constants.switchBtnMsg);
				}
				MyUtil.updateSettingBeanInDb(settingBean);
				
				// Turning notifications off stops JPush; turning them on first clears
				// notifications already shown, then resumes delivery.
				if (!Constants.switchBtnMsg) {
					JPushInterface.stopPush(mContext);
				} else {
					JPushInterface.clearAllNotifications(mContext);
					JPushInterface.resumePush(mContext);
				}
			}
		});
		
		cache_tv.setText(DataCleanManager.getTotalCacheSize(mContext));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a login or logout made on another screen changes which rows
		// are visible when the user comes back.
		if (MyApplication.getInstance().isLogin) {
			delete_layout.setVisibility(View.VISIBLE);
			modify_pwd_layout.setVisibility(View.VISIBLE);
			share_to_friends_layout.setVisibility(View.VISIBLE);
		}else {
			delete_layout.setVisibility(View.GONE);
			modify_pwd_layout.setVisibility(View.GONE);
			share_to_friends_layout.setVisibility(View.GONE);
		}
		
		// The stored bean overrides the static flags; with nothing stored, the flags keep whatever
		// they held.
		SettingBean settingBean = MyUtil.getSettingBeanInDb();
		if (settingBean != null) {
			Constants.switchBtnNet = settingBean.isShowImgUse2G3G4G;
			Constants.switchBtnMsg = settingBean.isApplyMsgNotify;
		}
		
		if (Constants.switchBtnNet) {
			switchButton.setChecked(true);
		}else {
			switchButton.setChecked(false);
		}
	}

	@Event(R.id.delete_layout)
	private void logout(View view) {
		// Logout clears the login flag and unread count, then posts a MsgEvent carrying
		// SET_BRADGE_VIEW_FALSE to EventBus subscribers before this screen closes.
		MyApplication.getInstance().setLogin(false);
		
		MyApplication.getInstance().msgCount = 0;
		
		EventBus.getDefault().post(new MsgEvent(null, "SET_BRADGE_VIEW_FALSE"));
		
		finish();
	}

	@Event(R.id.cache_clear_layout)
	private void clearCache(View view) {
		DataCleanManager.clearAllCache(mContext);
		showSuccess("缓存清空成功！");
		// The label is written directly instead of being measured again after clearing.
		cache_tv.setText("0K");
	}

	@Event(R.id.modify_pwd_layout)
	private void modifyPwd(View view) {
		startActivity(new Intent(this, ModifyPwdActivity.class));
	}

	@Event(R.id.share_to_friends_layout)
	private void shareToFriend(View view) {
		
	}
}
