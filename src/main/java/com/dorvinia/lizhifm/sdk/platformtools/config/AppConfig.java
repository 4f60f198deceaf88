/*
 * Keeps one process-wide set of remotely delivered app settings. The first getInstance call picks
 * a SharedPreferences file from the current process name and schedules loadExtendJson.
 * loadExtendJson reads the stored "extend_json" string and passes it to applyExtendJson, which
 * parses it with org.json and walks its nodes one section at a time, most of them inside their own
 * try, so a malformed section is only logged. Selected values land in instance state: the three
 * authConfigLevel fields, x5Enabled, specialConfigs (rebuilt by parseJsBridge), urlReplaceList,
 * jsBridgeJson and webViewAppSchemeJson. After that, an optional resolver hook sees the parsed
 * root and the listener is notified. Parsing is asynchronous, so these fields hold their defaults
 * until the scheduled work has run on the main thread.
 */
package com.dorvinia.lizhifm.sdk.platformtools.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvinia.lizhifm.sdk.platformtools.AppContext;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;
import com.dorvinia.lizhifm.sdk.platformtools.SdkInitializer;
import com.dorvinia.lizhifm.sdk.platformtools.StringUtils;
import com.dorvinia.lizhifm.sdk.platformtools.http.UrlReplace;
import com.dorvinia.lizhifm.sdk.platformtools.prefs.PreferencesHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP remote configure
 */
public class AppConfig {
    /**
     * Key under which the whole remote config JSON string is stored in the prefs file.
     * loadExtendJson emits it as its single item, but the map reads this constant directly and
     * ignores the emitted value.
     */
    private static final String NODE_CONFIG_EXTEND = "extend_json";
    /**
     * Keys of nested sections in that JSON: thirdParty holds analysis and push, rds sits inside
     * analysis, and JSBridge sits at the root.
     */
    private static final String NODE_THIRD_PARTY = "thirdParty";
    private static final String NODE_ANALYSIS = "analysis";
    private static final String NODE_RDS = "rds";
    private static final String NODE_THIRD_PUSH = "push";
    private static final String NODE_JSBRIDGE = "JSBridge";

    /**
     * Suffixes appended to the package name to recognise the push, ":tp" and player processes in
     * the constructor. A process whose name matches none of them uses the default prefs file.
     */
    private static final String pushPrefix = ":push"; // 推送进程
    private static final String tpPrefix = ":tp";
    private static final String playerPrefix = ":player"; // 播放进程
    private static final String TAG = "AppConfig";

    private static final String sAppConfigFileName = "app.cfg";
    /**
     * Absolute path inside the app's private files directory, computed when the class loads.
     * Static initializers run in textual order, so AppContext.getContext() must already return a
     * context here, before SdkInitializer.init() in the block below has run.
     */
    private static final String sAppConfigFile = AppContext.getContext().getFilesDir() + "/" + sAppConfigFileName;

    static {
        // Runs once, the first time the class is loaded (for example on the first getInstance
        // call), after every static field above has been assigned.
        SdkInitializer.init();
    }

    /**
     * Per-process preferences file chosen in the constructor. The config string is read from it
     * each time the work scheduled by loadExtendJson runs, not at scheduling time.
     */
    private SharedPreferences prefs;
    /**
     * Notified after every scheduled parse, whatever applyExtendJson returned. When it is null,
     * nobody is told.
     */
    private IConfigParseComplete parseCompleteListener;
    /**
     * Created lazily by getInstance. Because that method is synchronized, concurrent first calls
     * construct only one instance.
     */
    private static AppConfig instance;
    /**
     * Filled from the objects in the authentication.ver."1" array, keys "0", "1" and "2". Each
     * starts at 0 and is never reset, so a later config that lacks a key leaves the old value in
     * place.
     */
    private int authConfigLevel0;
    private int authConfigLevel1;
    private int authConfigLevel2;
    /**
     * Last JSBridge node seen. It is assigned before parseJsBridge runs, so it holds the raw node
     * even when parsing that node throws.
     */
    private JSONObject jsBridgeJson;
    /**
     * Public map from a special entry's name to its config. parseJsBridge clears and rebuilds it
     * whenever a JSBridge node is present; a config without that node leaves it untouched. The
     * concurrent map lets other threads read during a rebuild, but such a reader can see it empty
     * or partly filled.
     */
    public Map<String, SpecialConfig> specialConfigs = new ConcurrentHashMap<String, SpecialConfig>();
    /**
     * Raw value of thirdParty.component.x5.enable. isX5Enabled treats only 1 as enabled, so 2 or
     * -1 read as disabled.
     */
    public int x5Enabled = 0;
    private static class SpecialConfig {
        public SpecialConfig(String type, String urlPattern) {

        }
    }

    // 页面id替换
    public static class PageIdReplace {
        /**
         * fromJson requires both keys and toString writes both, so the text toString produces
         * parses back into the same pair.
         */
        private static final String NODE_OLD_ID = "oldId";
        private static final String NODE_NEW_ID = "newId";
        public int oldId;
        public int newId;

        public PageIdReplace(int oldId, int newId) {
            this.oldId = oldId;
            this.newId = newId;
        }

        /**
         * getInt throws JSONException when a key is missing or its value is not numeric. org.json
         * also coerces numeric strings and truncates decimals, so {"oldId":"5","newId":7.9} yields
         * 5 and 7.
         */
        public static PageIdReplace fromJson(JSONObject json) throws JSONException {
            return new PageIdReplace(json.getInt(NODE_OLD_ID),
                    json.getInt(NODE_NEW_ID));
        }

        /**
         * Produces text such as {"oldId":1,"newId":2}, the same shape fromJson reads. A put
         * failure is only logged, and the method then returns whatever was added before it.
         */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put(NODE_OLD_ID, oldId);
                json.put(NODE_NEW_ID, newId);
            } catch (JSONException e) {
                AppLogger.errorStackTrace(e);
            }
            return json.toString();
        }
    }


    /**
     * Gives each process its own prefs file so processes never overwrite each other's copy of the
     * config, then schedules the first parse. For example, with prefix "p.q" the process named
     * package+":push" gets "p_q_push_AppConfig". The default "p.q_AppConfig" keeps its dots,
     * because the replace only runs in the three special branches.
     */
    private AppConfig() {
        // APP 进程不同,取不同的 Prefs 文件
        String processName = AppContext.getProcessName();
        String pref_name = AppContext.getPreferencePrefix() + "_AppConfig";
        // If anything here throws, it is logged and the name computed so far, normally the
        // default, is used.
        try {
            // The match is exact: a process named package+":push2" does not match and falls back
            // to the default file.
            if ((AppContext.getPackageName() + pushPrefix).equals(processName)) {
                pref_name = AppContext.getPreferencePrefix() + "_push_AppConfig";
                pref_name = pref_name.replace(".", "_");
            } else if ((AppContext.getPackageName() + tpPrefix).equals(processName)) {
                pref_name = AppContext.getPreferencePrefix() + "_tp_AppConfig";
                pref_name = pref_name.replace(".", "_");
            } else if ((AppContext.getPackageName() + playerPrefix).equals(processName)) {
                pref_name = AppContext.getPreferencePrefix() + "_player_AppConfig";
                pref_name = pref_name.replace(".", "_");
            }

        } catch (Exception e) {
            AppLogger.errorStackTrace(e);
        }

        AppLogger.debug("spname=%s", pref_name);
        // Must be set before loadExtendJson, whose scheduled work reads this field.
        this.prefs = PreferencesHelper.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        // Returns as soon as the parse is scheduled, so getInstance hands out the instance with
        // default field values, which are filled in later on the main thread.
        loadExtendJson();
    }

    /**
     * Synchronized lazy singleton. The first caller pays for choosing the prefs file and
     * scheduling the parse; later callers get the same object whether or not parsing has finished.
     */
    public final static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Parses the stored config and copies selected values into fields. It returns false only when
     * a non-empty string is not valid JSON, and in that case no field is touched. An empty or null
     * string skips all parsing and returns true, and so does valid JSON whose sections fail
     * individually, because each failure is logged and the next section still runs.
     */
    private boolean applyExtendJson(String extendJson) {
        long start = System.currentTimeMillis();
        JSONObject json;
        if (!StringUtils.isEmptyOrNull(extendJson)) {

            try {
                json = new JSONObject(extendJson);
            } catch (JSONException e) {
                AppLogger.errorStackTrace(e);
                json = null;
            }

            if (json == null) {
                return false;
            }
            // 图片阈值分割尺寸
            try {
                if (json.has("imageSizeSection")) {
                    int px = json.getInt("imageSizeSection");
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }
            // 页面id替换
            try {
                // Each element of replacePageIds is parsed on its own by parseReplacePageIds, so
                // one bad element does not abort the others.
                if (json.has("replacePageIds")) {
                    JSONArray jsonArray = json.getJSONArray("replacePageIds");
                    parseReplacePageIds(jsonArray);
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }
            // 扩展特性开关
            try {
                if (json.has("exFlag")) {
                    long exFlag = json.getLong("exFlag");
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }
            // 弹幕显示时间区间
            try {
                if (json.has("barrageTimeArea")) {
                    long area = json.getLong("barrageTimeArea");
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }

            try {
                if (json.has("webp")) {
                    JSONObject webPNode = json.getJSONObject("webp");
                    if (webPNode.has("minWidth")) {
                        JSONObject minWidthNode = webPNode.getJSONObject("minWidth");

                        if (minWidthNode.has("2G")) {
                            minWidthNode.getInt("2G");
                        }
                        if (minWidthNode.has("3G")) {
                            minWidthNode.getInt("3G");
                        }
                        if (minWidthNode.has("4G")) {
                            minWidthNode.getInt("4G");
                        }
                        if (minWidthNode.has("wifi")) {
                            minWidthNode.getInt("wifi");
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }

            try {
                if (json.has("myIpUrl")) {
                    String myIpUrl = json.getString("myIpUrl");
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }

            // The ver."1" elements are walked in order, and each key present overwrites its level,
            // so later elements win. For example, [{"0":1},{"0":3,"2":5}] ends with level0 = 3,
            // level2 = 5 and level1 unchanged. An element that is not an object makes
            // getJSONObject throw, which abandons the remaining elements but keeps levels already
            // set.
            try {
                if (json.has("authentication")) {
                    AppLogger.error("authentication==" + json.toString());
                    JSONObject authenticationNode = json.getJSONObject("authentication");
                    if (authenticationNode.has("ver")) {
                        JSONObject verNode = authenticationNode.getJSONObject("ver");
                        if (verNode.has("1")) {
                            JSONArray verArray = verNode.getJSONArray("1");

                            if (verArray != null && verArray.length() > 0) {
                                for (int i = 0; i < verArray.length(); i++) {
                                    if (verArray.getJSONObject(i) != null && verArray.getJSONObject(i).has("0")) {
                                        authConfigLevel0 = verArray.getJSONObject(i).getInt("0");
                                        AppLogger.error("mAuthConfigLevel_0==" + authConfigLevel0);
                                    }
                                    if (verArray.getJSONObject(i) != null && verArray.getJSONObject(i).has("1")) {
                                        authConfigLevel1 = verArray.getJSONObject(i).getInt("1");
                                        AppLogger.error("mAuthConfigLevel_1==" + authConfigLevel1);
                                    }
                                    if (verArray.getJSONObject(i) != null && verArray.getJSONObject(i).has("2")) {
                                        authConfigLevel2 = verArray.getJSONObject(i).getInt("2");
                                        AppLogger.error("mAuthConfigLevel_2==" + authConfigLevel2);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }

            try {
                if (json.has("authentication")) {
                    JSONObject authenticationNode = json.getJSONObject("authentication");
                    if (authenticationNode.has("checkPoint")) {
                        long checkPoint = authenticationNode.getLong("checkPoint");
                    }
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }

            // 第三方服务
            try {
                // Within thirdParty, the ad, local and analysis parts share the try below, so an
                // exception in ad skips local and analysis. The push, component and game parts
                // follow it.
                if (json.has(NODE_THIRD_PARTY)) {
                    JSONObject thirdPartyNode = json.getJSONObject(NODE_THIRD_PARTY);
                    try {
                        // 广告
                        if (thirdPartyNode.has("ad")) {
                            JSONObject admasterNode = thirdPartyNode.getJSONObject("ad");
                            if (admasterNode.has("admaster")) {
                                JSONObject admasterNodeModel = admasterNode.getJSONObject("admaster");
                                if (admasterNodeModel.has("launchInMainThread")) {
                                    int admaster_launchInMainThread = admasterNodeModel.getInt("launchInMainThread");
                                }
                                if (admasterNodeModel.has("enable")) {
                                    int admaster_enable = admasterNodeModel.getInt("enable");
                                }
                            }
                        }

                        // 本地加载
                        if (thirdPartyNode.has("local")) {
                            JSONObject localNode = thirdPartyNode.getJSONObject("local");
                            if (localNode.has("so")) {
                                JSONObject soNode = localNode.getJSONObject("so");
                                if (soNode.has("launchInMainThread")) {
                                    int launchInMainThread = soNode.getInt("launchInMainThread");
                                }
                            }
                            if (localNode.has("jni")) {
                                JSONObject jniNode = localNode.getJSONObject("jni");
                                if (jniNode.has("launchInMainThread")) {
                                    int launchInMainThread = jniNode.getInt("launchInMainThread");
                                }
                            }
                            if (localNode.has("emoji")) {
                                JSONObject emojiNode = localNode.getJSONObject("emoji");
                                if (emojiNode.has("launchInMainThread")) {
                                    int launchInMainThread = emojiNode.getInt("launchInMainThread");
                                }
                            }
                        }

                        // 数据统计、埋点
                        if (thirdPartyNode.has(NODE_ANALYSIS)) {
                            JSONObject analysisNode = thirdPartyNode.getJSONObject(NODE_ANALYSIS);
                            // The analysis providers in this try share it, so a malformed provider
                            // node skips every provider listed after it. netWatchDog and rds below
                            // have their own tries and still run.
                            try {
                                // eguan
                                if (analysisNode.has("eguan")) {
                                    JSONObject eguan = analysisNode.getJSONObject("eguan");
                                    if (eguan.has("enable")) {
                                        int enable = eguan.getInt("enable");
                                    }
                                    if (eguan.has("launchInMainThread")) {
                                        int ltmt = eguan.getInt("launchInMainThread");
                                    }
                                }
                                // bugsnag
                                if (analysisNode.has("bugsnag")) {
                                    JSONObject bugsnag = analysisNode.getJSONObject("bugsnag");

                                    if (bugsnag.has("enable")) {
                                        int group = bugsnag.getInt("enable");
                                    }

                                    if (bugsnag.has("launchInMainThread")) {
                                        int launchInMainThread = bugsnag.getInt("launchInMainThread");
                                    }
                                }
                                // talkingData
                                if (analysisNode.has("talkingData")) {
                                    JSONObject talkingData = analysisNode.getJSONObject("talkingData");

                                    if (talkingData.has("launchInMainThread")) {
                                        int launchInMainThread = talkingData.getInt("launchInMainThread");
                                    }
                                    if (talkingData.has("enable")) {
                                        int enable = talkingData.getInt("enable");
                                    }
                                }
                                // tingyun
                                if (analysisNode.has("tingyun")) {
                                    JSONObject tingyun = analysisNode.getJSONObject("tingyun");

                                    if (tingyun.has("launchInMainThread")) {
                                        int ltmt = tingyun.getInt("launchInMainThread");
                                    }
                                    if (tingyun.has("enable")) {
                                        int enable = tingyun.getInt("enable");
                                    }
                                }
                                // umeng
                                if (analysisNode.has("umeng")) {
                                    JSONObject umeng = analysisNode.getJSONObject("umeng");

                                    if (umeng.has("launchInMainThread")) {
                                        int ltmt = umeng.getInt("launchInMainThread");
                                    }
                                    if (umeng.has("enable")) {
                                        int enable = umeng.getInt("enable");
                                    }
                                }
                                // cobub
                                if (analysisNode.has("cobub")) {
                                    JSONObject cobub = analysisNode.getJSONObject("cobub");

                                    if (cobub.has("launchInMainThread")) {
                                        int ltmt = cobub.getInt("launchInMainThread");
                                    }
                                    if (cobub.has("enable")) {
                                        int enable = cobub.getInt("enable");
                                    }
                                }
                                // irmonitor
                                if (analysisNode.has("irmonitor")) {
                                    JSONObject irmonitor = analysisNode.getJSONObject("irmonitor");
                                    if (irmonitor.has("launchInMainThread")) {
                                        int ltmt = irmonitor.getInt("launchInMainThread");
                                    }
                                    if (irmonitor.has("enable")) {
                                        int enable = irmonitor.getInt("enable");
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.errorStackTrace(e);
                            }

                            // Network Watch Dog
                            try {
                                if (analysisNode.has("netWatchDog")) {
                                    JSONObject netWatchDog = analysisNode.getJSONObject("netWatchDog");
                                    if (netWatchDog.has("enable")) {
                                        int enable = netWatchDog.getInt("enable");
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.errorStackTrace(e);
                            }

                            // RDS
                            try {
                                if (analysisNode.has(NODE_RDS)) {
                                    JSONObject rdsJson = analysisNode.getJSONObject(NODE_RDS);
                                    if (rdsJson.has("enable")) {
                                        int enable = rdsJson.getInt("enable");
                                    }
                                    if (rdsJson.has("maxCacheSize")) {
                                        long maxCacheSize = rdsJson.getLong("maxCacheSize");
                                    }
                                    if (rdsJson.has("host")) {
                                        String host = rdsJson.getString("host");
                                    }
                                    if (rdsJson.has("enableDiagnosis")) {
                                        int enableDiagnosis = rdsJson.getInt("enableDiagnosis");
                                    }
                                    if (rdsJson.has("launchInMainThread")) {
                                        int launchInMainThread = rdsJson.getInt("launchInMainThread");
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.errorStackTrace(e);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.errorStackTrace(e);
                    }

                    // 第三方推送厂商
                    if (thirdPartyNode.has(NODE_THIRD_PUSH)) {
                        // This call sits outside the inner tries. If push is not an object, the
                        // outer catch takes the exception and the component and game parts are
                        // skipped.
                        JSONObject pushNode = thirdPartyNode.getJSONObject(NODE_THIRD_PUSH);

                        // Xiaomi
                        try {
                            if (pushNode.has("xiaomi")) {
                                JSONObject xiaomi = pushNode.getJSONObject("xiaomi");

                                if (xiaomi.has("enable")) {
                                    int enable = xiaomi.getInt("enable");
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.errorStackTrace(e);
                        }
                        // huawei
                        try {
                            if (pushNode.has("huawei")) {
                                JSONObject huawei = pushNode.getJSONObject("huawei");

                                if (huawei.has("enable")) {
                                    int enable = huawei.getInt("enable");
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.errorStackTrace(e);
                        }
                    }

                    // 组件配置
                    try {
                        // Each component below has its own try, so a malformed node skips only
                        // that component.
                        if (thirdPartyNode.has("component")) {
                            JSONObject compNodes = thirdPartyNode.getJSONObject("component");
                            // 融云
                            try {
                                if (compNodes.has("rongCloud")) {
                                    JSONObject rongCloudNode = compNodes.getJSONObject("rongCloud");
                                    if (rongCloudNode.has("enable")) {
                                        int enable = rongCloudNode.getInt("enable");
                                    }
                                    if (rongCloudNode.has("launchInMainThread")) {
                                        int launchInMainThread = rongCloudNode.getInt("launchInMainThread");
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.errorStackTrace(e);
                            }
                            // x5内核
                            try {
                                if (compNodes.has("x5")) {
                                    JSONObject x5 = compNodes.getJSONObject("x5");
                                    // Overwritten only when the key exists. A config without it
                                    // keeps the previous value, which is 0 on the first load.
                                    if (x5.has("enable")) {
                                        x5Enabled = x5.getInt("enable");
                                    }
                                    if (x5.has("launchInMainThread")) {
                                        int ltmt = x5.getInt("launchInMainThread");
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.errorStackTrace(e);
                            }
                            // bqmm
                            try {
                                if (compNodes.has("bqmm")) {
                                    JSONObject bqmm = compNodes.getJSONObject("bqmm");

                                    if (bqmm.has("enable")) {
                                        int enable = bqmm.getInt("enable");
                                    }

                                    if (bqmm.has("launchInMainThread")) {
                                        int ltmt = bqmm.getInt("launchInMainThread");
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.errorStackTrace(e);
                            }
                            // iFly
                            try {
                                if (compNodes.has("iFly")) {
                                    JSONObject iFly = compNodes.getJSONObject("iFly");

                                    if (iFly.has("enable")) {
                                        int enable = iFly.getInt("enable");
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.errorStackTrace(e);
                            }
                            // Logz
                            try {
                                if (compNodes.has("logz")) {
                                    JSONObject logz = compNodes.getJSONObject("logz");
                                    if (logz.has("level")) {
                                        logz.getString("level");
                                    }
                                    if (logz.has("save")) {
                                        logz.getInt("save");
                                    }
                                    if (logz.has("upload")) {
                                        logz.getInt("upload");
                                    }
                                    if (logz.has("fileSize")) {
                                        logz.getInt("fileSize");
                                    }
                                    if (logz.has("fileNum")) {
                                        logz.getInt("fileNum");
                                    }
                                    if (logz.has("third")) {
                                        logz.getInt("third");
                                    }
                                    if (logz.has("crashUpload")) {
                                        logz.getInt("crashUpload");
                                    }
                                }
                            } catch (Exception e) {
                                AppLogger.errorStackTrace(e);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.errorStackTrace(e);
                    }

                    // 小游戏
                    if (thirdPartyNode.has("game")) {
                        JSONObject gameNode = thirdPartyNode.getJSONObject("game");
                        // 狼人杀
                        if (gameNode.has("werewolf")) {
                            JSONObject werewolfNode = gameNode.getJSONObject("werewolf");
                            if (werewolfNode.has("enable")) {
                                int enable = werewolfNode.getInt("enable");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }

            try {
                // The old list is cleared before the new one is parsed. If urlReplace is not an
                // array or Gson fails, the list is left empty rather than keeping the previous
                // rules. An empty array also yields an empty list.
                if (json.has("urlReplace")) {
                    urlReplaceList.clear();
                    Gson gson = new Gson();
                    // Replaces the reference with Gson's list, which maps each element onto
                    // UrlReplace by field name.
                    urlReplaceList = gson.fromJson(json.getJSONArray("urlReplace").toString(), new TypeToken<List<UrlReplace>>() {
                    }.getType());
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }

            // js_bridge
            try {
                // The node is stored first and then parsed. If parsing throws, specialConfigs
                // keeps whatever entries were added before the failure.
                if (json.has(NODE_JSBRIDGE)) {
                    jsBridgeJson = json.getJSONObject(NODE_JSBRIDGE);
                    parseJsBridge(jsBridgeJson);
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }

            try {
                if (json.has("webView")) {
                    JSONObject webViewNode = json.getJSONObject("webView");
                    if (webViewNode.has("appScheme")) {
                        JSONObject appSchemeNode = webViewNode.getJSONObject("appScheme");
                        if (appSchemeNode.has("android")) {
                            // Kept as a raw string. It stays unchanged when any node on the
                            // webView.appScheme.android path is missing.
                            webViewAppSchemeJson = appSchemeNode.getString("android");
                            AppLogger.debug("webviewAppSchemeJson=%s", webViewAppSchemeJson);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }

            try {
                if (json.has("appdnsHttp")) {
                    JSONObject webViewNode = json.getJSONObject("appdnsHttp");
                    if (webViewNode.has("urls")) {
                        JSONArray urls = webViewNode.getJSONArray("urls");
                        List<String> array = new Gson().fromJson(urls.toString(), new TypeToken<List<String>>() {
                        }.getType());
                    }
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }
            // home page tab position
            try {
                if (json.has("homePageTab")) {
                    JSONObject homePageTabNode = json.getJSONObject("homePageTab");
                    if (homePageTabNode.has("defaultIndex")) {
                        int defaultPageIndex = homePageTabNode.getInt("defaultIndex");
                    }
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }
            try {
                // Runs last, after all built-in sections. It receives the parsed root and the same
                // public resolverParams instance on every call, so values stored there are still
                // present on later parses.
                if (paramResolver != null) {
                    paramResolver.execute(json, resolverParams);
                }
            } catch (Exception e) {
                AppLogger.errorStackTrace(e);
            }
        }
        // The timing covers the whole method, including the empty-string path, and is logged only
        // at debug level.
        long end = System.currentTimeMillis();
        AppLogger.debug("effectFromLocal time=%s", (end - start));
        return true;
    }

    /**
     * Rebuilds specialConfigs from the special array. An entry needs a non-empty name and type;
     * urlPattern is optional and stays null when absent; a repeated name keeps the last entry. For
     * example,
     * [{"name":"a","type":"t"},{"name":"","type":"t"},{"name":"a","type":"u","urlPattern":"p"}]
     * leaves one key "a", built from the third element. A null node returns before the clear, so
     * the existing map is kept.
     */
    private void parseJsBridge(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        specialConfigs.clear();
        if (json.has("global")) {
            JSONObject globalJson = json.getJSONObject("global");
            if (globalJson != null) {
                String type = null;
                String urlPattern = null;
                if (globalJson.has("type")) {
                    type = globalJson.getString("type");
                }
                if (globalJson.has("urlPattern")) {
                    urlPattern = globalJson.getString("urlPattern");
                }

                StringUtils.isEmptyOrNull(type);
            }
        }
        if (json.has("special")) {
            JSONArray specialArr = json.getJSONArray("special");
            if (specialArr != null && specialArr.length() > 0) {
                final int size = specialArr.length();
                for (int i = 0; i < size; i++) {
                    // getJSONObject throws on an element that is not an object. The JSONException
                    // then reaches applyExtendJson and ends the loop, with earlier entries already
                    // stored.
                    JSONObject jsonObj = specialArr.getJSONObject(i);
                    if (jsonObj == null) {
                        continue;
                    }
                    String key = null;
                    String type = null;
                    String pattern = null;
                    if (jsonObj.has("name")) {
                        key = jsonObj.getString("name");
                    }
                    if (jsonObj.has("type")) {
                        type = jsonObj.getString("type");
                    }
                    if (jsonObj.has("urlPattern")) {
                        pattern = jsonObj.getString("urlPattern");
                    }
                    if(StringUtils.isEmptyOrNull(key) || StringUtils.isEmptyOrNull(type)){
                        continue;
                    }
                    SpecialConfig specialConfig = new SpecialConfig(type, pattern);
                    specialConfigs.put(key, specialConfig);
                }
            }
        }

    }

    /**
     * Parses each element independently: a bad element is logged and its slot stays null while the
     * rest continue. For example, [{"oldId":1,"newId":2},{"oldId":"x"}] leaves slot 0 as 1 and 2
     * and slot 1 as null. Null or empty input returns at once.
     */
    private void parseReplacePageIds(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        final int size = jsonArray.length();
        PageIdReplace[] pageIdReplaces = new PageIdReplace[size];
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                PageIdReplace pageIdReplace = PageIdReplace.fromJson(jsonArray.getJSONObject(i));
                pageIdReplaces[i] = pageIdReplace;
            } catch (JSONException e) {
                AppLogger.errorStackTrace(e);
            }
        }
    }

    /**
     * Hook that lets code outside this class read extra keys from the same parsed root. It
     * receives the root object and the shared resolverParams array, which it may read or fill.
     */
    public interface AppConfigParamResolver {
        void execute(final JSONObject json, final SparseArray<Object> resolverParams);
    }

    /**
     * While null, applyExtendJson skips the hook.
     */
    private AppConfigParamResolver paramResolver;

    /**
     * Public and reused across parses. Instance field initializers run before the constructor body
     * whatever their textual position, so this field and urlReplaceList already exist when the
     * constructor calls loadExtendJson.
     */
    public SparseArray<Object> resolverParams = new SparseArray<Object>();

    /**
     * Schedules one parse of the stored config and returns at once. Because observeOn comes before
     * map, only the just() emission moves to a computation thread; the prefs read, applyExtendJson
     * and the subscriber all run on the Android main thread, in that order. Since the string is
     * read when map runs, a value written after this call but before the main thread reaches the
     * work is the one applied. synchronized guards only the scheduling, not the parse.
     */
    @SuppressLint("CheckResult")
    public synchronized void loadExtendJson() {
        prefs.getLong("config_id", 0);
        prefs.getInt("time_stamp", 0);
        prefs.getLong("flag", 512);
        Observable.just(NODE_CONFIG_EXTEND)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        // The empty default sends a missing key down applyExtendJson's empty path,
                        // which still returns true.
                        String extendJson = prefs.getString(NODE_CONFIG_EXTEND, "");
                        AppLogger.debug("method:effectFromLocal extendJson=%s", extendJson);
                        return applyExtendJson(extendJson);
                    }
                }).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Called for both true and false results, since the Boolean is never
                        // inspected. If this listener throws, RxJava routes the exception to the
                        // error consumer below.
                        if (parseCompleteListener != null) {
                            parseCompleteListener.onAppConfigParse();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, throwable.getMessage());
                    }
                });

    }

    /**
     * True only for exactly 1. Before the first parse runs, or when the key was never present,
     * x5Enabled is 0 and this returns false.
     */
    public boolean isX5Enabled() {
        return x5Enabled == 1;
    }

    /**
     * Starts as an empty list. Each config containing urlReplace clears it and then swaps in
     * Gson's list, so the reference changes on every such apply.
     */
    private List<UrlReplace> urlReplaceList = new LinkedList<UrlReplace>();

    /**
     * Raw string from webView.appScheme.android, public so callers read it directly. It is null
     * until a config containing that path has been applied.
     */
    public String webViewAppSchemeJson;
}
