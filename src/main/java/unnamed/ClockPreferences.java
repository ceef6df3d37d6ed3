/*
 * Saves and reads the clock size as an int in a preferences file named after the app's package.
 */
package unnamed;

import android.content.Context;

public class ClockPreferences {
    private static String clockSizePrefKey = "clock_size_pref";
    private static String clockPrefKey = "clock_pref";
    private static String backgroundPrefKey = "backgound_pref";

    public static void setClockSize(Context context, int selected) {
        // commit() writes synchronously before returning.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(clockSizePrefKey, selected).commit();
    }

    public static int getClockSize(Context context) {
        // Returns 30 when no size has been saved.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt(clockSizePrefKey, 30);
    }
}
