package com.cyrotro.ecp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyrotro.ecp.fuctions.personal_center.maintenance.BrokenIssueActivity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.BrokenIssueDetailActivity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.DefectActivity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.DefectDetailActivity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.InspectActivity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.InspectDetailActivity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.MaintenanceActivity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.OverHaulDetailActivity;
import com.cyrotro.ecp.fuctions.personal_center.maintenance.OverhaulActivity;
import com.cyrotro.ecp.fuctions.tabbar.MainActivity;
import com.cyrotro.ecp.utils.util.Constants;
import androidx.core.content.FileProvider;

import com.hjm.bottomtabbar.BottomTabBar;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

/** The maintenance section of operator accounts: hub, fault records, defects, inspections, overhauls (jobs 7.1-7.9). */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest extends AppTestBase {
    private static final String OPERATOR = "13800000004";

    /** FileProvider keeps the storage roots of the first test that used it; each test has new storage dirs. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** 7.1: the operator's Mine tab leads to the hub, whose counts are those of the lists the server holds. */
    @Test
    public void hubShowsTheServerCounts71() {
        login(OPERATOR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomTabBar) main.findViewById(R.id.mb)).setCurrentTab(3);
        assertTrue(idleUntil(() -> main.findViewById(R.id.gotoMaintenanceView) != null && main.findViewById(R.id.gotoMaintenanceView).isShown()));
        View entry = main.findViewById(R.id.gotoMaintenanceView);
        entry.performClick();
        MaintenanceActivity hub = next(main, MaintenanceActivity.class);
        TextView faults = hub.findViewById(R.id.broken_num);
        assertTrue(idleUntil(() -> !"0".equals(faults.getText().toString())));
        int[][] tiles = {{R.id.broken_layout, R.id.broken_num}, {R.id.defect_layout, R.id.defect_num},
                {R.id.inspect_layout, R.id.inspec_num}, {R.id.overhaul_layout, R.id.overhaul_num}};
        Class<?>[] lists = {BrokenIssueActivity.class, DefectActivity.class, InspectActivity.class, OverhaulActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            String count = ((TextView) hub.findViewById(tiles[i][1])).getText().toString();
            later();
            hub.findViewById(tiles[i][0]).performClick();
            Activity list = next(hub, lists[i].asSubclass(Activity.class));
            assertTrue(count, idleUntil(() -> String.valueOf(rows(list).getCount()).equals(count)));
        }
    }

    /** 7.2: pending and handled faults in two tabs; a row opens its detail for that tab. */
    @Test
    public void faultRecordsPendingAndHandled72() {
        login(OPERATOR);
        BrokenIssueActivity list = Robolectric.buildActivity(BrokenIssueActivity.class).setup().get();
        assertTrue(idleUntil(() -> rows(list).getCount() > 0));
        String pending = ShellTest.texts(rows(list));
        assertTrue(pending.contains("充电枪温度过高"));
        clickText(list, "已处理");
        assertTrue(idleUntil(() -> ShellTest.texts(rows(list)).contains("急停按钮被按下")));
        assertFalse(ShellTest.texts(rows(list)).contains("充电枪温度过高"));
        clickRow(list, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BrokenIssueDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("flagForPage", 0));

        // In pages: a refused page is asked again; a refused tab shows no rows of the other; the handled tab pages on its own.
        int pageSize = Constants.pageSize;
        Constants.pageSize = 1;
        try {
            BrokenIssueActivity paged = Robolectric.buildActivity(BrokenIssueActivity.class).setup().get();
            assertTrue(idleUntil(() -> rows(paged).getCount() == 1));
            failedThenLoaded(paged.findViewById(R.id.refresh_layout));
            assertTrue(idleUntil(() -> rows(paged).getCount() == 2));
            assertTrue(pending.startsWith(ShellTest.texts(rows(paged))));
            refused(paged, () -> clickText(paged, "已处理"));
            assertEquals(0, rows(paged).getCount());
            clickText(paged, "待处理");
            assertTrue(idleUntil(() -> settled(paged) && rows(paged).getCount() == 1));
            clickText(paged, "已处理");
            assertTrue(idleUntil(() -> settled(paged) && rows(paged).getCount() == 1));
            String first = ShellTest.texts(rows(paged));
            pullUp(paged.findViewById(R.id.refresh_layout));
            assertTrue(idleUntil(() -> settled(paged)));
            assertTrue(ShellTest.texts(rows(paged)).startsWith(first));
        } finally {
            Constants.pageSize = pageSize;
        }
    }

    /** 7.3: a pending fault is marked handled with a photo, and shows under handled with that photo and its time. */
    @Test
    public void faultHandledWithPhoto73() throws Exception {
        login(OPERATOR);
        ActivityController<BrokenIssueActivity> screen = Robolectric.buildActivity(BrokenIssueActivity.class).setup();
        BrokenIssueActivity list = screen.get();
        assertTrue(idleUntil(() -> rows(list).getCount() > 0));
        int pending = rows(list).getCount();
        BrokenIssueDetailActivity detail = open(list, "交流接触器故障", BrokenIssueDetailActivity.class);
        assertTrue(idleUntil(() -> ShellTest.texts(detail.findViewById(R.id.detail_list)).contains("34050104")));
        GridView photos = detail.findViewById(R.id.grid_view);
        clickRow(photos, 0);
        clickText(detail, "拍照"); // camera and storage not allowed yet: they are asked for, the camera waits
        assertTrue(shadowOf(detail).getNextStartedActivityForResult().intent.getAction().endsWith("REQUEST_PERMISSIONS")); // the last started
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickRow(photos, 0);
        takePhoto(detail);
        assertTrue(idleUntil(() -> photos.getAdapter().getCount() == 2));
        detail.findViewById(R.id.bottom_left_btn).performClick();
        assertTrue(idleUntil(detail::isFinishing));

        screen.pause().resume();
        assertTrue(idleUntil(() -> rows(list).getCount() == pending - 1));
        clickText(list, "已处理");
        BrokenIssueDetailActivity handled = open(list, "交流接触器故障", BrokenIssueDetailActivity.class);
        GridView attached = handled.findViewById(R.id.grid_view);
        assertTrue(idleUntil(() -> attached.getAdapter().getCount() == 1));
        assertTrue(ShellTest.texts(handled.findViewById(R.id.detail_list)).contains("处理时间"));
        assertFalse(handled.findViewById(R.id.broken_issue_detail_layout).isShown());
    }

    /** 7.3: a fault that cannot be handled needs a reason; with one (and a photo from the album) it moves to handled. */
    @Test
    public void faultCannotBeHandledNeedsAReason73() throws Exception {
        login(OPERATOR);
        BrokenIssueActivity list = Robolectric.buildActivity(BrokenIssueActivity.class).setup().get();
        BrokenIssueDetailActivity detail = open(list, "通信中断，设备离线", BrokenIssueDetailActivity.class);
        detail.findViewById(R.id.bottom_right_btn).performClick();
        assertTrue(detail.findViewById(R.id.ev_opinion).isShown());
        later();
        detail.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入原因", ShadowToast.getTextOfLatestToast());

        GridView photos = detail.findViewById(R.id.grid_view);
        clickRow(photos, 0);
        clickText(detail, "从相册选取");
        ShadowActivity.IntentForResult album = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(detail.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        shadowOf(detail).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(idleUntil(() -> photos.getAdapter().getCount() == 2));

        ((EditText) detail.findViewById(R.id.ev_opinion)).setText("设备离线，需厂家上门");
        later();
        detail.findViewById(R.id.save_btn).performClick();
        assertTrue(idleUntil(detail::isFinishing));
        BrokenIssueActivity again = Robolectric.buildActivity(BrokenIssueActivity.class).setup().get();
        assertTrue(idleUntil(() -> rows(again).getCount() > 0));
        clickText(again, "已处理");
        BrokenIssueDetailActivity handled = open(again, "通信中断，设备离线", BrokenIssueDetailActivity.class);
        assertTrue(idleUntil(() -> ShellTest.texts(handled.findViewById(R.id.detail_list)).contains("无法处理")));
        assertEquals(1, handled.<GridView>findViewById(R.id.grid_view).getAdapter().getCount());
    }

    /** 7.3: the right bar of a fault's detail restarts its device remotely; the server's answer is shown. */
    @Test
    public void faultDeviceIsResetRemotely73() {
        login(OPERATOR);
        BrokenIssueActivity list = Robolectric.buildActivity(BrokenIssueActivity.class).setup().get();
        BrokenIssueDetailActivity detail = open(list, "充电枪温度过高", BrokenIssueDetailActivity.class);
        assertTrue(idleUntil(() -> ShellTest.texts(detail.findViewById(R.id.detail_list)).contains("34050402")));
        form(detail).getChildAt(1).findViewById(R.id.value).performClick(); // a shown row picks nothing
        clickText(detail, "一键启停");
        assertTrue(idleUntil(() -> "已向设备34050402下发启停指令".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** 7.4, 7.6, 7.8: each record list shows the server's records; + opens an empty form, a row its record. */
    @Test
    public void recordListsOpenFormAndRecords74_76_78() {
        login(OPERATOR);
        Class<?>[][] screens = {{DefectActivity.class, DefectDetailActivity.class}, {InspectActivity.class, InspectDetailActivity.class},
                {OverhaulActivity.class, OverHaulDetailActivity.class}};
        String[] ids = {"defectId", "patrolId", "repairId"}, seeded = {"34050103", "花山区万达广场充电站", "散热风扇"};
        for (int i = 0; i < screens.length; i++) {
            Activity list = Robolectric.buildActivity(screens[i][0].asSubclass(Activity.class)).setup().get();
            assertTrue(idleUntil(() -> rows(list).getCount() >= 2));
            assertTrue(ShellTest.texts(rows(list)).contains(seeded[i]));
            list.findViewById(R.id.title_iv_right).performClick();
            Intent add = shadowOf(list).getNextStartedActivity();
            assertEquals(screens[i][1].getName(), add.getComponent().getClassName());
            assertTrue(add.getBooleanExtra("isAdd", false));
            clickRow(rows(list), 0);
            Intent record = shadowOf(list).getNextStartedActivity();
            assertFalse(record.getBooleanExtra("isAdd", true));
            assertFalse(record.getStringExtra(ids[i]).isEmpty());
        }
    }

    /** 7.4, 7.8: the lists come in pages; pulling up at the end adds the next page below the first, also after a refused pull. */
    @Test
    public void recordListLoadsTheNextPage74() {
        login(OPERATOR);
        int pageSize = Constants.pageSize;
        try {
            for (Class<?> type : new Class<?>[]{DefectActivity.class, OverhaulActivity.class}) {
                Constants.pageSize = pageSize;
                Activity all = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
                assertTrue(idleUntil(() -> rows(all).getCount() >= 2));
                Constants.pageSize = 1;
                Activity list = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
                assertTrue(idleUntil(() -> rows(list).getCount() == 1));
                failedThenLoaded(list.findViewById(R.id.refresh_layout));
                assertTrue(idleUntil(() -> rows(list).getCount() == 2));
                assertTrue(ShellTest.texts(rows(all)).startsWith(ShellTest.texts(rows(list))));
            }
        } finally {
            Constants.pageSize = pageSize;
        }
    }

    /** 7.5: a defect is reported with a photo, viewed from the list, and given another person to rectify it. */
    @Test
    public void defectAddViewEdit75() throws Exception {
        addViewEdit(DefectActivity.class, 2, new int[]{0, 1, 2, 3}, -1, "充电桩外壳破损");
    }

    /** 7.7: an inspection is recorded (abnormal: 是) with a photo, viewed, and given another inspector. */
    @Test
    public void inspectionAddViewEdit77() throws Exception {
        addViewEdit(InspectActivity.class, 1, new int[]{0, 1, 2, 3}, -1, "巡检发现地锁损坏");
    }

    /** 7.9: an overhaul with its replaced parts is recorded with a photo, viewed, and given another repairer. */
    @Test
    public void overhaulAddViewEdit79() throws Exception {
        addViewEdit(OverhaulActivity.class, 2, new int[]{0, 1, 2, 4}, 3, "更换急停按钮");
    }

    /**
     * 7.5, 7.7, 7.9: each form names the first missing choice, in the order of its rows, and stays open; another station
     * drops the device picked for the former one. A record that does not load is edited from blank rows.
     */
    @Test
    public void formsNameTheMissingChoice() {
        login(OPERATOR);
        Object[][] forms = {
                {DefectDetailActivity.class, new int[]{0, 1, 2, 3}, new String[]{"请选择站点", "请选择设备编号", "请选择整改人员", "请选择发现时间"}, "defectId"},
                {InspectDetailActivity.class, new int[]{0, 1, 2, 3}, new String[]{"请选择站点", "请选择巡检人员", "请选择是否异常", "请选择巡检时间"}, "patrolId"},
                {OverHaulDetailActivity.class, new int[]{0, 1, 2, 4}, new String[]{"请选择站点", "请选择设备编号", "请选择检修人员", "请选择检修时间"}, "repairId"}};
        for (Object[] form : forms) {
            Intent intent = new Intent().putExtra("isAdd", true);
            Activity add = Robolectric.buildActivity(((Class<?>) form[0]).asSubclass(Activity.class), intent).setup().get();
            int[] rows = (int[]) form[1];
            for (int i = 0; i < rows.length; i++) {
                later();
                add.findViewById(R.id.submit_btn).performClick();
                assertEquals(((String[]) form[2])[i], ShadowToast.getTextOfLatestToast());
                choose(add, rows[i], 0);
            }
            assertFalse(add.isFinishing());
            if (((String[]) form[2])[1].contains("设备")) {
                choose(add, 0, 1);
                assertEquals("", ((TextView) form(add).getChildAt(1).findViewById(R.id.value)).getText().toString());
            }

            Activity edit = Robolectric.buildActivity(((Class<?>) form[0]).asSubclass(Activity.class), new Intent().putExtra((String) form[3], "0")).setup().get();
            assertTrue(idleUntil(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast())));
            clickText(edit, "编辑");
            later();
            edit.findViewById(R.id.submit_btn).performClick();
            assertEquals("请选择站点", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Whether the list neither refreshes nor loads more. */
    private static boolean settled(Activity list) {
        return ((RefreshLayout) list.findViewById(R.id.refresh_layout)).getState() == RefreshState.None;
    }

    /** Takes the step with a token the server refuses; gives the valid one back once the list has settled. */
    private static void refused(Activity list, Runnable step) {
        String valid = token("expired");
        step.run();
        assertTrue(idleUntil(() -> settled(list)));
        token(valid);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Through the list's +: picks the first choice of each picked row (a time picker keeps now), types the parts row
     * if any, writes the description, takes a photo and submits; opens the new record (first row) and finds its values;
     * edits it to the second staff member and finds that on opening it again, also after an edit that a cancelled one preceded.
     */
    private static void addViewEdit(Class<? extends Activity> listType, int staffRow, int[] picked, int typedRow, String text) throws Exception {
        login(OPERATOR);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(listType).setup();
        Activity list = screen.get();
        assertTrue(idleUntil(() -> rows(list).getCount() > 0));
        int before = rows(list).getCount();
        list.findViewById(R.id.title_iv_right).performClick();
        Activity form = start(shadowOf(list).getNextStartedActivity());
        for (int row : picked) {
            choose(form, row, 0);
        }
        if (typedRow >= 0) {
            ((EditText) form(form).getChildAt(typedRow).findViewById(R.id.value_ev)).setText(text);
        }
        ((EditText) form.findViewById(R.id.description_ev)).setText(text);
        GridView photos = form.findViewById(R.id.enclosure_img_grid);
        layOut(photos).getChildAt(0).findViewById(R.id.upload_img_btn).performClick();
        takePhoto(form);
        assertTrue(idleUntil(() -> photos.getAdapter().getCount() == 2));
        later();
        form.findViewById(R.id.submit_btn).performClick();
        assertTrue(idleUntil(form::isFinishing));

        screen.pause().resume();
        assertTrue(idleUntil(() -> rows(list).getCount() == before + 1));
        Activity record = openFirst(list);
        assertTrue(idleUntil(() -> ShellTest.texts(form(record)).contains("王运维")));
        assertTrue(ShellTest.texts(form(record)).contains("雨山区政务中心充电站"));
        assertEquals(text, ((TextView) record.findViewById(R.id.description_tv)).getText().toString());
        assertTrue(layOut(record.<GridView>findViewById(R.id.enclosure_img_grid)).getChildAt(0).findViewById(R.id.img_layout).isShown());
        if (typedRow >= 0) {
            assertTrue(ShellTest.texts(form(record)).contains(text));
        }

        clickText(record, "编辑");
        choose(record, staffRow, 1);
        Activity edited = savedAndOpenedAgain(record, screen);
        assertTrue(idleUntil(() -> ShellTest.texts(form(edited)).contains("赵志强")));

        // What a cancelled edit picked is not saved by the next edit.
        clickText(edited, "编辑");
        choose(edited, staffRow, 0);
        clickText(edited, "取消");
        clickText(edited, "编辑");
        Activity kept = savedAndOpenedAgain(edited, screen);
        assertTrue(idleUntil(() -> ShellTest.texts(form(kept)).contains("赵志强")));
    }

    /** Submits the edited record and opens it again from its list, which the return to the list reloads. */
    private static Activity savedAndOpenedAgain(Activity record, ActivityController<? extends Activity> screen) throws ClassNotFoundException {
        later();
        record.findViewById(R.id.submit_btn).performClick();
        assertTrue(idleUntil(record::isFinishing));
        screen.pause().resume();
        idleFor(300);
        return openFirst(screen.get());
    }

    /** The picker on screen, if any. */
    private static Dialog picker() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && find(d.getWindow().getDecorView(), NumberPicker.class) != null) {
                return d;
            }
        }
        return null;
    }

    private static Activity openFirst(Activity list) throws ClassNotFoundException {
        clickRow(rows(list), 0);
        return start(shadowOf(list).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The rows of a record's form. */
    private static ViewGroup form(Activity record) {
        return layOut(record.findViewById(R.id.detail_list));
    }

    /** Taps a row of the form and picks the index-th choice in the picker it opens (a time picker keeps its time). */
    private static void choose(Activity form, int row, int index) {
        // A choice that needs data from the server (devices after the station) is offered once that data is there.
        assertTrue(idleUntil(() -> {
            if (picker() == null) {
                form(form).getChildAt(row).findViewById(R.id.value).performClick();
            }
            return picker() != null;
        }));
        View picker = picker().getWindow().getDecorView();
        NumberPicker wheel = find(picker, NumberPicker.class);
        if (((ViewGroup) wheel.getParent()).getChildCount() == 1) {
            wheel.setValue(index);
        }
        withText(picker, "确定").performClick();
        idleFor(0);
    }

    /** Opens the row of the list that shows this text. */
    private static <T extends Activity> T open(Activity list, String text, Class<T> type) {
        assertTrue(text, idleUntil(() -> ShellTest.texts(rows(list)).contains(text)));
        AdapterView<?> rows = rows(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (ShellTest.texts(rows.getChildAt(i)).contains(text)) {
                clickRow(rows, i);
                return next(list, type);
            }
        }
        throw new AssertionError(text);
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The list of the screen, laid out tall enough to hold all its rows. */
    private static AdapterView<?> rows(Activity list) {
        ViewGroup content = list.findViewById(android.R.id.content);
        return layOut(find(content, ListView.class));
    }

    private static <V extends View> V layOut(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
        return v;
    }

    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickRow(Activity list, int position) {
        clickRow(rows(list), position);
    }

    private static void clickRow(AdapterView<?> rows, int position) {
        layOut(rows).performItemClick(rows.getChildAt(position), position, position);
    }

    /** Taps the shown view with this text (tab, sheet button, ...). */
    private static void clickText(Activity activity, String text) {
        View v = withText(activity.getWindow().getDecorView(), text);
        assertTrue(text, v != null);
        v.performClick();
        idleFor(0);
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses 拍照 in the open sheet and plays the camera: it writes a JPEG where the app asked, and answers OK. */
    private static void takePhoto(Activity activity) throws Exception {
        clickText(activity, "拍照");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app's FileProvider maps "external" to the root of external storage (res/xml/file_paths.xml).
        assertEquals("external", out.getPathSegments().get(0));
        try (OutputStream stream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment()))) {
            stream.write(jpeg());
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Lets the app's anti-shake interval (clock of the looper) and xUtils' quick-click span (wall clock) pass. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleFor(350);
    }
}
