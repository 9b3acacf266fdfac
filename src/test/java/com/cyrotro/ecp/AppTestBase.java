package com.cyrotro.ecp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cyrotro.ecp.fuctions.login.LoginActivity;
import com.cyrotro.ecp.fuctions.login.entity.TokenBean;
import com.cyrotro.ecp.stubserver.EcpServer;
import com.cyrotro.ecp.utils.baseactivity.MyApplication;
import com.cyrotro.ecp.utils.util.MyUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend replacement once per test JVM and points the app at it (system property ecp.server,
 * read by Constants), before any app class is loaded.
 */
public abstract class AppTestBase {
    protected static final EcpServer server;

    static {
        server = EcpServer.start(0);
        System.setProperty("ecp.server", server.baseUrl());
    }

    /** Each test class starts from the seed, whatever other classes did. */
    @BeforeClass
    public static void freshServer() {
        server.reset();
    }

    /** The user agreed to the terms on an earlier start (no consent popup), and may install packages. */
    @Before
    public void agreedEarlier() {
        allowClick();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("protocolPop", Context.MODE_PRIVATE).edit().putInt("protocolPop", 1).commit();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /**
     * xUtils keeps the first Application it is given, and EventBus the screens registered with it; each test has a
     * new application, and the screens of a finished test must not answer the next one's events.
     */
    @After
    public void forgetApplication() throws Exception {
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * xUtils drops an @Event click that comes within 300 ms (wall clock) of the one before, even one of an earlier
     * test: a test that taps quickly, as a test does, starts that window anew.
     */
    protected static void allowClick() {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the login screen, as a user does; the seed's accounts all have the password 123456. */
    protected static void login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText("123456");
        View button = login.findViewById(R.id.login_btn);
        allowClick();
        button.performClick();
        if (!idleUntil(() -> MyApplication.getInstance().isLogin)) {
            throw new AssertionError("login of " + phone + " failed");
        }
        allowClick();
    }

    /** The showing alert with this text (requests show and hide their loading dialogs around it). */
    protected static AlertDialog shownAlert(String text) {
        AlertDialog[] found = new AlertDialog[1];
        if (!idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && ShellTest.texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        })) {
            throw new AssertionError("no alert shows " + text);
        }
        return found[0];
    }

    /** Runs the main looper (where HTTP callbacks arrive) until the condition holds or 20 s pass. */
    protected static boolean idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The stored login token set to this value (one the server refuses makes requests fail); the old value. */
    protected static String token(String value) {
        TokenBean token = MyUtil.getTokenBeanInDb();
        String old = token.access_token;
        token.access_token = value;
        token.id = 0; // saved anew: the app keeps only the latest token
        MyUtil.saveObjectToDb(token);
        return old;
    }

    /** Pulls the list up at its end, as a finger does (load more). */
    protected static void pullUp(View refresh) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, e[0], 100, e[1], 0));
        }
    }

    /** A load-more that the server refuses stops its footer; the next one loads the page after the shown ones. */
    protected static void failedThenLoaded(View refresh) {
        RefreshLayout layout = (RefreshLayout) refresh;
        String valid = token("expired");
        pullUp(refresh);
        if (layout.getState() != RefreshState.Loading || !idleUntil(() -> layout.getState() == RefreshState.None)) {
            throw new AssertionError("a refused load-more is not finished: " + layout.getState());
        }
        token(valid);
        pullUp(refresh);
    }

    /** Lets pending HTTP replies arrive for the given time. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }
}
