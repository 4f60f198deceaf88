/*
 * Tracks three display layers (ids 0, 1 and 2) stored as rows of a content provider under
 * DISCONTINUE_URI: it reads their active flag, writes the video layer's flag, and fans provider
 * change notifications out to registered observers. Each supported layer id maps to a URI and a
 * log name in the static tables. Per layer, a copy-on-write list holds the observers, and one
 * LayerContentObserver is registered with the resolver when the first observer arrives and
 * released when the list empties; that content observer calls back into notifyLayerActiveChanged.
 * init must run before any other call, since every provider access goes through the resolver it
 * stores.
 */
package com.prilania.opensdk.layer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.prilania.opensdk.protocol.layer.LayerObserver;
import com.prilania.opensdk.protocol.layer.LiLayerManager;
import com.prilania.opensdk.utils.LogUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerManager implements LiLayerManager {
    public static final Uri DISCONTINUE_URI = Uri.parse("content://m01.main.surface/discontinue");
    private static final Uri WIKI_ACTIVATE_URI = DISCONTINUE_URI.buildUpon().appendPath("typeWikiActivate").build();
    private static final Uri TYPE_360_URI = DISCONTINUE_URI.buildUpon().appendPath("type360").build(); // 360
    private static final Uri VIDEO_URI = DISCONTINUE_URI.buildUpon().appendPath("typeVideo").build(); // 视频
    /**
     * Keyed by layer id; an id with no entry here is rejected as unsupported by the query,
     * register and unregister methods.
     */
    private static final SparseArray<Uri> layerUris = new SparseArray<>();
    private static final SparseArray<String> layerNames = new SparseArray<>();

    static {
        layerUris.put(0, WIKI_ACTIVATE_URI);
        layerUris.put(1, TYPE_360_URI);
        layerUris.put(2, VIDEO_URI);
        layerNames.put(0, "wiki");
        layerNames.put(1, "360");
        layerNames.put(2, "video");
    }

    /**
     * Layer id to its observers; a list can remain here, empty, after its last observer leaves.
     */
    private final Map<Integer, CopyOnWriteArrayList<LayerObserver>> layerObservers =
            new ConcurrentHashMap<>();
    /**
     * At most one provider observer per layer, present only while that layer has at least one
     * observer.
     */
    private final Map<Integer, ContentObserver> contentObservers = new ConcurrentHashMap<>();
    private ContentResolver contentResolver;

    public void init(Context context) {
        contentResolver = context.getContentResolver();
    }

    @Override
    public boolean isLayerActive(int layer) {
        Uri uri = layerUris.get(layer);
        if (uri == null) {
            LogUtils.w("LiLayerManager", "isLayerActive layer:" + layer + " is not support.");
            return false;
        }
        try {
            // Reads the first row's "value" column as a string; the layer counts as active only
            // when it equals "true" exactly, so a null cursor, an empty result, other text or any
            // thrown exception all yield false.
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String activate = cursor.getString(cursor.getColumnIndex("value"));
                    cursor.close();
                    return "true".equals(activate);
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void registerLayerObserver(int layer, LayerObserver observer) {
        Objects.requireNonNull(observer, "observer");
        Uri uri = layerUris.get(layer);
        if (uri == null) {
            LogUtils.w("LiLayerManager", "registerLayerObserver layer:" + layer + " is not support.");
            return;
        }
        // The fallback list is new and not yet in the map; it is stored only at the end, after the
        // duplicate check and the add.
        CopyOnWriteArrayList<LayerObserver> observers = layerObservers.getOrDefault(layer, new CopyOnWriteArrayList<>());
        if (observers.contains(observer)) {
            LogUtils.w("LiLayerManager", "observer already registered.");
            return;
        }
        observers.add(observer);
        // Size 1 after adding means this is the layer's first observer, including after an earlier
        // drop to zero released the old content observer, so a new provider observer is
        // registered.
        if (observers.size() == 1) {
            LayerContentObserver contentObserver = new LayerContentObserver(this, null, layer);
            contentObservers.put(layer, contentObserver);
            contentResolver.registerContentObserver(uri, false, contentObserver);
        }
        layerObservers.put(layer, observers);
    }

    @Override
    public void setLayerActive(int layer, boolean active) {
        // 目前仅允许管理视频图层开启关闭
        if (layer != 2) {
            LogUtils.w("LiLayerManager", "not support set this layer:" + layer);
            return;
        }
        LogUtils.i("LiLayerManager", "setLayerActive layer:" + layerNames.get(layer) + ", active:" + active);
        Uri uri = layerUris.get(layer);
        ContentValues values = new ContentValues();
        // The boolean goes in under the "typeVideo" key; update failures are printed and otherwise
        // ignored, so the caller gets no signal.
        values.put("typeVideo", active);
        try {
            contentResolver.update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unregisterLayerObserver(int layer, LayerObserver observer) {
        Objects.requireNonNull(observer, "observer");
        Uri uri = layerUris.get(layer);
        if (uri == null) {
            LogUtils.w("LiLayerManager", "registerLayerObserver layer:" + layer + " is not support.");
            return;
        }
        CopyOnWriteArrayList<LayerObserver> observers = layerObservers.get(layer);
        if (observers != null) {
            // Removing an observer that is not in the list leaves it unchanged; the provider
            // observer is released only once the list is empty.
            observers.remove(observer);
            if (observers.size() == 0) {
                releaseContentObserver(layer);
            }
        }
    }

    public void notifyLayerActiveChanged(int layer, boolean active) {
        LogUtils.i("LiLayerManager", "notifyLayerActiveChanged layer:" + layerNames.get(layer) + ", active:" + active);
        CopyOnWriteArrayList<LayerObserver> observers = layerObservers.get(layer);
        // Iterating a CopyOnWriteArrayList walks a snapshot, so observers may unregister from
        // inside the callback without disturbing this loop.
        for (LayerObserver observer : observers) {
            observer.onLayerActiveChanged(layer, active);
        }
    }

    private void releaseContentObserver(int layer) {
        ContentObserver contentObserver = contentObservers.get(layer);
        // The null check makes a second release for the same layer a no-op, which happens when an
        // already empty list is seen again.
        if (contentObserver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
            contentObservers.remove(layer);
        }
    }

    @Override
    public void unregisterLayerObserver(LayerObserver observer) {
        Objects.requireNonNull(observer, "observer");
        Set<Integer> layers = layerObservers.keySet();
        // Visits every layer that has ever had a list, dropping the observer wherever it appears
        // and releasing each layer whose list ends up empty.
        for (int layer : layers) {
            CopyOnWriteArrayList<LayerObserver> observers = layerObservers.get(layer);
            if (observers != null) {
                observers.remove(observer);
                if (observers.size() == 0) {
                    releaseContentObserver(layer);
                }
            }
        }
    }
}
