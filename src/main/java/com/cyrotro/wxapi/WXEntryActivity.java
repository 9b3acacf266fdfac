/*
 * Handles WeChat SDK callbacks for an authorization request that this app started. A successful
 * callback carries a one-time code, which is posted to the backend login endpoint. From the reply,
 * the code either sends the user to the phone-binding screen, or stores the token and user,
 * registers a Jiguang alias and opens the main screen. The SDK handle comes from the application
 * singleton in onCreate, so onNewIntent relies on onCreate having run. The static sequence counter
 * is shared by every instance of the class.
 */
package com.cyrotro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.cyrotro.R;
import com.cyrotro.ecp.fuctions.login.BindPhoneActivity;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.fuctions.login.entity.TokenBean;
import com.cyrotro.ecp.fuctions.login.entity.UserBean;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.http.HttpUtil;
import com.cyrotro.ecp.utils.http.MyHttpListener;
import com.cyrotro.ecp.utils.http.entity.ResultBean;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.jiguang.TagAliasOperatorHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

	private static final String WEIXIN_ACCESS_TOKEN_KEY = "wx_access_token_key";
	private static final String WEIXIN_OPENID_KEY = "wx_openid_key";
	private static final String WEIXIN_REFRESH_TOKEN_KEY = "wx_refresh_token_key";
	/**
	 * Increased before each alias request, so the first login in a process uses 2 and each later
	 * one a new number.
	 */
	public static int sequence = 1;

	private IWXAPI api;

	private HttpUtil mHttp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before the try, so mHttp is set even when the layout or intent handling throws.
		mHttp = HttpUtil.getInstance(this);
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_wx_entry);
			api = MyApplication.getInstance().api;
			// Hands the launching intent to the SDK, which calls back onReq or onResp on this
			// activity; any exception closes the screen.
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		mGson = new Gson();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// A redelivered intent is dispatched the same way, and the activity closes whatever the
		// result.
		boolean flag = api.handleIntent(intent, this);
		finish();
		if (!flag)
			finish();
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests started from WeChat are not handled; the screen simply closes.
		finish();

		req.getType();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK leads to a login; cancel, denial and every other code just close the
		// activity.
		switch (resp.errCode) {
		//用户取消
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
			//用户拒绝
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// 授权成功，取出code
			String code = null;
			try {
				// The cast only succeeds for an authorization response; any other response type
				// throws here and the screen closes without a request.
				code = ((SendAuth.Resp) resp).code;
			} catch (Exception e) {
				e.printStackTrace();
				finish();
				return;
			}
			getAccessToken(code);
			break;

		case BaseResp.ErrCode.ERR_UNSUPPORT:
		case BaseResp.ErrCode.ERR_COMM:
		case BaseResp.ErrCode.ERR_SENT_FAILED:
		default:
			finish();
			break;
		}
	}

	/**
	 * 通过微信授权code登录
	 * @param code
	 */
	private void getAccessToken(String code) {
		final String APPID = "YOUR_WECHAT_APP_ID"; // 此app Id
		final String SECRET = "YOUR_WECHAT_APP_SECRET";
		final String GRANT_TYPE = "authorization_code";
		String requestUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
			+ APPID + "&secret=" + SECRET + "&code=" + code + "&grant_type=" + GRANT_TYPE;

		// Only the code and the "wechat" type go to the backend, which returns the user, openId
		// and token.
		Map params = new HashMap<>();

		params.put("type", "wechat");
		params.put("code", code);


		mHttp.post("/customerUserInfo/wechatAndAlipayLogin", params, new MyHttpListener(this, true) {
			@Override
			public void onRes(ResultBean result) {
				// Closes the screen in every branch of the reply; the intents started below are
				// still delivered.
				finish();
				// 是否成功
				if (result.success) {
					// 包含token
					if (result.data != null) {
						Map data = (Map) result.data;
						Map user = (Map) data.get("user");
						if (user != null) {
							// String.valueOf turns a missing or null userId into the text "null",
							// e.g. {"user":{"userId":null}} gives "null", which sends the user to
							// phone binding with openId and type.
							String userId = String.valueOf(user.get("userId"));
							String openId = String.valueOf(data.get("openId"));
							// 此微信ID未绑定账号
							if (TextUtils.equals(userId, "null")) {
								Intent pIntent = new Intent(WXEntryActivity.this, BindPhoneActivity.class);
								Bundle bundle = new Bundle();
								//保存openId和type到bundle信息
								bundle.putString("openId", openId);
								bundle.putString("type", "wechat");
								pIntent.putExtras(bundle);
								startActivity(pIntent);
							}
							// 已经绑定
							else {
								// Passes the whole data map, because bindSuccess reads "token",
								// "user" and "userType" from it.
								bindSuccess(result.data);
							}
						} else {
							Toasty.info(WXEntryActivity.this, result.msg).show();
						}
					} else {
						Toasty.info(WXEntryActivity.this, result.msg).show();
					}
				} else {
					Toasty.error(WXEntryActivity.this, result.msg).show();
				}
			}
		});
	}

	private void bindSuccess(Object data) {
		if (data == null) {
			Log.e("bind phone", "bindPhone 接口没有数据返回！");
			return;
		}

		// token用户存入本地
		Map map = (Map) data;
		// Serialises the nested token map back to JSON so fastjson can map it onto TokenBean.
		TokenBean tokenBean = JSON.parseObject(JSON.toJSONString(map.get("token")), TokenBean.class);
		MyUtil.saveObjectToDb(tokenBean);
		// User用户存入本地
		Map user = (Map) map.get("user");
		//用户名，用作极光别名
		String username = user.get("username") + "";
		//用户角色
		String userType = String.valueOf(map.get("userType"));
		if (StringUtils.isEmpty(userType) || user == null) {
			Toasty.error(WXEntryActivity.this, "未获取到用户角色").show();
		} else {
			user.put("userType", userType);
		}
		UserBean userBean = JSON.parseObject(JSON.toJSONString(user), UserBean.class);
		// 存入db
		MyUtil.saveObjectToDb(userBean);
		//保存登录状态到application
		MyApplication.getInstance().isLogin = true;
		// 极光
		TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
		// The alias is set to the username; incrementing sequence gives this request its own
		// number in the helper.
		tagAliasBean.action = 2;
		tagAliasBean.isAliasAction = true;
		tagAliasBean.alias = username;
		sequence++;
		TagAliasOperatorHelper.getInstance().handleAction(WXEntryActivity.this, sequence, tagAliasBean);
		Intent pIntent = new Intent(WXEntryActivity.this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the screens above
		// it; the extra "flag" is 3.
		pIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pIntent.putExtra("flag", 3);
		startActivity(pIntent);
		finish();
	}

	/**
	 * 校验微信接口返回是否成功
	 * @param result 接口返回内容
	 */
	private boolean validateSuccess(String result) {
		// The fixed words are the receivers of contains, so this asks whether result is a
		// substring of them; a JSON body longer than seven characters fits in neither, and the
		// second clause makes it true.
		return (("errmsg").contains(result) && !"ok".equals(result))
			|| (!("errcode").contains(result) && !("errmsg").contains(result));
	}

	private void processGetAccessTokenResult(ResultBean result) {
	}

	private void getUserInfo(final String access_token, final String openId) {
		String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
				+ access_token + "&openid=" + openId;

		RequestParams userInfoParams = new RequestParams(userInfoUrl);
		// Async GET to the userinfo endpoint; a body is parsed into WXUserInfo with mGson, and a
		// failure shows an alert.
		x.http().get(userInfoParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				WXUserInfo user = mGson.fromJson(result, WXUserInfo.class);
				//TODO:保存个人信息
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				MyUtil.showAlert(WXEntryActivity.this, "获取用户信息失败", null, "");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
		// Runs right after queuing the request, so the activity closes before the reply arrives.
		finish();
	}

	private void refreshAccessToken() {
	}

	/**
	 * 校验access_token是否有效，有效则获取用户信息，否则刷新
	 **/
	private void isExpireAccessToken(String accessToken, final String openid) {
		String url = "https://api.weixin.qq.com/sns/auth?access_token=" + accessToken + "&openid=" + openid;
		RequestParams params = new RequestParams(url);
		// A passing validateSuccess leads to getUserInfo, otherwise to refreshAccessToken; network
		// errors are ignored.
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (validateSuccess(result))
					getUserInfo(accessToken, openid);
				else//check false
					refreshAccessToken();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the login screen and closes this one; false is returned for every key, so the
		// event is not marked handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		return false;
	}

	/**
	 * Assigned at the end of onCreate and read only by getUserInfo.
	 */
	private Gson mGson;

}
