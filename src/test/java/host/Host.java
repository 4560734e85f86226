package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * The host's part of a run, shared by the start and the tests: the backend replacement on the port that the app's
 * SMART_HOST setting names, launching the launcher activity as a launcher would and following the activities it
 * starts, and writing each screen shown as a PNG under target/screens/.
 */
public final class Host {
    private static BackendServer backend;
    private static int shots;

    private Host() {
    }

    /** Starts the backend replacement once per JVM (a sandbox that finds it running uses that one). */
    public static synchronized void startBackend() throws IOException {
        if (backend != null) {
            return;
        }
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"SMART_HOST\"\\s+android:value=\"http://127\\.0\\.0\\.1:(\\d+)/\"").matcher(manifest);
        if (!m.find()) {
            throw new IllegalStateException("no loopback SMART_HOST setting in the manifest");
        }
        try {
            backend = BackendServer.start(Integer.parseInt(m.group(1)));
        } catch (BindException alreadyRunning) {
            // started by another sandbox of this JVM
        }
    }

    /** The launcher's intent for this app, as the launcher builds it from the manifest. */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (main == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        return main;
    }

    /** Starts an activity from its intent, the way the system would, and shows it. */
    @SuppressWarnings("unchecked")
    public static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        screenshot(activity);
        return activity;
    }

    /**
     * Launches the launcher activity, then runs the main looper (in steps of simulated time, up to the limit) and
     * starts each activity that the shown ones start, until one of the given class is shown.
     * Returns that activity, or the last one shown when the limit is reached.
     */
    public static Activity launchUntil(String activityClass, Duration limit) throws ClassNotFoundException {
        Activity current = show(launcherIntent());
        long waited = 0;
        while (!current.getClass().getName().equals(activityClass) && waited < limit.toMillis()) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            waited += 100;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = show(next);
            }
        }
        return current;
    }

    /** Writes what the activity shows to target/screens/NN-Name.png. */
    public static void screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
