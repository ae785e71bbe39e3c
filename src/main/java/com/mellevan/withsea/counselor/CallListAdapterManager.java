/*
 * Keeps one shared instance holding the counselor's CallListAdapter, so code outside the screen
 * can insert, remove, recheck or reload waiting calls. Each change goes through post, which does
 * nothing while no adapter is set. Otherwise post runs the change on the main thread and logs its
 * errors rather than throwing them. Storage reads and key objects are made on the caller's thread,
 * and only the adapter changes run later.
 */
package com.mellevan.withsea.counselor;

import android.os.Handler;
import android.os.Looper;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

/**
 * Lets the service's broadcasts change the counselor's list of waiting calls. Changes are posted
 * to the main thread; without a registered adapter they do nothing.
 */
public class CallListAdapterManager {
	private static CallListAdapterManager instance = null;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until setAdater is called, and checked by post at the moment each change is posted.
	 */
	private CallListAdapter adapter;

	private CallListAdapterManager() {/*none*/}

	static public CallListAdapterManager getInstance() throws WSException {
		try {
			if (instance == null) {
				instance = new CallListAdapterManager();
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
		return instance;
	}

	public void setAdater(CallListAdapter listAdapter) throws WSException {
		try {
			this.adapter = listAdapter;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	public void insert(final CallLogModel clm) throws WSException {
		post(new Runnable() {
			@Override
			public void run() {
				adapter.remove(clm);
				// Removing first keeps one entry per call: an item equal to clm moves to the top
				// instead of appearing twice.
				adapter.insert(clm, 0);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Removes the call with this key (an empty roomSeq is a call not yet accepted).
	 */
	public void delete(String personalSeq, String questionSeq, String roomSeq) throws WSException {
		try {
			// A model holding only the three keys; ArrayAdapter.remove matches it against the
			// listed calls by CallLogModel.equals.
			final CallLogModel key = new CallLogModel();
			key.setPERSONALSEQ(personalSeq);
			key.setQUESTIONSEQ(questionSeq);
			key.setROOMSEQ(roomSeq);
			post(new Runnable() {
				@Override
				public void run() {
					adapter.remove(key);
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * Puts the stored call back in the list when its status still belongs there (4, 5 or 7).
	 */
	public void update(String personalSeq, String questionSeq, String roomSeq) throws WSException {
		try {
			CallLogModel clm = CallLogModel.getModelByKey(personalSeq, questionSeq, roomSeq);
			// A key with no stored call leaves the list unchanged.
			if (clm == null) return;
			String status = clm.getSTATUS();
			// Other statuses do not remove the row here; delete does that.
			if (status.equals(CallLogModel.CallStatus.DELAY) || status.equals(CallLogModel.CallStatus.WAIT)
					|| status.equals(CallLogModel.CallStatus.MIGRATIONRCV)) {
				insert(clm);
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	public void reset() throws WSException {
		try {
			// Read on the caller's thread; only the swap runs on the main thread.
			final ArrayList<CallLogModel> items = CallLogModel.getCallList();
			post(new Runnable() {
				@Override
				public void run() {
					// Turning off auto-notify stops clear and addAll from notifying one at a time;
					// the final notifyDataSetChanged notifies once and turns it back on.
					adapter.setNotifyOnChange(false);
					adapter.clear();
					adapter.addAll(items);
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private void post(final Runnable r) {
		// A change made before setAdater is dropped, not queued.
		if (adapter == null) return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} catch (Exception e) {
					WSUtil.saveExceptionInfo(new WSException(e));
				}
			}
		});
	}
}
