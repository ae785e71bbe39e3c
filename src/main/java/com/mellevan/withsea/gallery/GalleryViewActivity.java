/*
 * Shows a full-screen, swipeable pager of local image files whose paths arrive in the launching
 * intent, and lets the user choose an image quality that is returned when they accept. onCreate
 * reads the intent extras into fields, binds the views, labels the quality button and only then
 * builds the adapter, because the adapter's constructor writes the paging label. Each page
 * inflates its own layout, loads its file through Universal Image Loader and attaches
 * PhotoViewAttacher for zoom and tap handling. The quality field is shared between the popup menu,
 * which changes it, and the accept button, which sends it back. Failures are wrapped in
 * WSException and either rethrown to onCreate or recorded through WSUtil.saveExceptionInfo.
 */
package com.mellevan.withsea.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryViewActivity extends AppCompatActivity {
    /**
     * Image file paths from the "pathes" intent extra; the list position equals the pager
     * position.
     */
    private ArrayList<String> pathes;
    /**
     * Current quality choice; overwritten from the intent, changed by the popup menu and returned
     * on accept.
     */
    private ImageQuality imgsize            = ImageQuality.GENERAL;
    private Button imgsize_btn;
    private View backBtn;
    private View acceptBtn;
    private TextView paging;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try {
            // Window features must be requested before setContentView, so these two calls come
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gallery_view_activity);
            // If any of these steps throws, the catch below records it and the rest of setup is
            // skipped, leaving the pager without an adapter and the buttons without listeners.
            this.memberInit();
            this.setView();
            this.setImaSizeText();

            ViewPager pager = (ViewPager) this.findViewById(R.id.pager);
            // The page count is fixed here from the current list size; if pathes is null this
            // throws and the catch records it.
            pager.setAdapter(new PagerAdapterClass(this.getApplicationContext(), pathes.size()) );
            pager.setCurrentItem(0);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                public void onPageScrollStateChanged(int $state){}
                public void onPageScrolled(int $position, float $positionOffset, int $positionOffsetPixels){}
                public void onPageSelected(int position){
                    // Positions are zero-based, so selecting position 2 of 5 paths shows "3/5".
                    paging.setText((position+1)+"/" + pathes.size());
                }
            });

            this.setEvent();
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setImaSizeText() throws WSException
    {
        try{
            // Maps the three quality values to their labels; any other value falls through to the
            // general label.
            if(this.imgsize.equals(ImageQuality.HIGH))
            {
                this.imgsize_btn.setText(this.getResources().getString(R.string.label_quality_high));
            }
            else if(this.imgsize.equals(ImageQuality.ORIGINAL))
            {
                this.imgsize_btn.setText(this.getResources().getString(R.string.label_quality_original));
            }
            else{
                this.imgsize_btn.setText(this.getResources().getString(R.string.label_quality_genaral));
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void memberInit() throws WSException
    {
        try{
            this.pathes = this.getIntent().getStringArrayListExtra("pathes");
            // valueOf needs the exact constant name; a missing extra throws NullPointerException
            // and an unknown name throws IllegalArgumentException, and both reach onCreate as
            // WSException.
            this.imgsize= ImageQuality.valueOf(this.getIntent().getStringExtra("imgSize"));
        }catch(Exception e){
            throw new WSException(e);
        }
    }
    
    private void setView() throws WSException
    {
        try{
            this.backBtn = this.findViewById(R.id.back_btn);
            this.acceptBtn = this.findViewById(R.id.accept_btn);
            this.imgsize_btn = (Button)this.findViewById(R.id.imgsize_btn);
            this.paging = (TextView) this.findViewById(R.id.paging);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException
    {
        try{
            this.imgsize_btn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    try{
                        // The theme wrapper makes the popup use the PopupMenu style instead of the
                        // activity's theme.
                        Context wrapper = new ContextThemeWrapper(GalleryViewActivity.this, R.style.PopupMenu);
                        PopupMenu popUp = new PopupMenu(wrapper, v);
                        popUp.getMenuInflater().inflate(R.menu.img_size_menu, popUp.getMenu());
                        popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                            public boolean onMenuItemClick(MenuItem item){
                                // The button takes the menu item's title, so its label matches the
                                // menu text rather than the strings set in setImaSizeText.
                                GalleryViewActivity.this.imgsize_btn.setText(item.getTitle());
                                if(item.getItemId() == R.id.quality_general){ GalleryViewActivity.this.imgsize = ImageQuality.GENERAL; }
                                else if(item.getItemId() == R.id.quality_high){ GalleryViewActivity.this.imgsize = ImageQuality.HIGH; }
                                else if(item.getItemId() == R.id.quality_original){ GalleryViewActivity.this.imgsize = ImageQuality.ORIGINAL; }
                                return false;
                            }
                        });
                        popUp.show();
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            this.backBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    GalleryViewActivity.this.finish();
                }
            });

            this.acceptBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent itnt = new Intent();
                    itnt.putExtra("imgSize", GalleryViewActivity.this.imgsize.toString());
                    // Only the quality name is returned, with the folder activity's own result
                    // code, so that screen must check that code rather than RESULT_OK.
                    GalleryViewActivity.this.setResult(GalleryFolderActivity.GALLERY_MULTI_PICKER_RESULT_OK, itnt);
                    GalleryViewActivity.this.finish();
                }
            });
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private class PagerAdapterClass extends PagerAdapter {
        private LayoutInflater mInflater;
        private int pathCount;

        /**
         * Must run after setView, since it writes "1/N" to the paging label; for three paths this
         * gives "1/3".
         */
        public PagerAdapterClass(Context $ctx, int pathCount) throws WSException {
            try{
                this.mInflater = LayoutInflater.from($ctx);
                this.pathCount = pathCount;
                GalleryViewActivity.this.paging.setText("1/" + pathCount);
            }catch(Exception e){
                throw new WSException(e);
            }
        }

        @Override
        public void startUpdate(View $pager) {
        }

        @Override
        public Object instantiateItem(View $pager,  int $position) {
            View v = null;
            try{
                // The pager's parent supplies layout parameters only; the view is attached to the
                // pager itself further down.
                v = mInflater.inflate(R.layout.gallery_view_pager, (ViewGroup)$pager.getParent(), false);
                ImageView iv = (ImageView) v.findViewById(R.id.image);
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The loader is a process-wide singleton, so it is set up lazily with a default
                // configuration the first time any page is built.
                if(!imageLoader.isInited()){ imageLoader.init(ImageLoaderConfiguration.createDefault(GalleryViewActivity.this.getApplicationContext())); }

                // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory; EXIF
                // orientation is applied and a placeholder shows while loading.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(R.drawable.ic_picture2)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.NONE_SAFE)
                        .build();

                // Builds a file URI from the path at this page's position.
                imageLoader.displayImage("file:///"+GalleryViewActivity.this.pathes.get($position), iv, options, new ImageLoadingListener(){
                    public void onLoadingCancelled(String imageUri, View view) {}
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                    public void onLoadingStarted(String imageUri, View view){}
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                        // Scale down images taller than 3379 px
                        if(loadedImage.getHeight() > 3379) {
                            // For a 4000 x 6758 image the ratio is 0.5, giving a 2000 x 3379
                            // bitmap.
                            float ratio = 3379.0f / loadedImage.getHeight();
                            // The width cast truncates, and false selects unfiltered scaling.
                            Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, (int) (loadedImage.getWidth() * ratio), 3379, false);
                            ((ImageView) view).setImageBitmap(bitmap);
                        }

                        // A new attacher is created each time an image finishes loading and
                        // handles zoom up to 15x, centred to fit.
                        PhotoViewAttacher pva = new PhotoViewAttacher((ImageView)view);
                        pva.setMaximumScale(15.0f);
                        pva.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        pva.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){
                            public void onPhotoTap(View view, float x, float y){
                                // Tapping the photo toggles the top menu between visible and gone,
                                // so the image can use the whole screen.
                                if(GalleryViewActivity.this.findViewById(R.id.top_menu).getVisibility() == View.VISIBLE)
                                    GalleryViewActivity.this.findViewById(R.id.top_menu).setVisibility(View.GONE);
                                else GalleryViewActivity.this.findViewById(R.id.top_menu).setVisibility(View.VISIBLE);
                            }
                        });
                        pva.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener(){
                            public void onMatrixChanged(RectF rect){ }
                        });
                    }
                });
                ((ViewPager) $pager).addView(v, 0);
            }catch(Exception e){
                // On failure the error is recorded and v is returned as it is, which may be null
                // or a view that was never added.
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return v;
        }

        @Override
        public void destroyItem(View $pager, int $position, Object $view) {
            try{
                ((ViewPager) $pager).removeView((View) $view);
            }catch(Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        @Override
        public boolean isViewFromObject(View $pager, Object $obj) {
            return $pager == $obj;
        }

        @Override public int getCount() {
            // Fixed at construction; later changes to pathes do not change the page count.
            return this.pathCount;
        }

        /**
         * No pager state is saved or restored; saveState returns null.
         */
        @Override public void restoreState(Parcelable $paramParcelable, ClassLoader $paramClassLoader) { }

        @Override public Parcelable saveState() { return null; }

        @Override public void finishUpdate(View container) { }
    }
}
