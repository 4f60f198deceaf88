/*
 * Keeps playback progress per voiceId in memory, backed by LitePal rows of PlayProgressDBV2, plus
 * a second map marking voices whose play has ended. scheduleIdlePreLoad must run first on a thread
 * with a Looper; when that queue goes idle, all rows are loaded on a background coroutine and
 * merged with entries written before the load finished. put2 updates the maps at once and writes
 * the database on GlobalScope coroutines: an insert for a voiceId new to the map, otherwise a
 * throttled update. Readers only consult the maps, except getProgressInfoByVoiceId, which queries
 * the database and answers on the main thread.
 */
package com.zentezo.smartlife.lizhicar.cache

import android.os.Looper
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2
import com.zentezo.smartlife.lizhicar.db.PlayProgressDBV2
import com.zentezo.smartlife.lizhicar.ext.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.litepal.LitePal
import java.util.Collections

object PlayProgressCache {

    /**
     * Only shouldSaveNow writes this, and put2 calls it while holding the progressMap lock.
     */
    private var lastSaveTime: Long = 0//记录上次存储播放进度时间 单位毫秒

    /**
     * synchronizedMap locks single reads and writes; multi-step sequences in preLoad and put2 lock
     * the map object itself, which is the same monitor.
     */
    private val progressMap: MutableMap<String, Progress> = Collections.synchronizedMap(HashMap())
    //是否播放完毕结束标识
    private val playEndMap: MutableMap<String, Boolean> = Collections.synchronizedMap(HashMap())


    /**
     * 判断是否可以存储，限制2秒存储一次
     */
    private fun shouldSaveNow(): Boolean {
        var shouldSaveNow: Boolean = false
        // Example: with lastSaveTime at 10000, a call at 11500 returns false, and a call at 12001
        // returns true and moves the window to start at 12001. The first call always passes
        // because lastSaveTime starts at 0.
        if (System.currentTimeMillis() - lastSaveTime > 2000) {
            shouldSaveNow = true
            lastSaveTime = System.currentTimeMillis()
        }
        return shouldSaveNow
    }


    /**
     * 空闲时预加载，减少后续判断
     */

    private fun preLoad(): Boolean {
        val statTime = System.currentTimeMillis()
        // The database read runs off the calling thread, so preLoad returns before any rows are in
        // the map.
        GlobalScope.launch(Dispatchers.Default) {
            val result = LitePal.findAll(PlayProgressDBV2::class.java)
            synchronized(progressMap) {
            // The map is cleared first so it holds the database rows plus entries not yet saved.
            val pending = HashMap(progressMap)
            progressMap.clear()
            for (prodb in result) {
                progressMap.put(
                    prodb.voiceId, Progress(
                        prodb.progress, prodb.startDuration, prodb.endDuration
                    )
                )

                // 等于100也一样，因为进度条有可能就是100，此时也是播放完毕了
                if (prodb.playFinish || prodb.progress == 100) {
                    // playEndMap is never cleared here, so end marks set earlier by put2 are kept.
                    playEndMap[prodb.voiceId] = true
                }
            }
            // For a key present in both, the database row wins; only keys missing from the
            // database are put back.
            for ((key, value) in pending) {
                if (!progressMap.containsKey(key)) progressMap[key] = value
            }
            }
            Logger2.infoSelf(
                this,
                "PlayProgressDB findAll success,size=${result.size},const ${System.currentTimeMillis() - statTime} ms"
            )
        }
        // Returning false removes the idle handler after its first run, so each scheduling loads
        // once.
        return false
    }


    fun getEntryByVoiceId(voiceId: String): Progress? {
        val entry = progressMap[voiceId]
        Logger2.debugSelf(this, "getStartDurationByVoiceId,progress=$entry")
        return entry

    }

    fun getStartDurationById(id: String): Int {

        val entry = progressMap[id]
        if (entry == null) {
            return 0
        }
        // The stored start is a string; a non-numeric value gives 0, the same as an unknown id.
        return entry.startDuration.toIntOrNull() ?: 0

    }


    fun getProgressInfoByVoiceId(voiceId: String, result: ((PlayProgressDBV2?) -> Unit)) {
        GlobalScope.launch() {
            val rst = LitePal.where("voiceId = ?", voiceId).findFirst(PlayProgressDBV2::class.java)
            withContext(Dispatchers.Main) {
                // The callback receives null when no row matches.
                result(rst)
            }
        }
    }


    fun isPlayEnd(voiceId: String): Boolean {
        Logger2.debugSelf(this, "isPlayEndByVoiceId,playEndMap size ${playEndMap.size}")
        // 尚未加载时返回false
        if (playEndMap.size == 0) return false

        if (playEndMap.containsKey(voiceId)) return true

        return false
    }


    /**
     * 在主线程空闲时预加载播放进度
     */
    fun scheduleIdlePreLoad() {
        // Looper.myQueue needs the calling thread to have a Looper, such as the main thread.
        Looper.myQueue().addIdleHandler {
            preLoad()
        }
    }


    fun put2(progressInfo: ProgressInfo2) {
        synchronized(progressMap) {
        // Membership in the map, not in the database, chooses between update and insert.
        if (progressMap.containsKey(progressInfo.voiceId)) {
            // shouldSaveNow is evaluated first, so a progress of 100 still restarts an elapsed
            // window, and it is always written even inside the two seconds.
            if (shouldSaveNow() || progressInfo.progress == 100) {
                //db的操作是IO，放到协程里面
                GlobalScope.launch {
                    val findFirst = LitePal.where("voiceId = ?", progressInfo.voiceId)
                        .findFirst(PlayProgressDBV2::class.java)

                    // A null row can occur when the insert launched by an earlier call has not
                    // saved yet; this update is then logged and dropped.
                    if (findFirst == null) {
                        Logger2.errorSelf(
                            this,
                            "updateProgressDb error findFirst null,voiceid=${progressInfo.voiceId}"
                        )
                    } else {
                        findFirst.progress = progressInfo.progress
                        findFirst.startDuration = progressInfo.startDuration
                        if (progressInfo.progress == 100) {
                            findFirst.playFinish = true
                        }
                        val update = findFirst.save()
                        Logger2.verboseSelf(
                            this,
                            "update=$update,voiceId=${progressInfo.voiceId},progress=${findFirst.progress}"
                        )
                    }
                }
            }
        } else {
            //第一次存，插入
            GlobalScope.launch {
                val playProgressDB = PlayProgressDBV2()
                playProgressDB.voiceId = progressInfo.voiceId
                playProgressDB.podcastId = progressInfo.podcastId
                playProgressDB.progress = progressInfo.progress
                playProgressDB.endDuration = progressInfo.endDuration
                playProgressDB.startDuration = progressInfo.startDuration
                playProgressDB.url = progressInfo.url
                playProgressDB.playFinish = progressInfo.progress == 100

                val save = playProgressDB.save()
                Logger2.debugSelf(this, "save=$save,radioId=${progressInfo.podcastId}")
            }
        }

        //更新map
        progressMap[progressInfo.voiceId] =
            Progress(progressInfo.progress, progressInfo.startDuration, progressInfo.endDuration)
        // The map is updated even when the database write was throttled, so readers see the latest
        // progress while the stored row may lag by up to two seconds.
        if (
            progressInfo.progress == 100
        ) {
            playEndMap[progressInfo.voiceId] = true
        }
        }
    }
}
