/*
 * Grants and tears down a cast session and manages full-screen overlay windows placed on display
 * 0. requestCast checks the gear and layer state, marks layer 2 active, stores the caller's
 * observer and registers the broadcast receiver and the layer and car observers. Those callbacks
 * call postExitCast, which hops to the main looper to notify the observer. exitCast undoes the
 * registrations, removes every tracked overlay view and drops the display context so the next use
 * rebuilds it. initialize must run first, since the other methods read appContext or the managers
 * it sets.
 */
package com.prilania.opensdk.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.prilania.opensdk.LiAutoOpenSDK;
import com.prilania.opensdk.R;
import com.prilania.opensdk.protocol.car.CarEventObserver;
import com.prilania.opensdk.protocol.car.LiCarManager;
import com.prilania.opensdk.protocol.cast.CastEventObserver;
import com.prilania.opensdk.protocol.cast.CastRequestResult;
import com.prilania.opensdk.protocol.cast.LiCastManager;
import com.prilania.opensdk.protocol.layer.LayerObserver;
import com.prilania.opensdk.protocol.layer.LiLayerManager;
import com.prilania.opensdk.protocol.media.session.LiMediaSessionManager;
import com.prilania.opensdk.utils.HomeUtils;
import com.prilania.opensdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CastManager implements LiCastManager {

  /**
   * Holds the views added through either addViewToWindow overload so that exitCast can remove them
   * all. removeViewFromWindow drops entries from it.
   */
  private final List<View> viewList = new ArrayList<>();
  private final BroadcastReceiver receiver = new CastBroadcastReceiver(this);
  private final LayerObserver layerObserver = new CastLayerObserver(this);
  private final CarEventObserver carEventObserver = new CastCarObserver(this);
  private CastEventObserver eventObserver;
  private LiLayerManager layerManager;
  private LiCarManager carManager;
  private LiMediaSessionManager mediaSessionManager;
  private Context appContext;
  private Handler mainHandler;
  private Context castContext;
  private LayoutInflater layoutInflater;
  private WindowManager windowManager;
  /**
   * Set true only after requestCast passes both checks, and set false in exitCast before the
   * teardown. It gates both exitCast and postExitCast.
   */
  private boolean casting;

  /**
   * Receiver and observer callbacks are posted to the main looper, so onExitCast runs there.
   * Nothing is posted when no cast is running or no observer has been stored.
   */
  final void postExitCast(String reason) {
    if (eventObserver != null && casting) {
      mainHandler.post(() -> notifyExitCastEvent(reason));
    }
  }

  @Override
  public void addViewToWindow(View view) {
    ensureCastContext();
    if (castContext == null) {
      ensureCastContext();
    }
    DisplayMetrics metrics = new DisplayMetrics();
    // getRealMetrics reports the full display size including system decorations, and that size
    // replaces the MATCH_PARENT width and height below.
    windowManager.getDefaultDisplay().getRealMetrics(metrics);
    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT,
        2508,
        1792,
        PixelFormat.TRANSLUCENT);
    layoutParams.packageName = appContext.getPackageName();
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    layoutParams.x = 0;
    layoutParams.y = 0;
    layoutParams.width = metrics.widthPixels;    //屏幕宽度
    layoutParams.height = metrics.heightPixels;  //屏幕高度
    layoutParams.setTitle("video-share");
    layoutParams.privateFlags = 536870912;
    windowManager.addView(view, layoutParams);
    viewList.add(view);
  }

  @Override
  public boolean canCast() {
    // Applies the same two conditions requestCast checks, but only reads state and registers
    // nothing.
    return carManager.getGearShift() == 4 && !layerManager
        .isLayerActive(1);
  }

  @Override
  public View createCastView(int resId) {
    ensureCastContext();
    return layoutInflater.inflate(resId, null);
  }

  @Override
  public void exitCast() {
    if (!casting) {
      return;
    }
    LogUtils.i("LiCastManager", "exitCast");
    updateMediaSession(1);
    casting = false;

    Intent intent = new Intent();
    intent.setAction("systemui.action.hide.substatusbar.control");
    appContext.sendBroadcast(intent);
    // unregisterReceiver throws for a receiver that is not registered. The casting check above
    // pairs this call with the registerReceiver call in requestCast.
    appContext.unregisterReceiver(receiver);
    layerManager.unregisterLayerObserver(layerObserver);

    carManager.unregisterCarEventObserver(carEventObserver);


    layerManager.setLayerActive(2, false);
    if (viewList.size() != 0) {
      for (View view : viewList) {
        windowManager.removeView(view);
      }
      viewList.clear();
    }


    // Clearing these three fields makes the next ensureCastContext call create a fresh display
    // context, inflater and window manager.
    castContext = null;
    layoutInflater = null;
    windowManager = null;
  }


  @Override
  public Context getCastContext() {
    ensureCastContext();
    return castContext;
  }

  @Override
  public LayoutParams getWindowLayoutParams(String title) {
    if (castContext == null) {
      ensureCastContext();
    }

    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getRealMetrics(metrics);
    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT,
        2508,
        1792,
        PixelFormat.TRANSLUCENT);
    layoutParams.packageName = appContext.getPackageName();
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    layoutParams.x = 0;
    layoutParams.y = 0;
    layoutParams.width = metrics.widthPixels;    //屏幕宽度
    layoutParams.height = metrics.heightPixels;  //屏幕高度
    layoutParams.setTitle(title);
    layoutParams.privateFlags = 536870912;

    return layoutParams;
  }

  @Override
  public void removeViewFromWindow(View view) {
    ensureCastContext();
    windowManager.removeView(view);
    // Removing a view the list does not hold changes nothing.
    viewList.remove(view);
  }

  @Override
  public CastRequestResult requestCast(CastEventObserver observer) {
    Objects.requireNonNull(observer, "observer");
    CastRequestResult result = new CastRequestResult();

    if (carManager.getGearShift() != 4) {
      result.setCode(-1); //档位不对
      result.setReason(appContext.getString(R.string.open_sdk_park_play_tip));
      LogUtils.i("LiCastManager", "requestCast result:" + result);
      return result;
    }

    if (layerManager.isLayerActive(1)) {
      result.setCode(-2); //联图360在前台
      result.setReason(appContext.getString(R.string.open_sdk_is_360_tip));
      LogUtils.i("LiCastManager", "requestCast result:" + result);
      return result;
    }

    result.setCode(0); //授权成功

    // State changes only after both checks pass, so a refused request leaves the manager idle.
    layerManager.setLayerActive(2, true);

    // The observer is stored before casting becomes true, so postExitCast never sees a running
    // cast without an observer.
    eventObserver = observer;

    updateMediaSession(0);

    casting = true;

    HomeUtils.startLauncher(0);


    // 注册广播接收器
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    intentFilter.addAction("action.chj.systemui.changed.app");
    intentFilter.addAction("action.foreground.task.changed.broadcast");
    // Registration happens after casting is set, so an exit broadcast that arrives at once passes
    // the casting check in postExitCast.
    appContext.registerReceiver(receiver, intentFilter);

    // 注册图层观察者
    layerManager.registerLayerObserver(1, layerObserver);

    // 注册车辆事件观察者
    carManager.registerCarEventObserver(2, carEventObserver);

    LogUtils.i("LiCastManager", "requestCast result:" + result);

    return result;
  }

  /**
   * Must run before any other method. The media session manager is fetched lazily in
   * updateMediaSession instead of here.
   */
  public void initialize(Context context) {
    appContext = context;
    layerManager = (LiLayerManager) LiAutoOpenSDK.getInstance().getService(LiLayerManager.class);
    carManager = (LiCarManager) LiAutoOpenSDK.getInstance().getService(LiCarManager.class);
    mainHandler = new Handler(Looper.getMainLooper());
  }

  public boolean isCasting() {
    return casting;
  }

  /**
   * Pauses playback at position 0 and records displayId in the session extras: 0 when a cast
   * starts and 1 when it ends. If the extras bundle is null, only the playback state is set.
   */
  private void updateMediaSession(int displayId) {
    if (mediaSessionManager == null) {
      mediaSessionManager = (LiMediaSessionManager) LiAutoOpenSDK.getInstance()
          .getService(LiMediaSessionManager.class);
    }

    PlaybackState ps = new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 0)
        .build();
    mediaSessionManager.setPlaybackState(ps);

    Bundle bundle = mediaSessionManager.getMediaSessionExtras();
    if (bundle != null) {
      bundle.putInt("displayId", displayId);
      mediaSessionManager.setMediaSessionExtras(bundle);
    }
  }

  private void notifyExitCastEvent(String reason) {
    LogUtils.i("LiCastManager", "notifyExitCastEvent reason:" + reason);
    eventObserver.onExitCast(reason);
  }


  /**
   * Creates a display-0 context themed with the app's theme, so inflated views resolve theme
   * attributes. The inflater and window manager come from that context, so views and windows
   * target the same display. Each piece is built only while it is null.
   */
  private void ensureCastContext() {
    if (castContext == null) {
      DisplayManager displayManager =
          (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
      Display display = displayManager.getDisplay(0);
      castContext = appContext.getApplicationContext().createDisplayContext(display);
      castContext.setTheme(appContext.getApplicationInfo().theme);
    }

    if (layoutInflater == null) {
      layoutInflater = (LayoutInflater) castContext
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    if (windowManager == null) {
      windowManager = (WindowManager) castContext.getSystemService(Context.WINDOW_SERVICE);
    }
  }


  @Override
  public void addViewToWindow(View view, WindowManager.LayoutParams params) {
    ensureCastContext();
    windowManager.addView(view, params);
    viewList.add(view);
  }
}
