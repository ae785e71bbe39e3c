/*
 * Shows a grid of device images, either every image or those in one named bucket, and lets the
 * user pick up to a limit before passing the picks on. onCreate reads the folder, limit and
 * optional quality from the launching intent, then setGrid queries MediaStore newest first and
 * hands one model per image path to GalleryGridAdapter. The adapter calls back into
 * setConfirmEnabled and setConfirmDisabled on menu item 0, and its check listener updates the
 * title counter. Confirm sends the sorted selected paths to GalleryViewActivity, and when that
 * returns data the same paths become this activity's result.
 */
package com.mellevan.withsea.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.gallery.GalleryGridModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryGridActivity extends WSAppCompatActivity {
    private GridView gv;
    private Menu menu;

    /**
     * Selection limit, replaced in onCreate by the intent's maxCount extra. A value of 1 switches
     * both this screen and the adapter to single pick mode with no counter in the title.
     */
    private int MAXCOUNT = 20;
    private String folder;

    /**
     * Quality forwarded to the viewer. It stays GENERAL unless the intent carries an imgSize name,
     * which must match an ImageQuality constant or valueOf throws and the rest of onCreate is
     * skipped.
     */
    private ImageQuality imgsize = ImageQuality.GENERAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setStatusBarColor(R.color.Statusbar_theme1);

            setContentView(R.layout.gallery_grid_activity);

            folder = this.getIntent().getExtras().getString("folder");
            // Bundle.getInt yields 0 when no maxCount extra is present.
            MAXCOUNT = this.getIntent().getExtras().getInt("maxCount");

            if (this.getIntent().getStringExtra("imgSize") != null) {
                imgsize = ImageQuality.valueOf(this.getIntent().getStringExtra("imgSize"));
            }

            // Single pick shows just the folder name; otherwise the title starts as a counter such
            // as 0/20, which the check listener updates later.
            if (MAXCOUNT == 1) {
                setBackTitle(folder);
            } else {
                setBackTitleCont(folder, "0/" + MAXCOUNT);
            }

            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.count)).setTextColor(getResources().getColor(R.color.C_accent_theme2));

            setGrid();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.gallery_grid, menu);
            // Kept because setConfirmEnabled and setConfirmDisabled reach item 0 through this
            // field, so they fail until the menu has been created.
            this.menu = menu;
            MenuItem item = menu.getItem(0);
            // The title is wrapped to enlarge it 1.5 times. setConfirmDisabled then rebuilds it,
            // so the button starts disabled with nothing selected.
            SpannableString spanString = new SpannableString(item.toString());
            int end = spanString.length();
            spanString.setSpan(new RelativeSizeSpan(1.5f), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setTitle(spanString);
            setConfirmDisabled();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.confirm) {
                // getSelectedList returns the adapter's own list, so this sort reorders the
                // adapter's selection in place rather than a copy.
                ArrayList<GalleryGridModel> selectedList = ((GalleryGridAdapter) gv.getAdapter()).getSelectedList();
                Collections.sort(selectedList, new GalleryComparator<GalleryGridModel>());

                // With nothing selected the tap is consumed without opening the viewer.
                if (selectedList.size() > 0) {
                    Intent itnt = new Intent(getApplicationContext(), GalleryViewActivity.class);
                    itnt.putStringArrayListExtra("pathes", this.getSortedPathList(selectedList));
                    itnt.putExtra("imgSize", imgsize.toString());
                    startActivityForResult(itnt, GalleryFolderActivity.GALLERY_MULTI_PICKER);
                }
                return true;
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps each selected model to its image path, keeping list order, which is why callers sort
     * first.
     */
    private ArrayList<String> getSortedPathList(ArrayList<GalleryGridModel> selectedList) throws WSException {
        try {
            ArrayList<String> retArr = new ArrayList<String>();
            for (GalleryGridModel ggm : selectedList) {
                retArr.add(ggm.getImageLink());
            }
            return retArr;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code and a non-null reply decide; the result code is not examined.
        // Paths come from the current selection again, while the image size is taken from the
        // viewer's reply rather than imgsize.
        if (requestCode == GalleryFolderActivity.GALLERY_MULTI_PICKER && data != null) {
            try {
                ArrayList<GalleryGridModel> selectedList = ((GalleryGridAdapter) gv.getAdapter()).getSelectedList();
                Collections.sort(selectedList, new GalleryComparator<GalleryGridModel>());
                ArrayList<String> pathes = this.getSortedPathList(selectedList);
                Intent itnt = new Intent();
                itnt.putStringArrayListExtra("pathes", pathes);
                itnt.putExtra("imgSize", data.getStringExtra("imgSize"));
                setResult(GalleryFolderActivity.GALLERY_MULTI_PICKER_RESULT_OK, itnt);

                this.finish();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }

    /**
     * Runs one MediaStore query over external images, newest DATE_TAKEN first, reading only the
     * file path column. The all-images label selects every row, and any other folder name must
     * match the bucket display name exactly. The cursor is closed in finally whether or not the
     * adapter gets built.
     */
    private void setGrid() throws WSException {
        Cursor cur = null;
        try {
            gv = (GridView) findViewById(R.id.grid);
            int resource = R.layout.gallery_grid_list_row;
            ArrayList<GalleryGridModel> items = new ArrayList<GalleryGridModel>();


            if (folder.equals(getString(R.string.label_allview))) {
                String[] proj = {MediaStore.Images.Media.DATA};
                cur = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        proj,
                        null,
                        null,
                        MediaStore.Images.Media.DATE_TAKEN + " desc");
            } else {
                String[] proj = {MediaStore.Images.Media.DATA};
                cur = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        proj,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
                        new String[]{folder},
                        MediaStore.Images.Media.DATE_TAKEN + " desc");
            }

            // moveToFirst is false for an empty result, which leaves an empty grid.
            if (cur.moveToFirst()) {
                do {
                    GalleryGridModel ggm = new GalleryGridModel();

                    String path = cur.getString(cur.getColumnIndex("_data"));
                    ggm.setImageLink(path);

                    items.add(ggm);
                } while (cur.moveToNext());
            }

            GalleryGridAdapter gga = new GalleryGridAdapter(getApplicationContext(), resource, items, MAXCOUNT, this);
            // The adapter reports its running check count after each tap. In single mode the title
            // stays the bare folder name.
            gga.setCheckListener(new IGridCheckEventListener() {
                @Override
                public void check(int checkCount) {
                    if (MAXCOUNT == 1) {
                        setBackTitle(folder);
                    } else {
                        setBackTitleCont(folder, checkCount + "/" + MAXCOUNT);
                    }
                }
            });
            gv.setAdapter(gga);
        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            if (cur != null)
                cur.close();
        }
    }

    /**
     * Enables item 0 and colours its current title white; copying the title keeps the size span
     * already on it.
     */
    public void setConfirmEnabled() throws WSException {
        try {
            menu.getItem(0).setEnabled(true);
            SpannableString spanString = new SpannableString(this.menu.getItem(0).getTitle());
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.T_C_white)), 0, spanString.length(), 0);
            menu.getItem(0).setTitle(spanString);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Disables item 0 and rebuilds its title from the label string with only the size span, which
     * drops any white colour added by setConfirmEnabled.
     */
    public void setConfirmDisabled() throws WSException {
        try {
            menu.getItem(0).setEnabled(false);
            SpannableString spanString = new SpannableString(getString(R.string.label_confirm));
            spanString.setSpan(new RelativeSizeSpan(1.5f), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.getItem(0).setTitle(spanString);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
