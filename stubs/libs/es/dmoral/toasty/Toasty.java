// Stand-in for Toasty (not served by any registry here): real android.widget.Toasts with the message on a coloured
// rounded label (red error, blue info, green success, orange warning), optionally led by a sign.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon ? "✖ " : "", 0xFFD50000);
    }

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon ? "ⓘ " : "", 0xFF3F51B5);
    }

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT, true);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon ? "✔ " : "", 0xFF388E3C);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, withIcon ? "⚠ " : "", 0xFFFFA900);
    }

    private static Toast make(Context context, CharSequence message, int duration, String sign, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        float density = context.getResources().getDisplayMetrics().density;
        TextView label = new TextView(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(20 * density);
        label.setBackground(background);
        label.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setText(sign + (message == null ? "" : message));
        toast.setView(label);
        return toast;
    }
}
