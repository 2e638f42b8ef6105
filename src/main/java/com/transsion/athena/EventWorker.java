/*
 * Runs one background HandlerThread whose handler performs every storage and upload step in
 * message order. Message 303, sent by the constructor, loads the built-in server configuration,
 * makes sure an encryption key exists in EncryptedPrefs and creates the EventReporter. 302 stores
 * a record and schedules a delayed 298 to post pending data, and 300 flushes caches and posts. 304
 * and 305 apply pushed or changed configuration. Most paths end in uploadIfNeeded, which uses
 * GlobalConfig timing and the sample id list to decide whether to schedule an upload task.
 */
package com.transsion.athena;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import app.crypto.CryptoUtils;
import app.upload.CacheManager;
import app.upload.UploadQueue;
import app.util.Logger2;
import com.transsion.prefs.cipher.AesCipher;
import com.transsion.prefs.cipher.KeyStoreHelper;
import com.transsion.prefs.cipher.RsaCipher;
import com.transsion.prefs.crypto.EncryptedPrefs;
import app.strings.StringBuilders;
import com.transsion.base.AppContextProvider;
import com.transsion.net.config.GlobalConfig;
import com.transsion.net.config.NetworkConfigManager;
import com.transsion.event.EventConfig;
import com.transsion.event.SampleIds;
import com.transsion.event.upload.EventReporter;

@RequiresApi(api = 3)
public final class EventWorker implements Handler.Callback {
    /**
     * Assigned only while handling 303.
     */
    private EventReporter store;
    private boolean handling = false;
    private static EventWorker instance = null;
    private boolean flushScheduled = false;
    /**
     * Delay in ms for both the 300 flush and the 298 post; at 0 or less, 302 posts at once instead
     * of scheduling.
     */
    int flushDelayMs = 1000;
    private static int handledCount = 0;
    public UploadQueue queue = null;
    private static final Object LOCK = new Object();
    /**
     * Count of records posted but not yet stored; EventSender increments it from caller threads
     * and the 302 handler decrements it.
     */
    int pendingCount = 0;
    Handler handler = null;
    private String cacheDir;

    /**
     * Creates the cache folder under filesDir/cache/ if missing, then queues 303 as the first
     * setup step.
     */
    private EventWorker() {
        HandlerThread thread = new HandlerThread("Athena Worker");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        queue = new UploadQueue(handler);
        cacheDir = AppContextProvider.getContext().getFilesDir() + File.separator + "cache" + File.separator;
        File cacheFolder = new File(cacheDir);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
        handler.sendEmptyMessage(303);
    }

    public static EventWorker getInstance() {
        synchronized (LOCK) {
            if (instance == null)
                instance = new EventWorker();
        }
        return instance;
    }

    /**
     * Does nothing unless initialized, the network is up and store exists; with no push ids it
     * only flushes deferred data.
     */
    private void uploadIfNeeded() {

        if (!EventConfig.isInitialized())
            return;
        if (!Logger2.isNetworkAvailable(AppContextProvider.getContext()))
            return;
        if (store == null)
            return;
        if (GlobalConfig.getInstance().pushIds.size() == 0) {
            EventReporter.flushDeferred();
            return;
        }
        GlobalConfig policy = GlobalConfig.getInstance();
        // 1: no update time known, 2: update interval elapsed, 3: still inside the update interval
        int status;
        // A value of -1 in either field means no known update time; e.g. pushTime 10000 and
        // duration 3600000 at now 3610000 gives elapsed 3600000, which is not less than the
        // duration, so status 2.
        if (policy.pushTime != -1L && policy.pushDuration != -1L) {
            if (System.currentTimeMillis() - policy.pushTime >= policy.pushDuration) {
                status = 2;
            } else {
                status = 3;
            }
        } else {
            status = 1;
        }
        boolean uploadable = (status == 1 || status == 2);
        // Inside the interval, only the first sample id that has no tid in NetworkConfigManager
        // gets a task, if the daily limit allows, and the method returns; if every id has a tid,
        // nothing is scheduled.
        if (!uploadable) {
            Iterator<Integer> iterator = SampleIds.getIds().iterator();
            while (iterator.hasNext()) {
                Integer id = iterator.next();
                if (NetworkConfigManager.getInstance().findTid(id.intValue()) == null) {
                    int appId = id;
                    if (EventReporter.checkDailyLimit()) {
                        EventReporter.scheduleTask(appId);
                    }
                    return;
                }
            }
            return;
        }

        // uploadMode holds the index of the last id scheduled, and the loop picks the first index
        // above it, so calls walk the list one id at a time, e.g. -1 then 0 then 1. It advances
        // only when scheduleTask succeeds, so a failed id is retried, and past the end it resets
        // to -1 and flushes deferred data.
        if (queue != null) {
            if (queue.busy)
                return;
            EventReporter s = store;
            if (EventReporter.checkDailyLimit()) {
                boolean found = false;
                for (int i = 0; i < SampleIds.getIds().size(); i++) {
                    if (i > s.uploadMode) {
                        int appId = ((Integer) SampleIds.getIds().get(i)).intValue();
                        if (EventReporter.scheduleTask(appId)) {
                            s.uploadMode = i;
                        }
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    s.uploadMode = -1;
                    EventReporter.flushDeferred();
                }
            }
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        handling = true;
        switch (msg.what) {
            case 303: {
                AppContextProvider.setTestMode(EventConfig.testMode);
                AppContextProvider.setDebug(EventConfig.testMode);
                Logger2.log.debug("Athena SDK Version is 1.2.19.10");
                // The built-in server configuration is kept encoded
                byte[] bts = CryptoUtils.hexToBytes("63D4BEBEBC6ABCA4BC7A6BB16A796B6AB06B767D72726A6C65B07B6F71BCB2D4BEBEBC6FBCA4BC7A6BB06B767D72726A6C65B07B6F71BCB2D4BEBEBC7BBCA4BCAF726F777B6F7078AF68ACAF696E726F7D7A7B6F7078BCB2D4BEBEBC77BCA4BCAF726F777B6F7078AF68ADAF6B797B6C796ABCB2D4BEBEBC69BCA4BCAF7D6A7679707DAF7B76797B736E6F75706AAF68ADAF696E726F7D7ABCB2D4BEBEBC787BBCA4BC68AEAC7BBCB2D4BEBEBC787ABCA4BC68AEAC7ABCB2D4BEBEBC7879BCA4BC68AEAC79BCD461");
                // Each byte is replaced by 222 minus its value, truncated to a byte, before the
                // result is read as a JSON string.
                for (int i = 0; i < bts.length; i++) {
                    bts[i] = (byte) (222 - (char) bts[i]);
                }
                String config = new String(bts);
                // Any parse or key failure is swallowed, and store is still created below, so the
                // worker keeps running.
                try {
                    if (!TextUtils.isEmpty(config)) {
                        JSONObject jsonObject = new JSONObject(config);
                        // All eight keys must be present; a missing one throws and skips the key
                        // setup below.
                        EventConfig.devHost = jsonObject.getString("t");
                        EventConfig.host = jsonObject.getString("o");
                        EventConfig.configPath = jsonObject.getString("c");
                        EventConfig.uploadPath = jsonObject.getString("g");
                        EventConfig.eventPath = jsonObject.getString("u");
                        EventConfig.fdPath = jsonObject.getString("fd");
                        EventConfig.fePath = jsonObject.getString("fe");
                        EventConfig.fcPath = jsonObject.getString("fc");

                        // Reuses a key stored under "athena_ea"; an empty result (nothing stored,
                        // keystore not ready, or failed decryption) makes a new hex key.
                        String saved = EncryptedPrefs.getInstance(AppContextProvider.getContext()).decrypt("athena_ea");
                        if (TextUtils.isEmpty(saved)) {
                            saved = CryptoUtils.generateHexKey();
                            // Set before saving, so the new key is used in memory even if saving
                            // fails.
                            EventConfig.keyBytes = CryptoUtils.hexToBytes(saved);
                            EncryptedPrefs securePrefs = EncryptedPrefs.getInstance(AppContextProvider.getContext());
                            // These checks throw to the outer catch; the key then stays only in
                            // memory, and the next start finds nothing stored and makes another.
                            if (EncryptedPrefs.appContext == null) {
                                throw new Exception("context is null");
                            }
                            KeyStoreHelper.prepare();
                            if (!KeyStoreHelper.isKeyCreated(EncryptedPrefs.appContext)) {
                                throw new Exception("key not created");
                            }
                            securePrefs.prefs = securePrefs.getPrefs(EncryptedPrefs.appContext);
                            if (securePrefs.prefs == null) {
                                throw new Exception("sp is null");
                            }
                            // Save the key AES encrypted, with the AES key and IV wrapped by RSA
                            try {
                                // When AesCipher has no cipher yet, a 256-bit AES key and a CBC
                                // cipher with a random IV are generated here.
                                AesCipher aes = new AesCipher();
                                RsaCipher rsa = new RsaCipher(EncryptedPrefs.appContext);
                                byte[] bytes = saved.getBytes("UTF-8");
                                if (aes.cipher == null) {
                                    KeyGenerator generator = KeyGenerator.getInstance("AES");
                                    generator.init(256);
                                    SecretKey key = generator.generateKey();
                                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                                    cipher.init(Cipher.ENCRYPT_MODE, key);
                                    aes.keySpec = new SecretKeySpec(key.getEncoded(), "AES");
                                    aes.iv = cipher.getIV();
                                    aes.cipher = cipher;
                                }
                                byte[] encrypted = aes.cipher.doFinal(bytes);
                                String data = new String(Base64.encode(encrypted, 0));
                                SecretKeySpec keySpec;
                                if (aes.iv == null || (keySpec = aes.keySpec) == null || keySpec.getEncoded() == null) {
                                    throw new Exception("no valid key info");
                                }
                                byte[] encoded = aes.keySpec.getEncoded();
                                byte[] iv = aes.iv;
                                // The 32-byte key and 16-byte IV form the 48-byte block that RSA
                                // wraps; EncryptedPrefs.decrypt splits it at the same offset 32.
                                if (encoded.length != 32 || iv.length != 16) {
                                    throw new Exception("key length is not valid");
                                }
                                byte[] keyInfo = new byte[48];
                                System.arraycopy(encoded, 0, keyInfo, 0, 32);
                                System.arraycopy(iv, 0, keyInfo, 32, 16);
                                if (RsaCipher.getPublicKey() == null) {
                                    throw new Exception("key not created, please try later");
                                }
                                if (rsa.cipher == null) {
                                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                                    cipher.init(Cipher.ENCRYPT_MODE, RsaCipher.getPublicKey());
                                    rsa.cipher = cipher;
                                }
                                byte[] wrapped = rsa.cipher.doFinal(keyInfo);
                                String wrappedKey = new String(Base64.encode(wrapped, 0));
                                // Written as "<data>_<wrapped>", the layout decrypt splits on "_";
                                // standard Base64 output contains no underscore, so the split is
                                // unambiguous.
                                securePrefs.prefs.edit()
                                        .putString("athena_ea",
                                                new StringBuilder().append(data).append("_").append(wrappedKey).toString()).apply();
                            } catch (Exception e) {
                            }
                        }
                        // For a stored key this decodes it; for a new key it repeats the
                        // assignment made above.
                        EventConfig.keyBytes = CryptoUtils.hexToBytes(saved);
                    }
                } catch (Exception ignored) {

                }
                store = new EventReporter();
                uploadIfNeeded();
                break;
            }
            // 300 is the flush posted by Athena.scheduleFlush.
            case 300:
                CacheManager.flushPendingEntries();
                store.postPending();
                this.uploadIfNeeded();
                break;
            // Clearing flushScheduled lets the next stored record schedule another delayed post.
            case 298:
                store.postPending();
                flushScheduled = false;
                break;
            case 302: {
                uploadIfNeeded();
                com.transsion.net.model.EventConfig record = (com.transsion.net.model.EventConfig) msg.obj;
                // Logs every 100th record, e.g. at counts 0, 100 and 200.
                if (handledCount % 100 == 0) {
                    Logger2.log.debug(StringBuilders.newBuilder("----Count = ").append(handledCount).toString());
                }
                ++handledCount;
                EventConfig.getCallback();
                StringBuilders.newBuilder("tid:").append(record.timestamp);
                store.saveData(record);
                --pendingCount;
                // Only the first record after a post schedules 298, so records arriving within
                // flushDelayMs go out in the same post.
                if (!flushScheduled) {
                    if (flushDelayMs > 0) {
                        handler.removeMessages(298);
                        Message flushMessage = handler.obtainMessage();
                        flushMessage.what = 298;
                        handler.sendMessageDelayed(flushMessage, flushDelayMs);
                        flushScheduled = true;
                    } else {
                        store.postPending();
                    }
                }
                break;
            }
            // 304 carries pushed JSON that NetworkConfigManager parses before an upload check.
            case 304: {
                String pushJson = (String) msg.obj;
                Logger2.log.debug("get Push Json:" + pushJson);
                Logger2.log.dump(pushJson);
                NetworkConfigManager.getInstance().parseConfig(pushJson);
                uploadIfNeeded();
                break;
            }
            case 305: {
                String change = (String) msg.obj;
                Logger2.log.dump(change);
                // Push time restarts only for a non-empty change while push ids already exist,
                // which begins a new update interval for uploadIfNeeded.
                if (!TextUtils.isEmpty(change) && GlobalConfig.getInstance().pushIds.size() > 0) {
                    GlobalConfig.getInstance().setPushTime(System.currentTimeMillis());
                }
                GlobalConfig.getInstance().parseConfig(change);
                uploadIfNeeded();
                break;
            }
        }

        this.handling = false;
        // Returning false lets the Handler's own handleMessage run too, which for this plain
        // Handler does nothing.
        return false;
    }
}
