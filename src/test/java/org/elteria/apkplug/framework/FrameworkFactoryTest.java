/*
 * Supplies helpers other tests use to boot the plugin framework and to wait on the main looper,
 * and also tests the boot itself. start reuses a running framework only when it was started with
 * the current test's application. Otherwise it shuts that framework down and clears
 * FrameworkFactory's static field by reflection, so start builds a new one. jsPlugins registers
 * the JS plugin service once per context and hands the context to BundleContextFactory. The test
 * registers a map-backed cache service, finds it through ServiceLocator, and waits for the bundle
 * manager's boot to finish.
 */
package org.elteria.apkplug.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.netease.ntespm.datacollection.bootstrap.ServiceLocator;
import com.netease.plugin.webcontainer.BundleContextFactory;
import com.netease.plugin.webcontainer.JSPluginServiceImpl;
import com.netease.plugin.webcontainer.jsbridge.service.JSPluginService;
import com.netease.tech.baseservice.GlobalCacheService;

import org.elteria.apkplug.service.AsyncEventListener;
import org.elteria.apkplug.service.BundleManagerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FrameworkFactoryTest {

    /** Starts the plugin framework as App does, one for each test's application. */
    public static BundleContext start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkInstance framework = FrameworkFactory.getInstance().getFramework();
        // Each test gets its own Application, and a framework left over from an earlier test still
        // holds the old one.
        if (framework != null && framework.getSystemBundleContext().getAPKContext() != app) {
            framework.shutdown();
            Field field = FrameworkFactory.class.getDeclaredField("framework");
            field.setAccessible(true);
            // Without nulling this field, start would return the existing framework, as the last
            // checks of the test show it does once one is running.
            field.set(null, null);
        }
        framework = FrameworkFactory.getInstance().start(app, null);
        assertNotNull(framework);
        return framework.getSystemBundleContext();
    }

    /** The JS plugin service, registered as App does on the first call. */
    public static JSPluginServiceImpl jsPlugins() throws Exception {
        BundleContext context = start();
        // This check keeps a second call on the same context from registering the service twice.
        if (context.getServiceReference(JSPluginService.class.getName()) == null) {
            context.registerService(JSPluginService.class.getName(), new JSPluginServiceImpl(), null);
        }
        BundleContextFactory.getInstance().setBundleContext(context);
        return BundleContextFactory.getInstance().getJSPluginServiceImpl();
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of idling plus 10 ms, so at least about 5 s; the final assert fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    // J94: the framework boots, the app's services are found again through the service locator,
    // and the bundle manager finishes its boot.
    @Test
    public void startRegistersAndFindsServices() throws Exception {
        BundleContext context = start();
        assertNotNull(context.getAPKContext());
        final HashMap<String, Object> cache = new HashMap<>();
        GlobalCacheService service = new GlobalCacheService() {
            public void put(String key, Object value) { cache.put(key, value); }
            public Object get(String key) { return cache.get(key); }
            public Object getAndClean(String key) { return cache.remove(key); }
            public Set<String> keySet() { return cache.keySet(); }
        };
        context.registerService(GlobalCacheService.class.getName(), service, null);
        // ServiceLocator returns the registered object itself, and null for a name nothing was
        // registered under.
        assertSame(service, ServiceLocator.getService(GlobalCacheService.class.getName()));
        assertNull(ServiceLocator.getService("no.such.Service"));

        BundleManagerService manager = (BundleManagerService) ServiceLocator.getService(BundleManagerService.class.getName());
        final int[] finished = {0};
        manager.init(context.getAPKContext(), new AsyncEventListener() {
            public void onProgress(int progress, int max) { }
            public void onFinish(int event) { finished[0] = event; }
        });
        // onFinish is reached by idling the main looper, which await does until the event is 1.
        await(() -> finished[0] == 1);
        assertTrue(manager.isBootCompleted());
        assertNull(manager.getBundleInfo("com.example.absent"));
        // Once a framework is running, start returns that same instance, even when given a null
        // context.
        assertSame(FrameworkFactory.getInstance().getFramework(), FrameworkFactory.getInstance().start(null, null));
        assertEquals(null, context.loadBundle("com.example.absent"));
    }
}
