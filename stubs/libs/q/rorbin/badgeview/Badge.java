// Stand-in for BadgeView (not served by any registry here): a badge bound to a view.
package q.rorbin.badgeview;

public interface Badge {
    /** Corner of the target the badge sits in, e.g. Gravity.END | Gravity.TOP. */
    Badge setBadgeGravity(int gravity);

    /** Distance from that corner; in dp when isDpValue. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    /** Space around the number; in dp when isDpValue. */
    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeBackgroundColor(int color);

    Badge setShowShadow(boolean showShadow);

    /** Above 0 shows the number (99+ above 99), below 0 a plain dot, 0 hides the badge. */
    Badge setBadgeNumber(int badgeNumber);

    void hide(boolean animate);
}
