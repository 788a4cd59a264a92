package insight.streeteagle.m.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import insight.streeteagle.m.R;
import insight.streeteagle.m.objects.LiveRouteDTO;

import java.util.ArrayList;

/**
 * Spinner adapter over the caller's routes (index 0 is the "All" entry), one row per route
 * showing its title. The caller's list itself is read, so position p is routeList.get(p).
 */
public class CustomChildSpinnerAdapterForRouteWork extends BaseAdapter {

    private class ViewHolder {
        ImageView spnIcon;
        TextView spnName;

        public ViewHolder(final View view) {
            spnIcon = (ImageView) view.findViewById(R.id.row_img_spinner);
            spnName = (TextView) view.findViewById(R.id.row_text_name_spinner);
        }}

    private Context context;
    private ArrayList<LiveRouteDTO> routeList;

    public CustomChildSpinnerAdapterForRouteWork(Context context, ArrayList<LiveRouteDTO> routeList) {
        this.context = context;
        this.routeList = routeList;
    }

    @Override
    public int getCount() {
        return routeList.size();
    }

    @Override
    public Object getItem(int position) {
        return routeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, R.layout.custom_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, R.layout.custom_spinner_item_drop_down);
    }

    /**
     * The rows carry no icon: the name alone is shown.
     */
    private View bindRow(int position, View convertView, ViewGroup parent, int layout) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.spnIcon.setVisibility(View.GONE);
        holder.spnName.setText(routeList.get(position).getTitle());
        return convertView;
    }
}
