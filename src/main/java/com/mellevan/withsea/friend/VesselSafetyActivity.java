/*
 * Shows one image that is fetched in two rounds. onCreate sends a request through a
 * VesselSafetyRequestWorker and registers a receiver, and the broadcast that comes back carries a
 * stored file name and size. When the size is positive, the receiver downloads that file into
 * internal storage through WSFileTransfer and then decodes it into a zoomable ImageView; otherwise
 * the image is hidden and a text view is shown in its place. Every step uses the inherited
 * ringProgressDialog field: each request replaces it, and the receiver and the image setter
 * dismiss it.
 */
package com.mellevan.withsea.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.helper.serviceworker.VesselSafetyRequestWorker;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class VesselSafetyActivity extends WSAppCompatActivity
{
	/**
	 * Set from the launching intent and sent with the first request; the receiver reads its own
	 * fileNum from the broadcast instead.
	 */
	private String fileNum;
	/**
	 * Parsed from the response broadcast; only whether it is above zero matters, choosing between
	 * download and the empty-state message.
	 */
	private long fileSize;

	private String title;
	private String friendSeq;
	private ImageView  imgVesselSafety;
	private TextView msgVesselSafety;

	/**
	 * Holds the zoom handler for imgVesselSafety; a new one is created on every image load.
	 */
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			Intent intent = getIntent();
			// A launch without extras makes getExtras() return null, so this throws and the catch
			// below only records it, leaving setContentView and the request unrun.
			fileNum = intent.getExtras().getString("fileNum");
			title = intent.getExtras().getString("title");
			friendSeq = intent.getExtras().getString("friendSeq");

			setContentView( R.layout.safety_activity );

			setBackTitle( getString( R.string.title_activity_vessel_safety));

			imgVesselSafety = (ImageView)findViewById(R.id.imgVesselSafey);
			msgVesselSafety = (TextView)findViewById(R.id.msgVesselSafey);
			
			// Starts the server round trip; its result comes back as a broadcast handled by
			// VesselSafetyReceiver, which the next line registers.
			requestVesselSafety(fileNum, friendSeq);

			registReceiver();
		}
		catch( Exception e )
		{
			WSUtil.saveExceptionInfo( new WSException( e ) );
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();	
	}

	private void registReceiver() throws WSException {	    	
		try
		{
			// Registration goes through the inherited registWSReceiver helper, filtered to this
			// one action string.
			registWSReceiver( VesselSafetyReceiver, new IntentFilter( "com.mellevan.VESSEL_SAFETY_RESPONESE_INTENT" ) );
		}
		catch( Exception e )
		{
			throw new WSException( e );
		}
	}
	
	private BroadcastReceiver VesselSafetyReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			try
			{
				// The dialog opened by requestVesselSafety closes as soon as any response arrives,
				// whether or not a file follows.
				if( ringProgressDialog != null )
				{
					ringProgressDialog.dismiss();
				}

				String fileNum = intent.getStringExtra( "fileNum" );
				String saveFileName = intent.getStringExtra( "saveFileName" );
				// The size arrives as text; a missing or non-numeric value throws
				// NumberFormatException, which the catch records, so the dialog is closed and
				// neither view changes.
				fileSize = Long.parseLong(intent.getStringExtra("fileSize"));
				
				// The target is the folder path returned by FileHelper.getInternalFilePath plus
				// "/" and the server-given name; for example, saveFileName "a.jpg" ends in
				// thumb_satellite/a.jpg.
				String defultPath = FileHelper.getInternalFilePath( "/Web/Vessel/thumb_satellite" ) + "/" + saveFileName;

				if(fileSize > 0) {
					File file = new File(defultPath);
					// Any earlier copy at the same path is removed before the new receive starts.
					if(file.exists()) file.delete();

					// 파일을 스트림으로 다운로드
					requestSafetyFile( fileNum, defultPath );
				}
				else {
					// A size of zero or less shows the message view in place of the image.
					imgVesselSafety.setVisibility(View.GONE);
					msgVesselSafety.setVisibility(View.VISIBLE);
				}
			}
			catch( Exception e )
			{
				WSUtil.saveExceptionInfo( new WSException( e ) );		
			}
		}
	};
	
	private void requestSafetyFile( String fileNum, String defultPath ) throws WSException {
		try
		{
			// Replaces ringProgressDialog with a new wait dialog; setVesselSafetyImg, reached
			// through the finally below, dismisses it.
			ringProgressDialog = new WSProgressDialog().show( this, getResources().getString( R.string.msg_wait_for_a_minute ),
					getResources().getString( R.string.msg_receive_data ), true, 10000 );
			
			// A RECEIVE transfer into defultPath; the params added next tell the server which file
			// to send.
			WSFileTransfer wsFileTransfer = WSFileTransferFactory.make( new File( defultPath ), WSFileTransfer.FileTransferType.RECEIVE );
			wsFileTransfer.setFileReceiveType( WSFileTransfer.FileReceiveType.HELPER );

			wsFileTransfer.addParam("workType", "appFileReceive");

			wsFileTransfer.addParam("fileNum", fileNum);
			wsFileTransfer.addParam("fileKind", "WFSF");		
			
			wsFileTransfer.startTransfer();
		}
		catch( Exception e )
		{
			// Attaches the file number and target path to the wrapped exception so the record
			// shows which download failed.
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData( "fileNum", fileNum ); 
			data.inputData( "filePath", defultPath ); 
			throw new WSException( e ).setExceptionData( data );
		}
		finally
		{
			// Because this is in finally, it runs as soon as startTransfer returns or throws,
			// decoding whatever is at defultPath at that moment.
			setVesselSafetyImg( defultPath );
		}
	}	

	private void requestVesselSafety( String fileNum, String friendseq ) throws WSException {
		try
		{
			// This dialog stays up until the receiver dismisses it on the response.
			ringProgressDialog = new WSProgressDialog().show( this, getResources().getString( R.string.msg_wait_for_a_minute ),
					getResources().getString( R.string.msg_receive_data ), true, 10000 );

			// The worker is built on the application context and executed through the inherited
			// mConnection.
			VesselSafetyRequestWorker vesselSafetyRequestWorker = new VesselSafetyRequestWorker( getApplicationContext() );

			vesselSafetyRequestWorker.init( fileNum, friendseq );
			mConnection.work( vesselSafetyRequestWorker );
		}
		catch( Exception e )
		{
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData( "fileNum", fileNum ); 
			data.inputData( "friendseq", friendseq );
			throw new WSException( e ).setExceptionData( data );
		}
	}
	
	private void setVesselSafetyImg( String defultPath )throws WSException
	{
		try
		{
			if( ringProgressDialog != null )
			{
				ringProgressDialog.dismiss();
			}

			// decodeFile returns null for a missing or undecodable file; setImageBitmap(null) then
			// clears the view, which is still switched to visible below.
			Bitmap bm = BitmapFactory.decodeFile( defultPath );
			imgVesselSafety.setImageBitmap( bm );
			mAttacher = new PhotoViewAttacher(imgVesselSafety);

			imgVesselSafety.setVisibility(View.VISIBLE);
			msgVesselSafety.setVisibility(View.GONE);

		}
		catch( Exception e )
		{
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData( "filePath", defultPath );
			throw new WSException( e ).setExceptionData( data );
		}
	}
	
	}
