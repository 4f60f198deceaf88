/*
 * Reports and watches two scene modes: mode 0 is read from the system setting chj_clean_mode and
 * mode 1 from a take_a_nap_mode row of a settings content provider. Observers are kept per mode in
 * copy-on-write lists; the first observer of a mode registers a SettingsContentObserver on that
 * mode's uri and the last removal unregisters it. Changes arrive on the main-thread handler, are
 * re-read by the refresh methods and are pushed to that mode's observers. init must run before any
 * other method, since it sets the context and handler they use.
 */
package com.prilania.opensdk.scene;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.prilania.opensdk.protocol.scene.LiSceneModeManager;
import com.prilania.opensdk.protocol.scene.SceneModeObserver;
import com.prilania.opensdk.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SceneModeManagerImpl implements LiSceneModeManager {
    /**
     * Base provider uri; its last path segment after appending is used both as the query selection
     * and as the row key.
     */
    private static final Uri providerUri = Uri.parse("content://com.chehejia.car.xmode.SettingsProvider");
    static final Uri takeANapModeUri = providerUri.buildUpon().appendPath("take_a_nap_mode").build();
    /**
     * Both uris are static so SettingsContentObserver can match an incoming change uri to a mode.
     */
    static final Uri cleanModeUri = Settings.System.getUriFor("chj_clean_mode");
    /**
     * Maps a scene mode int to the CopyOnWriteArrayList of its SceneModeObserver instances; raw
     * types, so reads are cast.
     */
    private final Map observers = new ConcurrentHashMap();
    /**
     * Maps a scene mode int to the single ContentObserver registered for it.
     */
    private final Map contentObservers = new ConcurrentHashMap();
    Handler handler;
    private Context context;

    /**
     * Re-reads the clean mode setting, defaulting to 0, and passes the raw value to mode 0
     * observers.
     */
    static void refreshCleanMode(SceneModeManagerImpl manager) {
        manager.notifyObservers(0, Settings.System.getInt(manager.context.getContentResolver(),
                "chj_clean_mode", 0));
    }

    @Override
    public int getState(int sceneMode) {
        // Mode 1 maps "RUNNING" to 1 and any other result, including the empty string from a
        // failed query, to 0; mode 0 returns the raw setting; other modes log and return 0.
        if (sceneMode == 1) {
            return "RUNNING".equals(queryTakeANapMode()) ? 1 : 0;
        } else if (sceneMode == 0) {
            return Settings.System.getInt(context.getContentResolver(), "chj_clean_mode", 0);
        } else {
            LogUtils.w("LiSceneModeManagerImpl", "not support scene mode:" + sceneMode);
            return 0;
        }
    }

    @Override
    public void registerSceneModeObserver(int sceneMode, SceneModeObserver observer) {
        Objects.requireNonNull(observer, "observer");
        // getOrDefault does not insert the new list; it is stored by the put at the end of this
        // method.
        CopyOnWriteArrayList list =
                (CopyOnWriteArrayList) observers.getOrDefault(sceneMode, new CopyOnWriteArrayList());
        if (list.contains(observer)) {
            LogUtils.w("LiSceneModeManagerImpl", "observer already registered.");
            return;
        }
        list.add(observer);
        // Size 1 means this is the mode's first observer, so one ContentObserver exists per mode;
        // modes other than 0 and 1 keep their list but watch no uri.
        if (list.size() == 1) {
            Uri uri = null;
            if (sceneMode == 0) {
                uri = cleanModeUri;
            } else if (sceneMode == 1) {
                uri = takeANapModeUri;
            }
            if (uri != null) {
                SettingsContentObserver contentObserver = new SettingsContentObserver(this, handler);
                this.contentObservers.put(sceneMode, contentObserver);
                this.context.getContentResolver()
                        .registerContentObserver(uri, false, contentObserver);
            }
        }
        this.observers.put(sceneMode, list);
    }

    @Override
    public void unregisterSceneModeObserver(int sceneMode, SceneModeObserver observer) {
        Objects.requireNonNull(observer, "observer");
        // Removing an observer that is absent changes nothing; an emptied list stays in the map,
        // so the next registration sees size 1 and re-registers a ContentObserver.
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) this.observers.get(sceneMode);
        if (list != null) {
            list.remove(observer);
            if (list.size() == 0) {
                unregisterObserver(sceneMode);
            }
        }
    }

    /**
     * "RUNNING" notifies state 1 and "STOPPED" state 0; any other value, including the empty
     * string from a failed query, notifies nothing.
     */
    static void refreshTakeANapMode(SceneModeManagerImpl manager) {
        String queryRe = manager.queryTakeANapMode();
        if ("RUNNING".equals(queryRe)) {
            manager.notifyObservers(1, 1);
        } else if ("STOPPED".equals(queryRe)) {
            manager.notifyObservers(1, 0);
        }
    }

    /**
     * 从设置Provider查询小憩模式状态，未查到时返回空字符串。
     */
    private String queryTakeANapMode() {
        // The selection is the path segment take_a_nap_mode with this package name as its
        // argument; how these are matched is up to the provider.
        String[] selectionArg = new String[]{this.context.getPackageName()};
        Uri queryUri = takeANapModeUri;
        String result = "";
        Uri uri = takeANapModeUri;
        Cursor cursor = this.context.getContentResolver().query(queryUri, null,
                uri.getLastPathSegment(), selectionArg, null);
        if (cursor != null) {
            try {
                // Scans rows and returns column 1 of the first row whose column 0 equals the path
                // segment; non-matching rows are skipped and running out of rows returns the empty
                // string.
                do {
                    if (!cursor.moveToNext()) {
                        return result;
                    }

                    String data = cursor.getString(0);
                    String value = cursor.getString(1);
                    if (!uri.getLastPathSegment().equals(data)) continue;
                    return value;
                } while (true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void init(Context context) {
        this.context = context;
        // Handler on the main looper; SettingsContentObserver posts through it, so refreshes and
        // observer callbacks run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Removes the mode's ContentObserver if one was registered; a mode without one is a no-op.
     */
    private void unregisterObserver(int sceneMode) {
        ContentObserver o = (ContentObserver) this.contentObservers.get(sceneMode);
        if (o != null) {
            this.context.getContentResolver().unregisterContentObserver(o);
            this.contentObservers.remove(sceneMode);
        }
    }

    @Override
    public void unregisterSceneModeObserver(SceneModeObserver observer) {
        Objects.requireNonNull(observer, "observer");
        // Removes the observer from every mode's list and drops the ContentObserver of any list
        // left empty.
        for (Object key : this.observers.keySet()) {
            int sceneMode = (int) key;
            CopyOnWriteArrayList list = (CopyOnWriteArrayList) this.observers.get(sceneMode);
            if (list != null) {
                list.remove(observer);
                if (list.size() == 0) {
                    unregisterObserver(sceneMode);
                }
            }
        }
    }

    private void notifyObservers(int sceneMode, int state) {
        // The copy-on-write iterator walks a snapshot, so observers that unregister inside
        // onSceneModeChanged do not disturb this loop.
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) this.observers.get(sceneMode);
        if (list != null && list.size() > 0) {
            LogUtils.i("LiSceneModeManagerImpl", "notifySceneModeChanged " + (sceneMode == 0 ? "CLEAN MODE" : sceneMode == 1 ? "REST MODE" : "") + " to " + state);
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ((SceneModeObserver) iterator.next()).onSceneModeChanged(sceneMode, state);
            }
        }
    }
}
