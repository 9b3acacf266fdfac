// Stand-in for the JPush Android SDK (not served by any registry here): no push service runs, so stop/resume change
// nothing; keeps the alias in memory and clears the app's notifications.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {
    private static String alias;

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /** sequence identifies the request in the real SDK's callback; the alias is set at once here. */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** The alias set last, or null. */
    public static String getAlias() {
        return alias;
    }
}
