/*
 * Plays one story at a time from the URL that MediaBiz returns for a media id. Commands arrive as
 * broadcasts handled by CommandReceiver; the player prepares asynchronously, and the prepared,
 * preparing and playWhenPrepared flags carry state from a command to the later listener callback.
 * Results go out as com.milavan.update broadcasts carrying the story, a status code and the
 * current id. mPlayer is static and read by the listening screen, which is why releasePlayer
 * clears it before releasing.
 */
package com.milavan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.milavan.biz.MediaBiz;
import com.milavan.entity.ListenStory;

/**
 * 听故事播放服务：由ListenActivity启动，通过广播接收播放、暂停、上一个、下一个、停止命令，
 * 除暂停外每个命令都以一个广播作答（ListenActivity收到任一广播即关闭加载框；暂停不开加载框，
 * 作答的曲目信息会把已放的时间清成00:00）。
 */
public class MediaPlayerService extends Service {

	/** 播放器，ListenActivity每秒读取播放状态和进度 */
	public static MediaPlayer mPlayer;
	/** 状态：已停止 */
	private static final int STATUS_STOP = 0;
	/** 状态：加载失败 */
	private static final int STATUS_ERROR = 1;
	/** 状态：已暂停 */
	private static final int STATUS_PAUSE = 2;
	/** 状态：正在播放 */
	private static final int STATUS_PLAY = 3;

	private MediaBiz mediaBiz;
	private CommandReceiver receiver;
	/** 当前曲目 */
	private ListenStory currStory;
	/**
	 * Id of the last requested item; play() compares against it to tell a resume from a fresh
	 * start. It is 0 until a command sets it.
	 */
	private int currMediaId;
	/** 当前曲目是否已准备好 */
	private boolean prepared;
	/** 是否正在缓冲 */
	private boolean preparing;
	/** 准备好后是否立即播放 */
	private boolean playWhenPrepared;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaBiz = new MediaBiz(this);
		receiver = new CommandReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.milavan.play");
		filter.addAction("com.milavan.pause");
		filter.addAction("com.milavan.pre");
		filter.addAction("com.milavan.next");
		filter.addAction("com.milavan.stop");
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		releasePlayer();
	}

	/**
	 * 播放：是当前暂停的曲目则继续播放，否则从头播放该曲目
	 */
	private void play(int mediaId) {
		// Resuming only applies to the same id with a live player; anything else falls through and
		// restarts from the beginning.
		if (mediaId == currMediaId && mPlayer != null) {
			if (preparing) {
				// 正在缓冲，准备好后播放并作答
				playWhenPrepared = true;
				return;
			}
			// If the item is already playing, neither branch returns and playMedia restarts it.
			if (prepared && !mPlayer.isPlaying()) {
				mPlayer.start();
				sendUpdate(STATUS_PLAY);
				return;
			}
		}
		playMedia(mediaId);
	}

	/**
	 * 从头播放指定曲目
	 */
	private void playMedia(int mediaId) {
		currMediaId = mediaId;
		currStory = mediaBiz.getListenInfo(mediaId);
		// Flags are reset before anything else so a prepared state left from the previous item
		// cannot let play() call start() on a reset player.
		prepared = false;
		preparing = false;
		// Unknown id: the player is reset but kept, and the error broadcast carries a null story.
		if (currStory == null) {
			if (mPlayer != null) {
				mPlayer.reset();
			}
			sendUpdate(STATUS_ERROR);
			return;
		}
		try {
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				mPlayer.setOnPreparedListener(new PreparedListener());
				mPlayer.setOnCompletionListener(new CompletionListener());
				mPlayer.setOnErrorListener(new ErrorListener());
			} else {
				mPlayer.reset();
			}
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(currStory.getUrl());
			// Set before prepareAsync so that onPrepared, which runs later, starts playback unless
			// a pause arrives first.
			playWhenPrepared = true;
			preparing = true;
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			preparing = false;
			playWhenPrepared = false;
			sendUpdate(STATUS_ERROR);
		}
	}

	/**
	 * 暂停
	 */
	private void pause() {
		// Clearing this while buffering makes onPrepared answer with STATUS_PAUSE instead of
		// starting.
		playWhenPrepared = false;
		if (mPlayer != null && prepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	/**
	 * 上一个(pre为true)或下一个，没有时发送preno/nextno
	 */
	private void turn(int mediaId, boolean pre) {
		int[] ids = mediaBiz.getMediaPreAndNextId(mediaId);
		// ids[0] is taken as the previous id and ids[1] as the next; 0 means there is none.
		int id = pre ? ids[0] : ids[1];
		if (id == 0) {
			playWhenPrepared = false;
			if (mPlayer != null && prepared && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			Intent intent = new Intent(pre ? "com.milavan.preno" : "com.milavan.nextno");
			sendBroadcast(intent);
		} else {
			playMedia(id);
		}
	}

	/**
	 * 停止并释放播放器
	 */
	private void stop() {
		releasePlayer();
		sendUpdate(STATUS_STOP);
	}

	private void releasePlayer() {
		prepared = false;
		preparing = false;
		playWhenPrepared = false;
		MediaPlayer mp = mPlayer;
		// 先置空，避免ListenActivity读取已释放的播放器
		mPlayer = null;
		if (mp != null) {
			try {
				// MediaPlayer.stop() throws IllegalStateException in some states; the exception is
				// only logged so release() still runs.
				mp.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mp.release();
		}
	}

	/**
	 * 发送曲目信息和播放状态
	 */
	private void sendUpdate(int status) {
		Intent intent = new Intent("com.milavan.update");
		intent.putExtra("listenStory", currStory);
		intent.putExtra("status", status);
		intent.putExtra("currMediaId", currMediaId);
		sendBroadcast(intent);
	}

	/**
	 * 播放命令接收器
	 */
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing mediaId defaults to 0; pause and stop ignore it.
			int mediaId = intent.getIntExtra("mediaId", 0);
			Log.i("MediaPlayerService", "收到命令: " + action + " mediaId=" + mediaId);
			if ("com.milavan.play".equals(action)) {
				play(mediaId);
			} else if ("com.milavan.pause".equals(action)) {
				pause();
			} else if ("com.milavan.pre".equals(action)) {
				turn(mediaId, true);
			} else if ("com.milavan.next".equals(action)) {
				turn(mediaId, false);
			} else if ("com.milavan.stop".equals(action)) {
				stop();
			}
		}
	}

	/**
	 * 缓冲完毕
	 */
	private class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			preparing = false;
			prepared = true;
			if (playWhenPrepared) {
				mp.start();
				sendUpdate(STATUS_PLAY);
			} else {
				sendUpdate(STATUS_PAUSE);
			}
		}
	}

	/**
	 * 播放完毕：通知界面切换播放按钮
	 */
	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Only reports the finished id; the service does not move to the next item by itself.
			Intent intent = new Intent("com.milavan.updatemediaid");
			intent.putExtra("currMediaId", currMediaId);
			sendBroadcast(intent);
		}
	}

	/**
	 * 播放出错
	 */
	private class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.i("MediaPlayerService", "播放出错: what=" + what + " extra=" + extra);
			prepared = false;
			preparing = false;
			playWhenPrepared = false;
			mp.reset();
			sendUpdate(STATUS_ERROR);
			// Returning true marks the error handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	}
}
