/*
 * Takes a picked file Uri, reads its name, size and pixel size, and for two file kinds builds a
 * thumbnail bitmap. saveFile then copies the file into internal "/withtalk" storage under a
 * random-plus-timestamp name and shrinks the copy when a non-original quality is asked for. It
 * also writes the thumbnail under the same name and deletes the file at the Uri's path.
 * makeThumbNail must run first, because it sets scheme, the file details and thumbBitmap, all of
 * which saveFile reads. For content Uris the details come from a MediaStore query, and every
 * failure is rethrown as WSException.
 */
package com.mellevan.withsea.withtalk;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.gallery.ImageQuality;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSImageSizer;
import com.mellevan.withsea.util.WSThumbnailUtil;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class WithTalkFilePutter {
    private Context ctx;
    private String fileKind = null;
    private Uri fileUri = null;
    private Bitmap thumbBitmap = null;

    /**
     * Null until makeThumbNail runs. A null scheme (a bare path) is treated like "file".
     */
    private String scheme = null;
    /**
     * Filled from the file or from MediaStore, and fileSize is later replaced by the saved copy's
     * size.
     */
    private String fileName = null;
    private long fileSize = 0;
    private int fileWidth = 0;
    private int fileHeight = 0;

    /**
     * Both paths stay null until saveFile sets them, and thumbFilePath is set only for the two
     * image kinds.
     */
    private String newFilePath = null;
    private String thumbFilePath = null;

    public WithTalkFilePutter(Context ctx, String fileKind, Uri fileUri) {
        this.fileKind = fileKind;
        this.fileUri = fileUri;
        this.ctx = ctx;
    }

    private void setFileInfo(Uri fileUri) throws WSException{
        try{
            // Runs for the "file" scheme and for a missing scheme, and returns early for every
            // other scheme.
            if((scheme != null) && !scheme.equals("file"))return;
            File file = new File(fileUri.getPath());
            fileName = file.getName();
            fileSize = file.length();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the bounds, so no pixel memory is used. If the file cannot be decoded,
            // outWidth and outHeight are -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);

            fileWidth = options.outWidth;
            fileHeight = options.outHeight;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void setContentInfo(Uri fileUri) throws WSException{
        try{
            // Only content Uris are queried. For other schemes the values from setFileInfo, or the
            // defaults, remain.
            if((scheme != null) && scheme.equals("content")){
                InnerContentManager contentManager = new InnerContentManager(fileUri);

                fileName = contentManager.getFileName();
                fileSize = contentManager.getFileSize();
                fileWidth = contentManager.getFileWidth();
                fileHeight = contentManager.getFileHeight();
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public Bitmap makeThumbNail() throws WSException{
        try{
            // Must be set before the two info calls, since both branch on it.
            scheme = fileUri.getScheme();
            setFileInfo(fileUri);
            setContentInfo(fileUri);

            // Only these two kinds get a thumbnail. For any other kind the result is whatever
            // thumbBitmap already holds, null on a first call.
            if(fileKind.equals("WFTC_A") || fileKind.equals("WFTG_B")){
                WSImageSizer sizer = null;

                if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")){

                    // Taller images pass the size as the second sizer argument with mode 2, and
                    // wider or square ones pass it as the third with mode 3. The size is
                    // ImageQuality.TINY for place "MPS" and 120 otherwise.
                    if(fileHeight > fileWidth){
                        sizer = new WSImageSizer(2, ImageQuality.TINY.getValue(), 0);
                    }else{
                        sizer = new WSImageSizer(3, 0, ImageQuality.TINY.getValue());
                    }

                }else{
                    if(fileHeight > fileWidth){
                        sizer = new WSImageSizer(2, 120, 0);
                    }else{
                        sizer = new WSImageSizer(3, 0, 120);
                    }
                }

                // The thumbnail is decoded from the Uri's path string, not through the content
                // resolver.
                thumbBitmap = WSThumbnailUtil.getThumbBitmap(fileUri.getPath(), sizer);
            }
            return thumbBitmap;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public void saveFile(ImageQuality imgSize) throws WSException{
        try{
            Random rand = new Random();
            // A 0–9999 random number followed by a 17-digit millisecond timestamp forms the name.
            // The thumbnail reuses it so the pair share one name in different folders.
            int rannum = rand.nextInt(10000);
            String dateText = "";

            SimpleDateFormat filedateformat = new SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.KOREA);
            dateText = filedateformat.format(new Date());
            this.newFilePath = FileHelper.getInternalFilePath("/withtalk") + "/" + rannum + dateText;

            // Content Uris are copied through the resolver and file or scheme-less Uris by path.
            // Any other scheme copies nothing.
            if(scheme != null && scheme.equals("content")){
                FileHelper.contentCopy(ctx, fileUri, newFilePath);
            }else if((scheme == null) || (scheme != null && scheme.equals("file"))){
                FileHelper.fileCopy(ctx, fileUri.getPath(), newFilePath);
            }
            
            if(imgSize != ImageQuality.ORIGINAL){
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                // Only the bounds are decoded here, so bit stays without pixels until it is
                // reassigned below.
                Bitmap bit = BitmapFactory.decodeFile(this.newFilePath, bmOptions);
                int imageHeight = bmOptions.outHeight;
                int imageWidth = bmOptions.outWidth;
                String std = "";
                // The shorter side is checked: for a 3000×4000 portrait image the width 3000 is
                // compared with dipToPx of the quality value, and a larger width resizes with mode
                // 3. Images already at or under the limit are kept as copied.
                if(imageHeight > imageWidth){
                    std = "width";
                }else{
                    std = "height";
                }
                if(std.equals("width") && imageWidth > WSUtil.dipToPx(imgSize.getValue())){
                    WSImageSizer sizer = new WSImageSizer(3, 0, imgSize.getValue());
                    bit = WSThumbnailUtil.getThumbBitmap(this.newFilePath, sizer);
                    // EXIF is read from the full-size copy before bitmapCopy writes the resized
                    // bitmap over the same path.
                    ExifInterface exif = new ExifInterface(this.newFilePath);
                    FileHelper.bitmapCopy(bit, this.newFilePath, exif, imgSize);
                }else if(std.equals("height") && imageHeight > WSUtil.dipToPx(imgSize.getValue())){
                    WSImageSizer sizer = new WSImageSizer(2, imgSize.getValue(), 0);
                    bit = WSThumbnailUtil.getThumbBitmap(this.newFilePath, sizer);
                    ExifInterface exif = new ExifInterface(this.newFilePath);
                    FileHelper.bitmapCopy(bit, this.newFilePath, exif, imgSize);
                }
            }
            
            // thumbBitmap comes from makeThumbNail, so the thumbnail written here is only as
            // current as that call.
            if(fileKind.equals("WFTC_A") || fileKind.equals("WFTG_B")){
                this.thumbFilePath = FileHelper.getInternalFilePath("/withtalk/thumb") + "/" + rannum + dateText;
                if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")){
                    FileHelper.bitmapCopy(thumbBitmap, this.thumbFilePath, null, 60);
                }else{
                    FileHelper.bitmapCopy(thumbBitmap, this.thumbFilePath);
                }
            }

            // After this the file at the Uri's path may no longer exist, so the Uri should not be
            // read again.
            File f = new File(fileUri.getPath());
            f.delete();

            f = new File(newFilePath);
            // Reports the stored, possibly shrunk, copy rather than the source size.
            this.fileSize = f.length();
        }catch(Exception e){
            throw new WSException(e);
        }
    }
    
    public String getThumbFilePath(){
        return this.thumbFilePath;
    }
    
    public String getSaveFilePath(){
        return this.newFilePath;
    }
    
    /**
     * Returns the source's name (file name or MediaStore title), not the generated stored name.
     */
    public String getSaveFileName(){
        return this.fileName;
    }
    
    public long getSaveFileSize(){
        return this.fileSize;
    }

    /**
     * Queries the Uri once in its constructor for title, size, width and height, reads the first
     * row and closes the cursor. The getters return cached values, which are null or 0 when the
     * query gave no cursor or no rows.
     */
    private class InnerContentManager{
        private String[] proj;
        private Cursor cursor;
        private String fileName;
        private long fileSize;
        private int width;
        private int height;

        private int nameColumnIndex;
        private int sizeColumnIndex;
        private int widthColumnIndex;
        private int heightColumnIndex;

        public InnerContentManager(Uri fileUri) throws WSException{
            try{
                proj = new String[]{
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT
                };

                // The resolver may return null, and the next step handles that.
                cursor = ctx.getContentResolver().query(fileUri, proj, null, null, null);
                setContentInfo();
            }catch(Exception e){
                throw new WSException(e);
            }
        }
        
        private void setContentInfo() throws WSException{
            try{
                // An empty result skips reading, so the defaults stay.
                if((cursor != null) && cursor.getCount() != 0){
                    setColumn();
                    setData();
                }
                // Closed right after reading, so nothing later may use the cursor.
                if(cursor != null){
                    cursor.close();
                }
            }catch(Exception e){
                throw new WSException(e);
            }
        }

        private void setColumn() throws WSException{
            try{
                // A provider without one of these columns throws, which aborts makeThumbNail
                // through WSException.
                nameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                sizeColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                widthColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
                heightColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
            }catch(Exception e){
                throw new WSException(e);
            }
        }

        private void setData() throws WSException{
            try{
                // Only the first row is used, even if the query returns several.
                cursor.moveToFirst();
                this.fileName = cursor.getString(nameColumnIndex);
                this.fileSize = cursor.getLong(sizeColumnIndex);
                this.width = cursor.getInt(widthColumnIndex);
                this.height = cursor.getInt(heightColumnIndex);
            }catch(Exception e){
                throw new WSException(e);
            }
        }

        public long getFileSize(){
            return fileSize;
        }
        public String getFileName(){
            return fileName;
        }
        public int getFileWidth(){
            return width;
        }
        public int getFileHeight(){
            return height;
        }
    }
}
