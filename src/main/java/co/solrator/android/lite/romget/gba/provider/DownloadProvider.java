/*
 * Downloads one ROM file over HTTP GET into ROMS/<local code> on external storage and reports
 * progress in a status-bar notification. AsyncTask calls onPreExecute on the UI thread to post the
 * notification, then doInBackground on a worker thread to stream the file, with each
 * publishProgress value delivered to onProgressUpdate, and finally onPostExecute with the returned
 * string. That string is null on success or the exception text on failure. The notification, its
 * manager and the size counters are fields because these callbacks share them.
 */
package co.solrator.android.lite.romget.gba.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import co.solrator.android.lite.romget.gba.R;
import co.solrator.android.lite.romget.gba.model.Platform;
import co.solrator.android.lite.romget.gba.model.Rom;
import co.solrator.android.lite.romget.gba.ui.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadProvider extends AsyncTask<Rom, Integer, String> {
    private static final String TAG = "DownloadProvider";
    private Context mContext;
    private NotificationManager notificationManager;
    private Notification notification;
    private PendingIntent pendingIntent;
    /**
     * Platform of the Rom given to the constructor; doInBackground builds the target folder from
     * it, not from the execute argument.
     */
    private Platform.Type mType;
    private Rom mRom;
    private Integer lastSize;
    private Integer totalSize;

    public DownloadProvider(Context mContext, Rom mRom) {
        this.mContext = mContext;
        this.mType = mRom.platform;
        this.mRom = mRom;
    }

    @Override
    protected String doInBackground(Rom... params) {
        try {
            mRom = params[0];
            URL url = new URL(params[0].getUrl());
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            File SDCardRoot = Environment.getExternalStorageDirectory();
            // The file name keeps the URL's last slash: a URL ending in /game.zip gives /game.zip,
            // and File collapses the double separator this makes when joined below.
            String filename = params[0].getUrl().substring(params[0].getUrl().lastIndexOf("/"), params[0].getUrl().length());
            File dir = new File(SDCardRoot, "ROMS/" + mType.getLocal());
            // mkdirs creates ROMS and the platform folder in one call; without them the
            // FileOutputStream below would fail.
            if(!dir.exists()){
                dir.mkdirs();
            }

            File file = new File(SDCardRoot, "ROMS/" + mType.getLocal() + "/" + filename);
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            Integer downloadedSize = 0;
            totalSize = urlConnection.getContentLength();
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // Reads up to 1024 bytes at a time until read returns -1 at end of stream, writing
            // each chunk and publishing the running total.
            while((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
                Log.d(TAG, Integer.toString(downloadedSize));
                Log.d(TAG, Integer.toString(totalSize));
                publishProgress(downloadedSize);
            }

            fileOutput.close();
            inputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return e.toString();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        lastSize = 0;
        Intent intent = new Intent(mContext, HomeActivity.class);
        pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
        // Posted under id 43; the later callbacks reuse the id to update this same notification,
        // and ListActivity's download task uses it too, so a newer download replaces it.
        notification = new Notification(R.drawable.ic_stat_rom, "Downloading Rom via RomGet", System.currentTimeMillis());
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.layout_download);
        notification.contentIntent = pendingIntent;
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.icon_rom);
        // mRom here is still the Rom from the constructor, since this runs before doInBackground.
        notification.contentView.setTextViewText(R.id.download_description, "Downloading " + mRom.getName());
        notification.contentView.setProgressBar(R.id.download_progress, 100, 0, false);
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(43, notification);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Refreshes only once progress has moved more than a twentieth of the total since the last
        // refresh: with totalSize 100000 the step is 5000, so pushes at 4096 and 5120 bytes skip
        // the first and show the second.
        if(progress[0] - lastSize > totalSize / 20) {
            lastSize = progress[0];
            notification.contentView.setProgressBar(R.id.download_progress, totalSize, progress[0], false);
            notificationManager.notify(43, notification);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result means success, giving a full bar and Done; anything else shows an empty
        // bar and Download failed.
        notification.contentView.setProgressBar(R.id.download_progress, 100, result == null ? 100 : 0, false);
        notification.contentView.setTextViewText(R.id.download_description, result == null ? "Done" : "Download failed");
        notificationManager.notify(43, notification);
    }
}
