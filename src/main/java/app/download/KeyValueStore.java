/*
 * Keeps string key-value entries in memory alongside a set of keys marked for removal, shared
 * through one lazily created instance. saveToFile first drops the marked keys from the entries and
 * then rewrites the file at path with one key;value line per entry. path must be set before
 * saving.
 */
package app.download;

import app.util.SystemUtil;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class KeyValueStore {
    public static KeyValueStore instance;
    public HashMap<String, String> entries = new HashMap<String, String>();
    public HashSet<String> removedKeys = new HashSet<String>();

    public String path;

    /**
     * Used as the log tag when a save fails.
     */
    public String tag = "a";

    public static KeyValueStore getInstance() {
        if (instance == null) {
            instance = new KeyValueStore();
        }
        return instance;
    }

    public final void saveToFile() {
        // Nothing is written unless some key is marked for removal, so changes to entries alone
        // are not saved by this call.
        if (removedKeys != null && !removedKeys.isEmpty()) {
            for (String key : removedKeys) {
                if (entries.containsKey(key)) {
                    entries.remove(key);
                }
            }
            try {
                FileWriter fw = new FileWriter(path);
                BufferedWriter bw = new BufferedWriter(fw);
                PrintWriter out = new PrintWriter(bw);
                for (Map.Entry<String, String> entry : entries.entrySet()) {
                    out.println(entry.getKey() + ';' + entry.getValue());
                }
                out.close();
                bw.close();
                fw.close();
                // Cleared only after the write succeeds, so after an IOException the marked keys
                // stay pending and the next call tries again.
                removedKeys.clear();

            } catch (IOException e) {
                e.printStackTrace();
                SystemUtil.logError(tag, e.toString());
            }
        }
    }
}
