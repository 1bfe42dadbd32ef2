/*
 * Checks what HomeActivity does at start: the licence dialog and how the choice is remembered,
 * copying the romdb database from the asset romdbgba.jet, copying the GBA BIOS to external
 * storage, and the single platform row that opens ListActivity. Several tests start the activity
 * twice to show which effects persist from one start to the next.
 */
package co.solrator.android.lite.romget.gba.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import co.solrator.android.lite.romget.gba.R;
import co.solrator.android.lite.romget.gba.TestSupport;
import co.solrator.android.lite.romget.gba.model.Platform;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The application context, used for assets, database paths and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eulaAcceptedIsRecordedAndNotShownAgain() {
        HomeActivity home = TestSupport.startHome();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("License Agreement", shadowOf(eula).getTitle().toString());
        assertEquals(context.getString(R.string.eula_text), shadowOf(eula).getMessage().toString());
        assertEquals("Decline", eula.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        TestSupport.clickButton(eula, AlertDialog.BUTTON_POSITIVE);
        // Accepting must close the dialog without finishing the activity.
        assertFalse(eula.isShowing());
        assertFalse(home.isFinishing());

        // reset clears Robolectric's record of the latest dialog, so the null below proves the
        // second start showed no dialog.
        ShadowDialog.reset();
        TestSupport.startHome();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void eulaDeclinedClosesTheAppAndIsShownAtNextStart() {
        HomeActivity home = TestSupport.startHome();
        TestSupport.clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Declining finishes the activity; because it stores nothing, the next start shows the
        // licence again.
        assertTrue(home.isFinishing());

        ShadowDialog.reset();
        TestSupport.startHome();
        assertEquals("License Agreement", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void firstStartCopiesTheRomDatabaseAndALaterStartKeepsIt() throws Exception {
        TestSupport.startHomeAccepted();
        File db = context.getDatabasePath("romdb");
        // The first start copies the asset byte for byte and records database_version 1.
        assertArrayEquals(asset("romdbgba.jet"), Files.readAllBytes(db.toPath()));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("database_version", -1));

        // The marker bytes show whether a later start copies again. With the version at 1 the file
        // is kept; setting it to 0 makes the next start replace it.
        Files.write(db.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        TestSupport.startHome();
        assertEquals("kept", new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("database_version", 0).commit();
        TestSupport.startHome();
        assertArrayEquals(asset("romdbgba.jet"), Files.readAllBytes(db.toPath()));
    }

    @Test
    public void startCopiesTheBiosOnlyWhenItIsMissing() throws Exception {
        // The licence is not accepted here, so the BIOS copy does not wait for acceptance.
        TestSupport.startHome();
        File bios = new File(Environment.getExternalStorageDirectory(), "ROMS/BIOS/gba_bios.bin");
        assertArrayEquals(asset("gba_bios.bin"), Files.readAllBytes(bios.toPath()));

        // An existing BIOS file is left alone, and the marker proves it was not overwritten.
        Files.write(bios.toPath(), "own bios".getBytes(StandardCharsets.UTF_8));
        TestSupport.startHome();
        assertEquals("own bios", new String(Files.readAllBytes(bios.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void homeListsTheGbaPlatformAndTappingItOpensItsRomList() {
        HomeActivity home = TestSupport.startHomeAccepted();
        assertEquals(1, home.getListView().getAdapter().getCount());
        assertEquals("Gameboy Advance", home.getListView().getAdapter().getItem(0));

        shadowOf(home.getListView()).performItemClick(0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
        // The platform is passed as a serializable enum under Platform.Helper.INTENT_EXTRA.
        assertEquals(Platform.Type.GBA, next.getSerializableExtra(Platform.Helper.INTENT_EXTRA));
    }

    /**
     * Reads a whole asset so copied files can be compared byte for byte.
     */
    private byte[] asset(String name) throws Exception {
        try (InputStream in = context.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
