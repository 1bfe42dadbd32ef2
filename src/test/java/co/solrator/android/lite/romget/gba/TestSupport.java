package co.solrator.android.lite.romget.gba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.solrator.android.lite.romget.gba.ui.HomeActivity;
import co.solrator.android.lite.romget.gba.ui.ListActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests and the start share: starting the app as a user does, waiting, and the ROM host. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The intent with which Android's launcher starts the app, as its manifest declares it. */
    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // This is null if the manifest declares no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static HomeActivity startHome() {
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // real launch does.
        return Robolectric.buildActivity(HomeActivity.class, launchIntent()).setup().get();
    }

    /** Starts the app and accepts the licence agreement through its dialog. */
    public static HomeActivity startHomeAccepted() {
        HomeActivity home = startHome();
        // This only works while acceptance is not already stored. Otherwise no new licence dialog
        // is the latest one.
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        return home;
    }

    /** Taps the platform on the home screen and starts the activity that the tap asks for. */
    public static ListActivity openRomList(HomeActivity home) {
        // Position 0 is the only row, the GBA platform.
        shadowOf(home.getListView()).performItemClick(0);
        // This returns null if the tap started nothing.
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ListActivity.class, next).setup().get();
    }

    public static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs what the click posted to the main thread, such as the dismissal, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This sets a 10 second deadline. The condition is checked once more after the loop, so a
        // timeout fails with a message.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets main-thread callbacks posted by background work run before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                break;
            }
            // The sleep gives background threads time between checks.
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Serves stubs/romhost, as the README's ROM host stand-in does, on a free local port. */
    public static HttpServer startRomHost() throws IOException {
        // Port 0 takes a free port, and a backlog of 0 takes the system default. Only loopback is
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under stubs/romhost from the working directory. For
            // example, /gba/space_pilot.gba maps to stubs/romhost/gba/space_pilot.gba.
            File file = new File("stubs/romhost", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 sends no body. An absent file gets a 404, and an empty existing file
            // gets a 200 with no body.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Points the urls of the app's copied database at another host. */
    public static void pointRomsAt(Context context, String host) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("romdb").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Every occurrence of the prefix in the GBA table's urls is replaced. The database must
        // already have been copied, so the app has to be started first.
        db.execSQL("UPDATE GBA SET url = replace(url, 'http://localhost:8000', ?)", new Object[] {host});
        db.close();
    }

    public static File downloadedRom(String fileName) {
        // This is where a finished download is expected to land.
        return new File(Environment.getExternalStorageDirectory(), "ROMS/GBA/" + fileName);
    }

    /** The text that the download notification's view shows, empty while there is none. */
    public static String notificationText(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the one under which the download notification is posted.
        Notification notification = shadowOf(manager).getNotification(43);
        if (notification == null) {
            return "";
        }
        // The custom content view is inflated into a throwaway parent only to read its description
        // text.
        return ((TextView) notification.contentView.apply(context, new FrameLayout(context))
                .findViewById(R.id.download_description)).getText().toString();
    }
}
