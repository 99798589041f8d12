// Stand-in for the YouTube Android Player API's view (com.google.android.youtube.player.YouTubePlayerView),
// which no registry serves. Written from the app's calls only: initialize answers with success after
// the caller returns (posted on the main looper), and its player plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	private static final String TAG = "YouTubePlayerView";

	private StandInPlayer mPlayer;

	public YouTubePlayerView(Context context) {
		super(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		Log.d(TAG, "initialize");
		if (mPlayer == null) {
			mPlayer = new StandInPlayer();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, mPlayer, false);
			}
		});
	}

	/**
	 * A loaded video reports onLoading, onLoaded, onVideoStarted and onVideoEnded, in one post on
	 * the main looper, to the listener set when it runs.
	 */
	private static class StandInPlayer implements YouTubePlayer {

		private Handler mHandler = new Handler(Looper.getMainLooper());
		private PlayerStateChangeListener mListener;

		@Override
		public void setPlayerStyle(PlayerStyle style) {
			Log.d(TAG, "setPlayerStyle: " + style);
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			mListener = listener;
		}

		@Override
		public void loadVideo(final String videoId) {
			Log.d(TAG, "loadVideo: " + videoId);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onLoading();
						mListener.onLoaded(videoId);
						mListener.onVideoStarted();
						mListener.onVideoEnded();
					}
				}
			});
		}
	}
}
