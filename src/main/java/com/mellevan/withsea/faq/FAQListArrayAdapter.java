/*
 * Fills one list row per FAQ entry. The header shows the entry's title, in its own color or black,
 * with an arrow icon. When the content entry at the same position is marked open, an answer body
 * is inflated beneath the header. Headers and contents are two lists read by the same index, so
 * they must match in length and order. Rows are recycled through convertView, so both the open and
 * the closed branch reset the icon, the body's visibility and the divider line.
 */
package com.mellevan.withsea.faq;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.R;

import java.util.ArrayList;

/**
 * FAQ listView에 셋팅 하기 위한 adapter
 */
public class FAQListArrayAdapter extends ArrayAdapter<FAQListActivity.FAQBucket> {

	private Context context;
	private ArrayList<FAQListActivity.FAQBucket> items;
	/**
	 * Indexed by the same position as items; if this list is shorter than items, getView throws
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<FAQListActivity.FAQBucketContent> contentItems;

	/**
	 * constructor
	 * @param context
	 * @param items headerData
	 * @param contentItems contentData
	 */
	public FAQListArrayAdapter(Context context, ArrayList<FAQListActivity.FAQBucket> items, ArrayList<FAQListActivity.FAQBucketContent> contentItems ) {
		super(context, R.layout.faq_list_row_header, items);
		this.items = items;
		this.context = context;
		this.contentItems = contentItems;
	}

	/**
	 * listView 생성시 callBack
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi;
		vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only a fresh row is inflated. A recycled row still holds the state of its earlier
		// position, which is why every branch below overwrites that state.
		if ( convertView == null ) { convertView = vi.inflate(R.layout.faq_list_row_header, parent, false); }

		LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.item_layout);
		TextView title = (TextView)convertView.findViewById(R.id.item_title);
		ImageView icon = (ImageView)convertView.findViewById(R.id.item_icon);
		LinearLayout contentLayout = (LinearLayout)convertView.findViewById(R.id.content_layout);
		View lineLayout = (View)convertView.findViewById(R.id.head_line);
		// Looked up by the same id as layout above, so both variables refer to the same header
		// view.
		LinearLayout titleLayout = (LinearLayout)convertView.findViewById(R.id.item_layout);

		FAQListActivity.FAQBucket fb = items.get(position);
		FAQListActivity.FAQBucketContent fbc = contentItems.get(position);

		title.setText(fb.title);
		// A color of 0 counts as unset. An entry with color 0 gets Color.BLACK, so a recycled row
		// never keeps another entry's color.
		if(fb.color != 0) title.setTextColor(fb.color);
		else title.setTextColor(Color.BLACK);

		// Stores the entry's idx on the header, so code that reads the tag can tell which entry
		// the header belongs to.
		titleLayout.setTag(fb.idx);

		// 내용 영역 클릭은 무시한다.
		contentLayout.setOnClickListener(new View.OnClickListener() {
			// An empty listener still makes the body clickable and consumes the tap, so touching
			// an open answer is not handled as a tap on the row.
			@Override
			public void onClick(View view) {
			}
		});

		// contentdata의 isOpen을 확인하여 이값(true false)에 따라 content data를 셋팅한다.
		if(!fbc.isOpen){ //닫혀 있을때
			icon.setImageResource(R.drawable.btn_next);

			// A closed row hides the body and shows the divider line under the header.
			contentLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.VISIBLE);

		} else if(fbc.isOpen){ //열려 있을때
			icon.setImageResource(R.drawable.btn_down);

			// Clears the bodies added when this row was last shown open; without this, a recycled
			// row would stack old answers.
			contentLayout.removeAllViews();
			// A new body is inflated on every open render, so no view state carries over between
			// entries.
			LinearLayout contentView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.faq_list_row, null);
			TextView contentContainer = (TextView)contentView.findViewById(R.id.item_content);

			contentContainer.setText(fbc.content);

			// An image id of 0 means the entry has no picture, and the image view keeps its layout
			// default.
			if(fbc.image != 0){
				ImageView imageContainer = (ImageView)contentView.findViewById(R.id.item_image);
				imageContainer.setImageResource(fbc.image);
				imageContainer.setVisibility(View.VISIBLE);
			}

			// With a template, the entry's own layout resource is added to the container first and
			// the standard text block in contentView is hidden. The template therefore shows above
			// whatever remains of contentView.
			if(fbc.useXmlTemplate){
				LinearLayout guideView = (LinearLayout)LayoutInflater.from(context).inflate(fbc.contentLayout, null);
				contentLayout.addView(guideView);

				LinearLayout basicLayout = (LinearLayout)contentView.findViewById(R.id.content_layout);
				basicLayout.setVisibility(View.GONE);

			}

			// The divider is hidden while the answer is open.
			lineLayout.setVisibility(View.GONE);
			contentLayout.addView(contentView);
			contentLayout.setVisibility(View.VISIBLE);

		}

		return convertView;
	}


}
