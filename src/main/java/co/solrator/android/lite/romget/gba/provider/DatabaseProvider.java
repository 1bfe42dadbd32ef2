/*
 * Opens the read-write SQLite database named romdb in the app's database directory and runs
 * queries on it. Call open before either query method and close afterwards, because mDb stays null
 * until open runs. Both queries return a Cursor over _id, name and url from a table the caller
 * names.
 */
package co.solrator.android.lite.romget.gba.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseProvider {
    private static final String DATABASE_NAME = "romdb";
    private static final String[] COLUMNS = new String[] {"_id", "name", "url"};
    private final Context mContext;
    private SQLiteDatabase mDb;

    public DatabaseProvider(Context context) {
        mContext = context;
    }

    public void open() {
        // Without CREATE_IF_NECESSARY this only opens a file that already exists, so the file must
        // be in place before open is called.
        mDb = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        mDb.close();
    }

    public Cursor getAllRomsFromPlatform(String table) {
        return mDb.query(table, COLUMNS, null, null, null, null, null);
    }

    public Cursor getAllSuggestedValues(String table, String partialValue) {
        // The input is bound as an argument and wrapped in wildcards: "sample" becomes "%sample%",
        // which matches "Sample Quest" because SQLite's LIKE ignores ASCII case.
        return mDb.query(table, COLUMNS, "name LIKE ?", new String[] {"%" + partialValue + "%"}, null, null, null);
    }
}
