// Stand-in for the HarmonyOS car voice SDK callback com.huawei.hmsauto.intelligence.appmanager.MediaPlayerCallback.
package com.huawei.hmsauto.intelligence.appmanager;

import com.huawei.hmsauto.intelligence.utils.EventSourceType;
import com.huawei.hmsauto.intelligence.utils.MediaInfo;
import com.huawei.hmsauto.intelligence.utils.PlayStatusType;
import com.huawei.hmsauto.intelligence.utils.TargetType;

import java.util.Map;

public interface MediaPlayerCallback {
    int onChange(EventSourceType eventSourceType);

    int onDownload(EventSourceType eventSourceType);

    int onFavorite(boolean bool, EventSourceType eventSourceType);

    int onFollow(boolean bool, EventSourceType eventSourceType);

    int onFullScreen(boolean bool, EventSourceType eventSourceType);

    MediaInfo onGetMediaInfo(EventSourceType eventSourceType);

    PlayStatusType onGetPlayingStatusInfo(EventSourceType eventSourceType);

    int onMediaCustomAction(String action, String extras);

    int onNext(TargetType targetType, EventSourceType eventSourceType);

    int onPause(TargetType targetType, EventSourceType eventSourceType);

    int onPlay(TargetType targetType, EventSourceType eventSourceType);

    int onPlayMode(int mode, EventSourceType eventSourceType);

    int onPlayPause(EventSourceType eventSourceType);

    int onPlayWithContent(Map<String, String> map);

    int onPrevious(TargetType targetType, EventSourceType eventSourceType);

    int onSeek(int position, int op, EventSourceType eventSourceType);
}
