package host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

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
 */
@Implements(Application.class)
public class ShadowProcessStart extends ShadowApplication {
    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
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
