/*
 * Keeps int-keyed session values in a ConcurrentHashMap and saves the whole map to one file by
 * Java serialization. The FileStorage constructor loads any saved map from the path. getValue
 * reads only the in-memory map, while setValue updates the map and then rewrites the entire file.
 * SessionStorage passes null to its base class, so the base never attaches it to a DbStorage.
 */
package com.dorvinia.lizhifm.sdk.platformtools.db.storage.session;

import com.dorvinia.lizhifm.sdk.platformtools.db.DbStorageBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class SessionStorage extends DbStorageBase {
    private Storage storage;

    SessionStorage(String path) {
        super(null);
        this.storage = new SessionStorage.FileStorage(path);
    }

    SessionStorage.Storage getStorage() {
        return this.storage;
    }

    private static class FileStorage implements Storage {
        private Map<Integer, Object> values = new ConcurrentHashMap();
        private String filePath;

        public FileStorage(String pathFile) {
            this.filePath = pathFile;
            File file = new File(pathFile);
            // load previously saved values, if any
            if (file.exists() && file.length() != 0L) {
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
                    // The object read must be a Map, and its entries are merged into the empty
                    // map; every stored value therefore has to be Serializable.
                    this.values.putAll((Map) objectInputStream.readObject());
                    objectInputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * An unchecked cast: a missing key returns null, and asking for the wrong T surfaces as a
         * ClassCastException at the caller's assignment.
         */
        public <T> T getValue(int key) {
            return (T) this.values.get(key);
        }

        /**
         * Looks up by key alone. userId takes no part, so the result equals getValue(key).
         */
        public <T> T getValueByUId(long userId, int key) {
            return (T) this.values.get(key);
        }

        public <T> void setValue(int key, T value) {
            // ConcurrentHashMap rejects null, so a null value throws NullPointerException here,
            // before anything is written.
            this.values.put(key, value);
            // The put happens outside the lock. The lock only keeps two file writes from
            // interleaving, and each write serializes the map as it is at that moment, including
            // other threads' puts.
            synchronized (this) {
                try {
                    // Opening with append false truncates the file, so each call replaces the
                    // saved map with the full current one. A non-Serializable value fails here;
                    // the trace is printed, but the value stays in memory.
                    FileOutputStream outputStream = new FileOutputStream(this.filePath, false);
                    ObjectOutputStream outputStream2 = new ObjectOutputStream(outputStream);
                    outputStream2.writeObject(this.values);
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    interface Storage {
        <T> T getValue(int i);

        <T> T getValueByUId(long j, int i);

        <T> void setValue(int i, T t);
    }
}
