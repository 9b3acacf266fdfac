/*
 * Drives the login and sign-up screens end to end under Robolectric, with the base class's server
 * answering their requests. Each test builds a screen, fills its fields and clicks through helpers
 * that wait out xUtils' click filter. It then follows the started intent to the next screen and
 * idles the looper until the app finishes a screen or shows a toast or dialog. SMS codes are read
 * back from the server's outbox to complete registration, reset and binding. The steps share the
 * MyApplication singleton's login flag and the user and token beans kept in the app database.
 */
package com.cyrotro.ecp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotro.ecp.fuctions.login.AgreementActivity;
import com.cyrotro.ecp.fuctions.login.BindPhoneActivity;
import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.fuctions.login.RegisterActivity;
import com.cyrotro.ecp.fuctions.login.RegisterStep1Activity;
import com.cyrotro.ecp.fuctions.login.RegisterStep2Activity;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.cyrotro.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xutils.x;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Login, registration, password reset, WeChat/Alipay sign-in and phone binding (jobs 2.1-2.11). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * setText goes straight into the field without key events, so the screen reads exactly this
     * text on its next click.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** xUtils drops an @Event click that comes within 300 ms (wall clock) of the one before: a user is not that quick. */
    private static void click(Activity screen, int id) {
        // The extra 10 ms over the 300 ms window keeps back-to-back clicks from being dropped, for
        // example the next button of step 1 followed at once by the submit button of step 2.
        idleFor(310);
        screen.findViewById(id).performClick();
    }

    /** Builds the screen the activity started, from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // This call takes the intent off the shadow's queue, so a second call sees the following
        // start or null; the assertion names the source screen when nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the same intent hands the new screen its extras, for example the phone
        // number the login screen passes to the reset screen in job2_6; setup runs it through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the condition; on failure tells the last message the app showed. */
    private static void await(BooleanSupplier condition) {
        // idleUntil gives false when the condition does not come true while idling; the latest
        // toast, possibly null, is the likeliest hint to the app's own complaint.
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), idleUntil(condition));
    }

    private static boolean toastIs(String text) {
        // equals is called on the expected text, so no toast yet (null) gives false instead of
        // throwing.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The app is started again in the same data directory: a new Application object runs onCreate. */
    private static MyApplication restart() throws Exception {
        // xUtils keeps the application in a static field of x.Ext; nulling it lets the new
        // instance's initialisation take that place instead of leaving the old application there.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        MyApplication again = new MyApplication();
        // attachBaseContext is protected, so it is invoked reflectively, with the running
        // application's base context, so the new object reads the same files and database as
        // before.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, again, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        // The caller then checks that getInstance returns this object and that isLogin was
        // restored from stored data alone.
        again.onCreate();
        return again;
    }

    /** WeChat's part: its auth reply to WXEntryActivity, in the intent form IWXAPI.handleIntent accepts. */
    private static Intent weChatAuthReply(String code) {
        // A successful authorisation reply carrying the given code; the state matches what the
        // sign-in request is expected to carry.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "app_wechat";
        Bundle bundle = new Bundle();
        // toBundle writes the reply's fields as extras, which WXEntryActivity passes to
        // handleIntent.
        resp.toBundle(bundle);
        // Content, SDK version and package go into the intent and also into the checksum call
        // below, so all three must stay the same in both places.
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID", wechat = "com.tencent.mm";
        int sdkVersion = 0x28000000;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wechat));
    }

    @Test
    public void job2_1_loginKeepsTheUserAcrossARestart() throws Exception {
        // Uses an account the server already holds, with the 6-character password the input rules
        // accept.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_et, "13800000002");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_btn);
        // Login is asynchronous; the screen finishing is the sign that the server answer was
        // handled.
        await(login::isFinishing);
        assertTrue(MyApplication.getInstance().isLogin);
        assertEquals("13800000002", MyUtil.getUserBeanInDb().username);
        assertNotNull(MyUtil.getTokenBeanInDb());
        // The push alias is set to the username, so notifications can be addressed per account.
        assertEquals("13800000002", JPushInterface.getAlias());
        // the last username is offered again
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.username_et)).getText().toString());

        // Simulates a cold start in the same data directory: the login must survive through stored
        // data, not through the old Application object.
        MyApplication restarted = restart();
        assertSame(restarted, MyApplication.getInstance());
        assertTrue(restarted.isLogin);
    }

    @Test
    public void job2_2_and_2_3_registerInTwoStepsThenLogIn() {
        String phone = "13912340001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.register_tv);
        // The register link opens the first of the two registration steps, which takes only the
        // phone number.
        RegisterStep1Activity step1 = next(login, RegisterStep1Activity.class);
        type(step1, R.id.username_et, phone);
        click(step1, R.id.next_btn);
        await(step1::isFinishing);
        // The last outbox message must carry the code the server generated for this phone, which
        // shows step 1 really sent an SMS.
        assertTrue(server.outbox().get(server.outbox().size() - 1).contains(server.lastSmsCode(phone)));

        RegisterStep2Activity step2 = next(step1, RegisterStep2Activity.class);
        // Step 1 has already requested a code, so step 2 opens with its code button disabled.
        assertFalse(step2.findViewById(R.id.get_code_tv).isEnabled());
        type(step2, R.id.code_et, server.lastSmsCode(phone));
        type(step2, R.id.password_et, "123456");
        click(step2, R.id.submit_btn);
        await(step2::isFinishing);
        // The success toast is checked only after the screen finishes, since it is the latest one
        // shown.
        assertTrue(toastIs("注册成功！"));

        // The inherited login helper signs in with the new account; the stored user then confirms
        // which account is logged in.
        login(phone);
        assertEquals(phone, MyUtil.getUserBeanInDb().username);
    }

    @Test
    public void job2_4_and_2_5_oneScreenRegisterThenForgottenPassword() {
        String phone = "13912340002";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.username_et, phone);
        click(register, R.id.get_code_tv);
        // The code must have been issued before lastSmsCode is read, so the test waits for the
        // confirmation toast.
        await(() -> toastIs("验证码发送成功！"));
        type(register, R.id.code_et, server.lastSmsCode(phone));
        type(register, R.id.real_name, "张三");
        type(register, R.id.password_et, "abcdef");
        type(register, R.id.password_et_r, "abcdef");
        click(register, R.id.register_btn);
        await(register::isFinishing);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.find_password_tv);
        RegisterActivity reset = next(login, RegisterActivity.class);
        // The find-password link reuses the register screen in a reset mode that hides the
        // real-name row.
        assertEquals(View.GONE, reset.findViewById(R.id.real_name).getVisibility());
        type(reset, R.id.username_et, phone);
        click(reset, R.id.get_code_tv);
        await(() -> toastIs("验证码发送成功！"));
        type(reset, R.id.code_et, server.lastSmsCode(phone));
        type(reset, R.id.password_et, "123456");
        type(reset, R.id.password_et_r, "123456");
        click(reset, R.id.register_btn);
        await(reset::isFinishing);
        // A finished reset sends the user back to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        login(phone);
    }

    @Test
    public void job2_6_oldPlatformUserResetsThePassword() {
        String phone = "13800000005";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_et, phone);
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_btn);
        // This server account gets a dialog instead of a login, and the user stays logged out
        // until the password is reset.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(MyApplication.getInstance().isLogin);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted by the button so the start of the reset screen is recorded before
        // next() reads it.
        idleFor(0);
        RegisterActivity reset = next(login, RegisterActivity.class);
        // The reset screen arrives with the phone from the login screen already filled in.
        assertEquals(phone, ((EditText) reset.findViewById(R.id.username_et)).getText().toString());
        click(reset, R.id.get_code_tv);
        await(() -> toastIs("验证码发送成功！"));
        type(reset, R.id.code_et, server.lastSmsCode(phone));
        type(reset, R.id.password_et, "123456");
        type(reset, R.id.password_et_r, "123456");
        click(reset, R.id.register_btn);
        await(reset::isFinishing);
        login(phone);
    }

    @Test
    public void job2_7_and_2_9_weChatSignInBindsAPhoneAndLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.wx_login_layout);
        // The test environment has no WeChat installed, so the button only explains that in a
        // dialog.
        assertEquals("您的设备没有安装微信", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The main screen exists before the sign-in, so the intent that ends binding can later be
        // delivered to it as a new intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAuthReply("wx-code-1")).setup().get();
        // peek leaves the intent queued so next() can still take it.
        await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        BindPhoneActivity bind = next(entry, BindPhoneActivity.class);
        String phone = "13912340003";
        type(bind, R.id.username_et, phone);
        click(bind, R.id.get_code_tv);
        // The password part of the bind form becomes visible only once the code request is
        // answered; the fields below are filled after that.
        await(() -> bind.findViewById(R.id.set_pwd_layout).getVisibility() == View.VISIBLE);
        type(bind, R.id.code_et, server.lastSmsCode(phone));
        type(bind, R.id.real_name, "李四");
        type(bind, R.id.password_old, "123456");
        type(bind, R.id.password_et, "123456");
        click(bind, R.id.bind_btn);
        await(bind::isFinishing);
        assertTrue(MyApplication.getInstance().isLogin);
        // Hands the bind screen's start intent to the existing main screen, which must then show
        // the real name typed during binding.
        main.newIntent(shadowOf(bind).getNextStartedActivity());
        assertTrue(idleUntil(() -> "李四".equals(
                ((TextView) main.get().findViewById(R.id.personal_top_user_name)).getText().toString())));

        // the same WeChat account signs in again: bound now, straight into the app
        MyApplication.getInstance().setLogin(false);
        WXEntryActivity second = Robolectric.buildActivity(WXEntryActivity.class, weChatAuthReply("wx-code-1")).setup().get();
        await(() -> MyApplication.getInstance().isLogin);
        Intent home = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries flag 3; a missing extra would read as 0 and fail.
        assertEquals(3, home.getIntExtra("flag", 0));
        assertEquals(phone, MyUtil.getUserBeanInDb().username);
    }

    @Test
    public void job2_8_alipaySignInWithoutAlipaySaysSo() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.alipay_login_layout);
        assertEquals("您的设备没有安装支付宝", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void job2_10_termsComeFromTheServer() {
        // The next screen must still receive and show its terms after this one was closed while
        // its request was pending.
        Robolectric.buildActivity(AgreementActivity.class).create().destroy(); // left before the terms arrive
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.agreement_tv);
        AgreementActivity terms = next(login, AgreementActivity.class);
        WebView web = terms.findViewById(R.id.webview);
        // loaded as it is: a '#' or '%' in the terms does not cut or garble them
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The page is checked through the data given to loadDataWithBaseURL, the route the screen
        // uses to show the terms.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body><h3>充电服务协议</h3>"));
    }

    @Test
    public void job2_11_closeLeavesTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.close_layout);
        // Closing finishes the screen at once, without any request, and leaves the user logged
        // out.
        assertTrue(login.isFinishing());
        assertFalse(MyApplication.getInstance().isLogin);
    }

    @Test
    public void inputChecksStopBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each case is username, password and expected toast: empty phone, empty password, 5
        // characters (below 6) and 17 characters (above 16).
        String[][] cases = {{"", "123456", "请输入手机号码！"}, {"13800000002", "", "请输入密码！"},
                {"13800000002", "12345", "密码长度不能小于6"}, {"13800000002", "12345678901234567", "密码长度不能大于16"}};
        for (String[] c : cases) {
            type(login, R.id.username_et, c[0]);
            type(login, R.id.password_et, c[1]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the 2 s anti-shake
            click(login, R.id.login_btn);
            // Only the toast changes per case; no case reaches the server, so no waiting is
            // needed.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
        click(step1, R.id.next_btn);
        assertTrue(toastIs("请输入手机号码"));
        type(step1, R.id.username_et, "12345");
        click(step1, R.id.next_btn);
        // Five digits are rejected as a phone number before any code is sent.
        assertTrue(toastIs("请输入正确的手机号码"));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.username_et, "13912340009");
        type(register, R.id.code_et, "123456");
        type(register, R.id.real_name, "王五");
        type(register, R.id.password_et, "123456");
        // The repeat field differs by one trailing character, 123456 against 1234567, which is
        // enough to be refused.
        type(register, R.id.password_et_r, "1234567");
        click(register, R.id.register_btn);
        assertTrue(toastIs("两次输入的密码不同"));
        assertFalse(register.isFinishing());
        assertFalse(MyApplication.getInstance().isLogin);
        // No code was ever issued for this number, so the mismatch stopped the form before any
        // request reached the server.
        assertNull(server.lastSmsCode("13912340009"));
    }

    @Test
    public void serverRefusalsAreShown() {
        RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
        type(step1, R.id.username_et, "13800000001");
        click(step1, R.id.next_btn);
        // This number is already registered, so step 1 stays open and asks the user to log in
        // instead.
        await(() -> toastIs("该手机号已注册，请直接登录"));
        assertFalse(step1.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_et, "13800000001");
        type(login, R.id.password_et, "654321");
        click(login, R.id.login_btn);
        await(() -> toastIs("用户名或密码错误"));
        assertFalse(MyApplication.getInstance().isLogin);
        // The wrong password stores no token and does not change the login flag.
        assertNull(MyUtil.getTokenBeanInDb());
    }
}
