/*
 * Drives plugin routing against a stub server that serves a plugin list, a plugin jar and a
 * routing config. Once the bus has loaded the config and the plugin is offered but not installed,
 * a matching link is held back and PluginTranslucentActivity prompts. Going ahead downloads and
 * installs the plugin, and then the same link opens with the bundle active. The second half offers
 * an update and checks that declining it replays the held link.
 */
package com.netease.tech.uibusimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.daemon.resources.Resources2;
import com.netease.plugin.webcontainer.WebContainerUIRouter;
import com.netease.tech.plugin.utils.PluginUtils;

import org.elteria.apkplug.framework.FrameworkFactoryTest;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PluginTranslucentActivityTest {

    // J95: a link whose host the config gives to a plugin that is offered but not installed
    // brings up the install prompt; its download installs the plugin, and the link then opens.
    @Test
    public void missingPluginIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer().start();
        // The list offers the plugin by package name, with a download URL that points back at the
        // stub.
        server.put("/plugins.json", "[{\"packageName\":\"com.example.plugin\",\"url\":\"" + server.url() + "plugin.jar\",\"size\":2048}]");
        server.put("/plugin.jar", bundleJar());
        // The regex's backslashes are escaped twice: Java's "\\\\." is \\. in the JSON text and \.
        // in the parsed regex, so a host such as a.plugin.example matches.
        server.put("/uibusconfig.json", "{\"ver\":9,\"routers\":[{\"scheme\":\"plugin\",\"pluginId\":\"com.example.plugin\","
                + "\"hostRegExp\":\".*\\\\.plugin\\\\.example\"}]}");
        // Registering WebContainerUIRouter lets the bus open the link after the install, as the
        // later Intent with its url extra shows.
        final UIBusServiceImpl bus = UIBusServiceImplTest.bus(app);
        bus.register(new WebContainerUIRouter());
        bus.refreshOnlineConfig(server.url() + "uibusconfig.json");
        PluginUtils.refreshRemotePlugin(server.url() + "plugins.json");
        // Both refreshes run asynchronously, so the wait needs config version 9 and the
        // not-installed status before any link is tried.
        FrameworkFactoryTest.await(() -> bus.uiconfig.ver == 9
                && PluginUtils.getPluginStatus("com.example.plugin") == PluginUtils.STATUS_NOT_INSTALLED);

        // While the link waits on the plugin, openUri returns false and the prompt activity is
        // started instead.
        assertFalse(bus.openUri("https://a.plugin.example/x", null));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(PluginTranslucentActivity.class.getName(), prompt.getComponent().getClassName());
        Robolectric.buildActivity(PluginTranslucentActivity.class, prompt).setup();
        // In this dialog the negative button starts the download, as the install toast that
        // follows shows.
        ShadowDialog.getLatestDialog().findViewById(Resources2.ViewIds.negativeButton).performClick();
        FrameworkFactoryTest.await(() -> "Plugin installed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PluginUtils.STATUS_HAS_INSTALLED, PluginUtils.getPluginStatus("com.example.plugin"));

        assertTrue(bus.openUri("https://a.plugin.example/x", null));
        // The framework now holds a bundle under the jar's symbolic name, and that bundle is
        // ACTIVE.
        assertEquals(Bundle.ACTIVE, FrameworkFactoryTest.start().getBundle("com.example.plugin").getState());
        assertEquals("https://a.plugin.example/x", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        // an offered update holds the link back; declining it replays the link (continueStart)
        server.put("/plugins.json", "[{\"packageName\":\"com.example.plugin\",\"url\":\"" + server.url() + "plugin.jar\",\"version\":\"2.0\"}]");
        PluginUtils.refreshRemotePlugin(server.url() + "plugins.json");
        // The new version in the list turns the plugin's status to needs-update.
        FrameworkFactoryTest.await(() -> PluginUtils.getPluginStatus("com.example.plugin") == PluginUtils.STATUS_NEED_UPDATE);
        assertFalse(bus.openUri("https://b.plugin.example/y", null));
        Robolectric.buildActivity(PluginTranslucentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Here the positive button is the decline choice, and the held link is started at once
        // with its url.
        ShadowDialog.getLatestDialog().findViewById(Resources2.ViewIds.positiveButton).performClick();
        assertEquals("https://b.plugin.example/y", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        server.stop();
    }

    /**
     * Builds an in-memory jar that holds only a manifest with bundle headers. Closing the stream
     * writes the manifest, and the symbolic name is the name the framework knows the plugin by.
     */
    static byte[] bundleJar() throws Exception {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue("Bundle-ManifestVersion", "2");
        attributes.putValue("Bundle-SymbolicName", "com.example.plugin");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JarOutputStream(out, manifest).close();
        return out.toByteArray();
    }
}
