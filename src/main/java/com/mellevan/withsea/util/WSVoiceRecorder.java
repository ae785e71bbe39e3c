/*
 * Records microphone audio to a file through one MediaRecorder per instance. startRecording
 * releases any earlier recorder, configures and starts a new one, and schedules a stop after
 * maxDelay milliseconds. stopRecording stops and releases whatever is current.
 */
package com.mellevan.withsea.util;

import android.media.MediaRecorder;
import android.os.Handler;

import com.mellevan.withsea.exception.WSException;

public class WSVoiceRecorder {

	private MediaRecorder mediaRecorder = null;

	public boolean isMediaRecorder() {
		return (mediaRecorder != null) ? true : false;
	}

	public void startRecording(String fileName, long maxDelay) throws WSException {

		try {
			if (mediaRecorder != null)
				mediaRecorder.release();
			mediaRecorder = new MediaRecorder();
			
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(fileName);
			// Mono at 8000 Hz with 8000 bits per second keeps files small for voice.
			mediaRecorder.setAudioChannels(1);
			mediaRecorder.setAudioSamplingRate(8000);
			mediaRecorder.setAudioEncodingBitRate(8000);
			mediaRecorder.prepare();
			mediaRecorder.start();

			// The delayed stop stops only the recorder it was scheduled for (a later recording runs
			// its own minute); it is released by stopRecording.
			final MediaRecorder recorder = mediaRecorder;
			Runnable mRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						if (mediaRecorder == recorder) {
							mediaRecorder.stop();
						}
					} catch (IllegalStateException e) {
					}
				}
			};
			// A Handler created this way binds to the calling thread's Looper, so startRecording
			// must run on a thread that has one, such as the main thread.
			Handler mHandler = new Handler();
			mHandler.postDelayed(mRunnable, maxDelay);

		} catch (Exception e) {
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			throw new WSException(e);
		}

	}

	public void stopRecording() throws WSException {

		try {
			if (mediaRecorder == null)
				return;
			try {
				mediaRecorder.stop();
			} catch (IllegalStateException e) {
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;
			}

		} catch (Exception e) {
			throw new WSException(e);
		}
	}
}
