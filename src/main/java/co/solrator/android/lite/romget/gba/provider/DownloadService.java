/*
 * Handles a download request delivered as an Intent: it rebuilds a Rom from the ROM_PLATFORM,
 * DOWNLOAD_ROM_NAME and DOWNLOAD_ROM_URL extras and hands it to a DownloadProvider task, which
 * does the transfer and the notification.
 */
package co.solrator.android.lite.romget.gba.provider;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import co.solrator.android.lite.romget.gba.model.Platform;
import co.solrator.android.lite.romget.gba.model.Rom;

public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void  onHandleIntent(Intent intent) {
        Bundle mBundle = intent.getExtras();
        Rom mRom = new Rom((Platform.Type) mBundle.get("ROM_PLATFORM"), mBundle.getString("DOWNLOAD_ROM_NAME"), mBundle.getString("DOWNLOAD_ROM_URL"));
        DownloadProvider dh = new DownloadProvider(getApplicationContext(), mRom);
        dh.execute(mRom);
    }

}
