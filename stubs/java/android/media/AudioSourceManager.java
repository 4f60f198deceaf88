// Stand-in for the car vendor's audio-source arbitration (android.media.AudioSourceManager, a vendor framework class).
package android.media;

import android.content.Context;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One arbiter for the process, as the car has one. A request is refused (0) while the voice
 * assistant (source 8) or a call (source 4) is active, and granted (2) otherwise. When such a
 * source starts, every holder is told of a loss (action 4); when it ends, of a grant (action 16).
 */
public class AudioSourceManager {
    private static final Map<Integer, OnAudioSourceChangeListener> holders = new ConcurrentHashMap<>();
    private static final Set<Integer> activeSources = ConcurrentHashMap.newKeySet();

    public interface OnAudioSourceChangeListener {
        void onAudioSourceChange(int source, int action);
    }

    public AudioSourceManager(Context context) {
    }

    public int requestAudioSource(OnAudioSourceChangeListener listener, int source) {
        if (activeSources.contains(8) || activeSources.contains(4)) {
            return 0;
        }
        holders.put(source, listener);
        return 2;
    }

    public void abandonAudioSource(int source) {
        holders.remove(source);
    }

    public boolean isSourceActived(int source) {
        return activeSources.contains(source);
    }

    /**
     * The car starts or ends a source, such as a call (4) or the voice assistant (8).
     */
    public static void setSourceActive(int source, boolean active) {
        boolean changed = active ? activeSources.add(source) : activeSources.remove(source);
        if (changed) {
            for (Map.Entry<Integer, OnAudioSourceChangeListener> holder : holders.entrySet()) {
                holder.getValue().onAudioSourceChange(holder.getKey(), active ? 4 : 16);
            }
        }
    }
}
