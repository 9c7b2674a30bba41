/*
 * Renders one navigation drawer entry with an icon, a title and, on the right, either an arrow or
 * a count. getView inflates or reuses a row, records its inner layout for getLinearLayout, and
 * fills the views from the constructor values. For the row titled with the message string it
 * queries MessageDao each time the row is bound, so the count matches the store at bind time.
 */
package com.dorvarix.android.flip.ez.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.adapter.DrawerArrayAdapter;
import com.dorvarix.android.flip.ez.dao.MessageDao;
import com.dorvarix.android.flip.ez.model.Email;

import java.util.List;

public class DrawerItem implements DrawerSection {

	private final String title;
	private Context context;
	private boolean buttonVisible;
	/**
	 * Set by each getView call, so it points to the layout of the row bound most recently and is
	 * null before the first bind.
	 */
	private LinearLayout linearLayout;
	private boolean highlight;
	private Class<?> className;
	private Integer icon;
	private boolean needLogin;
	
	public DrawerItem(String title,boolean buttonVisible,Context context,Class<?> className,Integer icon, boolean needLogin){
		this.title = title;
		this.context = context;
		this.buttonVisible = buttonVisible;
		this.className = className;
		this.icon = icon;
		this.needLogin = needLogin;
	}
	
	@Override
	public int getViewType() {
		return DrawerArrayAdapter.RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.drawer_list_item, null);
		} else {
			view = convertView;
		}
		
		
		  
		  linearLayout = (LinearLayout)view.findViewById(R.id.drawer_listItem_linear);
		  view.setTag("drawer_listItem");
		  
		  linearLayout.setBackgroundColor(view.getResources().getColor(R.color.menu_collapse));
		  // Only the row whose title equals the message string shows a count instead of the right
		  // arrow; the others show the arrow.
		  if(title.equals(context.getResources().getString(R.string.message))){
			  MessageDao messageDao = MessageDao.getInstance(context);
			  List<Email> emailLists = messageDao.getEmailByStatus("No");
			  ImageView rightArrow =  (ImageView)view.findViewById(R.id.drawer_listItem_right_arrow);
			  rightArrow.setVisibility(View.GONE);
			  TextView rightText = (TextView)view.findViewById(R.id.drawer_listItem_right_text);
			  rightText.setVisibility(View.VISIBLE);
			  // Shows the size of the list the DAO returns for status "No"; an empty list shows 0.
			  rightText.setText(String.valueOf(emailLists.size()));
		  } else {
			  // a reused message row gets its arrow back
			  view.findViewById(R.id.drawer_listItem_right_arrow).setVisibility(View.VISIBLE);
			  view.findViewById(R.id.drawer_listItem_right_text).setVisibility(View.GONE);
		  }
		  ImageView imageView = (ImageView) view.findViewById(R.id.drawer_listItem_imageView);
		  // icon is unboxed here, so it must not be null.
		  imageView.setImageResource(icon);
		  TextView textView = (TextView) view.findViewById(R.id.drawer_listItem_text);
		  textView.setText(title);
		  // The class and the login flag travel with the row as a tag and as the text "true" or
		  // "false"; nothing in this class reads them back.
		  textView.setTag(className);
		  TextView login = (TextView)view.findViewById(R.id.drawer_listItem_login);
		  login.setText(String.valueOf(needLogin));
		  return view;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	public LinearLayout getLinearLayout() {
		return linearLayout;
	}
	
	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

}
