// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A dictionary the keyboard writes to: word counts kept in memory and saved as a text file
 * ("word\tcount\ttime" lines) in the app's files.
 */
public class ExpandableBinaryDictionary extends Dictionary {
    /** The dictionary file. */
    protected final File dictFile;
    protected final Locale locale;
    private final Map<String, int[]> words = new HashMap<>();

    public ExpandableBinaryDictionary(Context context, String dictName, Locale locale, String dictType, File dictFile) {
        super(dictType);
        this.locale = locale;
        this.dictFile = dictFile != null ? dictFile
                : (context != null ? new File(context.getFilesDir(), dictName + ".dict") : null);
    }

    /** The file name of a dictionary: name, locale and the file's name when given. */
    public static String getDictName(String name, Locale locale, File dictFile) {
        return dictFile != null ? dictFile.getName() : name + "." + (locale != null ? locale.toString() : "");
    }

    /** Reads the file again (and the initial contents when there is none). */
    public void reloadDictionary() {
        synchronized (words) {
            words.clear();
            if (dictFile == null || !dictFile.isFile()) {
                loadInitialContents();
                return;
            }
            try (BufferedReader in = new BufferedReader(new FileReader(dictFile))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] parts = line.split("\t");
                    if (parts.length == 3) {
                        words.put(parts[0], new int[] {Integer.parseInt(parts[1]), Integer.parseInt(parts[2])});
                    }
                }
            } catch (IOException | NumberFormatException ex) {
                words.clear();
            }
        }
    }

    /** Words to start with; none by default. */
    protected void loadInitialContents() {
    }

    /** Saves the words. */
    public void asyncFlush() {
        if (dictFile == null) {
            return;
        }
        synchronized (words) {
            try (Writer out = new FileWriter(dictFile)) {
                for (Map.Entry<String, int[]> e : words.entrySet()) {
                    out.write(e.getKey() + "\t" + e.getValue()[0] + "\t" + e.getValue()[1] + "\n");
                }
            } catch (IOException ex) {
                // Kept in memory; the next flush tries again.
            }
        }
    }

    public void close() {
    }

    public boolean isValidWord(String word) {
        synchronized (words) {
            return words.containsKey(word);
        }
    }

    /** Header attributes of the dictionary file. */
    protected Map<String, String> getHeaderAttributeMap() {
        Map<String, String> map = new HashMap<>();
        map.put("dictionary", getDictName("dict", locale, dictFile));
        map.put("locale", locale != null ? locale.toString() : "");
        return map;
    }

    /** Counts a use of a word. */
    public void updateEntriesForWord(NgramContext ngramContext, String word, boolean isValidWord, int count,
            int timestamp) {
        synchronized (words) {
            int[] entry = words.get(word);
            if (entry == null) {
                words.put(word, new int[] {count, timestamp});
            } else {
                entry[0] += count;
                entry[1] = timestamp;
            }
        }
    }

    /** How often a word was used. */
    public int getFrequency(String word) {
        synchronized (words) {
            int[] entry = words.get(word);
            return entry == null ? 0 : entry[0];
        }
    }
}
