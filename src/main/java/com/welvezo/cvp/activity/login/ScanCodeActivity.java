/*
 * Shows a camera preview in a SurfaceView for code scanning, driving the camera through the
 * CameraManager singleton across the activity lifecycle. hasSurface records whether the preview
 * surface exists: onResume opens the camera directly when it does, and otherwise registers this
 * activity as the surface callback so surfaceCreated opens it once the surface appears. onPause
 * stops any capture handler and closes the camera, and onDestroy shuts down the inactivity timer
 * and releases the beep player. A short beep is prepared on resume only when the ringer is in
 * normal mode.
 */
package com.welvezo.cvp.activity.login;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.zxing.BarcodeFormat;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.welvezo.cvp.BaseActivity;
import com.welvezo.cvp.R;
import com.welvezo.cvp.util.ActivityTransitionUtil;
import com.welvezo.cvp.util.TitleBarUtil;

import java.io.IOException;
import java.util.Vector;

/**
 * 扫一扫
 *
 */
public class ScanCodeActivity extends BaseActivity implements Callback{

	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether onResume can open the
	 * camera at once.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	 private CaptureActivityHandler captureHandler;

	@Override
	public int getLayoutId() {
		return R.layout.activity_scan_code;
	}

	@Override
	public void initViews() {
		// CameraManager is initialised with the application before CameraManager.get() is used in
		// initCamera and onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		TitleBarUtil.setLeftImageButton(activity, R.drawable.title_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				ActivityTransitionUtil.overridePageTransition(2, activity);
			}
		});
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

	}

	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {// surfaceHolder已创建，所以initCamera();
			initCamera(surfaceHolder);
		} else {// 否则就需要回调surfaceCreated()
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// A silent or vibrate ringer mode turns the beep off, so initBeepSound builds no player.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the capture handler before the camera driver is closed.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// An IOException or RuntimeException from opening the camera ends the method with no
		// further setup and no message to the user.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException e) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag check means repeated surfaceCreated calls open the camera only once.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	private void initBeepSound() {
		// Runs only with the beep enabled and no existing player, so later onResume calls reuse
		// the first player.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(onCompletionListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed once the player has its data source; the volume is then
				// set to 10 percent of the stream on both channels.
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If loading fails the player is dropped, leaving no beep.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener onCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play lets the same prepared player play the beep again.
			mediaPlayer.seekTo(0);

		}
	};

}
