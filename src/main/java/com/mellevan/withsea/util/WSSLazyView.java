/*
 * Shows an image whose bitmap is loaded off the UI thread. Each make call stores a sizer, a file
 * path and an optional cache key on the view, then starts a LazyTask that reads them back through
 * a weak reference. The task first looks in the cache from MemoryCache.getMemoryCache() under the
 * key, builds a thumbnail from the path on a miss, and stores it under the key. It then sets the
 * bitmap on the UI thread.
 */
package com.mellevan.withsea.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.mellevan.withsea.exception.WSException;

import java.lang.ref.WeakReference;

public class WSSLazyView extends ImageView {

	private WSImageSizer ws;
	private String filePath;
	private String cacheKey;

	public WSSLazyView(Context context) {
		super(context);
	}

	public void make(WSImageSizer ws, String filePath) {
		this.ws = ws;
		this.filePath = filePath;
		// A null key makes this load skip both the cache lookup and the store, so a key left from
		// an earlier call is not reused.
		this.cacheKey = null;
		new LazyTask(this).execute(new Void[0]);
	}

	public void make(WSImageSizer ws, String filePath, String cacheKey) {
		this.ws = ws;
		this.filePath = filePath;
		this.cacheKey = cacheKey;
		new LazyTask(this).execute(new Void[0]);
	}

	private static class LazyTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null if the build throws, and onPostExecute then sets a null bitmap.
		 */
		private Bitmap bit;

		private WeakReference<WSSLazyView> lazyView;
		
		public LazyTask(WSSLazyView lazyView) {
			this.lazyView = new WeakReference<WSSLazyView>(lazyView);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				MemoryCache memCache = MemoryCache.getMemoryCache();
				if (lazyView.get().cacheKey != null) {
					bit = memCache.get(lazyView.get().cacheKey);
				}
				if (bit == null) {
					bit = WSThumbnailUtil.getThumbBitmap(lazyView.get().filePath, lazyView.get().ws);
					if (lazyView.get().cacheKey != null) {
						memCache.put(lazyView.get().cacheKey, bit);
					}
				}
			} catch (Exception e) {
				// The failure is recorded and swallowed, so onPostExecute still runs.
				WSUtil.saveExceptionInfo(new WSException(e));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			WSSLazyView view = lazyView.get();
			// the view may have been collected while the task was running
			if (view == null) {
				return;
			}
			view.setImageBitmap(bit);
			view.invalidate();
		}
	}
}
