/*
 * Shows a licence dialog and keeps the user's acceptance as a boolean in the default shared
 * preferences; hasAcceptedEula reads it and returns false until it is set. Accept writes true and
 * closes only the dialog. Decline cancels the dialog and finishes the activity without writing
 * anything, so the dialog appears again at the next start.
 */
package co.solrator.android.lite.romget.gba.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import co.solrator.android.lite.romget.gba.R;

public class EulaHelper {
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

    public static boolean hasAcceptedEula(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCE_EULA_ACCEPTED, false);
    }

    public static void showEula(final boolean accepted, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.eula_title);
        builder.setMessage(R.string.eula_text);
        // Back can dismiss the dialog only when accepted is true; otherwise the user has to choose
        // one of the two buttons.
        builder.setCancelable(accepted)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // commit writes synchronously, so the flag is stored before the dialog
                        // closes.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        activity.finish();
                    }
                });
        builder.show();
    }
}
