/*
 * Plays an audio file through a MediaPlayer held in a static field, so all instances share one
 * player. setMediaPlayer releases any old player and prepares a new one. pausePlayer saves the
 * position in this instance, and restartPlayer seeks back to it and resumes. The completion
 * listener and stopPlayer both release the player and null the field.
 */
package com.mellevan.withsea.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.mellevan.withsea.exception.WSException;

public class WSVoicePlayer {

	private static MediaPlayer mediaPlayer = null;
	/**
	 * Milliseconds saved by pausePlayer; 0 until the first pause, so restartPlayer before any
	 * pause seeks to the start.
	 */
	private int length = 0;
	
	public boolean isMediaPlayer(){
		return (mediaPlayer != null)?true:false;
	}
	
	public boolean isPlaying(){
		// Needs a player, so check isMediaPlayer first: the field is null after completion or
		// stopPlayer.
		return mediaPlayer.isPlaying();
	}
	
	public int getDuration(){
		return mediaPlayer.getDuration();
	}
	
	public int getCurrentPosition(){
		return mediaPlayer.getCurrentPosition();
	}
	
	public void setMediaPlayer(String fileName) throws WSException{
		
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(fileName);
			mediaPlayer.prepare();
			
			mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.release();
					// Only clears the field if it still holds this player, so a newer player set
					// meanwhile is not dropped.
					if (mediaPlayer == mp) {
						mediaPlayer = null;
					}
				}
			});
			
		} catch (Exception e) {
			// Releasing a half-built player keeps a failed setup from leaving a broken one in the
			// shared field.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			throw new WSException(e);
		}
	}
	
	public void startPlayer() throws WSException{
		
		try {
			mediaPlayer.start();
		} catch (Exception e) {
			throw new WSException(e);
		}
		
	}
		
	public void restartPlayer() throws WSException{
		
		try {
			mediaPlayer.seekTo(length);
			mediaPlayer.start();

		} catch (Exception e) {
			throw new WSException(e);
		}
		
	}
	
	public void pausePlayer() throws WSException{
		
		try {
			this.length = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			
		} catch (Exception e) {
			throw new WSException(e);
		}
	}
	
	public static void stopPlayer() throws WSException{
		
		try {
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}


	
}
