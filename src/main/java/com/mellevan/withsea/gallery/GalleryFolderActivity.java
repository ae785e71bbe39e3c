/*
 * Lists the device's image folders and opens a grid picker for the folder the user taps. onCreate
 * reads maxCount and an optional image quality from the launching intent, then attaches an empty
 * list adapter. It starts a background task that scans MediaStore images and adds one
 * GalleryFolderModel per folder, plus an "all" entry at the top. A tap opens GalleryGridActivity
 * for a result, passing the folder name, maxCount and quality. When that returns data, the picked
 * paths and the quality are passed on to this activity's caller and this activity finishes.
 */
package com.mellevan.withsea.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.gallery.GalleryFolderModel;
import com.mellevan.withsea.util.WSUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalleryFolderActivity extends WSAppCompatActivity {
    ListView lv = null;

    /**
     * Request code used to launch the grid picker. It is also the result code this activity hands
     * back to its caller, whereas GalleryGridActivity returns GALLERY_MULTI_PICKER_RESULT_OK.
     */
    public static final int GALLERY_MULTI_PICKER = 1000;
    public static final int GALLERY_MULTI_PICKER_RESULT_OK = 1200;

    private int maxCount;
    private ImageQuality imgsize = ImageQuality.GENERAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.gallery_folder_activity);

            setBackTitle(getString(R.string.title_activity_gallery));

            setData();
            setList();
            setEvent();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setData() {
        // If the intent has no extras this throws, and onCreate's catch logs it, so setList and
        // setEvent never run. If the maxCount extra is absent, getInt returns 0.
        maxCount = this.getIntent().getExtras().getInt("maxCount");

        if (this.getIntent().getStringExtra("imgSize") != null) {
            // ImageQuality.valueOf throws for a name that is not a constant. When the extra is
            // absent, the quality stays GENERAL.
            imgsize = ImageQuality.valueOf(this.getIntent().getStringExtra("imgSize"));
        }
    }

    private void setList() throws WSException {
        try {
            lv = (ListView) findViewById(R.id.list);

            int resourceId = R.layout.gallery_folder_list_row;
            ArrayList<GalleryFolderModel> items = new ArrayList<GalleryFolderModel>();
            GalleryFolderListAdapter gfla = new GalleryFolderListAdapter(getApplicationContext(), resourceId, items);
            lv.setAdapter(gfla);
            // The task is a single field instance, and an AsyncTask can execute only once, so
            // setList must run only once per activity.
            this.task.execute();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry data are forwarded, and resultCode is not checked. A return
        // without data leaves this folder list open.
        if (requestCode == GALLERY_MULTI_PICKER && data != null) {
            try {
                ArrayList<String> pathes = data.getStringArrayListExtra("pathes");
                Intent itnt = new Intent();
                itnt.putStringArrayListExtra("pathes", pathes);
                itnt.putExtra("imgSize", data.getStringExtra("imgSize"));
                setResult(GALLERY_MULTI_PICKER, itnt);

                this.finish();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }

    private void setEvent() throws WSException {
        try {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    try {
                        // After the scan, row 0 is the summary entry whose name is the
                        // label_allview string. GalleryGridActivity reads that name as a request
                        // to show every image.
                        GalleryFolderModel gfm = (GalleryFolderModel) lv.getAdapter().getItem(position);

                        Intent intent = new Intent(getApplicationContext(), GalleryGridActivity.class);
                        intent.putExtra("folder", gfm.getFolderName());
                        intent.putExtra("maxCount", maxCount);
                        intent.putExtra("imgSize", imgsize.toString());
                        startActivityForResult(intent, GALLERY_MULTI_PICKER);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * The field initializer runs when the activity is constructed, before onCreate, which is why
     * the task can already be executed from setList.
     */
    AsyncTask<Void, GalleryFolderModel, Void> task = new GalleryAsyncTask(this);

    /**
     * Scans MediaStore off the UI thread and hands each folder to onProgressUpdate, which runs on
     * the UI thread. It holds the activity only through a WeakReference.
     */
    private static class GalleryAsyncTask extends AsyncTask<Void, GalleryFolderModel, Void> {
        WeakReference<GalleryFolderActivity> activity;

        GalleryAsyncTask(GalleryFolderActivity activity) {
            this.activity = new WeakReference<GalleryFolderActivity>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Cursor cur = null;

            try {
                String[] proj = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
                // Rows are sorted by bucket display name, so all images of one folder arrive
                // together. The fileCount reset below depends on that grouping.
                cur = this.activity.get().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        proj,
                        "",
                        null,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                ArrayList<GalleryFolderModel> items = new ArrayList<GalleryFolderModel>();
                int fileCount = 0;
                // Counts are kept per run of equal names. For buckets A, A, B: the first A adds a
                // new model with count 1, the second A finds that model and sets 2, and B adds a
                // new model with the count reset to 1. The contains and indexOf calls rely on
                // GalleryFolderModel.equals.
                if (cur.moveToFirst()) {
                    do {
                        String fName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        GalleryFolderModel gfm = new GalleryFolderModel();
                        gfm.setFolderName(fName);

                        String path = cur.getString(cur.getColumnIndex("_data"));
                        if (!items.contains(gfm)) {
                            fileCount = 0;
                            items.add(gfm);
                            // The model is published as soon as it is found. The adapter therefore
                            // holds the same object that this thread keeps updating with link and
                            // count while it scans the rest of that folder.
                            this.publishProgress(gfm);
                        } else {
                            gfm = items.get(items.indexOf(gfm));
                        }

                        // Each row overwrites the link, so a folder's thumbnail becomes the last
                        // image of that bucket in cursor order.
                        gfm.setImageLink(path);

                        fileCount++;
                        gfm.setFileCount(fileCount);
                    } while (cur.moveToNext());
                }
                //item 0 = build all folder info
                if (items.size() > 0) {
                    // Summary entry: its count is the sum of all folder counts and its thumbnail
                    // comes from the first folder. It is placed at index 0 of the local list and
                    // published after every folder.
                    GalleryFolderModel gfm = new GalleryFolderModel();
                    int count = 0;
                    for (GalleryFolderModel m : items) {
                        count += m.getFileCount();
                    }
                    gfm.setFileCount(count);
                    gfm.setFolderName(this.activity.get().getString(R.string.label_allview));
                    gfm.setImageLink(items.get(0).getImageLink());
                    items.add(0, gfm);
                    this.publishProgress(gfm);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            } finally {
                if (cur != null)
                    cur.close();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(GalleryFolderModel... chats) {
            try {
                // The summary entry is recognised by its label_allview name and inserted at the
                // top. Every other folder is appended in arrival order.
                if (chats[0].getFolderName().equals(this.activity.get().getString(R.string.label_allview))) {
                    ((ArrayAdapter<GalleryFolderModel>) this.activity.get().lv.getAdapter()).insert(chats[0], 0);
                } else {
                    ((ArrayAdapter<GalleryFolderModel>) this.activity.get().lv.getAdapter()).add(chats[0]);
                }
                ((ArrayAdapter<GalleryFolderModel>) this.activity.get().lv.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }
}
