/*
 * Runs the start screen: it offers the EULA if not yet accepted, lists the platform names, and
 * copies the bundled ROM database and BIOS file out of the app's assets when needed. Tapping a
 * platform opens this package's ListActivity with the chosen Platform.Type as an extra. Both
 * copies go through copyDatabase and run on the UI thread inside onCreate.
 */
package co.solrator.android.lite.romget.gba.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.solrator.android.lite.romget.gba.R;
import co.solrator.android.lite.romget.gba.model.BaseActivity;
import co.solrator.android.lite.romget.gba.model.Platform;
import co.solrator.android.lite.romget.gba.util.EulaHelper;
import co.solrator.android.lite.romget.gba.util.PreferenceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HomeActivity extends BaseActivity {
    private static final String TAG = "HomeActivity";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!EulaHelper.hasAcceptedEula(this)) {
            EulaHelper.showEula(false, this);
        }

        setContentView(R.layout.home);
        setupListView();
        setupDatabase();
        setupGbaBios();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l,v,position,id);
        // ListActivity here is this package's ROM list screen, not android.app.ListActivity.
        Intent i = new Intent(this, ListActivity.class);
        // Rows use simple_list_item_1, whose root view is a TextView, so the cast reads the
        // displayed platform name.
        String selectedText = ((TextView) v).getText().toString();
        Platform.Type selectedPlatform = Platform.Helper.getPlatformFromName(selectedText);
        // Enum constants are Serializable, so the Type travels as an extra and ListActivity reads
        // it back with the same key.
        i.putExtra(Platform.Helper.INTENT_EXTRA, selectedPlatform);
        startActivity(i);
    }

    private void setupListView() {
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Platform.Helper.getPlatformNames());
        setListAdapter(mAdapter);
    }

    private void setupDatabase() {
        Log.d(TAG, "Setting Up DB");
        boolean doCopy = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int dbVersion = sp.getInt("database_version", -1);

        // A copy is needed when no version is stored or it is below 1: a stored 0 forces a copy, a
        // stored 1 does not.
        if(dbVersion == -1) {
            doCopy = true;
        } else if(dbVersion < 1) {
            doCopy = true;
        }

        String destPath = getDatabasePath("romdb").getPath();
        File f = new File(destPath);
        // A missing database file forces a copy whatever the stored version; its folder is created
        // first because FileOutputStream cannot create folders.
        if(!f.exists()) {
            doCopy = true;
            File dir = f.getParentFile();
            dir.mkdir();
        }

        if(doCopy){
            Log.i(TAG, "Upgrading database from version " + sp.getInt("database_version", -1) + " to version 1");
            try {
                //Open your local db as the input stream
                InputStream myInput = getBaseContext().getAssets().open("romdbgba.jet");
                // Set the output stream
                OutputStream myOutput = new FileOutputStream(destPath);
                // Transfer bytes from the input file to the output file
                copyDatabase(myInput, myOutput);
                // Reached only if copyDatabase did not throw, so a failed copy leaves the version
                // unrecorded and the next launch tries again.
                PreferenceHelper.setIntPreference(this,"database_version", 1);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "Filenotfound");
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG, "IOException");
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies one stream to another in 1024-byte chunks until read reports end of stream, then
     * flushes and closes both, so callers hand over both streams. Also used for the BIOS file.
     */
    public void copyDatabase(InputStream inputStream, OutputStream outputStream) throws IOException {
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0){
            outputStream.write(buffer, 0, length);
        }

        //Close the streams
        outputStream.flush();
        inputStream.close();
        outputStream.close();

    }

    private void setupGbaBios(){
        boolean doCopy = false;

        String destPath = Environment.getExternalStorageDirectory() + "/ROMS/BIOS/gba_bios.bin";
        File f = new File(destPath);
        // Copied only when the file is absent, so an existing file is never overwritten and no
        // version is tracked; mkdirs creates ROMS and BIOS as needed.
        if(!f.exists()) {
            doCopy = true;
            File dir = new File(Environment.getExternalStorageDirectory() + "/ROMS/BIOS");
            dir.mkdirs();
        }

        if(doCopy){
            try {
                InputStream myInput = getBaseContext().getAssets().open("gba_bios.bin");
                // Set the output stream
                OutputStream myOutput = new FileOutputStream(destPath);
                // Transfer bytes from the input file to the output file
                copyDatabase(myInput, myOutput);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "Filenotfound");
                e.printStackTrace();
            } catch (IOException e) {
                Log.d(TAG, "IOException");
                e.printStackTrace();
            }
        }
    }
}
