/*
 * Supplies rows for an order history list from the list of history items passed to the
 * constructor. For each position getView inflates a new row from list_item_history and fills in
 * the street, a localized status string and the dispatch time. Status codes 0 to 8 map to string
 * resources, and any other code shows an empty status.
 */
package com.solteno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdavex.netcab.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter that lists the user's order history items
 **/
class HistoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list reference, so changes to that list show up on the next getCount and
     * getView.
     */
    private ArrayList<AppUserOrderHistoryItem> mDataSource;
    private LayoutInflater mInflater;

    HistoryAdapter(Context context, ArrayList<AppUserOrderHistoryItem> items) {
        this.mContext = context;
        this.mDataSource = items;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the list position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Use the List Item Layout XML file
        View rowView = mInflater.inflate(R.layout.list_item_history, parent, false);

        TextView titleTextView = (TextView) rowView.findViewById(R.id.lbl_history_title);
        TextView statusTextView = (TextView) rowView.findViewById(R.id.lbl_history_status);
        TextView dateTextView = (TextView) rowView.findViewById(R.id.lbl_history_datetime);

        // getItem returns the list element at this position, so position must be below getCount.
        AppUserOrderHistoryItem item = (AppUserOrderHistoryItem) getItem(position);

        titleTextView.setText(item.getStreet());
        statusTextView.setText(getLocalizedStatusById(item.getStatus()));
        // Gives two-digit day and month, a four-digit year, two spaces, then 24-hour hours and
        // minutes; Locale.UK keeps the format the same whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.UK);
        dateTextView.setText(dateFormat.format(item.getDispatchAt()));

        return rowView;
    }

    /**
     * Maps status codes 0 to 8 to string resources; any other code, such as 9 or -1, returns an
     * empty string.
     */
    private String getLocalizedStatusById(int id) {
        switch (id){
            case 0:
                return mContext.getResources().getString(R.string.status_0_str);
            case 1:
                return mContext.getResources().getString(R.string.status_1_str);
            case 2:
                return mContext.getResources().getString(R.string.status_2_str);
            case 3:
                return mContext.getResources().getString(R.string.status_3_str);
            case 4:
                return mContext.getResources().getString(R.string.status_4_str);
            case 5:
                return mContext.getResources().getString(R.string.status_5_str);
            case 6:
                return mContext.getResources().getString(R.string.status_6_str);
            case 7:
                return mContext.getResources().getString(R.string.status_7_str);
            case 8:
                return mContext.getResources().getString(R.string.status_8_str);
            default:
                return "";
        }
    }

}
