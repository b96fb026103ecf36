/*
 * Shows a list of ActiveRide entries as rows: each row shows the address, destination, customer
 * count and price, and its background colour is set from Status. The adapter keeps a reference to
 * the caller's list, and updateItems swaps that reference and asks the list view to redraw.
 * Tapping a row builds a GetTarget request with the ride's IdTarget and runs it through
 * SendMessageTask on the thread-pool executor. If the response is a GetTarget, a RideDetailsDialog
 * is built from it.
 */
package com.solteno.itemadapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solteno.SendMessageTask;
import com.solteno.dialogs.RideDetailsDialog;
import com.solteno.model.ActiveRide;
import com.solteno.requests.GetTarget;
import com.solteno.requests.TaxiMessage;
import com.solteno.responses.TaxiMessageResponse;
import com.galdavex.netcab.R;

import java.util.ArrayList;

public class ActiveRidesAdapter extends BaseAdapter {
    /**
     * This holds the caller's list, not a copy, so getCount and getItem read whatever that list
     * holds now; a null list makes getCount throw.
     */
    private ArrayList<ActiveRide> activeRides;
    private Context mContext;

    public ActiveRidesAdapter(Context context, ArrayList<ActiveRide> rides){
        activeRides = rides;
        mContext = context;
    }

    /**
     * Replacing the reference alone would not redraw anything; notifyDataSetChanged makes the list
     * view query getCount and getView again.
     */
    public void updateItems(ArrayList<ActiveRide> rides){
        activeRides = rides;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activeRides.size();
    }

    @Override
    public Object getItem(int position) {
        return activeRides.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell one ride from another.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when no recycled view is offered; the holder is stored in the
        // view's tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_active_ride, null);

            holder = new ViewHolder();
            holder.tvAddress = convertView.findViewById(R.id.tvAddress);
            holder.tvDestination = convertView.findViewById(R.id.tvDestination);
            holder.tvNumberOfCustomers = convertView.findViewById(R.id.tvNumberOfCustomers);
            holder.tvPrice = convertView.findViewById(R.id.tvPrice);

            holder.llActiveRide = convertView.findViewById(R.id.llActiveRide);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ActiveRide item = (ActiveRide) getItem(position);

        if(item!=null){
            holder.tvAddress.setText(item.Address);
            holder.tvDestination.setText(item.Destination);
            holder.tvNumberOfCustomers.setText(String.valueOf(item.NumberOfCustomers));
            holder.tvPrice.setText(String.valueOf(item.Price));

            // Status 1 and 2 both give yellow, 3 gives red and 4 gives green; any other value sets
            // no colour, so a recycled row keeps the colour from its last binding.
            switch(item.Status){
                case 1:
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                    break;
                case 2:
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                    break;
                case 3:
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    break;
                case 4:
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                    break;
            }

            // Clicking a ride fetches its details and shows them in a dialog
            holder.llActiveRide.setOnClickListener(new View.OnClickListener() {
                // A new listener is attached on each bind, so a recycled row always acts on the
                // ride it currently shows.
                @Override
                public void onClick(View v) {
                    // A fresh task and response listener are made on every tap; the answer comes
                    // back through onResponse.
                    SendMessageTask task = new SendMessageTask(new SendMessageTask.OnTaxiServiceResponseListener() {
                        @Override
                        public void onResponse(TaxiMessage request, TaxiMessageResponse response) {
                            // Only a response that is a GetTarget opens details; any other
                            // response is dropped silently.
                            if(response instanceof GetTarget){
                                GetTarget target = (GetTarget)response;

                                new RideDetailsDialog(mContext,target);
                            }
                        }
                    }, mContext);

                    // The request carries only the target id, read from the final item captured
                    // when the row was bound.
                    GetTarget request = new GetTarget();
                    request.IdTarget = item.IdTarget;

                    // The thread-pool executor lets this request run alongside other AsyncTasks
                    // instead of waiting on the default serial queue.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views so they are looked up once per inflated row.
     */
    private static class ViewHolder {
        TextView tvAddress;
        TextView tvDestination;
        TextView tvNumberOfCustomers;
        TextView tvPrice;

        LinearLayout llActiveRide;
    }

}
