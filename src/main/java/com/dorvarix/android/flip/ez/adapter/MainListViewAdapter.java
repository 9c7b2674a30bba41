/*
 * Builds rows directly into a given LinearLayout instead of serving an AdapterView. Each instance
 * handles block count of the SetsItem's items, with five item slots per block, of which size are
 * filled. addItem must run before getItem. addItem inflates the rows, adds a white divider after
 * each one and stores each row's holder as a keyed tag on the layout. getItem reads those holders
 * back, fills in the date and issue, and hands each row to a MagazineAdapter.
 */
package com.dorvarix.android.flip.ez.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.dorvarix.android.flip.util.DateUtils;

import java.util.List;

public class MainListViewAdapter {

	private MagazineAdapter magazineAdapter;
	private Context mContext;
	private LinearLayout ll;
	private SetsItem setsItem;
	private List<SetItem> items;
	private int size;
	private int count;
	protected LayoutInflater layoutInflater;

	public MainListViewAdapter(Context context, LinearLayout ll,
			SetsItem setsItem, int count, int size) {
		this.mContext = context;
		this.ll = ll;
		this.setsItem = setsItem;
		
		this.items = setsItem.getItems();
		
		this.size = size;
		// The block number; both the item index and the tag key are offset by count*5.
		this.count = count;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public void addItem() {
		
		for (int i = 0; i < size; i++) {
			ViewHolder viewHolder = new ViewHolder();
			LinearLayout item = (LinearLayout) layoutInflater.inflate
					(R.layout.items_main_listview, null);
			viewHolder.itemView = item;
			
			viewHolder.leftView = (LinearLayout) item.findViewById(R.id.left_view);
			viewHolder.magazines = (LinearLayout) item.findViewById(R.id.magazine);
			viewHolder.issue = (TextView) item.findViewById(R.id.issue);
			viewHolder.date = (TextView) item.findViewById(R.id.date);
			viewHolder.downAllNot = (ImageView) item.findViewById(R.id.down_all_not);
			viewHolder.downAll = (ImageView) item.findViewById(R.id.down_all);
			viewHolder.downAllbooks = (TextView) item
					.findViewById(R.id.down_allbooks);
			viewHolder.newIc = (ImageView) item.findViewById(R.id.new_ic);

			ll.addView(item);
			
			View lineView = new View(mContext);
	        AbsoluteLayout.LayoutParams lineParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, 2, 0, 0);    
	        lineView.setLayoutParams(lineParams);
	        lineView.setBackgroundColor(mContext.getResources().getColor(com.dorvarix.android.flip.R.color.white));
	        ll.addView(lineView);
			
			// The key offset matches the item index used in getItem: for count 2 and i 3, the tag
			// key is R.id.issue + 13 and the item is items[13]. Keys from different blocks stay
			// apart only while size is at most 5.
			ll.setTag(R.id.issue + i + count*5, viewHolder);

		}
	}

	public void getItem() {
		
		for (int i = 0; i < size; i++) {
			
			SetItem setItem = items.get(i + count*5);
			
			ViewHolder holder = (ViewHolder) ll.getTag(R.id.issue + i + count*5);
			// Clears the magazine area before MagazineAdapter adds this item's views.
			holder.magazines.removeAllViews();

			// Date
			String date = setItem.getDate();
			date = DateUtils.dateFormat(date);
			holder.date.setText(date);
			// issue number
			holder.issue.setText(setItem.getIssue());
			
			//NEW ic
			if (i==0&&count==0) {
				// Only the first row of block 0 shows the new icon; every other row keeps the
				// visibility set in the inflated layout.
				holder.newIc.setVisibility(View.VISIBLE);
			}
			
			// Creates one MagazineAdapter per row, given the row's holder and absolute item index;
			// the field keeps only the last one created.
			magazineAdapter = new MagazineAdapter(mContext, holder, setsItem,i + count*5);
			magazineAdapter.addItem();
			magazineAdapter.getItem();
		}
	}

	public static class ViewHolder {
		public LinearLayout leftView;
		public LinearLayout magazines;
		public TextView issue;
		public TextView date;
		public ImageView downAllNot;
		public ImageView downAll;
		public TextView downAllbooks;
		public ImageView newIc;
		public LinearLayout itemView;

	}
}
