/*
 * Screen for editing a friend's nickname. onCreate reads the friend sequence and current name from
 * the launching intent, puts that name in the edit field with the friend's real name as its hint,
 * and places the cursor at the end. Choosing the confirm menu item saves the nickname, queues a
 * status sync, broadcasts the change locally and closes the screen.
 */
package com.mellevan.withsea.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidator;

public class FriendNameActivity extends  WSAppCompatActivity {

	private WSEditText profileName;
	private String seq;
	private WSDisabledValidator validator = null;
	private MenuItem confirmBtn = null;
	private String nickName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try 
		{
			this.setContentView(R.layout.friend_name_activity);
			setBackTitle(getString(R.string.title_activity_friend_name));
			Intent intent = getIntent();
			seq = intent.getStringExtra("seq");
			String name = intent.getStringExtra("name");
			FriendModel fm= FriendModel.getFriendDataBySeq(seq);
			
			profileName = ((WSEditText)this.findViewById(R.id.name));
			profileName.setText(name);
			// The hint holds the real name; confirm later reads it back as the fallback name.
			profileName.setHint(fm.getNAME());
			
			Editable etext = profileName.getText();
			// Moves the cursor past the prefilled text so typing appends to it.
			Selection.setSelection(etext, etext.length());
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	public void doBroadCast() throws WSException
	{
		try
		{
			// Receivers get the friend sequence under the key "accountSeq" along with the saved
			// nickname, so nickName must already be set by the confirm handler.
			Intent itnt = new Intent("com.mellevan.FriendNAME_CHANGE_INTENT");
			itnt.putExtra("accountSeq", seq);
			itnt.putExtra("nickName",nickName);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(itnt);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
	private void hideKeyboard()
	{
		try
		{
			InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
			// Without a focused view there is no window token, so the keyboard is left alone.
			if(getCurrentFocus() != null)
			{
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		}
		catch (Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		try 
		{
			getMenuInflater().inflate(R.menu.friend_name, menu); // 확인버튼

			confirmBtn = menu.findItem(R.id.confirm);
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			if(item.getItemId()==R.id.confirm)
			{
				nickName = ((WSEditText)this.findViewById(R.id.name)).getText().toString(); // 텍스트 가져오기
				String changeHiddenNickName = ((WSEditText)this.findViewById(R.id.name)).getHint().toString(); // 힌트가져오기

				// Example: with hint "Lee", empty input or input "Lee" stores "Lee", while input
				// "Captain" stores "Captain"; either way nickName ends up holding the stored value
				// for the broadcast.
				if(nickName.length()==0 || nickName.equals(changeHiddenNickName)) //nickname을 입력하지 않거나 닉네임이 변경없이 같을때
				{
					nickName = changeHiddenNickName;
					FriendModel.changeName(seq, changeHiddenNickName);
				}
				else // nickname을 변경했을때
				{
					FriendModel.changeName(seq, nickName);
				}
				StatusSyncWorker worker = new StatusSyncWorker(getApplicationContext());
				worker.init(seq);
				mConnection.work(worker);
				doBroadCast();
				hideKeyboard();
				this.finish();
			}
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
		// Items other than confirm, and the return value for confirm too, come from the base
		// class.
		return super.onOptionsItemSelected(item);
	}
}
