/*
 * Shows a list of ActiveVehicle entries as rows: each row shows the vehicle number, driver, zone,
 * current address, destination and the number of targets in process. The vehicle number's text
 * colour is set from Status. Tapping a row passes the vehicle id, number, driver name and driver
 * id to the ActiveVehicleInterface callback given at construction. updateItems replaces the held
 * list and asks the list view to redraw.
 */
package com.solteno.itemadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solteno.model.ActiveVehicle;
import com.galdavex.netcab.R;

import java.util.ArrayList;

public class ActiveVehicleAdapter extends BaseAdapter {
    private ArrayList<ActiveVehicle> activeVehicles;
    private Context mContext;

    /**
     * The adapter calls this on every row tap without a null check, so a null callback makes the
     * tap throw.
     */
    private ActiveVehicleInterface _callback;

    /**
     * Whoever builds the adapter implements this to hear which vehicle was picked; the adapter
     * only passes on the row's values.
     */
    public interface ActiveVehicleInterface{
        void onActiveVehicleSelected(int idVehicle, int vehicleNumber, String driverName, int idDriver);
    }

    public ActiveVehicleAdapter(Context context, ArrayList<ActiveVehicle> vehicles, ActiveVehicleInterface callback){
        activeVehicles = vehicles;
        mContext = context;

        _callback = callback;
    }

    /**
     * Only the reference changes; notifyDataSetChanged then makes the list view rebind its rows
     * from the new list.
     */
    public void updateItems(ArrayList<ActiveVehicle> vehicles){
        activeVehicles = vehicles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activeVehicles.size();
    }

    @Override
    public Object getItem(int position) {
        return activeVehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation and view lookups happen only for new rows; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_active_vehicle, null);

            holder = new ViewHolder();
            holder.tvVehicleNumber = convertView.findViewById(R.id.tvVehicleNumber);
            holder.tvDriverName = convertView.findViewById(R.id.tvDriverName);
            holder.tvZoneName = convertView.findViewById(R.id.tvZoneName);
            holder.tvCurrentAddress = convertView.findViewById(R.id.tvCurrentAddress);
            holder.tvCurrentDestination = convertView.findViewById(R.id.tvCurrentDestination);
            holder.tvTargetsInProcessCount = convertView.findViewById(R.id.tvTargetsInProcessCount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ActiveVehicle item = (ActiveVehicle) getItem(position);

        if(item!=null){
            holder.tvVehicleNumber.setText(String.valueOf(item.VehicleNumber));
            holder.tvDriverName.setText(item.DriverName);
            holder.tvZoneName.setText(item.ZoneName);
            holder.tvCurrentAddress.setText(item.CurrentAddress);
            holder.tvCurrentDestination.setText(item.CurrentDestination);
            holder.tvTargetsInProcessCount.setText(String.valueOf(item.TargetsInProcessCount));

            // Status -1 is dark gray, 0 green, 1 and 2 yellow, 3 red; other values leave whatever
            // colour the recycled view last had.
            switch(item.Status){
                case -1:
                    holder.tvVehicleNumber.setTextColor(mContext.getResources().getColor(R.color.darkgray));

                    break;
                case 0:
                    holder.tvVehicleNumber.setTextColor(mContext.getResources().getColor(R.color.green));

                    break;
                case 1:
                    holder.tvVehicleNumber.setTextColor(mContext.getResources().getColor(R.color.yellow));


                    break;
                case 2:
                    holder.tvVehicleNumber.setTextColor(mContext.getResources().getColor(R.color.yellow));

                    break;
                case 3:
                    holder.tvVehicleNumber.setTextColor(mContext.getResources().getColor(R.color.red));

                    break;
            }

            // These are copied into finals so the click listener keeps this binding's values even
            // after the row is reused.
            final int idVehicle = item.IdVehicle;
            final int vehicleNumber = item.VehicleNumber;
            final int idDriver = item.IdDriver;
            final String driverName = item.DriverName;

            // The listener is set on the whole row and replaced on each bind, so a tap always
            // reports the vehicle shown now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order is id, number, driver name, then driver id, which matches the
                    // interface and not the field order above.
                    _callback.onActiveVehicleSelected(idVehicle,vehicleNumber,driverName,idDriver);
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView tvVehicleNumber;
        TextView tvDriverName;
        TextView tvZoneName;
        TextView tvCurrentAddress;
        TextView tvCurrentDestination;
        TextView tvTimeReceivedAt;
        TextView tvTargetsInProcessCount;
    }

}
