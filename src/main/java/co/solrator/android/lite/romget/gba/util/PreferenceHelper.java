/*
 * Writes one int into the default shared preferences, using a synchronous commit.
 */
package co.solrator.android.lite.romget.gba.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    public static void setIntPreference(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }
}
