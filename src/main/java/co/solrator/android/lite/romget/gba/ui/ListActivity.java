/*
 * Shows the ROMs of one platform from the local database, lets the user narrow them with a text
 * filter, and downloads a tapped ROM after confirmation. The platform arrives as an Intent extra;
 * RomDataTask queries the rows off the UI thread and installs a SimpleCursorAdapter whose
 * FilterQueryProvider re-queries the database on each filter change. A tap stores the row's name
 * and URL in fields and shows dialog 1, whose Download button runs RomDownloadTask to stream the
 * file with notification progress. The open database connection is shared by all of these and
 * closed in onDestroy.
 */
package co.solrator.android.lite.romget.gba.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.SimpleCursorAdapter;

import co.solrator.android.lite.romget.gba.R;
import co.solrator.android.lite.romget.gba.model.BaseActivity;
import co.solrator.android.lite.romget.gba.model.Platform;
import co.solrator.android.lite.romget.gba.model.Rom;
import co.solrator.android.lite.romget.gba.provider.DatabaseProvider;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ListActivity extends BaseActivity {

    /**
     * Created in RomDataTask.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Selection state written by onListItemClick and read later by the dialog and the download
     * task.
     */
    private Rom selectedRom;
    private String selectedRomUrl;
    private String selectedRomName;
    private Platform.Type selectedPlatform;
    private SimpleCursorAdapter mAdapter;
    private Cursor mCursor;
    private Context mContext;
    private DatabaseProvider mDB;
    private EditText filterText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.romlistview);
        mContext = this;
        // Set by HomeActivity under Platform.Helper.INTENT_EXTRA; the list query, filter query,
        // download folder and hint all use it.
        selectedPlatform = (Platform.Type) getIntent().getExtras().get(Platform.Helper.INTENT_EXTRA);
        mDB = new DatabaseProvider(this);
        // Opened before RomDataTask starts, since its query and every later filter query go
        // through this connection.
        mDB.open();

        AdView adView = (AdView)this.findViewById(R.id.ad);
        adView.loadAd(new AdRequest());

        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(filterTextWatcher);

        // Loads the list asynchronously; until it finishes mAdapter stays null and typed filter
        // text only sits in the box.
        new RomDataTask().execute(selectedPlatform);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mDB != null) {
            mDB.close();
        }

        filterText.removeTextChangedListener(filterTextWatcher);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // getItem returns the adapter's Cursor moved to that position, so the columns read below
        // belong to the tapped row.
        Cursor c = (Cursor)mAdapter.getItem(position);
        selectedRomName = c.getString(c.getColumnIndex("name"));
        selectedRomUrl = c.getString(c.getColumnIndex("url"));
        selectedRom = new Rom(selectedPlatform, selectedRomName, selectedRomUrl);
        // Android builds dialog 1 once through onCreateDialog and reuses it, calling
        // onPrepareDialog before each showing.
        showDialog(1);
        super.onListItemClick(l,v,position,id);
    }

    /**
     * Resets the message on every showing, because the reused dialog would otherwise keep the name
     * from its first showing.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        ((AlertDialog) dialog).setMessage(selectedRomName);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(selectedRomName);
        builder.setCancelable(true)
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads selectedRom when the button is pressed, so the reused dialog
                        // downloads the row tapped most recently.
                        new RomDownloadTask().execute(selectedRom);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                });
        builder.setTitle("Download Rom");
        builder.setIcon(R.drawable.icon_rom);
        return builder.create();
    }

    /**
     * Filtering goes back to the database: each filter call runs a query for the platform's rows
     * matching the typed text, and the adapter swaps in the returned Cursor.
     */
    private void setListViewSource(final SimpleCursorAdapter mAdapter) {
        setListAdapter(mAdapter);
        mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                String partialValue = constraint.toString();
                return mDB.getAllSuggestedValues(selectedPlatform.getLocal(), partialValue);
            }
        });
    }

    /**
     * Same transfer and notification logic as DownloadProvider, but run from this screen: it reads
     * selectedPlatform and selectedRom from the activity and sends a browser-style User-Agent
     * header.
     */
    private class RomDownloadTask extends AsyncTask<Rom, Integer, String> {
        private NotificationManager notificationManager;
        private Notification notification;
        private PendingIntent pendingIntent;
        private Integer lastSize;
        private Integer totalSize;

        @Override
        protected String doInBackground(Rom... params) {
            try {
                URL url = new URL(params[0].getUrl());
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Gecko Firefox/5.0");
                urlConnection.connect();
                File SDCardRoot = Environment.getExternalStorageDirectory();
                // The name keeps the URL's last slash, so a URL ending in /game.zip gives
                // /game.zip; File collapses the double separator this makes when joined below.
                String filename = params[0].getUrl().substring(params[0].getUrl().lastIndexOf("/"), params[0].getUrl().length());
                File dir = new File(SDCardRoot, "ROMS/" + selectedPlatform.getLocal());
                if(!dir.exists()){
                    dir.mkdirs();
                }

                File file = new File(SDCardRoot, "ROMS/" + selectedPlatform.getLocal() + "/" + filename);
                FileOutputStream fileOutput = new FileOutputStream(file);
                InputStream inputStream = urlConnection.getInputStream();
                Integer downloadedSize = 0;
                totalSize = urlConnection.getContentLength();
                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                while((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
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
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            // Uses notification id 43, the same id as DownloadProvider, so a newer download's
            // notification replaces the older one.
            notification = new Notification(R.drawable.ic_stat_rom, "Downloading Rom via RomGet", System.currentTimeMillis());
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.layout_download);
            notification.contentIntent = pendingIntent;
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
            notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.icon_rom);
            notification.contentView.setTextViewText(R.id.download_description, "Downloading " + selectedRom.getName());
            notification.contentView.setProgressBar(R.id.download_progress, 100, 0, false);
            notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(43, notification);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Throttles redraws to steps above a twentieth of totalSize: with 200000 bytes the
            // step is 10000, so after a refresh at 10240 the next comes only past 20240.
            if(progress[0] - lastSize > totalSize / 20) {
                lastSize = progress[0];
                notification.contentView.setProgressBar(R.id.download_progress, totalSize, progress[0], false);
                notificationManager.notify(43, notification);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Null from doInBackground means success, giving a full bar and Done; otherwise an
            // empty bar and Download failed.
            notification.contentView.setProgressBar(R.id.download_progress, 100, result == null ? 100 : 0, false);
            notification.contentView.setTextViewText(R.id.download_description, result == null ? "Done" : "Download failed");
            notificationManager.notify(43, notification);
        }

    }

    private class RomDataTask extends AsyncTask<Platform.Type, Integer, Cursor> {

        @Override
        protected Cursor doInBackground(Platform.Type... params) {
            // Also kept in mCursor, because onPostExecute passes it to startManagingCursor and
            // reads its count for the hint.
            mCursor = Rom.Helper.getRoms(mDB, params[0]);
            return mCursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // Binds the name column to R.id.rom_name in each romrow; SimpleCursorAdapter also
            // needs an _id column in the cursor.
            String[] from = new String[] {"name"};
            int[] to = new int[] {R.id.rom_name};
            mAdapter = new SimpleCursorAdapter(mContext, R.layout.romrow, result, from, to);
            setListViewSource(mAdapter);
            // Applies text typed while the list was loading, since the watcher skipped it while
            // mAdapter was null.
            if(filterText.length() > 0) {
                mAdapter.getFilter().filter(filterText.getText());
            }
            mProgressDialog.dismiss();
            // Lets the activity deactivate, requery and close the cursor along with its own
            // lifecycle.
            startManagingCursor(mCursor);
            filterText = (EditText) findViewById(R.id.search_box);
            // Hint shows the row count, so 250 rows give Filter 250 GBA Roms.
            filterText.setHint("Filter "+ mCursor.getCount() + " " +  selectedPlatform.getLocal() + " Roms");
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog shown on the UI thread before the query starts.
            mProgressDialog = ProgressDialog.show(ListActivity.this, getString(R.string.please_wait), getString(R.string.retrieving_list), true);
            super.onPreExecute();
        }

    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Null until RomDataTask finishes; text typed earlier is applied in its onPostExecute.
            if(mAdapter != null) {
                mAdapter.getFilter().filter(s);
            }
        }

    };

}
