/*
 * Keeps a file-backed queue of AES-encrypted event strings, using one key from GlobalConfig's
 * pushBytes list whose index is stored in the file. The file begins with a 32808-byte header: the
 * event count at byte 0, the key index at byte 4, then up to 8192 four-byte cumulative end offsets
 * from byte 40. The ciphertexts follow, packed back to back. The constructor lays down the header,
 * appendEvent adds a record, readEvents decrypts and returns the valid JSON events, and readCount
 * and hasRoom read only the count.
 */
package app.crypto;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONObject;

import com.transsion.net.config.GlobalConfig;

public final class EventCache2 {
    /**
     * Shared by all instances as scratch space for one header image, 40 + 8192 × 4 = 32808 bytes.
     * readEvents and appendEvent reload it from their file before using it.
     */
    private static ByteBuffer buffer;
    private File file;

    public EventCache2(String path) {
        // With no keys the file field stays null, so readEvents and appendEvent later stop at
        // their early-return branch.
        if (GlobalConfig.getInstance().pushBytes.size() == 0) {
            return;
        }

        if (buffer == null) {
            buffer = ByteBuffer.allocate(32808);
        }

        this.file = new File(path);
        if (!this.file.exists()) {
            try {
                this.file.createNewFile();
            } catch (Exception ignored) {
            }
        }

        FileChannel c = null;
        FileLock l = null;
        RandomAccessFile f = null;

        try {
            // A file shorter than 8192 bytes, such as a newly created empty one, gets a new
            // header. Once written, the file is at least 32808 bytes, so later instances on the
            // same path keep its events and key index.
            if (this.file.length() < 8192L) {
                f = new RandomAccessFile(this.file, "rw");
                c = f.getChannel();
                // The exclusive lock is held while the header is written, so another process
                // locking the same file waits and never reads a half-written header.
                l = c.lock();

                // header: event count at 0, key index at 4, cumulative event end offsets from 40
                buffer.putInt(0, 0);
                // The key is picked from the clock. With three keys and a time whose remainder mod
                // 3 is 2, key 2 encrypts every event in this file.
                int keyPosition = GlobalConfig.getInstance().pushBytes.size() > 0 ? (int) (System.currentTimeMillis() % (long) GlobalConfig.getInstance().pushBytes.size()) : -1;
                buffer.putInt(4, keyPosition);

                for (int i = 0; i < 8192; i = i + 4) {
                    buffer.putInt(40 + i * 4, i);
                }

                f.seek(0L);
                f.write(buffer.array());
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (l != null) {
                    l.release();
                }

                if (c != null) {
                    c.close();
                }
            } catch (IOException ignoredIo2) {
            }

            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignoredIo3) {
                }
            }
        }
    }

    public String readEvents() {
        StringBuilder events = new StringBuilder();
        AesCipher aesCipher;

        // Without keys the stored events cannot be decrypted, so the file is removed and an empty
        // string is returned.
        if (GlobalConfig.getInstance().pushBytes.size() == 0) {
            if (this.file != null) {
                this.file.delete();
            }
            return "";
        }

        byte[] aesKey = null;
        FileChannel c = null;
        FileLock l = null;
        RandomAccessFile f = null;

        try {
            f = new RandomAccessFile(this.file, "rw");
            c = f.getChannel();
            l = c.lock();

            f.seek(0L);
            // Reading the full header leaves the file pointer at the first ciphertext. The loop
            // depends on this to read the records in order without seeking.
            f.read(buffer.array(), 0, 32808);

            int keyStartPosition = buffer.getInt(4);
            if (GlobalConfig.getInstance().pushBytes.size() > 0) {
                // The index is read from the file, so decryption uses the same key appendEvent
                // used. An index outside pushBytes throws, and control goes to the delete branch.
                aesKey = GlobalConfig.getInstance().pushBytes.get(keyStartPosition);
            }

            if (aesKey != null) {
                boolean isFirst = true;
                aesCipher = new AesCipher(aesKey);

                for (int i = 0; i < buffer.getInt(0); i++) {
                    byte[] encrypted;
                    byte[] decrypted;
                    if (i == 0) {
                        encrypted = new byte[buffer.getInt(40)];
                        f.read(encrypted, 0, encrypted.length);
                    } else {
                        // Record lengths are differences of cumulative ends. With ends 48 and 80,
                        // record 0 is 48 bytes and record 1 is 80 − 48 = 32 bytes.
                        encrypted = new byte[buffer.getInt(40 + i * 4) - buffer.getInt(40 + (i - 1) * 4)];
                        f.read(encrypted, 0, encrypted.length);
                    }

                    // A failed decryption returns null, which makes new String throw, so one bad
                    // record deletes the whole file. Events already collected are still returned.
                    decrypted = aesCipher.decrypt(encrypted);
                    String event = new String(decrypted);
                    boolean isEvent;

                    try {
                        JSONObject obj = new JSONObject(event);
                        // Only JSON objects that carry both "tid" and "event" are kept, joined
                        // with newlines and no trailing one. Any other record is skipped.
                        isEvent = obj.has("tid") && obj.has("event");
                    } catch (Exception ignored) {
                        isEvent = false;
                    }

                    if (isEvent) {
                        if (!isFirst) {
                            events.append("\n");
                        }
                        events.append(event);
                        isFirst = false;
                    }

                }
            }
        } catch (Exception e) {
            // Any failure, including a lock or read error, removes the file, so the next
            // constructor writes a fresh header.
            this.file.delete();
        } finally {
            try {
                if (l != null) {
                    l.release();
                }

                if (c != null) {
                    c.close();
                }
            } catch (IOException ignoredIo2) {
            }

            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignoredIo3) {
                }
            }
        }
        return events.toString();
    }

    public void appendEvent(String event) {
        int i;

        if (GlobalConfig.getInstance().pushBytes.size() == 0) {
            // With no keys the event is dropped, the push time is reset to 0 and the file is
            // deleted.
            GlobalConfig.getInstance().setPushTime(0L);
            if (this.file != null) {
                this.file.delete();
            }
            return;
        }

        byte[] aesKey = null;
        FileChannel c = null;
        FileLock l = null;
        RandomAccessFile f = null;

        try {
            f = new RandomAccessFile(this.file, "rw");
            c = f.getChannel();
            l = c.lock();

            f.seek(0L);
            f.read(buffer.array(), 0, 32808);

            int keyStartPosition = buffer.getInt(4);
            if (GlobalConfig.getInstance().pushBytes.size() > 0) {
                aesKey = GlobalConfig.getInstance().pushBytes.get(keyStartPosition);
            }

            if (aesKey != null) {
                // If encryptString returns null, the length access below throws and the event is
                // dropped before the file is written.
                byte[] encrypted = new AesCipher(aesKey).encryptString(event);
                i = buffer.getInt(0);
                int lastFileLength;

                if (i > 0) {
                    // Example: count 2 with end[1] = 80 and a 48-byte ciphertext gives count 3,
                    // end[2] = 128, and the ciphertext written at 32808 + 80 = 32888.
                    lastFileLength = buffer.getInt(40 + (i - 1) * 4);
                } else {
                    lastFileLength = 0;
                }

                // put the count of event
                buffer.putInt(0, i + 1);
                buffer.putInt(40 + i * 4, lastFileLength + encrypted.length);

                f.seek(0L);
                // The updated header goes in first, then the record right after the previous one.
                // This keeps every cumulative end equal to the record's end position past the
                // header.
                f.write(buffer.array());
                f.seek((long) (lastFileLength + 32808));
                f.write(encrypted, 0, encrypted.length);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (l != null) {
                    l.release();
                }

                if (c != null) {
                    c.close();
                }
            } catch (IOException ignoredIo2) {
            }

            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignoredIo3) {
                }
            }

        }
    }

    public int readCount() {
        RandomAccessFile f = null;
        int count;

        try {
            // Mode "rw" creates the file if it does not exist. An empty file or a null file field
            // makes the read fail, and the count is then 0.
            f = new RandomAccessFile(this.file, "rw");
            f.seek(0L);
            count = f.readInt();
        } catch (Exception ignored) {
            count = 0;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignoredIo2) {
                }
            }
        }
        return count;
    }

    public boolean hasRoom() {
        RandomAccessFile f = null;
        boolean hasRoom;

        try {
            f = new RandomAccessFile(this.file, "rw");
            f.seek(0L);
            int i = f.readInt();
            // 8192 is the number of end-offset slots in the header. If the count cannot be read,
            // the method reports that there is room.
            if (i < 8192) {
                hasRoom = true;
            } else {
                hasRoom = false;
            }
        } catch (Exception ignored) {
            hasRoom = true;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException ignoredIo2) {
                }
            }
        }
        return hasRoom;
    }

}
