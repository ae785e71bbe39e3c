/*
 * Records camera video with microphone audio into a file through one MediaRecorder held per
 * instance. startRecording releases any earlier recorder, unlocks the camera, configures, prepares
 * and starts. stopRecording relocks the camera, stops and releases. A failed start releases the
 * recorder, nulls it and relocks the camera.
 */
package com.mellevan.withsea.util;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.mellevan.withsea.exception.WSException;

@SuppressLint("NewApi")
public class WSVideoRecorder{

	private MediaRecorder mediaRecorder = null;
	
	public boolean isMediaRecorder(){
		return (mediaRecorder != null)?true:false;
	}
	
	
	private void initMediaRecorder(){
			
		// Both sources must be set before setProfile, which applies the output format and
		// encoders.
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		CamcorderProfile profile = CamcorderProfile.get(1, CamcorderProfile.QUALITY_HIGH);
		profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		profile.videoCodec = MediaRecorder.VideoEncoder.H264;
		profile.videoBitRate = 1280000;
		profile.videoFrameRate = 15;
		// Asks players to rotate the video by 90 degrees instead of rotating the frames.
		mediaRecorder.setOrientationHint(90);
		mediaRecorder.setProfile(profile);
		
		// These calls come after setProfile, so their audio settings replace the profile's.
		mediaRecorder.setAudioChannels(2);
		mediaRecorder.setAudioSamplingRate(11025);
		mediaRecorder.setAudioEncodingBitRate(12800);
	}
	
	public void startRecording(String fileName,Camera camera,SurfaceHolder surfaceHolder) throws WSException{
		
		try {
			if(mediaRecorder!=null){mediaRecorder.release();}
			mediaRecorder = new MediaRecorder();
			
			// MediaRecorder can only drive a camera the app has unlocked.
			if(camera!=null){camera.unlock();}
			
			mediaRecorder.setCamera(camera);
			initMediaRecorder();
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());		
			mediaRecorder.setOutputFile(fileName);
			mediaRecorder.prepare();
			mediaRecorder.start();
			
			
		} catch (Exception e) {
			if(mediaRecorder!=null){mediaRecorder.release(); mediaRecorder = null;}
			// Relocking hands the camera back to the app after a failed start; errors here are
			// ignored so the original cause is the one thrown.
			if(camera!=null){try{camera.lock();}catch(Exception ignored){}}
			throw new WSException(e);
		}
		
	}
		
	
	public void stopRecording(Camera camera) throws WSException {
		
		try {
			if(mediaRecorder==null)return;
			
			if(camera!=null){camera.lock();}
			
			try {
				mediaRecorder.stop();
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
}
