/*
 * Builds a row for each SetItem of a SetsItem inside a given LinearLayout, then fills each row's
 * magazine area. addItem inflates the rows and stores a MainListViewAdapter.ViewHolder for each
 * row as a keyed tag on the container. getItem reads those tags back by the same index, so it
 * depends on addItem having run first with the same item count.
 */
package com.dorvarix.android.flip.ez.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;

import java.util.List;

public class SpecialSupplementAdapter
{
    private Context mContext;
    private MagazineAdapter magazineAdapter;
    private LinearLayout ll;
    private SetsItem setsItem;
    private List<SetItem> items;
    protected LayoutInflater layoutInflater;
    public SpecialSupplementAdapter(Context context,LinearLayout ll,SetsItem setsItem)
    {
        mContext = context;
        this.ll = ll;
        this.setsItem = setsItem;
        this.items = setsItem.getItems();
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void addItem()
    {
        for(int x = 0 ; x < items.size();x++)
        {
            MainListViewAdapter.ViewHolder viewHolder = new MainListViewAdapter.ViewHolder();
            // Inflated with no parent, so the row is attached only by the addView call below.
            LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.items_specialsupplement, null);
            viewHolder.magazines = (LinearLayout) layout.findViewById(R.id.magazine);
            ll.addView(layout);
            // one view holder per item, keyed by a resource-id based tag
            ll.setTag(2131099661 + x,viewHolder);
        }
    }

    public void getItem()
    {
        for(int x = 0 ; x < items.size(); x++)
        {
            MainListViewAdapter.ViewHolder viewHolder =(MainListViewAdapter.ViewHolder)ll.getTag(2131099661 + x);
            // Clearing first keeps repeated getItem calls from stacking magazine views on top of
            // old ones.
            viewHolder.magazines.removeAllViews();
            // The row index x is passed along, and the field keeps only the adapter made for the
            // last row.
            magazineAdapter = new MagazineAdapter(mContext, viewHolder, setsItem,x);
            magazineAdapter.addItem();
            magazineAdapter.getItem();
        }
    }
}
