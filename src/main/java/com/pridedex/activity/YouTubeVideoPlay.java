/*
 * Plays one YouTube video in a minimal-style player. The video id arrives in the "youtube_code"
 * extra. When the video ends, the screen closes with result 3.
 */
package com.pridedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubeVideoPlay extends YouTubeFailureRecoveryActivity {
	String youTubeCode;
	YouTubePlayerView playerView;
	YouTubePlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youtube_layout);
		playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
		youTubeCode = getIntent().getStringExtra("youtube_code");
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		// Returns the same player view that onCreate initializes.
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// Setup runs only for a fresh player; a restored player keeps its own state and gets no
		// video or listener here.
		if (!wasRestored) {
			this.player = player;
			this.player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
			this.player.loadVideo(youTubeCode);
			this.player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

				@Override
				public void onLoading() {
				}

				@Override
				public void onLoaded(String videoId) {
				}

				@Override
				public void onAdStarted() {
				}

				@Override
				public void onVideoStarted() {
				}

				// When the video ends, an empty result intent with code 3 is returned and the
				// screen closes; the other player events do nothing.
				@Override
				public void onVideoEnded() {
					System.out.println("Video Ended");
					Intent intent = new Intent();
					setResult(3, intent);
					finish();
				}

				@Override
				public void onError(YouTubePlayer.ErrorReason reason) {
				}
			});
		}
	}
}
