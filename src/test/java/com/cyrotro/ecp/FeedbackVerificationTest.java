/*
 * Drives opinion feedback with photos, the real-name, enterprise and operating-vehicle
 * verifications up to their under-review state, and the input rules of three forms; it also holds
 * the helpers that EnterpriseInvoiceTest imports statically. started builds each started screen
 * from its intent and keeps its controller in screens, so that backTo and recreate can later drive
 * that screen's lifecycle. click, tap, pick, confirm and toast act as the user on views, sheets,
 * pickers and alerts. camera, album and photo act as the device, writing a JPEG where the app's
 * intent asks and sending the result back. GraphicsMode NATIVE gives Bitmap real pixel data to
 * compress, and FileProvider's path cache is cleared before each test.
 */
package com.cyrotro.ecp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cyrotro.ecp.fuctions.personal_center.EnterpriseAuthActivity;
import com.cyrotro.ecp.fuctions.personal_center.OperationVehicleAuthActivity;
import com.cyrotro.ecp.fuctions.personal_center.OpinionFeedbackActivity;
import com.cyrotro.ecp.fuctions.personal_center.OpinionListActivity;
import com.cyrotro.ecp.fuctions.personal_center.RealNameAuthActivity;
import com.cyrotro.ecp.fuctions.personal_center.invoice.InvoiceInfoAddActivity;
import com.cyrotro.ecp.fuctions.personal_center.model.OpinionModel;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.hjm.bottomtabbar.BottomTabBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Feedback with photos, the three verifications with their photos and states (jobs 6.12-6.17), the input rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackVerificationTest extends AppTestBase {

    @Test
    public void feedbackWithPhotoShowsInTheList() throws Exception { // 6.12, 6.13, 6.14
        login("13800000002");
        MainActivity main = mine();
        OpinionListActivity list = open(main, R.id.gotoOpinion, OpinionListActivity.class);
        // The list already holds an earlier feedback from the account's data.
        assertTrue(ShellTest.texts(list.getWindow().getDecorView()).contains("3号慢充桩充电时会中断。"));
        OpinionFeedbackActivity form = open(list, R.id.add_opinion, OpinionFeedbackActivity.class);
        // The first grid cell's upload button opens the sheet that offers 拍照 and 从相册选取.
        click(cell(form.findViewById(R.id.opinion_img_grid), 0).findViewById(R.id.upload_img_btn));
        Intent shot = camera(form);
        form = (OpinionFeedbackActivity) screens.get(form).recreate().get(); // the system recreated it while the camera was in front
        // The camera returns no data, because the picture is already at the Uri the app passed as
        // EXTRA_OUTPUT, so the recreated form must still know that Uri.
        shadowOf(form).receiveResult(shot, Activity.RESULT_OK, new Intent());
        click(form.findViewById(R.id.text_opinion_type));
        // The single wheel of the type picker is set to 2, which the saved feedback later shows as
        // 支付问题.
        pick(2);
        type(form, R.id.ev_opinion, "扫码后充电桩没有反应。");
        AdapterView<?> grid = form.findViewById(R.id.opinion_img_grid);
        click(cell(grid, 1).findViewById(R.id.upload_img_btn));
        album(form);
        // Three cells are expected once the album photo is added to the camera photo.
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 3));
        click(cell(grid, 0).findViewById(R.id.img_item));
        Dialog preview = ShadowDialog.getLatestDialog();
        // The preview of the first cell is labelled 1/2, the first of two photos.
        assertTrue(ShellTest.texts(preview.getWindow().getDecorView()).contains("1/2"));
        preview.dismiss();
        click(form.findViewById(R.id.btn_opinion));
        toast("反馈成功");
        assertTrue(form.isFinishing());

        OpinionListActivity again = open(main, R.id.gotoOpinion, OpinionListActivity.class);
        // The reopened list carries the feedback list in its "info" extra, with the one just sent
        // first.
        OpinionModel sent = (OpinionModel) ((List<?>) again.getIntent().getSerializableExtra("info")).get(0);
        assertEquals("支付问题", sent.opinionTypeStr);
        assertEquals(2, sent.imageList.size());
        assertTrue(ShellTest.texts(again.getWindow().getDecorView()).contains("扫码后充电桩没有反应。"));
    }

    @Test
    public void realNameWithCameraPhotoIsUnderReview() throws Exception { // 6.15
        // A fresh user is not yet verified, so the form is shown rather than a state.
        login(newUser());
        MainActivity main = mine();
        RealNameAuthActivity auth = open(main, R.id.gotoRealNameAuth, RealNameAuthActivity.class);
        assertTrue(idleUntil(() -> auth.findViewById(R.id.write_auth_info_layout).isShown()));
        type(auth, R.id.text_real_name, "孙悦");
        type(auth, R.id.text_id_card_number, "34050219900101123X");
        // Slot 0 is filled through the camera and then the cropper.
        photo(auth, 0, true);
        ResolveInfo albumApp = new ResolveInfo(); // a device with an album but no app that crops
        albumApp.activityInfo = new ActivityInfo();
        albumApp.activityInfo.packageName = albumApp.activityInfo.name = "album";
        shadowOf(auth.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), albumApp);
        // With checkActivities on, starting an intent that no activity resolves fails, so the crop
        // intent has nowhere to go while the registered album still answers ACTION_PICK for
        // images.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(cell(auth.findViewById(R.id.upload_img_grid_view), 1).findViewById(R.id.img_btn_upload));
        album(auth);
        // Without a cropper, the upload must happen straight after the album pick, with the same
        // 上传成功 toast.
        toast("上传成功");
        click(auth.findViewById(R.id.submit_real_name));
        assertTrue(idleUntil(auth::isFinishing));

        RealNameAuthActivity again = open(main, R.id.gotoRealNameAuth, RealNameAuthActivity.class);
        // The second visit shows the waiting state, with 审核中 (under review) and the submitted name
        // read back from the server.
        assertTrue(idleUntil(() -> again.findViewById(R.id.is_wait_auth_state).isShown()));
        assertEquals("审核中", text(again, R.id.info_tv2));
        assertEquals("孙悦", text(again, R.id.text_real_name_tv));
    }

    @Test
    public void enterpriseWithLicenseIsUnderReview() throws Exception { // 6.16
        login("13800000016");
        MainActivity main = mine();
        EnterpriseAuthActivity auth = open(main, R.id.gotoEnterpriseAccAuth, EnterpriseAuthActivity.class);
        assertTrue(idleUntil(() -> auth.findViewById(R.id.write_auth_info_layout).isShown()));
        // The account field is filled in with the logged-in username.
        assertEquals("13800000016", text(auth, R.id.text_account_et));
        enterprise(auth, "91340500MA2N1CD34Y", "0555-8765432");
        // The business license comes from the album and then passes through the cropper.
        photo(auth, 0, false);
        click(auth.findViewById(R.id.submit_enterprise_info_btn));
        assertTrue(idleUntil(auth::isFinishing));

        EnterpriseAuthActivity again = open(main, R.id.gotoEnterpriseAccAuth, EnterpriseAuthActivity.class);
        assertTrue(idleUntil(() -> again.findViewById(R.id.is_wait_auth_state).isShown()));
        // The values shown in the waiting state come back from the server, not from the form just
        // closed.
        assertEquals("马鞍山磊达运输有限公司", text(again, R.id.enterprise_name_tv));
        assertEquals("0555-8765432", text(again, R.id.text_contact_number_tv));
    }

    @Test
    public void operatingVehicleWithPhotosIsUnderReview() throws Exception { // 6.17
        login("13800000016");
        MainActivity main = mine();
        OperationVehicleAuthActivity auth = open(main, R.id.gotoVehicleAuth, OperationVehicleAuthActivity.class);
        assertTrue(idleUntil(() -> auth.findViewById(R.id.write_auth_info_layout).isShown()));
        auth.onRequestPermissionsResult(101, new String[0], new int[0]); // the camera permission request was interrupted
        click(auth.findViewById(R.id.select_license_plate));
        // Picking wheel value 0 selects the account's first plate.
        pick(0);
        assertEquals("皖E2T468", text(auth, R.id.text_license_plate_title));
        type(auth, R.id.ddh_et, "DD0731");
        // Both upload slots must be filled, each from the album and through the cropper.
        photo(auth, 0, false);
        photo(auth, 1, false);
        click(auth.findViewById(R.id.commit_btn));
        assertTrue(idleUntil(auth::isFinishing));

        OperationVehicleAuthActivity again = open(main, R.id.gotoVehicleAuth, OperationVehicleAuthActivity.class);
        assertTrue(idleUntil(() -> again.findViewById(R.id.is_wait_auth_state).isShown()));
        assertEquals("皖E2T468", text(again, R.id.text_car_plate_tv));
        assertEquals("DD0731", text(again, R.id.ddh_number_tv));
    }

    @Test
    public void inputRules() {
        login(newUser());
        RealNameAuthActivity realName = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
        type(realName, R.id.text_real_name, "孙悦");
        // ID numbers of 17 or 19 characters, with Y as the last character, or of 15 characters
        // ending in X, are all refused.
        rule(realName, R.id.text_id_card_number, R.id.submit_real_name, "请输入正确的身份证号",
                "34050219900101123", "3405021990010112345", "34050219900101123Y", "34050290010112X");
        // A 15-digit number passes, and with the name and photo rules met the submission succeeds.
        rule(realName, R.id.text_id_card_number, R.id.submit_real_name, "提交成功，请等待审核", "340502900101123");

        // The screen is built directly, so the username it shows is passed in the intent extra.
        Intent forUser = new Intent().putExtra("username", "13800000016");
        EnterpriseAuthActivity enterprise = Robolectric.buildActivity(EnterpriseAuthActivity.class, forUser).setup().get();
        enterprise(enterprise, "", "0555-8765432");
        // Codes of 17 characters, containing I, starting with 0 or in lower case are refused.
        rule(enterprise, R.id.text_tyshxydm_et, R.id.submit_enterprise_info_btn, "请输入正确的统一社会信用代码",
                "91340500MA2N1CD34", "91340500MA2N1CD34I", "01340500MA2N1CD34Y", "91340500ma2n1cd34y");
        // This code passes, so the contact-number rule below is the first check that fails.
        type(enterprise, R.id.text_tyshxydm_et, "Y2340500MA2N1CD34Y");
        rule(enterprise, R.id.text_contact_number_et, R.id.submit_enterprise_info_btn, "请输入正确的联系方式",
                "1391234567", "23912345678", "0555-123456", "0555-123456789");
        rule(enterprise, R.id.text_contact_number_et, R.id.submit_enterprise_info_btn, "请上传营业执照",
                "13912345678", "05558765432", "010-12345678", "021-2345678");

        InvoiceInfoAddActivity title = Robolectric.buildActivity(InvoiceInfoAddActivity.class).setup().get();
        type(title, R.id.text_invoice_title, "孙悦");
        // Emails without @, without a dot in the domain, with a space, or with a one-letter ending
        // are refused, and the next rule accepts a dotted, plus-tagged address.
        rule(title, R.id.text_email_title, R.id.add_ok_btn, "电子邮箱格式不正确，请重新输入",
                "sunyue", "sunyue@example", "sun yue@example.com", "sunyue@example.c");
        rule(title, R.id.text_email_title, R.id.add_ok_btn, "操作成功", "sun.yue+fp@mail.example.com");
    }

    /**
     * Fills every enterprise field except the license, with the credit code and contact number
     * chosen by the caller.
     */
    private static void enterprise(EnterpriseAuthActivity auth, String creditCode, String phone) {
        type(auth, R.id.text_enterprise_name_et, "马鞍山磊达运输有限公司");
        type(auth, R.id.text_tyshxydm_et, creditCode);
        type(auth, R.id.text_legal_person_et, "赵磊");
        type(auth, R.id.text_contact_person_et, "赵磊");
        type(auth, R.id.text_contact_number_et, phone);
    }

    /** Each value typed into the field and submitted gets this message. */
    private static void rule(Activity activity, int field, int button, String message, String... values) {
        // Each value replaces the field's text and is submitted in turn, so one failing value does
        // not hide the others.
        for (String value : values) {
            type(activity, field, value);
            click(activity.findViewById(button));
            idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
            // The value is the assertion message, so a failure names the input that did not get
            // the message.
            assertEquals(value, message, ShadowToast.getTextOfLatestToast());
            // Clearing the toasts keeps the next value from matching the toast left by this one.
            ShadowToast.reset();
        }
    }

    // ---- the user's part, and the device's (camera, album, cropper) ----

    /** FileProvider keeps the paths of its authority for the process, and each test has new app directories. */
    @Before
    public void forgetFileProviderPaths() throws Exception {
        // sCache is a private static map of FileProvider, reached by reflection; the whole map is
        // cleared so that getUriForFile reads the paths of the current test's directories.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * Counts the accounts made in this process, so each newUser gets a different number.
     */
    private static int users;

    /** A new personal account (password 123456), registered with an SMS code as the register screens do. */
    static String newUser() {
        // The count is padded to four digits: the first call gives a number ending in 0001, and
        // past 9999 the number grows a digit.
        String phone = String.format("1597531%04d", ++users);
        // The SMS code is requested first and then read back from the server with lastSmsCode for
        // the registration call.
        call("code/sms", "{\"mobile\":\"" + phone + "\",\"smsType\":\"13_000001\"}");
        call("customerUserInfo/regist", "{\"username\":\"" + phone + "\",\"password\":\"123456\",\"smsCode\":\""
                + server.lastSmsCode(phone) + "\"}");
        return phone;
    }

    /**
     * Posts the JSON to the server's nepwap path plus the endpoint; an I/O error or a reply
     * without "success":true fails the test.
     */
    private static void call(String endpoint, String json) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "nepwap/" + endpoint).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            String reply = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.contains("\"success\":true"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The Mine tab of the main screen, the profile loaded; camera, storage and phone allowed. */
    static MainActivity mine() {
        // Tab 3 is Mine; a non-empty user name shows that the profile reply has arrived.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomTabBar) main.findViewById(R.id.mb)).setCurrentTab(3);
        assertTrue(idleUntil(() -> text(main, R.id.personal_top_user_name).length() > 0));
        // Permissions are granted at the application level, so every screen opened afterwards
        // finds them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        return main;
    }

    /**
     * Controllers of the screens that started built, keyed by activity; the weak keys let finished
     * screens go, and backTo and recreate only work on screens built by started.
     */
    private static final Map<Activity, ActivityController<?>> screens = new WeakHashMap<>();

    /** Taps the view and returns the screen it starts. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        click(from.findViewById(viewId));
        return started(from, screen);
    }

    /** Waits for the screen this one starts and builds it from the intent, as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        // A one-cell array lets the lambda keep the intent it took.
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        // The started intent must name the expected screen class, or the test fails before
        // anything is built.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, next[0]).setup();
        screens.put(controller.get(), controller);
        // The wait gives the new screen's first replies time to arrive.
        idleFor(200);
        return controller.get();
    }

    /** The user comes back to this screen from the one it started. */
    static void backTo(Activity screen) {
        // Pausing and then resuming is what the screen goes through when the screen above it
        // closes.
        screens.get(screen).pause().resume();
        idleFor(200);
    }

    /** A tap as a user makes it, not at once after the last one (the app drops such taps as double taps). */
    static void click(View view) {
        // Both waits put time between this tap and the last one, so the tap is not taken as the
        // second half of a double tap.
        idleFor(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row view of a list or grid as shown. */
    static View cell(AdapterView<?> list, int position) {
        // Pending layout runs first; getChildAt is offset by the first visible position, and a row
        // that is not laid out is built from the adapter instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(position, null, list);
    }

    /** Every shown view of this type under root. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only shown views count, collected depth-first, so tap clicks the first match in tree
        // order.
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Taps the shown text (a button of a dialog or of a sheet over the screen). */
    static void tap(Activity activity, String text) {
        List<TextView> shown = views(activity.getWindow().getDecorView(), TextView.class);
        // The latest dialog's views are searched after the screen's own, and once that dialog is
        // dismissed its views are not shown, so they never match.
        if (ShadowDialog.getLatestDialog() != null) {
            shown.addAll(views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class));
        }
        for (TextView v : shown) {
            if (text.contentEquals(v.getText())) {
                v.performClick();
                idleFor(0);
                return;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    /** Turns the wheels of the picker shown to these values and confirms. */
    static void pick(int... values) {
        // Wheels are taken in tree order, and each value goes to the wheel at its position:
        // pick(year, month, day) sets three wheels.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = views(picker, NumberPicker.class);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        // Every shown 确定 under the dialog is clicked.
        for (TextView v : views(picker, TextView.class)) {
            if ("确定".contentEquals(v.getText())) {
                v.performClick();
            }
        }
        idleFor(0);
    }

    /** Waits for the alert with this message and answers it with its positive button. */
    static void confirm(String message) {
        // The wait ends only when the latest alert's message contains the text; the message is
        // also the assertion text on failure.
        assertTrue(message, idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(message)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
    }

    /** Waits for the reply that shows this message. */
    static void toast(String message) {
        // The wait's result is not used on its own; the assertion then reports the toast that
        // actually showed.
        idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /** A photo as the camera or the album leaves it on the device. */
    private static void picture(OutputStream out) throws Exception {
        // A 64 by 48 image of one colour, compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E78C8);
        // The stream is closed even when compressing fails.
        try (OutputStream closing = out) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, closing);
        }
    }

    /** Taps 拍照 in the sheet; the camera writes a picture where it is asked to. */
    private static Intent camera(Activity activity) throws Exception {
        tap(activity, "拍照");
        Intent shot = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The picture is written through the content resolver to the Uri the app put in
        // EXTRA_OUTPUT.
        picture(activity.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        return shot;
    }

    /** Taps 从相册选取 in the sheet; the album hands back a picture as a content Uri. */
    private static void album(Activity activity) throws Exception {
        tap(activity, "从相册选取");
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The temporary file in the cache directory is handed back as a content Uri from the app's
        // FileProvider authority.
        File file = File.createTempFile("photo", ".jpg", activity.getCacheDir());
        picture(new FileOutputStream(file));
        Uri picked = FileProvider.getUriForFile(activity, "com.cyrotro.ecp.fileprovider", file);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Fills the upload slot of a verification: camera (it writes where it is asked to) or album, then the cropper. */
    private static void photo(Activity activity, int slot, boolean camera) throws Exception {
        click(cell(activity.findViewById(R.id.upload_img_grid_view), slot).findViewById(R.id.img_btn_upload));
        if (camera) {
            // Unlike the feedback flow, the camera result goes to the same instance, with no
            // recreation.
            shadowOf(activity).receiveResult(camera(activity), Activity.RESULT_OK, new Intent());
        } else {
            album(activity);
        }
        // After the photo, the app must start the crop action; the cropper's output is written to
        // the path of the Uri in EXTRA_OUTPUT.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        picture(new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        toast("上传成功");
    }
}
