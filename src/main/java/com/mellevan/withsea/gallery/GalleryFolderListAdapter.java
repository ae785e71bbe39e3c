/*
 * Binds each folder entry to a list row. The row layout given to the constructor is inflated, or a
 * recycled row is reused. The shared Universal Image Loader then loads the thumbnail from the
 * entry's image path, and the name and count fields are filled from the entry. Any failure is
 * recorded through WSUtil, and the row view is still returned, possibly only partly filled.
 */
package com.mellevan.withsea.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.gallery.GalleryFolderModel;
import com.mellevan.withsea.util.WSUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Picture folders of GalleryFolderActivity: a thumbnail of the folder's last image, its name and
 * its image count.
 */
public class GalleryFolderListAdapter extends ArrayAdapter<GalleryFolderModel> {
    /**
     * Layout resource id that getView uses whenever it has to inflate a new row.
     */
    private int resource;

    public GalleryFolderListAdapter(Context context, int resource, ArrayList<GalleryFolderModel> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // attachToRoot is false so that the list, not the inflater, adds the row to
                // parent; a non-null convertView is reused as it is.
                convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            }
            GalleryFolderModel gfm = getItem(position);

            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView count = (TextView) convertView.findViewById(R.id.count);

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The loader is a process-wide singleton. The first row that needs it initialises it
            // with default settings, and later rows skip this step.
            if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.images_thumbnai_medium)
                    .considerExifParams(true)
                    .build();
            // The file scheme prefix makes the loader read the image from local storage; the
            // placeholder drawable shows until loading finishes.
            imageLoader.displayImage("file:///" + gfm.getImageLink(), image, options);

            name.setText(gfm.getFolderName());
            // String.valueOf is needed because setText with an int argument would treat the number
            // as a string resource id.
            count.setText(String.valueOf(gfm.getFileCount()));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;
    }
}
