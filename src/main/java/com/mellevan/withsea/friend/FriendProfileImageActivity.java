/*
 * Shows a friend's profile picture full screen with pinch zoom, for the seq passed in the
 * "friendSeq" extra. process picks the source. For the user's own seq it shows files already in
 * the local profile folder, falling back to the stored profile bitmap. For others it compares the
 * saved detail file's name with the friend's photo code and starts FileTransferAsyncTask to fetch
 * the thumbnail and detail image when a file is missing or the name differs. Both setImageView
 * overloads scale the picture to screen width, hide the progress bar and attach zoom handling. The
 * task drives that same bar while downloading and finally shows the file or the fallback bitmap.
 */
package com.mellevan.withsea.friend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FriendProfileImageActivity extends WSAppCompatActivity {
	private ImageView iv;
	private ProgressBar pb;
	private ImageLoader imageLoader;
	private View backBtn;
	private Bitmap bm;
	private String friendSeq;
	private String photoCode;
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			// The no-title feature and fullscreen flag are set before super.onCreate and
			// setContentView, since window features must be requested before content exists.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.friend_profile_image_activity);
			imageLoader = ImageLoader.getInstance();
			// Destroying first resets the process-wide ImageLoader singleton so the default
			// configuration built for this activity is applied.
			imageLoader.destroy();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));

			// A missing extras bundle throws here; the catch only records it, leaving a screen
			// with no image and no back handler.
			friendSeq = getIntent().getExtras().getString("friendSeq");
			
			pb = (ProgressBar) findViewById(R.id.profile_image_progress);
			iv = (ImageView) findViewById(R.id.profile_image);
			backBtn = (View) findViewById(R.id.back_btn);
			process();
			setEvent();
		} catch (Exception e){
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}	
	
	private void process() throws WSException{
		try{
			// Detail images live in /profile/<seq> and thumbnails in its thumb_small subfolder;
			// mkdirs creates the parents first, which is why a plain mkdir suffices for the
			// thumbnail folder.
			String detailDirTxt = "/profile/" + friendSeq;
			String thumbDirTxt = detailDirTxt + "/thumb_small";
			File detailImageFolder = new File(FileHelper.getInternalFilePath(detailDirTxt));
			File thumbImageFolder = new File(FileHelper.getInternalFilePath(thumbDirTxt));
			detailImageFolder.mkdirs();
			thumbImageFolder.mkdir();
			String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
			
			if(friendSeq.equals(accountSeq)){ //자신의 프로필이면
				boolean hasDetailFile = false;
				File[] files = detailImageFolder.listFiles();
				// Each regular file is shown in turn, so with several files the last one listed
				// stays on screen; isFile skips the thumb_small directory.
				for(File detailImageFile : files) {
					if(detailImageFile.isFile()){
						setImageView(detailImageFile);
						hasDetailFile = true;
					}
				}
				if(!hasDetailFile){
					setEmptyImage();
				}
			} else {
				FriendModel fm = FriendModel.getFriendDataBySeq(friendSeq);
				photoCode = fm.getPHOTOCODE();
				// An empty or null photo code becomes the current time in milliseconds, so the
				// expected name matches no saved file and a download is started.
				photoCode = (photoCode == null || photoCode.isEmpty())? System.currentTimeMillis() + "": photoCode;
				File thumbImageFile = null, detailImageFile = null;
				for(File thumbImageFileTmp : thumbImageFolder.listFiles()) {
					if(thumbImageFileTmp.isFile()){
						thumbImageFile = thumbImageFileTmp;
						break;
					}
				}	
				for(File detailImageFileTmp : detailImageFolder.listFiles()) {
					if(detailImageFileTmp.isFile()){
						detailImageFile = detailImageFileTmp;
						break;
					}
				}
				// For example, with a saved detail file "abc.png" and photo code "abc" the local
				// file is shown, but with photo code "abd" both images are fetched again.
				if(thumbImageFile == null || detailImageFile == null){
					new FileTransferAsyncTask(photoCode + ".png", this).execute();
				} else {
					if(!detailImageFile.getName().equals(photoCode + ".png")){ //이미지가 바뀌었다.
						new FileTransferAsyncTask(photoCode + ".png", this).execute();
					} else {
						setImageView(detailImageFile);
					}
				}
			}
		} catch (Exception e){
			throw new WSException(e);
		}
	}
	
	/**
	 * If getProfilePic returns null nothing is shown and the progress bar keeps spinning.
	 */
	private void setEmptyImage() throws WSException{
		try{
			bm = FriendModel.getProfilePic(friendSeq);
			if(bm != null){
				setImageView(bm);
			}
		} catch (WSException e){
			throw new WSException(e);
		}
	}
	
	/**
	 * For example, a 1080-pixel-wide screen and a 540×720 bitmap give scale 2.0 and a 1080×1440
	 * scaled bitmap, keeping the aspect ratio.
	 */
	private void setImageView(Bitmap bm) throws WSException{
		if(bm == null) return;
		pb.setVisibility(View.GONE);
		try{
			iv.setVisibility(View.VISIBLE);
			Bitmap bitmap = bm;
			final DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final float scale = metrics.widthPixels / ((float) bitmap.getWidth());
			int nh = (int) (bitmap.getHeight() * scale);
			final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, metrics.widthPixels, nh, true);
			iv.setImageBitmap(scaled);
			// The attacher adds pinch and double-tap zoom to the image view and fits the scaled
			// picture inside it.
			final PhotoViewAttacher pva = new PhotoViewAttacher(iv);
			pva.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} catch (Exception e){
			throw new WSException(e);
		}
	}
	
	/**
	 * BitmapFactory.decodeFile returns null for an undecodable file, in which case getWidth throws
	 * and the error leaves as WSException.
	 */
	private void setImageView(File file) throws WSException{
		if(file == null) return;
		pb.setVisibility(View.GONE);
		try{
			iv.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			final DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			final float scale = metrics.widthPixels / ((float) bitmap.getWidth());
			int nh = (int) (bitmap.getHeight() * scale);
			final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, metrics.widthPixels, nh, true);
			iv.setImageBitmap(scaled);
			final PhotoViewAttacher pva = new PhotoViewAttacher(iv);
			pva.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} catch (Exception e){
			throw new WSException(e);
		}
	}
	
	private void setEvent(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FriendProfileImageActivity.this.finish();
			}
		});
	}
	
    /**
     * Being static and holding the activity through a WeakReference, the task does not keep a
     * closed activity reachable while it downloads.
     */
    private static class FileTransferAsyncTask extends AsyncTask<Void, Long, Void> {
    	String newFileName;
        String filePath;
        private Long filesize = 0L;
        // Each callback gives one piece; the pieces received so far are summed here.
        private long received = 0L;
        WeakReference<FriendProfileImageActivity> activity;

        public FileTransferAsyncTask(String newFileName, FriendProfileImageActivity activity) {
            this.newFileName = newFileName;
            this.activity = new WeakReference<>(activity);
        }

        /**
         * Fetches the thumbnail into thumb_small first and then the detail image; filePath ends on
         * the last transfer started, which is the file onPostExecute inspects.
         */
        protected Void doInBackground(Void... params) {
            try {
                filePath = FileHelper.getInternalFilePath("/profile/" + activity.get().friendSeq + "/thumb_small") + "/" + activity.get().photoCode + ".png";
                File file = new File(filePath);
                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(file, WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.PROFILE);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("friendSeq", activity.get().friendSeq);
                wsFileTransfer.addParam("fileKind", "WFPP_TS");
                wsFileTransfer.addParam("photoCode", activity.get().photoCode);
                wsFileTransfer.startTransfer();

                filePath = FileHelper.getInternalFilePath("/profile/" + activity.get().friendSeq) + "/" + activity.get().photoCode + ".png";
                file = new File(filePath);
                wsFileTransfer = WSFileTransferFactory.make(file, WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.PROFILE);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("friendSeq", activity.get().friendSeq);
                wsFileTransfer.addParam("fileKind", "WFPP");
                wsFileTransfer.addParam("photoCode", activity.get().photoCode);
                wsFileTransfer.setReceivingListener(new WSFileTransfer.ReceivingListener() {
                    // Only the detail transfer reports progress; publishProgress hands the total
                    // and the running sum to onProgressUpdate on the main thread.
                    public void receiveBytes(long totalBytes, long rcvBytes) {
                        try {
                            publishProgress(totalBytes, received += rcvBytes);
                       } catch(Exception e){
                            WSUtil.saveExceptionInfo(e);
                       }
                    }
                });
                wsFileTransfer.startTransfer();

            } catch(Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return null;
        }

        protected void onProgressUpdate(Long... progress) {
        	if(progress == null) return;
			try{
				filesize = progress[0];
				long size = progress[1];
				// The first value is the total size and the second the bytes received so far;
				// the bar is set in proportion, and an unknown total draws nothing.
				if(filesize <= 0) {
					return;
				} else{
					ProgressBar pb = (ProgressBar) activity.get().findViewById(R.id.profile_image_progress);
					// For example, max 1000, total 2,000,000 bytes and 500,000 received give ratio
					// 0.0005 and progress 250; larger results are capped at 1000.
					float ratio = (float) pb.getMax() / (float) filesize;
					int val = (int) ((float) size * ratio);
					val = (val <= 1000) ? val : 1000;
					pb.setProgress(val);
				}
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e));
			}
       }

        /**
         * A detail file that exists and is non-empty is shown; otherwise the stored profile bitmap
         * is tried instead.
         */
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            try{
                File downFile = new File(filePath);
                if(downFile.exists() && downFile.length() > 0){
                	activity.get().setImageView(downFile);
                } else {
                	activity.get().setEmptyImage();
                }
            } catch (Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            } 
        }
    }
}
