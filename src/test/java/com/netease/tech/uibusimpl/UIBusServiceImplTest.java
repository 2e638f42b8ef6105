package com.netease.tech.uibusimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.plugin.ContextHolder;
import com.netease.plugin.webcontainer.WebContainerUIRouter;
import com.netease.tech.uibus.UIRouter;

import org.elteria.apkplug.framework.FrameworkFactoryTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UIBusServiceImplTest {

    /**
     * Shared with PluginTranslucentActivityTest, which needs a bus bound to its own application.
     */
    static UIBusServiceImpl bus(Application app) throws Exception {
        FrameworkFactoryTest.start();
        ContextHolder.getInstance().context = app;
        UIBus.uIBusServiceImpl = null; // one bus for each test's application
        final UIBusServiceImpl bus = (UIBusServiceImpl) UIBus.init(app);
        FrameworkFactoryTest.await(() -> bus.uiconfig != null); // the bundled config
        return bus;
    }

    // J93: the online config maps a custom link to a plugin with a web fallback; with no plugin
    // and no router for it, the fallback page opens in the web container. The config is cached.
    @Test
    public void onlineConfigRoutesToWebFallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer().start();
        // Host "live" maps to a web fallback; the pluginId names a plugin that is never installed,
        // so the fallback is used.
        server.put("/uibusconfig.json", "{\"ver\":9,\"routers\":[{\"scheme\":\"morebuzz\",\"pluginId\":\"com.example.absent\","
                + "\"hosts\":{\"live\":\"https://m.example/live\"}}]}");
        final UIBusServiceImpl bus = bus(app);
        bus.register(new WebContainerUIRouter());
        bus.refreshOnlineConfig(server.url() + "uibusconfig.json");
        FrameworkFactoryTest.await(() -> bus.uiconfig.ver == 9);

        // verifyUri accepts the link because "live" is listed among the scheme's hosts.
        assertTrue(bus.verifyUri(Uri.parse("morebuzz://live")));
        assertTrue(bus.openUri("morebuzz://live", null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("https://m.example/live", intent.getStringExtra("url"));
        // A host missing from the map is refused, and no activity is started.
        assertFalse(bus.openUri("morebuzz://other", null));
        assertNull(shadowOf(app).getNextStartedActivity());

        // an equal version is not taken; a new bus starts from the cached config
        server.put("/uibusconfig.json", "{\"ver\":9,\"routers\":[]}");
        // Same ver 9 but no routers: if this were taken, the router count below would drop to 0.
        bus.refreshOnlineConfig(server.url() + "uibusconfig.json");
        // A rejected config leaves no state change to wait for, so a fixed sleep gives the fetch
        // time to finish.
        Thread.sleep(300);
        assertEquals(1, bus.uiconfig.routers.size());
        // A fresh bus with no refresh can only reach ver 9 from the cached config.
        final UIBusServiceImpl restarted = new UIBusServiceImpl(app);
        FrameworkFactoryTest.await(() -> restarted.uiconfig != null && restarted.uiconfig.ver == 9);
        server.stop();
    }

    // Routers are asked by priority, the newest of equal priority first, and only while they
    // refuse; a link without a scheme is taken as http.
    @Test
    public void routersByPriority() throws Exception {
        final List<String> asked = new ArrayList<>();
        UIBusServiceImpl bus = bus(RuntimeEnvironment.getApplication());
        bus.register(router("low", false, asked), -1000);
        bus.register(router("old", false, asked), 5);
        bus.register(router("new", true, asked), 5);
        // Registered without a priority; since "low" is never asked below, this default ranks
        // above -1000 but below 5.
        bus.register(router("default", true, asked));
        assertTrue(bus.openUri("example.com/a", null));
        assertEquals("[new http://example.com/a]", asked.toString());
        // Index 0 is "new", the router asked first, so uiRouters is kept in asking order.
        bus.unregister(bus.uiRouters.get(0));
        asked.clear();
        assertTrue(bus.openUri("https://example.com/b", null));
        assertEquals("[old https://example.com/b, default https://example.com/b]", asked.toString());
    }

    static UIRouter router(final String name, final boolean takes, final List<String> asked) {
        return new UIRouter() {
            // verifyUri always accepts, so only openUri's return decides whether the next router
            // is asked.
            public boolean verifyUri(Uri uri) { return true; }
            public boolean openUri(Uri uri, Bundle data) { asked.add(name + " " + uri); return takes; }
            public boolean openUri(String uri, Bundle data) { return openUri(Uri.parse(uri), data); }
        };
    }
}
