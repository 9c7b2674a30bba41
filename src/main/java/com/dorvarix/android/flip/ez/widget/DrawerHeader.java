/*
 * Renders a title row for the navigation drawer list, with an optional button that opens another
 * screen. getView reuses a recycled row when given one and keeps its button and text view in a
 * holder stored as the inner layout's tag. When the button is shown, a tap starts the activity for
 * className and finishes the context if it is an Activity.
 */
package com.dorvarix.android.flip.ez.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.adapter.DrawerArrayAdapter;

public class DrawerHeader implements DrawerSection {

	private final String title;
	private boolean buttonVisible;
	private String buttonText;
	private Context context;
	private Class<?> className;
	
    DrawerHeaderHolder viewHolder;
	
	public DrawerHeader(String title,boolean buttonVisible,String buttonText,Context context,Class<?> className) {
		this.title = title;
		this.buttonVisible = buttonVisible;
		this.buttonText = buttonText;
		this.context = context;
		this.className = className;
	}

	@Override
	public int getViewType() {
		return DrawerArrayAdapter.RowType.HEADER_ITEM.ordinal();
	}

	
	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		  View view;
		  if (convertView == null) {
		      view = inflater.inflate(R.layout.drawer_list_header, null);
		  } else {
		      view = convertView;
		  }
		  
		  LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.drawer_header_linear);	
		  // A recycled row already carries its holder, so the header text colour below is set only
		  // once per inflated row.
		  if(linearLayout.getTag()!=null){
			  viewHolder = (DrawerHeaderHolder) linearLayout.getTag();
		  }else{
			  viewHolder = new DrawerHeaderHolder();
			  viewHolder.button = (Button) view.findViewById(R.id.drawer_header_button);
			  viewHolder.textView = (TextView) view.findViewById(R.id.drawer_header_text);
			  viewHolder.textView.setTextColor(context.getResources().getColor(R.color.menu_header));
			  
			  linearLayout.setTag(viewHolder);
		  }
		  
		  if(buttonVisible){
			  viewHolder.button.setVisibility(View.VISIBLE);
			  viewHolder.button.setText(buttonText);
			  viewHolder.button.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					if(className != null){
						Intent i = new Intent(context,className);
						context.startActivity(i);
						// Finishing the current Activity takes it off the back stack, so Back from
						// the opened screen does not return to it.
						if(context instanceof Activity){
							((Activity)context).finish();
						}
					}
				}
			});
		  }
		  else{
			  // INVISIBLE rather than GONE keeps the button's space in the layout.
			  viewHolder.button.setVisibility(View.INVISIBLE);
		  }
		  
		  viewHolder.textView.setText(title);
		  
		  return view;
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	static class DrawerHeaderHolder {
		Button button;
		TextView textView;
	}

}
