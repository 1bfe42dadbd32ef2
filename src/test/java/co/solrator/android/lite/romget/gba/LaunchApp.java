package co.solrator.android.lite.romget.gba;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import co.solrator.android.lite.romget.gba.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app under Robolectric as Android's launcher starts it and prints what the
 * screen shows. Its name is outside surefire's test patterns, so only the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() {
        // The licence is not accepted here, so the screen looks as it does at a real first launch.
        HomeActivity home = TestSupport.startHome();
        System.out.println("== " + home.getTitle());
        // This is null when no alert dialog was shown at all.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getTitle()
                    + ": " + shadowOf(dialog).getMessage());
            // The buttons are read only while the dialog shows.
            System.out.println("[buttons] " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + " | " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        }
        System.out.println("[title] " + ((TextView) home.findViewById(R.id.app_title)).getText());
        ListView list = home.getListView();
        // Each row is an item of the home list adapter, one per platform.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("[row] " + list.getAdapter().getItem(i));
        }
    }
}
