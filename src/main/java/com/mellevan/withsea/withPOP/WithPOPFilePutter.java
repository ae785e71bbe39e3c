/*
 * Stores a picked image under a unique name in the app's internal withpop directory and builds
 * four thumbnails of it, recording each file's byte size by WithSeaFileType. saveFile does all the
 * work: it copies the source, may overwrite the copy with a reduced version, then makes thumbnails
 * from the copy. The getters report the saved path, name and sizes, so they are meaningful only
 * after saveFile has returned without throwing.
 */
package com.mellevan.withsea.withPOP;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.gallery.ImageQuality;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSImageSizer;
import com.mellevan.withsea.util.WSThumbnailUtil;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class WithPOPFilePutter 
{
	private Uri fileUri = null;
	private String fileName = null;
	private Context ctx;
	private String newFilePath = null;
	/**
	 * Byte sizes per file type; NORMAL first holds the source size, then the saved copy's, and
	 * makeThumbFile adds the four thumbnail types.
	 */
	private HashMap<WithSeaFileType,Long> fileSizeBox; 
	
	public WithPOPFilePutter(Context ctx,Uri fileUri)
	{
		this.fileUri = fileUri;
		this.ctx = ctx;
		fileSizeBox = new HashMap<WithSeaFileType,Long>();			
	}
	
	private void setFileInfo(Uri fileUri) throws WSException
	{
		try
		{			
			File file = new File(fileUri.getPath());
			// Name and size here describe the source; saveFile replaces both with the copy's once
			// it is written.
			this.fileName = file.getName();
			// 파일사이즈
			fileSizeBox.put(WithSeaFileType.NORMAL, file.length());
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public void saveFile(ImageQuality imgSize) throws WSException
	{
		try
		{						
			setFileInfo(fileUri);
			/**
			 * 파일명 변경사항
			 * 파일명은 명시적일 필요기 없고
			 * 서버에서 중복없이 저장되는 파일명이면 된다.
			 * 그러므로. 시간정보와.랜덤정보를 섞으면 될것 같다.
			 * */
			Random rand = new Random();									
			int rannum = rand.nextInt(10000);
			SimpleDateFormat filedateformat = new SimpleDateFormat("yyyyMMddHHmmssSSS",Locale.KOREA);
			String dateText = filedateformat.format(new Date());
			
			// The name is a random number from 0 to 9999 followed by the 17-digit millisecond
			// timestamp, e.g. 42 then those digits, so two saves collide only with the same
			// millisecond and the same draw.
			newFilePath = FileHelper.getInternalFilePath("/withpop")+"/"+rannum+dateText;		
			
			FileHelper.fileCopy(this.ctx, fileUri.getPath(), newFilePath);
			
			
			// ORIGINAL keeps the plain copy; any other quality rewrites the copy from a reduced
			// bitmap decoded from the source.
			if(imgSize != ImageQuality.ORIGINAL)
			{
				// 0. 가로파일이냐 세로파일이냐 찾는다.
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// Reads only width and height without loading pixels, enough to choose the sizing
				// side.
				bmOptions.inJustDecodeBounds = true;
	    		BitmapFactory.decodeFile(fileUri.getPath(), bmOptions);
	    		int imageHeight = bmOptions.outHeight;
	    		int imageWidth = bmOptions.outWidth;   
	    	
	    		// 가로파일인 경우 가로기준으로 sizing 세로파일일경우 세로기준으로 sizing을 거친다.
	    		String std = (imageHeight > imageWidth)?"height":"width";

	    		WSImageSizer imgSizer = null;
	    		if(std.equals("width"))
	    		{
	    			imgSizer = new WSImageSizer(3,0,imgSize.getValue());
	    		}
	    		else if(std.equals("height"))
	    		{	
	    			imgSizer = new WSImageSizer(2,imgSize.getValue(),0);
	    		}
	
	    		// 1. 파일크기 줄이기
	    		Bitmap bit = WSThumbnailUtil.getThumbBitmap(fileUri.getPath(), imgSizer);	        	
	        	// The source's EXIF data is handed to bitmapCopy along with the reduced bitmap.
	        	ExifInterface exif = new ExifInterface(fileUri.getPath());	        	
	        	FileHelper.bitmapCopy(bit,newFilePath,exif,imgSize);	        		        	
			}
			
			// 신규파일 파일 정보 세팅
			File newfile = new File(newFilePath);
			this.fileName = newfile.getName();
			// The size is read again because a reduced rewrite changes the copy's length.
			fileSizeBox.put(WithSeaFileType.NORMAL, newfile.length());								

			// 썸네일 파일 생성
			makeThumbFile(ImageQuality.TINY.getValue(),WithSeaFileType.TINY);				
			// Thumbnails are cut from the saved copy, not the source, so they follow any reduction
			// above.
			makeThumbFile(100,WithSeaFileType.TSMALL);
			makeThumbFile(200,WithSeaFileType.TMIDDLE);
			makeThumbFile(300,WithSeaFileType.TLARGE);									
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	private void makeThumbFile(int len,WithSeaFileType wt)
		throws WSException
	{
		try
		{			
			ExifInterface exif = new ExifInterface(newFilePath);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(newFilePath, options);
			
			int width = options.outWidth;
			int height = options.outHeight;
			
			WSImageSizer imgSizer = null;
					
			// Same orientation rule as saveFile: a taller image gets len as its height, otherwise
			// as its width.
			if(height > width)
				imgSizer = new WSImageSizer(2,len,0);
			else
				imgSizer = new WSImageSizer(3,0,len);
			
			// 1. 파일크기 줄이기
    		Bitmap bit = WSThumbnailUtil.getThumbBitmap(newFilePath, imgSizer);
			
			// 2. 썸네일 저장
			String thumbPath = WSUtil.getThumbPathFromPath(newFilePath, wt);
			
			if(wt == WithSeaFileType.TINY)
			{
				FileHelper.bitmapCopy(bit, thumbPath, exif,60);				
			}
			else
			{
				FileHelper.bitmapCopy(bit, thumbPath, exif,100);
			}	
			
			
			
			// 3. 파일크기 저장
			File newfile = new File(thumbPath);
			
			// Records this thumbnail's size under its type for getSaveFileSize.
			fileSizeBox.put(wt, newfile.length());			
			
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
		
	public String getSaveFilePath()
	{
		return this.newFilePath;
	}
	
	public String getSaveFileName()
	{
		return this.fileName;
	}
	
	public long getSaveFileSize(WithSeaFileType wt)
	{
		// A type is present only after saveFile has recorded it; for an absent type the null from
		// the map fails when unboxed to long.
		return fileSizeBox.get(wt);
	}

}
