/*
 * Binds image models to grid cells and keeps the selection state that the activity reads. Each
 * model carries its own selected flag and selection index, so getView can redraw a recycled cell
 * correctly, while selectedModelList holds the picked models in the order they were picked. A tap
 * on a cell toggles its model, updates checkCount, enables or disables the activity's confirm
 * item, reports the count to the listener and refreshes the grid. With maxCount 1 it acts as a
 * single picker, where a new tap replaces the previous pick.
 */
package com.mellevan.withsea.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.gallery.GalleryGridModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class GalleryGridAdapter extends ArrayAdapter<GalleryGridModel> {
    private IGridCheckEventListener listener = null;

    private ArrayList<GalleryGridModel> selectedModelList;
    /**
     * Number of picks in multi mode. In single mode it never changes and stays 0.
     */
    private int checkCount = 0;
    private int maxCount = 0;

    private GalleryGridActivity activity = null;

    public GalleryGridAdapter(Context context, int resource, ArrayList<GalleryGridModel> items, int maxCount, GalleryGridActivity activity) {
        super(context, resource, items);

        this.maxCount = maxCount;
        this.activity = activity;

        selectedModelList = new ArrayList<>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled cells are reused as they are, so every per-item part below, including the
            // click handler, is rebound on each call.
            if (convertView == null) {
                convertView = vi.inflate(R.layout.gallery_grid_list_row, parent, false);
            }

            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            final GalleryGridModel ggm = this.getItem(position);

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The shared loader is initialised with default settings on first use if nothing has
            // set it up earlier.
            if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.images_thumbnai_medium)
                    .considerExifParams(true)
                    .build();

            // Prefixing the path with the file scheme makes the loader read the image from local
            // storage, and the placeholder shows while it loads.
            imageLoader.displayImage("file:///" + ggm.getImageLink(), image, options);

            setEvent(convertView, position);

            GallerySelectedView sv = (GallerySelectedView) convertView.findViewById(R.id.select_check).findViewById(R.id.select_view);


            // In single mode the indicator gets -1 in place of an index; in multi mode it gets the
            // model's selection index.
            if (ggm.isSelected()) {
                if (maxCount == 1) {
                    sv.setIdx(-1);
                } else {
                    sv.setIdx(ggm.getSelectedIdx());
                }

                convertView.findViewById(R.id.select_check).setVisibility(View.VISIBLE);
                sv.invalidate();
            } else {
                convertView.findViewById(R.id.select_check).setVisibility(View.GONE);
                sv.invalidate();
            }

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return convertView;
    }

    private void setEvent(final View convertView, final int position) {
        convertView.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    GalleryGridModel ggm = GalleryGridAdapter.this.getItem(position);

                    if (ggm.isSelected()) {
                        ggm.setSelected(false);
                        convertView.findViewById(R.id.select_check).setVisibility(View.GONE);
                        // Deselecting in single mode leaves checkCount at 0, which then disables
                        // confirm.
                        if (maxCount != 1) checkCount--;
                        if (checkCount == 0) {
                            activity.setConfirmDisabled();
                        } else {
                            activity.setConfirmEnabled();
                        }

                        selectedModelList.remove(ggm);
                        // The model is removed before renumbering, so its own index is not
                        // shifted. Example: with picks A 0, B 1, C 2, removing B leaves C at 1,
                        // which keeps the indices 0..n-1 without gaps.
                        removeSort(ggm.getSelectedIdx());
                    } else {
                        //단일처리 orother..
                        if (maxCount == 1) {
                            // The earlier pick is only unflagged here. Its cell loses the check
                            // mark when notifyDataSetChanged redraws the grid below.
                            if (selectedModelList.size() > 0) {
                                selectedModelList.get(0).setSelected(false);
                            }
                            selectedModelList.clear();
                            ggm.setSelected(true);
                            ggm.setSelectedIdx(checkCount);
                            selectedModelList.add(ggm);


                            activity.setConfirmEnabled();
                            convertView.findViewById(R.id.select_check).setVisibility(View.VISIBLE);
                        } else {
                            // At the limit a further tap does nothing at all, not even a listener
                            // call.
                            if (checkCount == maxCount) return;

                            ggm.setSelected(true);
                            // The index is taken before the increment, so picks are numbered from
                            // 0: with two already picked, the third gets 2.
                            ggm.setSelectedIdx(checkCount);
                            selectedModelList.add(ggm);

                            activity.setConfirmEnabled();

                            convertView.findViewById(R.id.select_check).setVisibility(View.VISIBLE);

                            checkCount++;
                        }
                    }

                    if (listener != null)
                        listener.check(checkCount);

                    // The redraw lets other cells show renumbered indices and, in single mode,
                    // clears the previous pick's mark.
                    GalleryGridAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });
    }

    private void removeSort(int selectedIdx) throws WSException {
        try {
            for (GalleryGridModel ggm : selectedModelList) {
                if (ggm.getSelectedIdx() > selectedIdx) {
                    ggm.setSelectedIdx(ggm.getSelectedIdx() - 1);
                }
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void setCheckListener(IGridCheckEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live list rather than a copy, and the activity sorts it in place.
     */
    public ArrayList<GalleryGridModel> getSelectedList() {
        return this.selectedModelList;
    }
}
