package com.solteno.itemadapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavex.netcab.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter that lists the messages of the current ride, oldest first as the server sends them.
 * Driver messages sit on the left, the customer's own on the right.
 **/
public class MessagingAdapter extends BaseAdapter {
	private JSONArray mDataSource;
	private LayoutInflater mInflater;

	/**
	 * Each item is {"IdSms", "SmsMessage", "FromDriver"}.
	 */
	public MessagingAdapter(Context context, JSONArray messagingList) {
		this.mDataSource = messagingList;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDataSource.length();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView = (LinearLayout) mInflater.inflate(R.layout.row_message, parent, false);
		TextView messageTextView = (TextView) rowView.findViewById(R.id.tvMessage);

		JSONObject message = (JSONObject) getItem(position);
		boolean fromDriver = message.optBoolean("FromDriver");

		messageTextView.setText(message.optString("SmsMessage"));
		rowView.setGravity(fromDriver ? Gravity.START : Gravity.END);
		messageTextView.setBackgroundColor(fromDriver ? 0xFFE0E0E0 : 0xFFC8E6C9);

		return rowView;
	}
}
