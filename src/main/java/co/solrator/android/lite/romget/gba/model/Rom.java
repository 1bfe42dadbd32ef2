/*
 * Holds one ROM entry's platform, name and download URL, and fetches a platform's ROM rows as a
 * Cursor by passing the platform's local code to DatabaseProvider.getAllRomsFromPlatform.
 */
package co.solrator.android.lite.romget.gba.model;

import android.database.Cursor;

import co.solrator.android.lite.romget.gba.provider.DatabaseProvider;

public class Rom {
    public String name;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String url;
    public Platform.Type platform;

    public Rom(Platform.Type _platform, String _name, String _url) {
        url = _url;
        name = _name;
        platform = _platform;
    }

    public static class Helper {
        public static Cursor getRoms(DatabaseProvider db, Platform.Type platform) {
            return db.getAllRomsFromPlatform(platform.getLocal());
        }
    }
}
