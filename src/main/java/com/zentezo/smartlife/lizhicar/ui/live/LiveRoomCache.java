/*
 * Static store of per-room state keyed by room id: speaker states, two boolean maps, start
 * timestamps and one shared cover bitmap LiveData. The getters return the live maps themselves, so
 * callers add and remove entries directly. isTimedOut compares a stored timestamp with the clock,
 * and clearAll empties every map and the cover.
 */
package com.zentezo.smartlife.lizhicar.ui.live;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState;

import java.util.HashMap;

public final class LiveRoomCache {
    public static final LiveRoomCache INSTANCE = new LiveRoomCache();
    public static volatile HashMap<Long, SpeakerState> roomMap = new HashMap<>();
    public static volatile HashMap<Long, Boolean> flagMap = new HashMap<>();
    public static HashMap<Long, Long> timeMap = new HashMap<>();
    public static HashMap<Long, Boolean> stateMap = new HashMap<>();
    public static MutableLiveData<Bitmap> coverBitmap = new MutableLiveData();

    private LiveRoomCache() {
    }

    /**
     * With no recorded start time, the room counts as timed out; otherwise more than 60000 ms must
     * have passed, e.g. stored 1000 and now 62000 gives 61000, which is timed out.
     */
    public static boolean isTimedOut(long roomId) {
        Long startTime = timeMap.get(roomId);
        if (startTime == null) {
            return true;
        } else {
            return System.currentTimeMillis() - startTime > 60000L;
        }
    }

    public static void clearAll() {
        roomMap.clear();
        flagMap.clear();
        timeMap.clear();
        stateMap.clear();
        // LiveData.setValue must run on the main thread; observers receive null as the cleared
        // cover.
        coverBitmap.setValue(null);
    }

    public static HashMap<Long, Boolean> getStateMap() {
        return stateMap;
    }

    public static MutableLiveData<Bitmap> getCoverBitmap() {
        return coverBitmap;
    }

    public static HashMap<Long, Boolean> getFlagMap() {
        return flagMap;
    }

    public static HashMap<Long, SpeakerState> getRoomMap() {
        return roomMap;
    }

    public static HashMap<Long, Long> getTimeMap() {
        return timeMap;
    }

    public static boolean containsState(long roomId) {
        // Room id 0 always reports false, whatever the map holds.
        return roomId != 0L && stateMap.get(roomId) != null;
    }
}
