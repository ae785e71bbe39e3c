/*
 * Static file helpers that copy a content URI, a Bitmap (as JPEG, optionally keeping the EXIF
 * orientation), a plain file or a byte stream to a path. They also resolve a folder under the
 * app's external files directory, number a file name, zip a file or folder tree, and extract a zip
 * beside itself. Most methods wrap failures in WSException, while zip and unzip throw plain
 * Exception. zip drives the recursive zipEntry, and unzip passes each file entry to unzipEntry,
 * which reads the shared stream up to the end of that entry.
 */
package com.mellevan.withsea.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.ExifInterface;
import android.net.Uri;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.gallery.ImageQuality;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;

public class FileHelper {
	/**
	 * Chunk size for the read loops in zipEntry and unzipEntry.
	 */
	private static final int BUFFER_SIZE = 2048;
	/**
	 * Deflate level given to ZipOutputStream.setLevel, which accepts 0 to 9.
	 */
	private static final int COMPRESSION_LEVEL = 7; 
	
	public static void contentCopy(Context ctx, Uri source, String target) throws WSException {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = ctx.getContentResolver().openInputStream(source);
			outputStream = new FileOutputStream(target);
			byte[] buffer = new byte[1024];
			int bytesRead = 0;

			// The last chunk can be shorter than 1024 bytes, so only bytesRead bytes are written;
			// read returns -1 at the end of the stream.
			while ((bytesRead = inputStream.read(buffer, 0, 1024)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch(Exception e) {
			throw new WSException(e);
		} finally {
			try {
				if( outputStream != null ) {
					outputStream.close();
				}
				if( inputStream != null ) {
					inputStream.close();
				}
			} catch(IOException ioe) {
				throw new WSException(ioe);
			}
		}
	}

	/**
	 * Writes at JPEG quality 100 and copies no EXIF data.
	 */
	public static void bitmapCopy(Bitmap source, String target) throws WSException {
		try {
			bitmapCopy(source, target, null, 100);
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Creates any missing parent folders and replaces an existing target, then writes the bitmap
	 * as JPEG at the given quality (0 to 100).
	 */
	public static void bitmapCopy(Bitmap source, String target, ExifInterface exif, int quality) throws WSException {
		File fileCacheItem = new File(target);
		OutputStream out = null;
		
		try {
			File parent = fileCacheItem.getParentFile();
			if( parent != null && !parent.exists() ) {
				parent.mkdirs();
			}
			
			if( fileCacheItem.exists() ) {
				fileCacheItem.delete();
			}
			
		    fileCacheItem.createNewFile();
		    out = new FileOutputStream(fileCacheItem);
		    source.compress(CompressFormat.JPEG, quality, out);
		    
		    // A Bitmap carries no EXIF data, so the orientation tag is read from the source exif
		    // and written into the new file by reopening it through its path.
		    if( exif != null ) {
		    	ExifInterface exifCopy = new ExifInterface(target);
			    exifCopy.setAttribute(ExifInterface.TAG_ORIENTATION, exif.getAttribute(ExifInterface.TAG_ORIENTATION));
			    exifCopy.saveAttributes();
		    }
		} catch(Exception e) {
			throw new WSException(e);
		} finally {
		    if( out != null ) {
		    	try {
					out.close();
				} catch(Exception ie) {
					throw new WSException(ie);
				}
		    }
		}
	}
	
	/**
	 * Same steps as the quality overload, but the level comes from imgSize: GENERAL and HIGH give
	 * 80, TINY gives 50, and any other value, including null, gives 100.
	 */
	public static void bitmapCopy(Bitmap source, String target, ExifInterface exif, ImageQuality imgSize) throws WSException {
		
		
		File fileCacheItem = new File(target);
		OutputStream out = null;
		
		try {
			File parent = fileCacheItem.getParentFile();
			if( parent != null && !parent.exists() ) {
				parent.mkdirs();
			}
			
			if( fileCacheItem.exists() ) {
				fileCacheItem.delete();
			}
			
		    fileCacheItem.createNewFile();
		    out = new FileOutputStream(fileCacheItem);
		    if(imgSize == ImageQuality.GENERAL) {
		    	source.compress(CompressFormat.JPEG, 80, out);
		    } else if(imgSize == ImageQuality.HIGH) {
		    	source.compress(CompressFormat.JPEG, 80, out);
		    } else if(imgSize == ImageQuality.TINY) {
		    	source.compress(CompressFormat.JPEG, 50, out);
		    } else {
		    	source.compress(CompressFormat.JPEG, 100, out);
		    }
		    
		    if( exif != null ) {
		    	ExifInterface exifCopy = new ExifInterface(target);
			    exifCopy.setAttribute(ExifInterface.TAG_ORIENTATION, exif.getAttribute(ExifInterface.TAG_ORIENTATION));
			    exifCopy.saveAttributes();
		    }
		} catch(Exception e) {
			throw new WSException(e);
		} finally {
		    if( out != null ) {
		    	try {
					out.close();
				} catch(Exception ie) {
					throw new WSException(ie);
				}
		    }
		}
	}
	
	public static void fileCopy(Context ctx, String source, String target) throws WSException {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
		
        try {
        	File f = new File(source);
			File f2 = new File(target);
			// If the target already exists, createNewFile just returns false and the
			// FileOutputStream truncates it, so the target is overwritten. A missing parent folder
			// makes this step fail with an exception wrapped in WSException.
			f2.createNewFile();
			
			inputStream = new FileInputStream(f);
			outputStream = new FileOutputStream(f2);

			bin = new BufferedInputStream(inputStream);
			bout = new BufferedOutputStream(outputStream);
			
			byte[] buffer = new byte[1024];
			int bytesRead = 0;

			while ((bytesRead = bin.read(buffer, 0, 1024)) != -1) {
				bout.write(buffer, 0, bytesRead);
				// Flushes after every 1 KB chunk, so each chunk reaches the file stream right away
				// instead of filling the buffer first.
				bout.flush();
			}
		} catch(Exception e) {
			throw new WSException(e);
		} finally {
			try {
				if( bout != null ) {
					bout.close();
				}
				if( bin != null ) {
					bin.close();
				}
				if( outputStream != null ) {
					outputStream.close();
				}
				if( inputStream != null ) {
					inputStream.close();
				}
	        } catch(Exception ie) {
	        	throw new WSException(ie);
	        }
		}
	}
	
	/**
	 * Writes all bytes remaining in bs to path, replacing any existing file, and closes bs whether
	 * or not the write succeeded.
	 */
	public static void saveInputStream(ByteArrayInputStream bs, String path) throws WSException {
		FileOutputStream outputStream = null;
		
		try {
			outputStream = new FileOutputStream(path);
			
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			
			while((bytesRead = bs.read(buffer, 0, 1024)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch(Exception e) {
			throw new WSException(e);
		} finally {
			try {
				if( outputStream != null ) {
					outputStream.close();
				}
				bs.close();
			} catch(IOException ioe) {
				throw new WSException(ioe);
			}
		}
	}
	
	/**
	 * path is appended to the external files folder without adding a separator, so it should start
	 * with one: "/thumb" gives ".../files/thumb". The folder is created if needed.
	 * getExternalFilesDir can return null when storage is unavailable, and the resulting exception
	 * is wrapped.
	 */
	public static String getInternalFilePath(String path) throws WSException {
		try {
			File filePathDir = new File(WithSeaApp.getContext().getExternalFilesDir(null).getPath() + path);
			if (!filePathDir.isDirectory()) {
				filePathDir.mkdirs();
			}
			
			return filePathDir.getPath();
		} catch(Exception e) {
			throw new WSException(e);
		}
	}
	
	/**
	 * Inserts "(idx)" before the last extension: "a.b.jpg" with 2 splits into [a, b, jpg], the
	 * second-to-last token becomes "b(2)", and the result is "a.b(2).jpg". StringUtils.split drops
	 * empty tokens, so leading or doubled dots are not kept.
	 */
	public static String getNewFileName(String oldFileName, int idx) {
		String fileName = "";
		String[] fileNameArr = StringUtils.split(oldFileName, ".");
		
		if(fileNameArr.length > 1) {
			String lastName = fileNameArr[fileNameArr.length-2];
			
			fileNameArr[fileNameArr.length-2] = lastName + "(" + idx + ")";
			fileName = StringUtils.join(fileNameArr, ".");
		} else {
			// With no dot the result is only the suffix, so "report" with 3 gives "(3)", and the
			// original name is not kept.
			fileName += "(" + idx + ")";
		}
    	
    	return fileName;
	}
	
	/**
	 * Writes the archive beside the source, so "/a/b" becomes "/a/b.zip", and returns that path.
	 * The source may be a single file or a folder.
	 */
	public static String zip(String sourcePath) throws Exception {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;
		
		try {
			File sourceFile = new File(sourcePath);
			
			// The empty branch lets work continue only when the path exists as a file or a folder;
			// anything else throws.
			if( sourceFile.isFile() || sourceFile.isDirectory() ) { 
		    } else { 
		        throw new Exception("압축 대상의 파일을 찾을 수가 없습니다."); 
		    }
			
			String output = sourcePath + ".zip"; 
			
			fos = new FileOutputStream(output); 
	        bos = new BufferedOutputStream(fos); 
	        zos = new ZipOutputStream(bos); 
	        zos.setLevel(COMPRESSION_LEVEL);
	        
	        zipEntry(sourceFile, sourcePath, zos);
	        
	        // finish writes the archive's central directory before the streams are closed in
	        // finally.
	        zos.finish();
	        
			return output;
		} catch(Exception e) {
			throw new Exception(e);
		} finally {
			if(zos != null) {
				zos.close();
			}
			
			if(bos != null) {
				bos.close();
			}
			
			if(fos != null) {
				fos.close();
			}
		}
	}
	
	/**
	 * Walks folders recursively and skips any folder named ".metadata" (in any case) along with
	 * its contents. Each file is stored under its bare name only, so the folder structure is
	 * flattened. Two files with the same name in different folders would give a duplicate entry
	 * name, which ZipOutputStream rejects with a ZipException.
	 */
	protected static void zipEntry(File sourceFile, String sourcePath, ZipOutputStream zos) throws Exception {
		if (sourceFile.isDirectory()) {
			if(sourceFile.getName().equalsIgnoreCase(".metadata")){
		        return;
		    }
			
            File[] fileArray = sourceFile.listFiles();
            for (int i=0; i<fileArray.length; i++) {
                zipEntry(fileArray[i], sourcePath, zos); 
            }
        } else {
            BufferedInputStream bis = null; 
            
            try {
                String path = sourceFile.getParent();
                String sFilePath = sourceFile.getPath();
                // Removes the parent path and its separator: "/a/b/c.txt" with parent "/a/b" gives
                // "c.txt".
                String zipEntryName = sFilePath.substring(path.length()+1, sFilePath.length());
                
                bis = new BufferedInputStream(new FileInputStream(sourceFile));
                
                ZipEntry zentry = new ZipEntry(zipEntryName); 
                // Keeps the file's modification time in the archive.
                zentry.setTime(sourceFile.lastModified()); 
                
                zos.putNextEntry(zentry);
                
                byte[] buffer = new byte[BUFFER_SIZE]; 
                int cnt = 0;
                
                while ((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zos.write(buffer, 0, cnt);
                }
                
                // Each entry must be closed before putNextEntry is called for the next file.
                zos.closeEntry();
            } finally {
	            if(bis != null) {
	                bis.close();
	            }
            }
        }
    }

	/**
	 * Extracts into the folder holding the zip (everything before the last "/"), so
	 * "/data/x/pack.zip" extracts into "/data/x". Entry names can be lowercased first. Returns the
	 * path of the last file extracted, or "" if there were none. A path with no "/" makes
	 * substring throw.
	 */
	public static String unzip(String sourcePath, boolean fileNameToLowerCase) throws Exception {
		FileInputStream fis = null;
        ZipInputStream zis = null;
        ZipEntry zentry = null;
        String output = "";
        
        File zipFile = new File(sourcePath);
        File targetDir = new File(sourcePath.substring(0, sourcePath.lastIndexOf("/")));
        // The trailing separator keeps the prefix check from matching a sibling folder such as
        // "/data/xy" when the target is "/data/x".
        String targetDirPath = targetDir.getCanonicalPath() + File.separator;
        
        try {
            fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(fis);
            
            // while we still have entries in the file.
            while ((zentry = zis.getNextEntry()) != null) {
                String fileNameToUnzip = zentry.getName();
                if( fileNameToLowerCase ) {
                	//File명을 소문자로 변경한다.
                	fileNameToUnzip = fileNameToUnzip.toLowerCase();
                }
                
                File targetFile = new File(targetDir, fileNameToUnzip);
                
                // skip entries that would land outside the target directory
                if (!targetFile.getCanonicalPath().startsWith(targetDirPath)) {
                    continue;
                }
                
                if (zentry.isDirectory()) {
                    // if its a directory, create a directory
                    File dir = new File(targetFile.getAbsolutePath());
                    dir.mkdirs();
                } else {
                    // if its a file, create an output stream and dump the contents.
                    File dir = new File(targetFile.getParent());
                    // Parent folders are created for each file, because an archive may list a file
                    // before its folder entry, or have no folder entries at all.
                    dir.mkdirs();
                    
                    File file = unzipEntry(zis, targetFile);
                    output = file.getPath();
                }
            }
        } finally {
            if(zis != null) {
            	zis.close();
            }
            
            if(fis != null) {
            	fis.close();
            }
        }
        
        return output;
	}
	
	/**
	 * read returns -1 at the end of the current entry, not the whole archive, so this copies
	 * exactly one entry and leaves zis open for the next getNextEntry. An existing target file is
	 * overwritten.
	 */
	protected static File unzipEntry(final ZipInputStream zis, File targetFile)  throws Exception {
		FileOutputStream fos = null;
        
        try {
        	fos = new FileOutputStream(targetFile);
        	
        	byte[] buffer = new byte[BUFFER_SIZE]; 
        	int len;
        	
            while ((len = zis.read(buffer)) != -1) { 
                fos.write(buffer, 0, len); 
            } 
        } finally {
        	if( fos != null ) {
        		fos.close();
        	}
        }
        
        return targetFile;
	}
}
