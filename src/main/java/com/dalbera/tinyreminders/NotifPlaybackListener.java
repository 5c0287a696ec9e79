/*
 * Completion callback that frees the finished MediaPlayer it is handed, which AlarmTest observes
 * as the player reaching the END state.
 */
package com.dalbera.tinyreminders;

import android.media.MediaPlayer;

class NotifPlaybackListener implements MediaPlayer.OnCompletionListener {

	final Notif notif;

	NotifPlaybackListener(Notif notif) {
		this.notif = notif;
	}

	/**
	 * Releases the player that Notif started once the recording ends.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		player.release();
	}

}
