/*
 * Exposes three screen keys through LiSystemSettingsManager and adjusts window brightness and
 * transient-bar flags. Rest keys are read from and written to a RestScreenManager, whose change
 * callbacks enter notifySettingsChange through the listener field. sec_screen_enable is read
 * through DrivingEventUtils and watched with a SettingObserver on a system setting. Observers are
 * kept per key, and notifySettingsChange fans each change out to every observer of that key.
 * initialize must run first, because the key methods and the brightness fallback use context and
 * restScreenManager.
 */
package com.prilania.opensdk.screenrest;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prilania.opensdk.LiAutoOpenSDK;
import com.prilania.opensdk.carmanager.event.DrivingEventUtils;
import com.prilania.opensdk.protocol.settings.LiSystemSettingsManager;
import com.prilania.opensdk.protocol.settings.SettingsObserver;
import com.prilania.opensdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenSettingsManager implements LiSystemSettingsManager {
    /**
     * Keys accepted by getInt, putInt and registerSettingsObserver; any other key is logged and
     * rejected.
     */
    private static final List supportedKeys = new ArrayList();
    Context context;
    private final SettingChangeListener listener;
    /**
     * Maps each key to a CopyOnWriteArrayList of SettingsObserver, so notifySettingsChange can
     * iterate while other threads add or remove observers. A key's list stays in the map after it
     * empties.
     */
    private final Map observersByKey;
    private RestScreenManager restScreenManager;
    /**
     * Holds the one SettingObserver registered with the content resolver for a key; only
     * sec_screen_enable ever gets one.
     */
    private final Map contentObservers;

    static {
        supportedKeys.add("main_screen_rest_enable");
        supportedKeys.add("sec_screen_rest_enable");
        supportedKeys.add("sec_screen_enable");
    }

    public ScreenSettingsManager() {
        this.observersByKey = new ConcurrentHashMap();
        this.contentObservers = new ConcurrentHashMap();
        // Bridges RestScreenManager changes into the same fan-out used for content changes.
        this.listener = (key, value) -> this.notifySettingsChange(key, value);
    }

    @Override
    public int getInt(String key) {
        if (!supportedKeys.contains(key)) {
            LogUtils.w("LiSystemSettingsManager", "unknown " + key + " for getInt");
            return 0;
        } else {
            // Two-step dispatch: the key string is mapped to an index, and the index picks the
            // source. Rest keys come from the rest flags, sec_screen_enable from
            // DrivingEventUtils.
            byte keyIndex = -1;
            switch(key) {
            case "sec_screen_rest_enable":
                keyIndex = 0;
                break;
            case "sec_screen_enable":
                keyIndex = 1;
                break;
            case "main_screen_rest_enable":
                keyIndex = 2;
                break;
            default:
                break;
            }

            int result;
            switch(keyIndex) {
            case 0:
            case 2:
                // Gives 1 while that screen is resting, from RestScreenManager's inverted flags.
                result = this.restScreenManager.getScreenRestFlag(key);
                break;
            case 1:
                result = DrivingEventUtils.getSettingInt(this.context, key);
                break;
            default:
                result = 0;
            }

            return result;
        }
    }

    @Override
    public boolean putInt(String key, int value) {
        LogUtils.i("LiSystemSettingsManager", "putInt key:" + key + ", value:" + value);
        if (!supportedKeys.contains(key)) {
            LogUtils.w("LiSystemSettingsManager", "unknown key:" + key + " for putInt");
            return false;
        } else {
            byte keyIndex = -1;
            boolean result;
            switch(key) {
            case "sec_screen_rest_enable":
                keyIndex = 0;
                break;
            case "sec_screen_enable":
                keyIndex = 1;
                break;
            case "main_screen_rest_enable":
                keyIndex = 2;
                break;
            default:
                break;
            }

            switch(keyIndex) {
            case 0:
            case 2:
                // Only wake requests succeed; a value of 1 returns false.
                result = this.restScreenManager.openRestScreen(key, value);
                break;
            case 1:
                // sec_screen_enable is read-only here.
                LogUtils.w("LiSystemSettingsManager", "not support putInt for " + key);
                result = false;
                break;
            default:
                result = false;
            }

            return result;
        }
    }

    @Override
    public void registerSettingsObserver(String key, SettingsObserver listener) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(listener, "observer");
        if (!supportedKeys.contains(key)) {
            LogUtils.w("LiSystemSettingsManager", "unknown key:" + key + " for registerSettingsObserver");
            return;
        }
        // getOrDefault hands back a fresh list that is not yet in the map, so the put further down
        // is what stores it. For an existing list, that put just stores the same list again.
        List listeners = (CopyOnWriteArrayList)this.observersByKey.getOrDefault(key, new CopyOnWriteArrayList());
        // A second registration of the same observer is logged and ignored, so each observer is
        // told at most once per change.
        if (listeners.contains(listener)) {
            LogUtils.w("LiSystemSettingsManager", "observer already registered.");
        } else {
            listeners.add(listener);
            // Rest-screen keys are driven by broadcasts, so only the other keys need a content observer
            if (listeners.size() == 1 && !TextUtils.equals(key, "main_screen_rest_enable") && !TextUtils.equals(key, "sec_screen_rest_enable")) {
                // This runs only when the list grows from empty to one, so a key never has more
                // than one content observer. When every observer has left and one returns, a new
                // content observer is registered.
                SettingObserver observer = new SettingObserver(this, null, key);
                this.contentObservers.put(key, observer);
                Uri uri = null;
                if ("sec_screen_enable".equals(key)) {
                    // sec_screen_enable is watched through the system setting
                    // chj_codriver_screen_auto_close, not a setting of its own name.
                    uri = Settings.System.getUriFor("sec_screen_enable".equals(key) ? "chj_codriver_screen_auto_close" : key);
                }

                this.context.getContentResolver().registerContentObserver(uri, false, observer);
            }

            this.observersByKey.put(key, listeners);
        }
    }

    @Override
    public void setAllowTransientBars(View view, boolean allowTransientBars) {
        Objects.requireNonNull(view, "view");
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views added straight to WindowManager carry WindowManager.LayoutParams and are updated
        // through the window service. Activity views go through their Window, and any other view
        // is left unchanged.
        if (lp instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams wlp = (WindowManager.LayoutParams)lp;
            // Sets the bit when allowed and clears it otherwise. -536870913 is the bitwise
            // complement of 536870912, so all other private flags are kept.
            wlp.privateFlags = allowTransientBars ? wlp.privateFlags | 536870912 : wlp.privateFlags & -536870913;

            ((WindowManager)LiAutoOpenSDK.getInstance().getAppContext().getSystemService("window")).updateViewLayout(view, (ViewGroup.LayoutParams)wlp);
        } else if (view.getContext() instanceof Activity) {
            Window window = ((Activity)view.getContext()).getWindow();
            Objects.requireNonNull(window, "window");
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.privateFlags = allowTransientBars ? wlp.privateFlags | 536870912 : wlp.privateFlags & -536870913;

            window.setAttributes(wlp);
        }

    }

    @Override
    public void setWindowBrightness(Window window, int percent) {
        if (window == null) {
            LogUtils.e("LiSystemSettingsManager", "setWindowBrightness window can not be null");
        } else {
            // Values above 255 are clamped to 255 and then divided by 255, so 128 becomes about
            // 0.502 and 255 becomes 1.0. Lower values are not clamped.
            if (percent > 255.0F) {
                percent = 255;
            }

            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.screenBrightness = (float)percent / 255.0F;
            wlp.preferredDisplayModeId  = this.getDisplayId(window);
            window.setAttributes(wlp);
        }

    }

    @Override
    public void unregisterSettingsObserver(String key, SettingsObserver listener) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(listener, "observer");
        List listeners = (CopyOnWriteArrayList)this.observersByKey.get(key);
        if (listeners != null) {
            listeners.remove(listener);
            // An emptied list drops the key's content observer, which removeContentObserver does
            // only for sec_screen_enable. The empty list remains in the map.
            if (listeners.size() == 0) {
                this.removeContentObserver(key);
            }
        }

    }

    private void removeContentObserver(String key) {
        // Rest keys never registered a content observer, so there is nothing to undo for them.
        if ("sec_screen_enable".equals(key)) {
            ContentObserver observer = (ContentObserver)this.contentObservers.get(key);
            if (observer != null) {
                this.context.getContentResolver().unregisterContentObserver(observer);
                this.contentObservers.remove(key);
            }
        }

    }

    /**
     * Must run before getInt, putInt or registerSettingsObserver, which dereference context and
     * restScreenManager. Creating the RestScreenManager registers its receiver at once, and the
     * listener is attached just after, so broadcasts in between only update its flags.
     */
    public void initialize(Context context) {
        this.context = context;
        this.restScreenManager = new RestScreenManager(context);
        this.restScreenManager.setListener(this.listener);
    }

    @Override
    public void setWindowBrightness(View view, int percent) {
        if (view == null) {
            LogUtils.e("LiSystemSettingsManager", "setWindowBrightness view can not be null");
        } else {
            if (percent > 255.0F) {
                percent = 255;
            }

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Chooses WindowManager or Activity window the same way setAllowTransientBars(View)
            // does, with the same clamp and scaling as the Window overload.
            if (lp instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams)lp;
                wlp.screenBrightness = (float)percent / 255.0F;
                wlp.preferredDisplayModeId  = this.getDisplayId(view);
                ((WindowManager)LiAutoOpenSDK.getInstance().getAppContext().getSystemService("window")).updateViewLayout(view, (ViewGroup.LayoutParams)wlp);
            } else if (view.getContext() instanceof Activity) {
                Window window = ((Activity)view.getContext()).getWindow();
                if (window == null) {
                    LogUtils.e("LiSystemSettingsManager", "setWindowBrightness window can not be null");
                    return;
                }

                if (percent > 255.0F) {
                    percent = 255;
                }

                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.screenBrightness = (float)percent / 255.0F;
                wlp.preferredDisplayModeId  = this.getDisplayId(window);
                window.setAttributes(wlp);
            }
        }

    }

    @Override
    public void unregisterSettingsObserver(SettingsObserver listener) {
        Objects.requireNonNull(listener, "observer");

        // Removes the observer from every key. Iterating a ConcurrentHashMap key set does not
        // throw ConcurrentModificationException if keys are added meanwhile.
        for (String key : (Set<String>) this.observersByKey.keySet()) {
            List listeners = (CopyOnWriteArrayList)this.observersByKey.get(key);
            if (listeners != null) {
                listeners.remove(listener);
                if (listeners.size() == 0) {
                    this.removeContentObserver(key);
                }
            }
        }

    }

    /**
     * Called from the RestScreenManager listener and from SettingObserver.onChange, so it can run
     * on different threads; keys with no observers are skipped silently. Iteration walks a
     * snapshot of the CopyOnWriteArrayList, so observers added during delivery wait for the next
     * change.
     */
    final void notifySettingsChange(String key, int value) {
        List listeners = (List)this.observersByKey.get(key);
        if (listeners != null) {
            LogUtils.i("LiSystemSettingsManager", "notifySettingsChange key:" + key + ", value:" + value + ", list = " + listeners);

            for (SettingsObserver listener : (List<SettingsObserver>) listeners) {
                listener.onIntSettingsChanged(key, value);
            }
        }

    }

    // Display 0 is the main screen; any other display reads the co-driver screen brightness
    private int readBrightness(int displayId) {
        String settingKey = "chj_codriver_screen_brightness";
        if (displayId == 0) {
            settingKey = "screen_brightness";
        }

        // 102 is what the caller gets when the setting is missing.
        int result = 102;

        try {
            result = Settings.System.getInt(this.context.getContentResolver(), settingKey);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            result = 102;
        }

        return result;
    }

    @Override
    public void setAllowTransientBars(Window window, boolean allowTransientBars) {
        Objects.requireNonNull(window, "window");
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.privateFlags = allowTransientBars ? wlp.privateFlags | 536870912 : wlp.privateFlags & -536870913;

        window.setAttributes(wlp);
    }

    private int getDisplayId(Window view) {
        // A missing context or display gives id 0, which readBrightness treats as the main screen.
        if (view.getContext() == null) {
            return 0;
        } else {
            Display display = view.getContext().getDisplay();
            return display == null ? 0 : display.getDisplayId();
        }
    }

    private int getDisplayId(View view) {
        if (view.getContext() == null) {
            return 0;
        } else {
            Display display = view.getContext().getDisplay();
            return display == null ? 0 : display.getDisplayId();
        }
    }

    @Override
    public int getWindowBrightness(Window window) {
        if (window == null) {
            LogUtils.e("LiSystemSettingsManager", "getWindowBrightness window can not be null");
            // -1 signals a null window.
            return -1;
        } else {
            WindowManager.LayoutParams wlp = window.getAttributes();
            float systemBrightness = wlp.screenBrightness;
            // A negative screenBrightness means the window does not override brightness, so the
            // system setting for its display is read instead. Otherwise the 0..1 value is scaled
            // by 255 and truncated, e.g. 0.5 gives 127.
            if (!(systemBrightness < (float)0)) {
                return (int)(systemBrightness * (float)255);
            } else {
                int displayId = this.getDisplayId(window);
                return this.readBrightness(displayId);
            }
        }
    }

    @Override
    public int getWindowBrightness(View view) {
        if (view == null) {
            LogUtils.e("LiSystemSettingsManager", "getWindowBrightness view can not be null");
            return -1;
        } else {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            WindowManager.LayoutParams wlp = null;
            // Finds params the same way as setWindowBrightness(View); with neither kind of params
            // it returns -1, as for a null view.
            if (lp instanceof WindowManager.LayoutParams) {
                wlp = (WindowManager.LayoutParams)lp;
            } else if (view.getContext() instanceof Activity) {
                wlp = ((Activity)view.getContext()).getWindow().getAttributes();
            }

            if (wlp == null) {
                return -1;
            } else {
                float systemBrightness = wlp.screenBrightness;
                if (!(systemBrightness < (float)0)) {
                    return (int)(systemBrightness * (float)255);
                } else {
                    return this.readBrightness(this.getDisplayId(view));
                }
            }
        }
    }
}
