package host;

import dalvik.system.DexFile;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side of the router's start: ARouter finds its generated route classes by listing the APK's dex files.
 * Robolectric has no dex, so this lists the route classes the build made (class files on the class path).
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        Vector<String> names = new Vector<>();
        Enumeration<URL> dirs = ShadowDexFile.class.getClassLoader().getResources(ROUTES);
        while (dirs.hasMoreElements()) {
            URL dir = dirs.nextElement();
            if (!"file".equals(dir.getProtocol())) {
                continue;
            }
            for (String name : new File(dir.toURI()).list()) {
                if (name.endsWith(".class")) {
                    names.add(ROUTES.replace('/', '.') + "." + name.substring(0, name.length() - ".class".length()));
                }
            }
        }
        return names.elements();
    }

    @Implementation
    protected void close() {
    }
}
