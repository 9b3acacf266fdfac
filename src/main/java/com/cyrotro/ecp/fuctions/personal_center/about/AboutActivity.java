/*
 * About screen that shows the installed version as "name(code)" and, from its rows, opens the
 * agreement, version features, usage guide and privacy policy screens.
 */
package com.cyrotro.ecp.fuctions.personal_center.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrotro.ecp.R;
import com.cyrotro.ecp.fuctions.login.AgreementActivity;
import com.cyrotro.ecp.utils.baseactivity.BaseActivity;
import com.cyrotro.ecp.utils.util.MyUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_new)
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.version_text)
	private TextView version_text;
	
	private String version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNavigationBar();
		setActivityTitle("关于");
		PackageInfo info = MyUtil.getAppVersionInfo(mContext);
		// If MyUtil returns no package info, the version text keeps its layout content.
		if (info != null) {
			String versionName = info.versionName;
			long versionCode = info.versionCode;
			// A version name N with code C is shown as N(C).
			String va = versionName + "(" + versionCode + ")";
			version_text.setText(va);
		}
	}

	/**
	 * 获得版本号
	 *
	 * @return 版本号
	 */
	public String getVersion() {
		// Any failure in the package lookup falls back to the can_not_find_version_name string
		// instead of throwing.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return this.getString(R.string.can_not_find_version_name);
		}
	}
	
	@Event(R.id.yhysxy_layout)
	private void gotoYhysxy(View view) {
		startActivity(new Intent(this, AgreementActivity.class));
	}
	
	@Event(R.id.feature_layout)
	private void gotoFeature(View view) {
		startActivity(new Intent(this, FeatureActivity.class));
	}
	
	@Event(R.id.usual_problem_layout)
	private void gotoUsualQ(View view) {
		// No "type" extra is passed, so UsualProblemActivity takes its default of 1 and shows the
		// operating guide.
		startActivity(new Intent(this, UsualProblemActivity.class));
	}
	
	@Event(R.id.privacy_layout)
	private void gotoPrivacy(View view) {
		startActivity(new Intent(this, PrivacyPolicyActivity.class));
	}
	
}
