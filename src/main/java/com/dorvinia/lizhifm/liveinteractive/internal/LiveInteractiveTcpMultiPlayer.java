/*
 * Races several TCP player connections, RTMP or HTTP as chosen by pullType, against addresses
 * supplied by a MultiUrlModule, and keeps the first one that delivers a frame. setConfig or
 * setDataSource spawns a thread that runs startPlayerInternal. That loop first tries the cached
 * winning URL, then starts a new child from nextIp at intervals, with at most maxPlayers at once,
 * until firstFrameReceived is set. Each child reports back through protocolListener. A failed init
 * removes the child and records its URL; the first frame selects finalPlayer, discards the other
 * children and caches the winner's host. Changes to playerList, which the starter thread and the
 * callbacks share, are made under playerLock. The caller's listener is fed by the winning child
 * through internalListener.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

import com.dorvinia.lizhifm.liveinteractive.utils.HttpDnsEngine;
import com.dorvinia.lizhifm.liveplayer.LivePlayerController;
import com.dorvinia.lizhifm.lzlogan.Logz;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiveInteractiveTcpMultiPlayer extends LiveInteractiveBasePlayer {
	/**
	 * The most children allowed to connect at once. setCacheMs sets it to 1 or 3.
	 */
	private int maxPlayers = 3;
	private boolean multiEnabled = true;
	/**
	 * The minimum wait between starting successive children while at least one is still listed.
	 * setCacheMs sets it.
	 */
	private int intervalTimeoutMs = 500;
	/**
	 * Given to each new child as its connect timeout. In single-player mode it grows by 5 for each
	 * consecutive failure.
	 */
	private int retryIntervalSec = 5;
	private int retryCount = 0;
	/**
	 * Incremented for each failed init, and decremented each time the loop starts a child while it
	 * is positive.
	 */
	private int pendingRetries = 0;
	private int pullType;
	/**
	 * Volatile because player callbacks and stop write it while the starter thread polls it. When
	 * it becomes true, the start loop ends.
	 */
	private volatile boolean firstFrameReceived = false;
	private LiveInteractiveBasePlayer finalPlayer;
	private MultiUrlModule multiUrlModule;
	private ArrayList<String> urlList;
	/**
	 * The URL of the last winner. The next start tries it once and then clears it, and
	 * onLivePlayerError checks it to decide whether to retry.
	 */
	private String cachedUrl = null;
	private List<LiveInteractiveBasePlayer> playerList;
	private IRtmpPlayerInternalStateListener stateListener;
	private final Object playerLock = new Object();

	private ILiveInteractivePlayerListener playerListener;

	/**
	 * Attached only to the winning child. An error starts a fresh race through setConfig, unless
	 * the module has no addresses left and no cached URL; in that case the caller receives
	 * DISCONNECTED.
	 */
	private ILiveInteractivePlayerListener internalListener = new ILiveInteractivePlayerListener() {
		@Override
		public void onLivePlayerError(int what, String msg) {
			Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onLivePlayerError: %s", msg);
			if (multiUrlModule.remainingCount() <= 0 && cachedUrl == null){
				if (playerListener != null) {
					playerListener.onLivePlayerStateChanged(LiveInteractiveBasePlayer.PlayerStatusInternal.DISCONNECTED);
				}
			}else{
				setConfig(multiUrlModule);
			}
		}

		@Override
		public void onLivePlayerStateChanged(LiveInteractiveBasePlayer.PlayerStatusInternal status) {
			Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onLivePlayerStateChanged: " + status);
			if(null != playerListener){
				playerListener.onLivePlayerStateChanged(status);
			}
		}

		@Override
		public void onNullStream(String streamUrl) {
			Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onNullStream: %s", streamUrl);
			if (null != playerListener) {
				playerListener.onNullStream(streamUrl);
			}
		}

		@Override
		public void onGetSynchronData(byte[] data, int len) {
			if (playerListener != null) {
				playerListener.onGetSynchronData(data, len);
			}
		}
	};

	private LivePlayerController.ILiveProtocolListener protocolListener = new LivePlayerController.ILiveProtocolListener() {
		@Override
		public synchronized void onInitFinished(LiveInteractiveBasePlayer player, boolean isSuc) {
			Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onInitFinished isSuc = " + isSuc);
			if (isSuc) {
				return;
			}

			Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onInitFinished mPlayerList.size() = %d", playerList.size());
			synchronized (playerLock) {
				Iterator<LiveInteractiveBasePlayer> iterator = playerList.iterator();
				while (iterator.hasNext()) {
					LiveInteractiveBasePlayer item = iterator.next();
					if (item == player) {
						item.stop();
						item.release();
						Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onInitFinished remove player = " + item);
						iterator.remove();
					}
				}
			}
			Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onInitFinished mPlayerList.size() = %d", playerList.size());
			pendingRetries++;
			if (!multiEnabled) {
				retryCount++;
				// Single-player mode backs off. Consecutive failures give timeouts of 5, 10 and
				// then 15, after which the counter returns to 0, so the next failure gives 5
				// again.
				retryIntervalSec = retryCount * 5;
				retryCount = (retryCount >= 3) ? 0 : retryCount;
			} else {
				retryIntervalSec = 5;
			}

			Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onInitFinished url = %s", player.getUrl()); if (!urlList.contains(player.getUrl())) {
				urlList.add(player.getUrl());
			}

			// All players are reported as failed, with code 201, when urlList covers all of the
			// module's addresses, or when the module has none left and no child remains. When a
			// listener is set, urlList is cleared for the next race.
			if(multiUrlModule.containsAllIps(urlList)||(multiUrlModule.remainingCount() <= 0 && playerList.size() <= 0)){
				Logz.createTree("LiveInteractiveTcpMultiPlayer").i("all tcp player failed !");
				if(playerListener != null){
					urlList.clear();
					playerListener.onLivePlayerError(201, "all tcp player failed");
				}
			}
		}

		@Override
		public synchronized void onFirstFrameRecived(LiveInteractiveBasePlayer player) {
			synchronized (playerLock) {
				Iterator<LiveInteractiveBasePlayer> iterator = playerList.iterator();
				// The first player that delivers a frame is kept, all others are dropped
				if (!firstFrameReceived) {
					firstFrameReceived = true;
					while (iterator.hasNext()) {
						LiveInteractiveBasePlayer item = iterator.next();
						if (item != player) {
							Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onFirstFrameRecived remove 1 = " + item.getUrl());
							item.stop();
							item.release();
							iterator.remove();
						} else {
							// The winner gets internalListener so that its later events reach the
							// caller. Its host is written back to the module as the cached IP.
							finalPlayer = item;
							finalPlayer.setListener(internalListener);
							cachedUrl = item.getUrl();
							multiUrlModule.writeCachedIp(HttpDnsEngine.getInstance().getUrlHost(cachedUrl));
							Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onFirstFrameRecived mFinalPlayer.getUrl() = " + finalPlayer.getUrl());
						}
					}
					Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onFirstFrameRecived isFirstFrameRecived false = " + firstFrameReceived);
				} else {
					// Once a winner exists, any other child that reports a first frame is stopped,
					// released and removed.
					while (iterator.hasNext()) {
						LiveInteractiveBasePlayer item = iterator.next();
						if (item == player) {
							Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onFirstFrameRecived remove 2 = " + item.getUrl());
							item.stop();
							item.release();
							iterator.remove();
						}
					}
					Logz.createTree("LiveInteractiveTcpMultiPlayer").i("onFirstFrameRecived isFirstFrameRecived true = " + firstFrameReceived);
				}
			}
		}
	};
	private LiveInteractiveTcpMultiPlayer(int pullType) {
		this.pullType = pullType;
		playerList = new ArrayList<>();
		urlList = new ArrayList<>();
	}

	/**
	 * pullType 1 creates an RTMP child and pullType 2 creates an HTTP child; any other value is
	 * logged and yields null.
	 */
	private LiveInteractiveBasePlayer createPlayer() {
		LiveInteractiveBasePlayer liveTcpPlayer = null;
		switch (pullType) {
			case 1:
				liveTcpPlayer = new LiveInteractiveRtmpPlayer();
				break;
			case 2:
				liveTcpPlayer = new LiveInteractiveHttpPlayer();
				break;
			default:
				Logz.createTree("LiveInteractiveTcpMultiPlayer").e("not support pullType " + pullType);
				break;
		}
		return liveTcpPlayer;
	}

	/**
	 * Runs on the thread made by startPlayerThread. Because the method is synchronized, a second
	 * start waits until the running loop has returned.
	 */
	private synchronized void startPlayerInternal() {
		Logz.createTree("LiveInteractiveTcpMultiPlayer").i("startPlayerInternal start");
		firstFrameReceived = false;

		// When racing is enabled, the cached winner is tried first and only once, outside the
		// interval and count limits.
		if (cachedUrl != null && multiEnabled) {
			LiveInteractiveBasePlayer player = createPlayer();
			player.setProtocolListener(protocolListener);
			player.setStateListener(stateListener);
			player.setConnectTimeoutSec(retryIntervalSec);
			Logz.createTree("LiveInteractiveTcpMultiPlayer").i("startPlayer cachedUrl = %s", cachedUrl);

			player.setDataSource(cachedUrl);

			synchronized (playerLock) {
				playerList.add(player);
			}
			cachedUrl = null;
		}

		// Start players on further addresses until one of them delivers its first frame
		long sleepTimeStamp = System.currentTimeMillis();
		while (!firstFrameReceived) {
			long nowTime = System.currentTimeMillis();

			// Waits in 1 ms steps while the pool is full, or while a child is listed and fewer
			// than intervalTimeoutMs have passed since the last start. Example: with 500 ms and
			// one child started at t=0, the next address is tried at t=500 unless a frame arrives
			// first. With an empty list, a new child starts at once.
			if (pendingRetries < 0 || playerList.size() >= maxPlayers || (nowTime - sleepTimeStamp < intervalTimeoutMs && playerList.size() > 0)) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					continue;
				}
				continue;
			}

			if (pendingRetries > 0) {
				--pendingRetries;
			}

			sleepTimeStamp = System.currentTimeMillis();
			String streamUrl = multiUrlModule.nextIp();

			Logz.createTree("LiveInteractiveTcpMultiPlayer").i("startPlayer url = %s", streamUrl);
			// When nextIp returns null the loop ends, and the children already connecting go on
			// racing.
			if (streamUrl == null) {
				break;
			}

			LiveInteractiveBasePlayer player = createPlayer();
			player.setProtocolListener(protocolListener);
			player.setStateListener(stateListener);
			player.setConnectTimeoutSec(retryIntervalSec);
			player.setDataSource(streamUrl);

			synchronized (playerLock) {
				playerList.add(player);
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				continue;
			}
		}

		Logz.createTree("LiveInteractiveTcpMultiPlayer").i("startPlayerInternal end");
	}

	public void startPlayerThread() {
		(new Thread(new Runnable() {
			public void run() {
				startPlayerInternal();
			}
		})).start();
	}

	@Override
	public long getCurrentPosition() {
		if(null != finalPlayer){
			return finalPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public String getUrl() {
		if(null != finalPlayer){
			return finalPlayer.getUrl();
		}
		return null;
	}

	@Override
	public void setMuted(boolean isMuted) {
		Logz.createTree("LiveInteractiveTcpMultiPlayer").i("mutePlayer muted = %b", isMuted);
		if(null != finalPlayer){
			finalPlayer.setMuted(isMuted);
		}
	}

	@Override
	public void setConfig(MultiUrlModule module) {
		Logz.createTree("LiveInteractiveTcpMultiPlayer").i("playStream multiUrlModule");
		multiUrlModule = module;
		startPlayerThread();
	}

	@Override
	public void setDataSource(String playStreamUrl) {
		startPlayerThread();
	}

	@Override
	public void release() {
		// Releases the winner and every child still listed, then empties the list. finalPlayer and
		// cachedUrl keep their values.
		Logz.createTree("LiveInteractiveTcpMultiPlayer").i("release");
		if (null != finalPlayer) {
			finalPlayer.release();
		}
		synchronized (playerLock) {
			for (LiveInteractiveBasePlayer player : playerList) {
				if (player != null) {
					player.release();
				}
			}
			playerList.clear();
		}
	}

	@Override
	public void setCacheMs(int volume) {
		Logz.createTree("LiveInteractiveTcpMultiPlayer").i("setIntervalTimeoutSec timeout = " + volume);
		intervalTimeoutMs = volume;
		if (intervalTimeoutMs >= 30000) {
			maxPlayers = 1;
			multiEnabled = false;
		} else {
			maxPlayers = 3;
			multiEnabled = true;
		}
	}

	@Override
	public void setStateListener(IRtmpPlayerInternalStateListener listener) {
		stateListener = listener;
		if (null != finalPlayer) {
			finalPlayer.setStateListener(stateListener);
		}
	}

	@Override
	public void setProtocolListener(LivePlayerController.ILiveProtocolListener listener) {

	}

	@Override
	public void setConnectTimeoutSec(int size) {

	}

	@Override
	public void setListener(ILiveInteractivePlayerListener listener) {
		Logz.createTree("LiveInteractiveTcpMultiPlayer").i("setPlayerListener: " + listener);
		playerListener = listener;
	}

	@Override
	public void stop() {
		Logz.createTree("LiveInteractiveTcpMultiPlayer").i("stop");
		// Setting this flag ends a running start loop at its next check. Every child is then
		// stopped but stays in the list.
		firstFrameReceived = true;
		if (null != finalPlayer) {
			finalPlayer.stop();
		}

		synchronized (playerLock) {
			for (LiveInteractiveBasePlayer player : playerList) {
				if (player != null) {
					player.stop();
				}
			}
		}
	}

	/**
	 * The only way to construct this class: createRtmpMultiPlayer passes pullType 1 and
	 * createHttpMultiPlayer passes 2.
	 */
	public static class PlayerFactory {
		public static LiveInteractiveTcpMultiPlayer createRtmpMultiPlayer() {
			return new LiveInteractiveTcpMultiPlayer(1);
		}

		public static LiveInteractiveTcpMultiPlayer createHttpMultiPlayer() {
			return new LiveInteractiveTcpMultiPlayer(2);
		}
	}
}
