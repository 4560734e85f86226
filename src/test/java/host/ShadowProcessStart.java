package host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Host side of the app's process start: Android creates the manifest's content providers (highest initOrder first)
 * before the application's onCreate; Robolectric does not. They are created here when the application's onCreate
 * begins (its super.onCreate()), e.g. firebase-common's FirebaseInitProvider, which initialises Firebase.
 * Before them, the main thread makes the native runtime's first call that needs its cached JDK classes (see onCreate).
 */
@Implements(Application.class)
public class ShadowProcessStart extends ShadowApplication {
    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        // The native runtime (Robolectric loads it on this thread) looks up its JDK classes (JniConstants:
        // FileDescriptor, the java.nio buffers) on the first native call that needs them, through a JNI env kept in
        // a global: when two app threads make that call at once (e.g. Glide decoding pictures, nativeIsSeekable),
        // one looks them up through the other's env, the first class not yet loaded (java/nio/FloatBuffer) is "not
        // found" and the JVM aborts. A device has them before the app runs; here the main thread makes that call first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo info : providers) {
            ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
            provider.attachInfo(application, info);
            ShadowContentResolver.registerProviderInternal(info.authority, provider);
        }
    }
}
