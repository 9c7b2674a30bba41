package com.dorvarix.android.flip.ez.widget;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of the drawer list. getViewType picks which recycled views the adapter may pass back to
 * getView.
 */
public interface DrawerSection{
	
	//Get view type
	public int getViewType ();
	
	//Get a View that displays this section
	public View getView (LayoutInflater inflater, View convertView);
	
	public String getTitle();
}
