/*
 * Shows DrawerSection rows in a list, letting each section choose its row type and build or reuse
 * its own view.
 */
package com.dorvarix.android.flip.ez.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorvarix.android.flip.ez.widget.DrawerSection;

import java.util.List;

/**
 * The drawer's rows: each DrawerSection gives its view type and its view.
 */
public class DrawerArrayAdapter extends ArrayAdapter<DrawerSection> {

	/**
	 * getViewTypeCount reports this enum's size, so every section's getViewType must return 0 to
	 * 3.
	 */
	public enum RowType {
		LIST_ITEM, HEADER_ITEM, HEADER_LOGIN_ITEM, BUTTON_ITEM
	}

	private final LayoutInflater inflater;

	public DrawerArrayAdapter(Context context, List<DrawerSection> items) {
		// Resource id 0 is never inflated, since getView is overridden.
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(inflater, convertView);
	}
}
