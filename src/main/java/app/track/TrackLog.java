/*
 * Writes debug-level logcat messages under the given tag.
 */
package app.track;

import android.util.Log;

public class TrackLog {
    public static void debug(String tag, String content) {
        Log.d(tag, content);
    }
}
