// Stand-in for the YouTube Android Player API's player (com.google.android.youtube.player.YouTubePlayer),
// which no registry serves. Written from the app's calls only.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	public interface Provider {
		public void initialize(String developerKey, OnInitializedListener listener);
	}

	public interface OnInitializedListener {
		public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		public void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	public interface PlayerStateChangeListener {
		public void onLoading();

		public void onLoaded(String videoId);

		public void onAdStarted();

		public void onVideoStarted();

		public void onVideoEnded();

		public void onError(ErrorReason reason);
	}

	public enum PlayerStyle {
		DEFAULT, MINIMAL
	}

	/** The stand-in player reports no errors. */
	public enum ErrorReason {
	}

	public void setPlayerStyle(PlayerStyle style);

	public void loadVideo(String videoId);

	public void setPlayerStateChangeListener(PlayerStateChangeListener listener);
}
