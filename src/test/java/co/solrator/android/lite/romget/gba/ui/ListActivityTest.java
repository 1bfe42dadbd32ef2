/*
 * Tests the ROM list screen opened from the home screen: the progress dialog while loading, the
 * four GBA rows from romdb, filtering through the search box, the download offer dialog, and
 * success or failure of a download as shown by the notification. The download tests rewrite the
 * database's URLs to a local server or a closed port.
 */
package co.solrator.android.lite.romget.gba.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import co.solrator.android.lite.romget.gba.R;
import co.solrator.android.lite.romget.gba.TestSupport;

import com.google.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Test
    public void listShowsEveryGbaRomAfterTheProgressDialog() {
        // openRomList uses setup, so loading has finished and the progress dialog is already
        // dismissed when the checks below run.
        ListActivity list = TestSupport.openRomList(TestSupport.startHomeAccepted());

        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait", shadowOf(progress).getTitle().toString());
        assertEquals("Getting the ROM list", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());

        // The test expects exactly these four names in this order.
        assertEquals(Arrays.asList("Block Puzzle", "Sample Quest", "Sample Racer", "Space Pilot"), names(list));
        // Each row is a bare TextView with the id rom_name, not a compound layout.
        TextView row = (TextView) list.getListView().getChildAt(0);
        assertEquals(R.id.rom_name, row.getId());
        assertEquals("Block Puzzle", row.getText().toString());
        assertEquals("Filter 4 GBA Roms", ((EditText) list.findViewById(R.id.search_box)).getHint().toString());
        // Only AdView.loadAd sets the text "Ad", so this confirms the activity loaded the ad.
        assertEquals("Ad", ((AdView) list.findViewById(R.id.ad)).getText().toString());
    }

    @Test
    public void searchBoxFiltersTheRomsByName() throws Exception {
        HomeActivity home = TestSupport.startHomeAccepted();
        shadowOf(home.getListView()).performItemClick(0);
        // Only create is run here, not setup, so the list is still loading when text is typed.
        // That is why the wait below checks for a non-null adapter first.
        ListActivity list = Robolectric.buildActivity(ListActivity.class, shadowOf(home).getNextStartedActivity()).create().get();
        EditText search = list.findViewById(R.id.search_box);

        search.setText("sample"); // typed while the list is still loading
        // "sample" matches both Sample titles regardless of case.
        TestSupport.waitFor(() -> list.getListAdapter() != null && names(list).equals(Arrays.asList("Sample Quest", "Sample Racer")));
        search.setText("zzz");
        TestSupport.waitFor(() -> names(list).isEmpty());
        // An empty filter brings back all four rows.
        search.setText("");
        TestSupport.waitFor(() -> names(list).size() == 4);
    }

    @Test
    public void tappingARomOffersItsDownloadAndDownloadFetchesIt() throws Exception {
        HomeActivity home = TestSupport.startHomeAccepted();
        HttpServer host = TestSupport.startRomHost();
        try {
            TestSupport.pointRomsAt(home, "http://localhost:" + host.getAddress().getPort());
            ListActivity list = TestSupport.openRomList(home);
            // Position 1 is "Sample Quest".
            shadowOf(list.getListView()).performItemClick(1);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Download Rom", shadowOf(dialog).getTitle().toString());
            assertEquals("Sample Quest", shadowOf(dialog).getMessage().toString());
            TestSupport.clickButton(dialog, AlertDialog.BUTTON_NEGATIVE);
            assertFalse(dialog.isShowing());
            // Declining must not start a download.
            assertFalse(TestSupport.downloadedRom("sample_quest.gba").exists());

            shadowOf(list.getListView()).performItemClick(1);
            // The second tap shows the same dialog instance again, so its positive button is
            // clicked directly.
            TestSupport.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
            File rom = TestSupport.downloadedRom("sample_quest.gba");
            // Waits until notification 43 reads "Done", then compares the saved file with the
            // served one.
            TestSupport.waitFor(() -> "Done".equals(TestSupport.notificationText(list)));
            assertEquals(Files.readString(new File("stubs/romhost/gba/sample_quest.gba").toPath()), Files.readString(rom.toPath()));
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void aRomHostThatCannotBeReachedShowsTheDownloadFailed() throws Exception {
        HomeActivity home = TestSupport.startHomeAccepted();
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TestSupport.pointRomsAt(home, "http://localhost:" + closedPort);
        ListActivity list = TestSupport.openRomList(home);
        // Position 0 is "Block Puzzle", whose file would be block_puzzle.gba.
        shadowOf(list.getListView()).performItemClick(0);
        TestSupport.clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        TestSupport.waitFor(() -> "Download failed".equals(TestSupport.notificationText(list)));
        assertFalse(TestSupport.downloadedRom("block_puzzle.gba").exists());
        // A failed download must not close the list screen.
        assertFalse(list.isFinishing());
    }

    /**
     * Each adapter item is a Cursor positioned on its row, and the name column is read from it.
     */
    private static List<String> names(ListActivity list) {
        ListAdapter adapter = list.getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor c = (Cursor) adapter.getItem(i);
            names.add(c.getString(c.getColumnIndex("name")));
        }
        return names;
    }
}
