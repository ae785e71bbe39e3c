/*
 * Shows a pop-up for one message over the lock screen, filled with the sender's nickname and
 * picture and either the message title or a generic line, depending on the alarm-message setting.
 * The message sequence comes from the starting intent, and later from a local broadcast that
 * reloads the model, redraws the same views and briefly wakes the screen. The show button opens
 * the room activity for whatever message is loaded at click time, and the close button only
 * finishes the pop-up. The static fields track the newest instance across pop-ups.
 */
package com.mellevan.withsea.withPOP;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOProom.WithPOPRoomActivity;

public class WithPOPNotificationActivity extends Activity
{
	/**
	 * Set in onCreate and cleared in the latest pop-up's onDestroy, so it is true while an instance
	 * exists, not only while one is in front.
	 */
	public static boolean isOn = false;

	/**
	 * Newest created instance, so that an older pop-up destroyed after a newer one was created
	 * leaves isOn set.
	 */
	private static WithPOPNotificationActivity sCurrent = null;
	private WithPOPModel wpm = null;
	private String msgseq = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			isOn = true;
			sCurrent = this;
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			Window window = getWindow();
			// These flags let the pop-up appear over the keyguard and switch the screen on when it
			// opens.
			window.addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

			msgseq = this.getIntent().getStringExtra("msgseq");
			wpm = WithPOPModel.getModelByMsgSeq(msgseq);

			setContentView(R.layout.withpop_notification_activity);

			WithPOPNotificationManager.getInstance().clearPrev();
			WithPOPNotificationManager.getInstance().addNoti(this);
			// setData catches its own exceptions, so a failure while filling views still lets the
			// receiver below be registered.
			setData();
			rReceiver();
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wpm));
		}
	}

	private void rReceiver() throws WSException
	{
		try
		{
			LocalBroadcastManager lbcm = LocalBroadcastManager.getInstance(this);
			lbcm.registerReceiver(
					MessageReceiver, new IntentFilter(
					"com.mellevan.WITHPOP_MESSAGE_TO_HIDDEN_ACTIVITY_INTENT"));
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only the newest instance resets the shared state, so destroying an older pop-up does not
		// clear isOn while a newer one exists.
		if (sCurrent == this)
		{
			sCurrent = null;
			isOn = false;
		}
		LocalBroadcastManager lbcm = LocalBroadcastManager.getInstance(this);
		lbcm.unregisterReceiver(MessageReceiver);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	private BroadcastReceiver MessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// Replaces the shown message in this instance instead of opening another pop-up.
				msgseq = intent.getStringExtra("msgseq");
				wpm = WithPOPModel.getModelByMsgSeq(msgseq);
				// Rebinds both button listeners, and the show button reads wpm when clicked, so it
				// opens the latest received message.
				setData();

				//Screen Wake Up
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				// Acquired only to wake the screen, then released at once.
				final PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
				mWakeLock.acquire();
				mWakeLock.release();
			}
			catch (Exception e)
			{
				WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wpm));
			}
		}
	};

	private void setData()
	{
		try
		{
			ImageView profile_image = (ImageView) findViewById(R.id.profile_pic);
			TextView sender_name = (TextView) findViewById(R.id.sender_name);
			TextView msg = (TextView) findViewById(R.id.msg);

			// An empty setting counts as "N", so the real title is shown; only "Y" swaps in the
			// generic new-message text.
			String isMsgShow = WSUtil.getStatus(WSStatusTypeEnum.setAlarmMsg);
			isMsgShow = (isMsgShow.isEmpty() ? "N" : isMsgShow);

			if(isMsgShow.equals("Y"))
			{
				msg.setText(getString(R.string.msg_notification_new_pop));
			}
			else
			{
				msg.setText(wpm.getMSGTITLE());
			}

			// If any lookup from here on throws, the catch logs it and the remaining views and
			// both button listeners are left as they were.
			String sender_nickname = FriendModel.getFriendDataBySeq(wpm.getSENDERSEQ()).getNICKNAME();
			sender_name.setText(sender_nickname);
			Bitmap b = FriendModel.getProfilePic(wpm.getSENDERSEQ());
			// With no stored picture, the layout's own image stays.
			if (b != null)
			{
				profile_image.setImageBitmap(b);
			}

			Button showBtn = (Button) findViewById(R.id.btn_show);
			Button closeBtn = (Button) findViewById(R.id.btn_close);

			showBtn.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent targetIntent = new Intent(getApplicationContext(), WithPOPRoomActivity.class);
					// NEW_TASK is needed because the start uses the application context, and
					// CLEAR_TOP brings an existing room activity forward, dropping activities
					// above it.
					targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
					targetIntent.putExtra("msgseq", wpm.getMSGSEQ());
					startActivity(targetIntent);
					finish();
				}
			});
			closeBtn.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					finish();
				}
			});
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
}
