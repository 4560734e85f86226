package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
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
    public static Activity show(Intent intent) throws ClassNotFoundException {
        return start(intent).get();
    }

    /** As show, but hands back the activity's controller, through which the system goes on (e.g. turns the screen). */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        screenshot(controller.get());
        return controller;
    }

    /**
     * Turns the screen to landscape as the system does: the display turns, and the shown activity gets the turned
     * configuration (handling it itself when its manifest entry declares the change, otherwise recreated).
     */
    public static void turnToLandscape(ActivityController<? extends Activity> controller) {
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "+land");
        Configuration port = controller.get().getResources().getConfiguration();
        Configuration land = new Configuration(port);
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        land.screenWidthDp = port.screenHeightDp;
        land.screenHeightDp = port.screenWidthDp;
        controller.configurationChange(land);
        ShadowLooper.idleMainLooper();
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

    /** Signs in as the app does once a sign-in provider has answered (here: Google, type 2), and waits for it. */
    public static void signIn(Activity activity, String openId, String name) throws Exception {
        org.json.JSONObject profile = new org.json.JSONObject().put("id", openId).put("photoUrl", "");
        com.module.base.user.model.User before = com.module.base.circle.util.CircleUserUtil.getCurrentUser();
        String oldToken = before == null ? null : before.loginToken;
        com.module.base.user.third.ThirdLoginManager.getInstance(activity, "host")
                .onLoginSuccess(activity, 2, openId, name, "", profile);
        java.util.function.BooleanSupplier done = () -> {
            com.module.base.user.model.User u = com.module.base.circle.util.CircleUserUtil.getCurrentUser();
            return u != null && !java.util.Objects.equals(u.loginToken, oldToken);
        };
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) {
            throw new IllegalStateException("sign-in did not complete");
        }
    }

    /** Idles the main looper (sleeping 50 ms between rounds, up to 10 s) until the condition holds; returns it. */
    public static boolean idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    /** A form POST to the backend replacement as another client would send it (e.g. a second user); its JSON answer. */
    public static com.google.gson.JsonObject post(String path, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                hostSetting() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return new com.google.gson.JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        }
    }

    /** The app's SMART_HOST setting from the manifest, e.g. "http://127.0.0.1:18080/". */
    public static String hostSetting() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"SMART_HOST\"\\s+android:value=\"(http://127\\.0\\.0\\.1:\\d+/)\"").matcher(manifest);
        if (!m.find()) {
            throw new IllegalStateException("no loopback SMART_HOST setting in the manifest");
        }
        return m.group(1);
    }

    /**
     * Shows the activity of the given intent, then runs the main looper (in steps of simulated time, up to the limit)
     * and starts each activity that the shown ones start, until one of the given class is shown; returns the last one.
     */
    public static Activity followUntil(Intent start, String activityClass, Duration limit) throws ClassNotFoundException {
        Activity current = show(start);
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

    /** Runs the main looper until the condition holds (network answers arrive from other threads), up to the limit. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, Duration limit) throws InterruptedException {
        long end = System.currentTimeMillis() + limit.toMillis();
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /** The texts of the shown text views under the view, after a layout pass (1080x1920 when it has no size yet). */
    public static java.util.List<String> texts(View view) {
        int width = view.getWidth() == 0 ? 1080 : view.getWidth();
        int height = view.getHeight() == 0 ? 1920 : view.getHeight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // laid out where it stands, so a row or a fragment's view is not moved to its parent's corner
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(), view.getTop() + view.getMeasuredHeight());
        java.util.List<String> out = new java.util.ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, java.util.List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            out.add(String.valueOf(((android.widget.TextView) view).getText()));
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The report events the backend replacement has received so far, as JSON text ("" when another sandbox runs it). */
    public static String reportedEvents() {
        return backend == null ? "" : backend.reportedEvents();
    }

    /** Makes the backend replacement offer an update to this version code with this action (0 withdraws it). */
    public static void offerUpdate(int versionCode, int action) {
        backend.offerUpdate(versionCode, action);
    }

    /** Makes the backend replacement's increment config carry a privacy policy at this URL. */
    public static void offerPrivacyPolicy(String url) {
        backend.offerPrivacyPolicy(url);
    }

    /** Like idleUntil, but each round also moves the main looper's clock on by 100 ms (for delayed posts). */
    public static boolean idleUntilAdvancing(java.util.function.BooleanSupplier condition, Duration limit)
            throws InterruptedException {
        long end = System.currentTimeMillis() + limit.toMillis();
        while (true) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /** The first TextView under the view (itself included) showing exactly this text, or null. */
    public static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this type under the view (itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a RecyclerView that holds the view. */
    public static View rowOf(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Whether the view (may be null) is shown and at least partly within the activity's window as last laid out. */
    public static boolean onScreen(View view) {
        return view != null && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** Where the view stands on the screen. */
    public static android.graphics.Rect screenRect(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
