package com.dalbera.tinyreminders;

import android.media.MediaPlayer;

class PlayCompletionListener implements MediaPlayer.OnCompletionListener {

    // receive the main object from the parent activity
    final Main main;

    PlayCompletionListener(Main main) {
        this.main = main;
    }

    /**
     * Puts the play icon back on the shared button once playback ends.
     */
    public void onCompletion(MediaPlayer mp) {
        main.playButton.setImageResource(R.mipmap.img_play_list);
    }
}
