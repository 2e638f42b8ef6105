/*
 * Robolectric tests of the event cache. CacheManager is expected to batch events by tid into
 * encrypted files named "r_<tid>-", and EventCache2 to read them back newest first. Each test
 * starts with one key in the global config's pushBytes and an initialized CacheManager.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.crypto.EventCache2;

import com.transsion.base.AppContextProvider;
import com.transsion.event.EventConfig;
import com.transsion.net.config.GlobalConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private static final String A = "{\"tid\":7,\"event\":\"a\"}";
    private static final String B = "{\"tid\":7,\"event\":\"b\"}";
    private static final String C = "{\"tid\":7,\"event\":\"c\"}";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider.init(app);
        GlobalConfig.getInstance().pushBytes.clear();
        // A single 16-byte key; the test of the no-key path clears the list itself.
        GlobalConfig.getInstance().pushBytes.add("0123456789abcdef".getBytes());
        CacheManager.init(app);
    }

    /** Events wait until a batch is full, then go to one encrypted file, newest first. */
    @Test
    public void batchIsWrittenEncryptedWhenFull() throws Exception {
        // batchSize is a static field, so the test sets it back to 1 at its end for the other
        // tests.
        EventConfig.batchSize = 3;
        CacheManager.saveData(false, 7, A);
        CacheManager.saveData(false, 7, B);
        // Two of the three events are still held, so no file exists yet.
        assertTrue(FileUtils.listFiles(CacheManager.getCacheDir()).isEmpty());

        CacheManager.saveData(false, 7, C);
        List<File> files = FileUtils.listFiles(CacheManager.getCacheDir());
        assertEquals(1, files.size());
        assertEquals("r_7-", files.get(0).getName());
        // Read as ISO-8859-1 so that each byte maps to one char; the plain field text must not
        // appear, which shows the file is encrypted.
        assertFalse(new String(Files.readAllBytes(files.get(0).toPath()), "ISO-8859-1").contains("\"event\""));
        // Events come back newest first, joined by newlines: C, B, A.
        assertEquals(C + "\n" + B + "\n" + A, new EventCache2(files.get(0).getPath()).readEvents());
        EventConfig.batchSize = 1;
    }

    /** Each tid has a file of its own, also when one tid begins with another's digits. */
    @Test
    public void eachTidIsSavedToItsOwnFile() {
        String d = "{\"tid\":123,\"event\":\"d\"}";
        String e = "{\"tid\":12,\"event\":\"e\"}";
        // Tid 12's digits begin tid 123's, and each file must still hold only its own event.
        CacheManager.saveData(false, 123, d);
        CacheManager.saveData(false, 12, e);
        assertEquals(d, new EventCache2(CacheManager.getCacheDir() + "/r_123-").readEvents());
        assertEquals(e, new EventCache2(CacheManager.getCacheDir() + "/r_12-").readEvents());
    }

    /** A record that is no event is not read back; without keys nothing is kept and the config is due again. */
    @Test
    public void onlyEventsAreReadAndNoKeysKeepNothing() {
        // An "f_" file written straight through EventCache2, bypassing CacheManager's batching.
        String path = CacheManager.getCacheDir() + "/f_9-";
        EventCache2 cache = new EventCache2(path);
        cache.appendEvent("{\"tid\":9}");
        cache.appendEvent(A);
        // Both records are counted, but readEvents returns only the one with an event field.
        assertEquals(2, cache.readCount());
        assertEquals(A, cache.readEvents());

        // With no key, the next append must delete the file instead of writing it, and pushTime
        // must read 0.
        GlobalConfig.getInstance().pushBytes.clear();
        cache.appendEvent(B);
        assertFalse(new File(path).exists());
        assertEquals(0L, GlobalConfig.getInstance().pushTime);
    }
}
