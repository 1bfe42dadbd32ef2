/*
 * Defines the supported platforms, each with a display name and a short local code, and converts
 * between the two. The display names fill the home screen list, and a tapped name is turned back
 * into a Type. The local code is what other code passes to database queries and uses as a download
 * folder name.
 */
package co.solrator.android.lite.romget.gba.model;

import android.util.Log;

public class Platform {
    public static enum Type {
        GBA("Gameboy Advance", "GBA");

        private final String name;
        private final String local;

        Type(String name, String local) {
            this.name = name;
            this.local = local;
        }

        public String getName() {
            return name;
        }

        public String getLocal() {
            return local;
        }
    }

    public static class Helper {
        private static final String TAG = "Platform.Helper";
        public static final String INTENT_EXTRA = "PLATFORM";

        /**
         * Case-insensitive reverse lookup over display names; null or unknown input logs an error
         * and yields null.
         */
        public static Type getPlatformFromName(String name) {
            if(name != null) {
                for(Type platform : Type.values()) {
                    if(name.equalsIgnoreCase(platform.getName())) {
                        return platform;
                    }
                }
            }

            Log.e(TAG, "Platform Name Is Incorrect");
            return null;
        }

        public static String[] getPlatformNames() {
            String[] platformNames = new String[Type.values().length];
            int order = 0;
            for(Type platform : Type.values()) {
                platformNames[order] = platform.getName();
                order++;
            }

            return platformNames;
        }
    }
}
