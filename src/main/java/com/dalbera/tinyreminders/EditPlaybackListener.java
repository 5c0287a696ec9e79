/*
 * When a recording finishes in Edit, this calls Edit.onClick as if the stop button were pressed,
 * so its stop handling is reused.
 */
package com.dalbera.tinyreminders;

import android.media.MediaPlayer;

class EditPlaybackListener implements MediaPlayer.OnCompletionListener {

	final Edit edit;

	EditPlaybackListener(Edit edit) {
		this.edit = edit;
	}

	@Override
	public void onCompletion(MediaPlayer player) {

		edit.onClick(edit.findViewById(R.id.btnStop));
	}

}
