package com.mellevan.withsea.guide;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.util.WSUtil;

@SuppressLint("InflateParams") public class OpenGuideAdapter extends PagerAdapter {
	
	/*
	* 인스탄스 생성
	*/
	@Override
	public Object instantiateItem(View pager, int position) {
		View v = null;
		LayoutInflater mInflater = LayoutInflater.from(WithSeaApp.getContext());
		String path ="";

		try {
			// All five image ids are worked out on every call, though only the one for this
			// position is used below.
			int GuideImage1 = R.drawable.guide_image1_en;
			if (WSUtil.getSystemLanguage().equals("KO")){
				GuideImage1 = R.drawable.guide_image1;
			}else if(WSUtil.getSystemLanguage().equals("CN")) {
				GuideImage1 = R.drawable.guide_image1_zh;
			}
			int GuideImage2 = R.drawable.guide_image2_en;
			if (WSUtil.getSystemLanguage().equals("KO")){
				GuideImage2 = R.drawable.guide_image2;
			}else if(WSUtil.getSystemLanguage().equals("CN")) {
				GuideImage2 = R.drawable.guide_image2_zh;
			}
			int GuideImage3 = R.drawable.guide_image3_en;
			if (WSUtil.getSystemLanguage().equals("KO")){
				GuideImage3 = R.drawable.guide_image3;
			}else if(WSUtil.getSystemLanguage().equals("CN")) {
				GuideImage3 = R.drawable.guide_image3_zh;
			}
			int GuideImage4 = R.drawable.guide_image4_en;
			if (WSUtil.getSystemLanguage().equals("KO")){
				GuideImage4 = R.drawable.guide_image4;
			}else if(WSUtil.getSystemLanguage().equals("CN")) {
				GuideImage4 = R.drawable.guide_image4_zh;
			}
			int GuideImage5 = R.drawable.guide_image5_en;
			if (WSUtil.getSystemLanguage().equals("KO")){
				GuideImage5 = R.drawable.guide_image5;
			}else if(WSUtil.getSystemLanguage().equals("CN")) {
				GuideImage5 = R.drawable.guide_image5_zh;
			}

			/** image loader 선언 **/
			ImageLoader imageLoader = ImageLoader.getInstance();
			/** image loader 설정 **/
			if(!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(WithSeaApp.getContext()));

			// The pager's parent only supplies layout params, because attachToRoot is false; the
			// page is attached by addView below.
			v = mInflater.inflate(R.layout.guide_page, (ViewGroup) pager.getParent(), false);

			// The background URI is the same for every page; only the foreground image depends on
			// position.
			String backgroundpath = getPathFromDrawable(R.drawable.guide_background);

			// Positions 0–4 map to images 1–5 in order. Any other position leaves path as the
			// empty string; getCount keeps the pager to these five.
			switch (position) {
				case 0 :
					path = getPathFromDrawable(GuideImage1);
					break;
				case 1 :
					path = getPathFromDrawable(GuideImage2);
					break;
				case 2 :
					path = getPathFromDrawable(GuideImage3);
					break;
				case 3 :
					path = getPathFromDrawable(GuideImage4);
					break;
				case 4 :
					path = getPathFromDrawable(GuideImage5);
					break;
			}
			// Both images load into views of the newly inflated page, so each page has its own
			// pair.
			imageLoader.displayImage(path, (ImageView) v.findViewById(R.id.image_view));
			imageLoader.displayImage(backgroundpath, (ImageView) v.findViewById(R.id.image_view_background));

			((ViewPager) pager).addView(v, 0);

		}catch (Exception e){
			// The path being loaded is attached to the logged exception; v is returned as it
			// stands, which may be null or not yet added.
			WSExceptionDefaultData data = new WSExceptionDefaultData();
			data.inputData("path", path);
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(data));
		}

		return v;
	}

	/** 파일 경로 구하기**/
	private String getPathFromDrawable(int drawableById) throws WSException {
		try {
			String path = "drawable://" + drawableById;
			return path;
		}catch (Exception e) {
			throw new WSException(e);
		}

	}


	/*
	* 인스탄스 삭제
	*/
	@Override
	public void destroyItem(View pager, int position, Object view) {
		// Undoes the addView in instantiateItem; the object passed in is the page view returned
		// there.
		try {
			((ViewPager)pager).removeView((View)view);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}

	}

	/*
	* pager(페이지)와, 객체가 같은지 비교
	*/
	@Override
	public boolean isViewFromObject(View pager, Object obj) {
		// This holds because instantiateItem returns the page view itself as the key.
		return pager == obj;
	}

	/*
	* 만들어질 image 총 갯수
	*/
	@Override
	public int getCount() {
		// Must match the five positions handled in instantiateItem; GuideActivity also uses this
		// value for the dot count and to find the last page.
		return 5;
	}

}
