/*
 * Stores a default voice and a recommended-tag list as JSON strings in MMKV, and keeps a small
 * in-memory map of cached voices keyed by voiceId. Writes go through saveDefaultVoice, saveTags
 * and cacheVoice, and each of them ignores null input without any error. Reads go through
 * loadDefaultVoice, loadTags and getCachedVoice, which parse the stored JSON again on every call
 * instead of holding parsed objects. Both load methods write built-in JSON back to storage when
 * the stored value does not parse, so a value is persisted after the first load. cacheVoice also
 * starts a Glide preload of the voice's cover thumbnail, and updatePodcastInfo rewrites the
 * persisted default voice when its podcast id matches.
 */
package com.zentezo.smartlife.lizhicar.cache

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.reflect.TypeToken
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.ext.GsonUtils
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.utils.ImageUrlHelper

/**
 * This object keeps two kinds of state. The default voice and recommended tags are persisted
 * through the MMKV helpers and survive restarts. Preloaded voices live only in the in-memory map and are
 * lost when the process ends.
 */
object PreOptionCache {


    /**
     * MMKV key under which saveDefaultVoice, loadDefaultVoice and updatePodcastInfo read and write
     * the default voice as one Gson JSON object; changing it orphans whatever was stored under the
     * old key.
     */
    private const val MMKVKEY_PRE_SET_VOICE = "MMKVKEY_PRE_SET_VOICE"
    /**
     * MMKV key holding the recommended tags as a JSON array; saveTags and loadTags must agree on
     * it, and loadTags writes the built-in array here when the stored value does not parse.
     */
    private const val MMKVKEY_PRE_SET_TAGS = "MMKVKEY_PRE_SET_TAGS"

    /**
     * Generic factory for the preload map, called once from the lazy initializer below with a
     * limit of 4. Because the result is assigned to a LinkedHashMap<String,String>, PreloadMap has
     * to be a LinkedHashMap subtype.
     */
    private fun <K, V> createPreloadMap(maxSize : Int) = PreloadMap<K,V>(maxSize);
    // voiceId -> voice json of preloaded voices
    private val preloadMap : LinkedHashMap<String,String> by lazy { createPreloadMap(4) }

    /**
     * Gson cannot read List<RecommandTag> from a plain Class because of type erasure. This
     * TypeToken subclass keeps the full generic type so that loadTags can deserialize the array
     * into RecommandTag elements.
     */
    class RecommandTagListToken : TypeToken<List<RecommandTag>>()

    /**
     * Warms the image cache for one voice's cover so that it can be shown later without waiting
     * for a download. cacheVoice calls it right after storing the voice JSON, passing the same
     * voiceId.
     */
    private fun preloadCover(voiceId: String, coverFile: String) {
        /**
         * The raw coverFile is turned into a thumbnail URL first, so the preloaded image only
         * helps loads that use the same buildThumbUrl result and the same thumb size.
         */
        val url = ImageUrlHelper.buildThumbUrl(coverFile)
        /**
         * Uses the application context, so the request is not tied to any Activity lifecycle; the
         * !! throws if MainApplication has no context yet. DiskCacheStrategy.NONE skips Glide's
         * disk cache, so the preloaded bitmap only lives in memory. preload decodes it at
         * getThumbWidth by getThumbHeight, and CoverPreloadListener receives the voiceId and URL
         * with the load result.
         */
        Glide.with(MainApplication.getContext()!!).load(url)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .listener(CoverPreloadListener(voiceId,url))
            .preload(ImageUrlHelper.getThumbWidth(),ImageUrlHelper.getThumbHeight())
    }

    /**
     * Persists a voice as the default, overwriting any earlier one. loadDefaultVoice reads it back
     * and updatePodcastInfo uses this method to save its change.
     */
    fun saveDefaultVoice(pojo: VoiceInfoPojo?) {
        // A null voice returns early and leaves the stored default untouched; it does not clear
        // it.
        pojo?:return
        // The whole object is serialized with Gson, so every field present on VoiceInfoPojo at
        // save time is stored and comes back on the next loadDefaultVoice.
        putMmkvValue(MMKVKEY_PRE_SET_VOICE, GsonUtils.toJson(pojo))
    }

    /**
     * Adds a voice to the in-memory preload map and starts preloading its cover. Nothing here is
     * persisted, so entries are gone after a process restart.
     */
    fun cacheVoice(pojo: VoiceInfoPojo?){
        // The block runs only for a non-null pojo; for null, nothing is stored and no preload
        // starts, but the size log below still runs.
        pojo?.also {
            // The voice is stored as a JSON string rather than as the object. Changes a caller
            // makes to the pojo after this call do not reach the cache, and getCachedVoice parses
            // this string again on every read. Caching the same voiceId again replaces the old
            // JSON, so the map keeps one entry per id.
            preloadMap[it.voiceId] = it.let { vo -> GsonUtils.toJson(vo) }
            // Runs on every call, even when the voiceId was already cached, so repeated cacheVoice
            // calls start repeated Glide preloads of the same cover.
            preloadCover(pojo.voiceId,pojo.coverFile);
        }
        // Logs the entry count after the put. With the limit of 4 passed to PreloadMap, this shows
        // how the map's size behaves as more voices are cached.
        Logger2.infoSelf(this,"cacheMapSize is ${preloadMap.size}")
    }

    /**
     * Persists the recommended tag list, replacing the whole stored array; loadTags reads it back.
     */
    fun saveTags(tags : List<RecommandTag>?) {
        // A null list returns without writing, so the previous tags, or the built-in ones, stay in
        // place. An empty list is not null and is stored as an empty array.
        tags?: return
        // The list is written as a JSON array, the same shape that loadTags parses with
        // RecommandTagListToken.
        putMmkvValue(MMKVKEY_PRE_SET_TAGS, GsonUtils.toJson(tags))
    }

    // Falls back to the built-in tag list and stores it when nothing valid is cached
    fun loadTags() : List<RecommandTag>? {
        // The built-in six-entry array is passed as the default value for the MMKV read, so on a
        // fresh install this parse yields those six tags. A stored array, for example one written
        // by saveTags, is parsed instead.
        var ins: List<RecommandTag>? =  GsonUtils.getGson().fromJson<List<RecommandTag>>(
            getMmkvValue(MMKVKEY_PRE_SET_TAGS,
                "[\n" +
                        "  {\n" +
                        "    \"name\": \"大咖入驻\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"悬疑探秘\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"影视娱乐\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"情感\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"故事与小说\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"人文历史\"\n" +
                        "  }\n" +
                        "]"),RecommandTagListToken().type)
        // Reached only when Gson produced null from the stored text, so neither the saved tags nor
        // the default value gave a list.
        if (ins == null) {
            // Overwrites the key with the same built-in six-entry array, so the next loadTags
            // reads the built-in list instead of the value that failed to parse.
            putMmkvValue(MMKVKEY_PRE_SET_TAGS, "[\n" +
                    "  {\n" +
                    "    \"name\": \"大咖入驻\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"悬疑探秘\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"影视娱乐\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"情感\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"故事与小说\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"人文历史\"\n" +
                    "  }\n" +
                    "]")
            // Parses the built-in array directly instead of reading storage again, so this call
            // returns six tags whatever the MMKV write did. The literal repeats the one above, so
            // editing one copy without the other makes storage and the return value disagree.
            ins =  GsonUtils.getGson().fromJson(
                "[\n" +
                        "  {\n" +
                        "    \"name\": \"大咖入驻\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"悬疑探秘\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"影视娱乐\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"情感\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"故事与小说\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"name\": \"人文历史\"\n" +
                        "  }\n" +
                        "]",RecommandTagListToken().type)
        }
        // Returns the stored tags, or the built-in six-entry list after the fallback. An empty
        // stored array is not null, so it comes back as an empty list and the fallback does not
        // run.
        return ins;
    }

    // Falls back to the built-in voice and stores it when nothing valid is cached
    fun loadDefaultVoice(): VoiceInfoPojo? {
        // Reads the JSON that saveDefaultVoice or an earlier fallback stored, and parses it as a
        // VoiceInfoPojo.
        var ins : VoiceInfoPojo?  = GsonUtils.fromJsonString(
            getMmkvValue(MMKVKEY_PRE_SET_VOICE,
                ""
            ), VoiceInfoPojo::class.java
        )
        // Entered when the stored value does not yield a voice, which includes the first call on a
        // fresh install before anything has been saved.
        if (ins == null) {
            // Persists the built-in voice JSON under the default-voice key, so later calls, and
            // updatePodcastInfo, find a stored default and skip this branch.
            putMmkvValue(MMKVKEY_PRE_SET_VOICE,
                "" +
                        "{\n" +
                        "  \"voiceId\": \"5173256005425696774\",\n" +
                        "  \"status\": 0,\n" +
                        "  \"name\": \"Vol.20 比特币又创新高，你还不懂什么是“挖矿”？\",\n" +
                        "  \"coverFile\": \"https://media-a.example/audio_cover/2021/04/16/2867623242234769415.png\",\n" +
                        "  \"duration\": 3748,\n" +
                        "  \"durationStr\": \"62:28\",\n" +
                        "  \"createTime\": \"1618574502762\",\n" +
                        "  \"createTimeStr\": \"4天前\",\n" +
                        "  \"type\": 0,\n" +
                        "  \"performance\": null,\n" +
                        "  \"voiceStat\": null,\n" +
                        "  \"voiceTrack\": {\n" +
                        "    \"type\": 0,\n" +
                        "    \"trackId\": \"5173461837376970760\",\n" +
                        "    \"size\": 60035597,\n" +
                        "    \"mediaFile\": \"https://media-b.example/audio/2021/04/18/5173466551060084742_hd.mp3\"\n" +
                        "  },\n" +
                        "  \"isMark\": false,\n" +
                        "  \"isFollow\": false,\n" +
                        "  \"playNum\": 0,\n" +
                        "  \"userVoiceRelation\": {\n" +
                        "    \"hadBuy\": false,\n" +
                        "    \"hadSubscribe\": false\n" +
                        "  },\n" +
                        "  \"showNotes\": [\n" +
                        "    {\n" +
                        "      \"time\": 68,\n" +
                        "      \"showNote\": \"什么是比特币？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 391,\n" +
                        "      \"showNote\": \"比特币在日常生活中的价值\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 589,\n" +
                        "      \"showNote\": \"比特币与“拜登印钞机”的关系\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 807,\n" +
                        "      \"showNote\": \"如何用比特币买到4颗土豆？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 1444,\n" +
                        "      \"showNote\": \"哪些人能给比特币记账？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 1579,\n" +
                        "      \"showNote\": \"能在比特币的系统中做假账吗？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 1665,\n" +
                        "      \"showNote\": \"比特币上，所有交易都公开可追溯\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 1834,\n" +
                        "      \"showNote\": \"逐渐完善的比特币体系\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 1942,\n" +
                        "      \"showNote\": \"除了黄金，年轻人也投资比特币\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 2168,\n" +
                        "      \"showNote\": \"虚拟货币不止比特币一种\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 2319,\n" +
                        "      \"showNote\": \"脑洞大开：虚拟货币在不同场景的应用\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 2529,\n" +
                        "      \"showNote\": \"比特币能避免“割韭菜”现象吗？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 2848,\n" +
                        "      \"showNote\": \"为什么中国不允许交易比特币？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 3044,\n" +
                        "      \"showNote\": \"币圈的“挖矿”指的是什么？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 3048,\n" +
                        "      \"showNote\": \"在比特币“挖矿”领域，中国是最强的\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 3592,\n" +
                        "      \"showNote\": \"未来中国是否会开放比特币投资？\"\n" +
                        "    }\n" +
                        "  ],\n" +
                        "  \"authors\": null,\n" +
                        "  \"podcastInfo\": {\n" +
                        "    \"podcastId\": \"5154524334493589119\",\n" +
                        "    \"name\": \"林溪|溪说漫谈\",\n" +
                        "    \"coverFile\": \"https://media-c.example/pod/2021/01/05/2848895259652966400.png\",\n" +
                        "    \"subscriptionType\": 0,\n" +
                        "    \"subscriptionCost\": 0,\n" +
                        "    \"subscriptionURL\": \"\",\n" +
                        "    \"shortIntro\": \"林溪回归记者，采访自己的朋友圈，把鲜为人知的高人请出来聊天。\",\n" +
                        "    \"intro\": \"\",\n" +
                        "    \"totalFollowNum\": 8496,\n" +
                        "    \"isFollow\": false,\n" +
                        "    \"followTimestamp\": 0,\n" +
                        "    \"voices\": null\n" +
                        "  },\n" +
                        "  \"comments\": [\n" +
                        "    {\n" +
                        "      \"targetId\": \"5173256005425696774\",\n" +
                        "      \"commentId\": \"5169725709728300591\",\n" +
                        "      \"content\": \"好多东西一开始都是野蛮生长，做得差不多了就赶紧上，后续成长起来了才开始一步步完善的，希望比特币能越来越规范！\",\n" +
                        "      \"userName\": \"听众甲\",\n" +
                        "      \"userPortrait\": \"https://media-a.example/user/2021/01/18/2851287737120760361.jpg\",\n" +
                        "      \"userId\": \"101066415\",\n" +
                        "      \"laudCount\": 4,\n" +
                        "      \"createTime\": \"1618580104932\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"targetId\": \"5173256005425696774\",\n" +
                        "      \"commentId\": \"5173636741352196655\",\n" +
                        "      \"content\": \"感谢老师讲的明明解了！\",\n" +
                        "      \"userName\": \"听众乙\",\n" +
                        "      \"userPortrait\": \"https://media-a.example/user/2021/01/18/2851296080094706217.jpg\",\n" +
                        "      \"userId\": \"101081652\",\n" +
                        "      \"laudCount\": 2,\n" +
                        "      \"createTime\": \"1618642980400\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"targetId\": \"5173256005425696774\",\n" +
                        "      \"commentId\": \"5169725709728346671\",\n" +
                        "      \"content\": \"购买比特币会不会也像前段时间的买基金一样成为全民狂欢的事件呢？\",\n" +
                        "      \"userName\": \"听众丙\",\n" +
                        "      \"userPortrait\": \"https://media-a.example/user/2021/01/18/2851310929944145961.jpg\",\n" +
                        "      \"userId\": \"101107820\",\n" +
                        "      \"laudCount\": 2,\n" +
                        "      \"createTime\": \"1618642620416\"\n" +
                        "    }\n" +
                        "  ]\n" +
                        "}"
            )
            // Parses the same built-in JSON text that was just stored, so the returned object
            // matches what the next call will read from storage. The two literals must be kept
            // identical for that to hold.
            ins = GsonUtils.fromJsonString(
                "{\n" +
                        "  \"voiceId\": \"5173256005425696774\",\n" +
                        "  \"status\": 0,\n" +
                        "  \"name\": \"Vol.20 比特币又创新高，你还不懂什么是“挖矿”？\",\n" +
                        "  \"coverFile\": \"https://media-a.example/audio_cover/2021/04/16/2867623242234769415.png\",\n" +
                        "  \"duration\": 3748,\n" +
                        "  \"durationStr\": \"62:28\",\n" +
                        "  \"createTime\": \"1618574502762\",\n" +
                        "  \"createTimeStr\": \"4天前\",\n" +
                        "  \"type\": 0,\n" +
                        "  \"performance\": null,\n" +
                        "  \"voiceStat\": null,\n" +
                        "  \"voiceTrack\": {\n" +
                        "    \"type\": 0,\n" +
                        "    \"trackId\": \"5173461837376970760\",\n" +
                        "    \"size\": 60035597,\n" +
                        "    \"mediaFile\": \"https://media-b.example/audio/2021/04/18/5173466551060084742_hd.mp3\"\n" +
                        "  },\n" +
                        "  \"isMark\": false,\n" +
                        "  \"isFollow\": false,\n" +
                        "  \"playNum\": 0,\n" +
                        "  \"userVoiceRelation\": {\n" +
                        "    \"hadBuy\": false,\n" +
                        "    \"hadSubscribe\": false\n" +
                        "  },\n" +
                        "  \"showNotes\": [\n" +
                        "    {\n" +
                        "      \"time\": 68,\n" +
                        "      \"showNote\": \"什么是比特币？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 391,\n" +
                        "      \"showNote\": \"比特币在日常生活中的价值\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 589,\n" +
                        "      \"showNote\": \"比特币与“拜登印钞机”的关系\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 807,\n" +
                        "      \"showNote\": \"如何用比特币买到4颗土豆？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 1444,\n" +
                        "      \"showNote\": \"哪些人能给比特币记账？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 1579,\n" +
                        "      \"showNote\": \"能在比特币的系统中做假账吗？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 1665,\n" +
                        "      \"showNote\": \"比特币上，所有交易都公开可追溯\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 1834,\n" +
                        "      \"showNote\": \"逐渐完善的比特币体系\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 1942,\n" +
                        "      \"showNote\": \"除了黄金，年轻人也投资比特币\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 2168,\n" +
                        "      \"showNote\": \"虚拟货币不止比特币一种\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 2319,\n" +
                        "      \"showNote\": \"脑洞大开：虚拟货币在不同场景的应用\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 2529,\n" +
                        "      \"showNote\": \"比特币能避免“割韭菜”现象吗？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 2848,\n" +
                        "      \"showNote\": \"为什么中国不允许交易比特币？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 3044,\n" +
                        "      \"showNote\": \"币圈的“挖矿”指的是什么？\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 3048,\n" +
                        "      \"showNote\": \"在比特币“挖矿”领域，中国是最强的\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"time\": 3592,\n" +
                        "      \"showNote\": \"未来中国是否会开放比特币投资？\"\n" +
                        "    }\n" +
                        "  ],\n" +
                        "  \"authors\": null,\n" +
                        "  \"podcastInfo\": {\n" +
                        "    \"podcastId\": \"5154524334493589119\",\n" +
                        "    \"name\": \"林溪|溪说漫谈\",\n" +
                        "    \"coverFile\": \"https://media-c.example/pod/2021/01/05/2848895259652966400.png\",\n" +
                        "    \"subscriptionType\": 0,\n" +
                        "    \"subscriptionCost\": 0,\n" +
                        "    \"subscriptionURL\": \"\",\n" +
                        "    \"shortIntro\": \"林溪回归记者，采访自己的朋友圈，把鲜为人知的高人请出来聊天。\",\n" +
                        "    \"intro\": \"\",\n" +
                        "    \"totalFollowNum\": 8496,\n" +
                        "    \"isFollow\": false,\n" +
                        "    \"followTimestamp\": 0,\n" +
                        "    \"voices\": null\n" +
                        "  },\n" +
                        "  \"comments\": [\n" +
                        "    {\n" +
                        "      \"targetId\": \"5173256005425696774\",\n" +
                        "      \"commentId\": \"5169725709728300591\",\n" +
                        "      \"content\": \"好多东西一开始都是野蛮生长，做得差不多了就赶紧上，后续成长起来了才开始一步步完善的，希望比特币能越来越规范！\",\n" +
                        "      \"userName\": \"听众甲\",\n" +
                        "      \"userPortrait\": \"https://media-a.example/user/2021/01/18/2851287737120760361.jpg\",\n" +
                        "      \"userId\": \"101066415\",\n" +
                        "      \"laudCount\": 4,\n" +
                        "      \"createTime\": \"1618580104932\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"targetId\": \"5173256005425696774\",\n" +
                        "      \"commentId\": \"5173636741352196655\",\n" +
                        "      \"content\": \"感谢老师讲的明明解了！\",\n" +
                        "      \"userName\": \"听众乙\",\n" +
                        "      \"userPortrait\": \"https://media-a.example/user/2021/01/18/2851296080094706217.jpg\",\n" +
                        "      \"userId\": \"101081652\",\n" +
                        "      \"laudCount\": 2,\n" +
                        "      \"createTime\": \"1618642980400\"\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"targetId\": \"5173256005425696774\",\n" +
                        "      \"commentId\": \"5169725709728346671\",\n" +
                        "      \"content\": \"购买比特币会不会也像前段时间的买基金一样成为全民狂欢的事件呢？\",\n" +
                        "      \"userName\": \"听众丙\",\n" +
                        "      \"userPortrait\": \"https://media-a.example/user/2021/01/18/2851310929944145961.jpg\",\n" +
                        "      \"userId\": \"101107820\",\n" +
                        "      \"laudCount\": 2,\n" +
                        "      \"createTime\": \"1618642620416\"\n" +
                        "    }\n" +
                        "  ]\n" +
                        "}", VoiceInfoPojo::class.java
            )
        }
        // Returns whichever voice was parsed: the saved default, or the built-in one after it has
        // been written back. Each call parses again, so changes to the returned object persist
        // only if passed to saveDefaultVoice.
        return ins
    }

    /**
     * Looks up a voice that cacheVoice stored in memory and rebuilds it from JSON. Nothing is
     * loaded from MMKV here, so after a restart no id is found until cacheVoice runs again.
     */
    fun getCachedVoice(voiceId: String): VoiceInfoPojo? {
        // For an id that was never cached, or is no longer in the map, the lookup gives null and
        // that null is what reaches fromJsonString. hasCachedVoice is the way to tell a missing id
        // apart from a present one.
        return GsonUtils.fromJsonString(preloadMap[voiceId], VoiceInfoPojo::class.java)
    }

    /**
     * Only checks whether the key is present in the preload map, without parsing the JSON. The
     * answer can change as cacheVoice adds more voices.
     */
    fun hasCachedVoice(voiceId: String): Boolean {
        // Key lookup on the in-memory map; nothing stored in MMKV is consulted.
        return preloadMap.containsKey(voiceId)
    }

    /**
     * Updates the podcast part of the persisted default voice, but only when the given podcast is
     * the one the default voice already refers to. Any other podcast is ignored.
     */
    fun updatePodcastInfo(pojo: PodcastInfoPojo?) {
        // The default voice is loaded before the pojo null check. Even a call with null can
        // therefore write the built-in default voice to storage through loadDefaultVoice's
        // fallback.
        val localCache : VoiceInfoPojo = loadDefaultVoice() ?: return;
        // A null podcast returns without changing anything, after the load above has already run.
        pojo ?:return

        // Matches on podcastId only. If the default voice has no podcastInfo, the left side is
        // null, so it can match only a pojo whose podcastId is also null.
        if (localCache.podcastInfo?.podcastId == pojo.podcastId) {
            // The whole PodcastInfoPojo is replaced, not merged, so every field of the new object,
            // including nulls, replaces the stored ones.
            localCache.podcastInfo = pojo
            // Saves the changed voice through saveDefaultVoice; without this step the change would
            // only live in the object loaded above and would be lost.
            saveDefaultVoice(localCache)
        }
    }
}
