package com.mellevan.withsea.gallery;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    /** Stands in for the device's media provider: the images (folder, path) the test puts there. */
    public static class Media extends ContentProvider {
        public final List<String[]> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] image : images) {
                if (args != null && !args[0].equals(image[0])) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = projection[i].equals("_data") ? image[1] : image[0];
                c.addRow(row);
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The chat room's picker: folders with counts, a folder's grid, two picks, the viewer over them. */
    @Test
    public void pickTwoImagesFromAFolder() throws Exception {
        AppHost host = new AppHost();
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        for (String name : new String[]{"Sea/a.png", "Sea/b.png", "Port/c.png"}) {
            File f = new File(host.app.getFilesDir(), name);
            f.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(f)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            media.images.add(new String[]{f.getParentFile().getName(), f.getPath()});
        }

        Activity folders = host.start(new Intent(host.app, GalleryFolderActivity.class).putExtra("maxCount", 10));
        host.run(300);
        ListView list = folders.findViewById(R.id.list);
        assertEquals(3, list.getCount());
        assertEquals(folders.getString(R.string.label_allview), ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.count)).getText().toString());
        int sea = ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString().equals("Sea") ? 1 : 2;
        assertEquals("2", ((TextView) list.getChildAt(sea).findViewById(R.id.count)).getText().toString());

        list.performItemClick(list.getChildAt(sea), sea, sea);
        Activity grid = host.run(100);
        assertTrue(String.valueOf(grid), grid instanceof GalleryGridActivity);
        GridView gv = grid.findViewById(R.id.grid);
        assertEquals(2, gv.getCount());
        gv.getChildAt(1).findViewById(R.id.image).performClick();
        gv.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals("2/10", ((TextView) ((GalleryGridActivity) grid).getSupportActionBar().getCustomView().findViewById(R.id.count)).getText().toString());

        shadowOf(grid).clickMenuItem(R.id.confirm);
        Activity view = host.run(100);
        assertTrue(String.valueOf(view), view instanceof GalleryViewActivity);
        ArrayList<String> paths = view.getIntent().getStringArrayListExtra("pathes");
        assertEquals(2, paths.size());
        assertTrue(paths.get(0).endsWith("b.png"));
        assertEquals("1/2", ((TextView) view.findViewById(R.id.paging)).getText().toString());
    }
}
