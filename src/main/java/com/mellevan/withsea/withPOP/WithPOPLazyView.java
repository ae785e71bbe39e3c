/*
 * An ImageView that shows a POP file thumbnail from local storage and downloads it first when
 * needed. setPOPImage checks whether the thumbnail file exists and is at least the size the model
 * expects. If it is, the file is displayed through Universal Image Loader; otherwise the path is
 * queued with WithPOPImageDownloadManager, together with a listener that clears the loader caches
 * and displays the file once the download completes. Load results go to the registered
 * WithPOPLazyViewEvent, and onCompletedDownLoad fires only for the first successful load after a
 * download.
 */
package com.mellevan.withsea.withPOP;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;

/**
* @description 파일 다운로드가 되어있는 경우 이 imageview를 사용
*/
public class WithPOPLazyView extends ImageView {

	/**
	 * ImageLoader is a process-wide singleton; it is initialised with the default configuration
	 * only the first time any view is built.
	 */
	public WithPOPLazyView(Context ctx) throws WSException {
		super(ctx);

		try {
            this.imageLoader = ImageLoader.getInstance();
            if(!imageLoader.isInited()) {
                this.imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
	}

	private WithPOPLazyViewEvent 	callback = null;
	/**
	 * Set by the download listener just before reloading and cleared on the next successful load,
	 * so onCompletedDownLoad fires once per download.
	 */
	private boolean 				isDownloaded = false;

	public void setOnLazyViewEvent (WithPOPLazyViewEvent _callback) {
		this.callback = _callback;
	}

	public WithPOPLazyViewEvent getCallBack () {
		return callback;
	}

    private ImageLoader 	imageLoader = null;
    /**
     * These stay empty until setPOPImage runs and are read back through getFileNum and getMsgSeq.
     */
    private String			fileNum = "";
    private String			msgSeq = "";
	
	/**
	* 이미지의 경로로 이미지 정보 셋팅 후 로딩
	* @param fmodel 파일모델
	* @param itype 이미지 사이즈 유형
	*/
	public void setPOPImage(WithPOPFileModel fmodel,WithSeaFileType itype) throws WSException {
		try {
            fileNum = fmodel.getFILENUM();
            msgSeq = fmodel.getMSGSEQ();

            // imageLoading both checks the file and starts displaying it when it passes.
            boolean imageExist = imageLoading(fmodel, itype);

            if(!imageExist) {
                // This is the same thumbnail path imageLoading checked, so the download fills the
                // file that failed the check.
                String filePath = WSUtil.getThumbPathFromPath(fmodel.getFILEPATH(), itype);
                imageDownload(fmodel, filePath, itype);
            } else if (
                    fmodel.getISSATELLITE() != null &&
                    !itype.equals(WithSeaFileType.TSMALL) &&
                    fmodel.getISSATELLITE().equals("Y")
            ) {
                // A satellite file that is already present at a non-small size triggers a file
                // status request instead of a download.
                WithPOPImageDownloadManager manager = WithPOPImageDownloadManager.getInstance();
                manager.startFileStatusWork(fmodel.getMSGSEQ(), fmodel.getFILENUM());
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
	}

	/**
	* 파일이 있는지 체크하는 로직이빈다.
	* @param fmodel 파일모델
	* @param itype 이미지 사이즈 유형
	* @return 파일이 있고 없음을 true false 로 리턴한다.
	*/
	private boolean imageLoading (WithPOPFileModel fmodel, WithSeaFileType itype) throws WSException {
		boolean ret;
		try {
            String filePath = WSUtil.getThumbPathFromPath(fmodel.getFILEPATH(), itype);
            // Expected byte count for this size variant; zero makes the check below fail, so a
            // model without a known size always leads to a download.
            long fileSize = fmodel.getFILESIZE(itype);;

            File fileInfo = new File(filePath);

            // Example: an expected 20480 bytes with 10000 on disk fails and triggers a download,
            // while 20480 or more on disk passes.
            if(fileInfo.exists() && fileInfo.length() >= fileSize && fileSize != 0) {
                setImage(filePath);
                ret = true;
            } else {
                Log.e("LAZY_VIEW_LOADING_SIZE", filePath + "(" + fileSize + ", " + fileInfo.length() + ")");

                Log.e( "wpfmObj in lazyview", fmodel.toString());

                ret = false;
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
        return ret;
	}

	/**
	* 받은 path를 이미지 로딩한다.
	* @param filePath 이미지의 경로
	*/
	private void setImage(String filePath) throws WSException{
		try {
            // Caching is memory-only, with no disk cache copy of the local file; EXIF orientation
            // is applied and RGB_565 stores 2 bytes per pixel without alpha.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            imageLoader.displayImage("file:///"+filePath,
                    this, options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            try {
                                Log.d("Image Loading Fail", imageUri);

                                WithPOPLazyView lazyView = (WithPOPLazyView) view;
                                if (lazyView.getCallBack() != null) {
                                    lazyView.getCallBack().onFailed(imageUri, lazyView);
                                }
                            } catch (Exception e) {
                                WSUtil.saveExceptionInfo(new WSException(e));
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                WithPOPLazyView lazyView = (WithPOPLazyView) view;
                                if (lazyView.getCallBack() != null) {
                                    lazyView.getCallBack().onCompleted(lazyView);

                                    // isDownloaded is only checked and cleared when a callback is
                                    // registered.
                                    if (isDownloaded) {
                                        isDownloaded = false;
                                        lazyView.getCallBack().onCompletedDownLoad(lazyView);
                                    }
                                }
                            } catch (Exception e) {
                                WSUtil.saveExceptionInfo(new WSException(e));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            Log.d("Image Loading Cancel", imageUri);
                        }
                    }
            );
        } catch (Exception e) {
            throw new WSException(e);
        }
	}
	
	/**
	* 파일이 없을경우 다운로드를 시작한다.
	* @param fmodel 파일의 모델
	* @param filePath 파일의 경로
	* @param ftype 이미지 사이즈 유형
	*/
	private void imageDownload (WithPOPFileModel fmodel, String filePath, WithSeaFileType ftype) throws WSException {
		try {
            WithPOPImageDownloadManager manager = WithPOPImageDownloadManager.getInstance();

            // If another view already queued this path, no listener is added for this view, so
            // this view gets no downloadDone for that download.
            if (!manager.isWorked(filePath)) {
                manager.inputWork(fmodel.getMSGSEQ(), fmodel.getFILENUM(), filePath, new WithPOPImageDownloadListener() {
                    public void downloadDone(String filePath) {
                        try {
                            //해당 파일을 캐쉬에서 지워준다.
                            DiskCacheUtils.removeFromCache("file:///" + filePath, ImageLoader.getInstance().getDiskCache());
                            MemoryCacheUtils.removeFromCache("file:///" + filePath, ImageLoader.getInstance().getMemoryCache());

                            // This runs on the manager's handler thread; the flag is set before
                            // setImage so onLoadingComplete can report the download.
                            isDownloaded = true;

                            setImage(filePath);
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                }, ftype);

                // startWork does nothing if the worker thread is already running, and that thread
                // reaches this path in turn.
                manager.startWork();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
	}

	public String getFileNum() {
		return fileNum;
	}

	public String getMsgSeq() {
		return msgSeq;
	}
}
