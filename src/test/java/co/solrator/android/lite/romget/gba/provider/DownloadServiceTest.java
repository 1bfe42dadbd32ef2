/*
 * Runs DownloadService directly with an intent that holds the platform, the ROM name and a URL on
 * a local server that serves files from stubs/romhost. It judges the outcome by the text of the
 * download notification. The first run fetches a file that exists and compares bytes; the second
 * reuses the intent with a path that does not exist.
 */
package co.solrator.android.lite.romget.gba.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import co.solrator.android.lite.romget.gba.TestSupport;
import co.solrator.android.lite.romget.gba.model.Platform;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void downloadServiceFetchesTheRomItIsGiven() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpServer host = TestSupport.startRomHost();
        try {
            Intent intent = new Intent(context, DownloadService.class)
                    .putExtra("ROM_PLATFORM", Platform.Type.GBA)
                    .putExtra("DOWNLOAD_ROM_NAME", "Space Pilot")
                    .putExtra("DOWNLOAD_ROM_URL", "http://localhost:" + host.getAddress().getPort() + "/gba/space_pilot.gba");
            // The download finishes on a background thread, not inside startCommand, so the check
            // below polls with waitFor. The second call uses start id 2.
            Robolectric.buildIntentService(DownloadService.class, intent).create().startCommand(0, 1);

            TestSupport.waitFor(() -> TestSupport.notificationText(context).equals("Done"));
            // The saved copy under ROMS/GBA must equal the served file exactly.
            assertEquals(Files.readString(new File("stubs/romhost/gba/space_pilot.gba").toPath()),
                    Files.readString(TestSupport.downloadedRom("space_pilot.gba").toPath()));

            // TestSupport's server answers 404 with no body for a missing file, and the service
            // must report that as "Download failed".
            intent.putExtra("DOWNLOAD_ROM_URL", "http://localhost:" + host.getAddress().getPort() + "/gba/missing.gba");
            Robolectric.buildIntentService(DownloadService.class, intent).create().startCommand(0, 2);
            TestSupport.waitFor(() -> TestSupport.notificationText(context).equals("Download failed"));
        } finally {
            // This runs even when an assertion fails, so the port is always released.
            host.stop(0);
        }
    }
}
