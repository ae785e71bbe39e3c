/*
 * Builds scaled thumbnails from image files or bitmaps and computes thumbnail sizes. The target is
 * given in dp and converted to pixels through the app's display metrics. The public getThumbBitmap
 * methods choose by the WSImageSizer size type: type 2 fits a target height and type 3 a target
 * width, each keeping the aspect ratio, and any other type gives null. File paths are decoded
 * first, with a coarser sample size for files over 1,500,000 bytes, and the decoded bitmap is then
 * scaled. Failures are rethrown wrapped in WSException.
 */
package com.mellevan.withsea.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.util.TypedValue;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;

import java.io.File;
import java.util.HashMap;

public class WSThumbnailUtil {

	/**
	 * Converts stdHeight from dp to pixels and caps it at the bitmap's own height so the image
	 * never grows, then scales the width by the same ratio. For example, 100 dp at density 2.0
	 * gives 200 px, so an 800x400 bitmap maps to 400x200, while an 800x150 bitmap keeps 800x150.
	 */
	private static HashMap<String, Integer> getThumbnailSizeStdHeight(int stdHeight, Bitmap bitmap) throws Exception {
		try {
			final HashMap<String, Integer> ret = new HashMap<String, Integer>();
			int standardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stdHeight, WithSeaApp.getContext().getResources().getDisplayMetrics());

			standardHeight = standardHeight > bitmap.getHeight() ? bitmap.getHeight() : standardHeight;

			int oriWidth = bitmap.getWidth();
			int oriHeight = bitmap.getHeight();

			ret.put("width", (int) (((float) standardHeight / oriHeight) * oriWidth));
			ret.put("height", standardHeight);

			return ret;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	public static Bitmap getThumbBitmap(String filePath, WSImageSizer ws) throws Exception {
		try {
			Bitmap ret = null;
			switch (ws.getSizeType()) {
			case 2:
				ret = getThumbBitmapStdHeight(filePath, ws.getHeight());
				break;
			case 3:
				ret = getThumbBitmapStdWidth(filePath, ws.getWidth());
				break;
			}
			return ret;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	public static Bitmap getThumbBitmap(Bitmap bitmap, WSImageSizer ws) throws Exception {
		try {
			Bitmap ret = null;
			// Same choice as the file-path version, but the given bitmap is scaled directly
			// without decoding.
			switch (ws.getSizeType()) {
			case 2:
				ret = getThumbBitmapStdHeight(bitmap, ws.getHeight());
				break;
			case 3:
				ret = getThumbBitmapStdWidth(bitmap, ws.getWidth());
				break;
			}
			return ret;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private static Bitmap getThumbBitmapStdHeight(File file, int stdHeight) throws Exception {
		try {
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Files over 1,500,000 bytes decode at a quarter of each dimension, so a 4000x3000
			// photo becomes 1000x750 before scaling.
			if (file.length() > 1500000) {
				options.inSampleSize = 4;
			} else {
				options.inSampleSize = 1;
			}
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			return getThumbBitmapStdHeight(bitmap, stdHeight);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private static Bitmap getThumbBitmapStdHeight(String filepath, int stdHeight) throws Exception {
		try {
			File file = new File(filepath);
			return getThumbBitmapStdHeight(file, stdHeight);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private static Bitmap getThumbBitmapStdHeight(Bitmap bitmap, int stdHeight) throws Exception {
		try {
			Bitmap thumbBitmap = null;
			HashMap<String, Integer> size = getThumbnailSizeStdHeight(stdHeight, bitmap);
			thumbBitmap = Bitmap.createScaledBitmap(bitmap, size.get("width"), size.get("height"), true);
			return thumbBitmap;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * Converts stdWidth from dp to pixels and derives the height from the aspect ratio. The height
	 * is then capped at GL_MAX_TEXTURE_SIZE when the query gives a non-zero value, and the width
	 * is never capped. For example, 100 dp at density 2.0 gives 200 px, so a 400x3000 bitmap gives
	 * 200x1500, or 200x1024 with a limit of 1024.
	 */
	public static HashMap<String, Integer> getThumbnailSize(int stdWidth, Bitmap bitmap) throws Exception {
		try {
			int[] maxTextureSize = new int[1];
			GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);//호출전 context가 열려있어야함.
			final HashMap<String, Integer> ret = new HashMap<String, Integer>();
			int standardWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, stdWidth, WithSeaApp.getContext().getResources().getDisplayMetrics());

			int oriWidth = bitmap.getWidth();
			int oriHeight = bitmap.getHeight();

			int cHeight = (int) ((float) standardWidth / (float) oriWidth * (float) oriHeight);

			// maxTextureSize keeps its initial zero when the query writes nothing, for example
			// without a current GL context, and the height is then left as computed.
			if (maxTextureSize[0] != 0) {
				cHeight = cHeight > maxTextureSize[0] ? maxTextureSize[0] : cHeight;
			}
			ret.put("height", cHeight);
			ret.put("width", standardWidth);

			return ret;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private static Bitmap getThumbBitmapStdWidth(File file, int stdWidth) throws Exception {
		try {
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = (file.length() > 1500000) ? 2 : 1;//파일 사이즈가 150만보다 크면 2배 줄인다.
			options.inScaled = false; //이미지를 더 작은 dpi를 가진 자원으로 부터 읽어오려고 시도하지 않는다.
			options.inDither = true;
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			return getThumbBitmapStdWidth(bitmap, stdWidth);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private static Bitmap getThumbBitmapStdWidth(String filepath, int stdWidth) throws Exception {
		try {
			File file = new File(filepath);
			return getThumbBitmapStdWidth(file, stdWidth);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private static Bitmap getThumbBitmapStdWidth(Bitmap bitmap, int stdWidth) throws Exception {
		try {
			Bitmap thumbBitmap = null;
			HashMap<String, Integer> size = getThumbnailSize(stdWidth, bitmap);
			thumbBitmap = Bitmap.createScaledBitmap(bitmap, size.get("width"), size.get("height"), true);
			return thumbBitmap;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * Reads only the image bounds, since inJustDecodeBounds allocates no pixels, and returns the
	 * width in pixels for the given dp with the matching height. When the EXIF orientation is a 90
	 * or 270 degree rotation the stored dimensions are swapped, so the height fits the image as it
	 * is shown. For example, a 4000x3000 file rotated 90 degrees at 100 dp and density 3.0 gives
	 * 300 px wide and 300/3000*4000 = 400 high.
	 */
	public static HashMap<String, Integer> getThumbNailHeightStdWidthWithExif(Context ctx, String imagePath, int width) throws WSException {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);

			final HashMap<String, Integer> ret = new HashMap<String, Integer>();
			int standardWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, ctx.getResources().getDisplayMetrics());
			int oriWidth = options.outWidth;
			int oriHeight = options.outHeight;
			ExifInterface exif = null;

			exif = new ExifInterface(imagePath);

			// A missing orientation tag reads as ORIENTATION_FLIP_HORIZONTAL, which is neither
			// rotation, so the stored dimensions are kept.
			if (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_FLIP_HORIZONTAL) == ExifInterface.ORIENTATION_ROTATE_90 ||
					exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_FLIP_HORIZONTAL) == ExifInterface.ORIENTATION_ROTATE_270) {
				oriWidth = options.outHeight;
				oriHeight = options.outWidth;
			}
			ret.put("height", (int) ((float) standardWidth / oriWidth * oriHeight));
			ret.put("width", standardWidth);
			return ret;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * Scales a file's image to an exact height and width in dp, without keeping its aspect ratio.
	 */
	private static Bitmap getThumbBitmap(String filepath, int height, int width) throws Exception {
		try {
			File file = new File(filepath);
			return getThumbBitmap(file, height, width);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private static Bitmap getThumbBitmap(File file, int height, int width) throws Exception {
		try {
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (file.length() > 1500000) {
				options.inSampleSize = 4;
			} else {
				options.inSampleSize = 1;
			}
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			return getThumbBitmap(bitmap, height, width);
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	private static Bitmap getThumbBitmap(Bitmap bitmap, int height, int width) throws Exception {
		try {
			Bitmap thumbBitmap = null;
			int cHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, WithSeaApp.getContext().getResources().getDisplayMetrics());
			int cWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, WithSeaApp.getContext().getResources().getDisplayMetrics());
			thumbBitmap = Bitmap.createScaledBitmap(bitmap, cWidth, cHeight, true);
			return thumbBitmap;
		} catch (java.lang.NullPointerException ne) {
			// A NullPointerException, for example from a null bitmap when decoding failed, gives
			// null instead of a WSException.
			return null;
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

}
