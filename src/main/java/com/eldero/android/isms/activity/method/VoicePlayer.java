/*
 * Lazily created single holder of one MediaPlayer for article audio. play always tears down the
 * previous player through stop before building a new one, so at most one stream plays at a time.
 */
package com.eldero.android.isms.activity.method;

import android.media.MediaPlayer;

/**
 * 播放文章中的音频链接，全局只有一个播放器
 */
public class VoicePlayer {

	private static VoicePlayer instance;
	private MediaPlayer mediaPlayer;

	public static VoicePlayer getInstance() {
		if (instance == null) {
			instance = new VoicePlayer();
		}
		return instance;
	}

	/**
	 * 播放新的地址前先停止正在播放的音频
	 */
	public void play(String url) {
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mediaPlayer.setDataSource(url);
			// Preparation runs asynchronously and playback begins in onPrepared. A failing data
			// source is only logged.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放并释放播放器，没有播放时什么也不做
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
