package insight.streeteagle.m.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import insight.streeteagle.m.R;

import java.util.List;

/**
 * Spinner adapter over the caller's names (object types), one row per name. The caller's list
 * itself is read, so position p is nameList.get(p). The object spinners extend it with the name
 * they show of each item.
 */
public class CustomSpinnerStringsAdapter extends BaseAdapter {

    private class ViewHolder {
        ImageView spnIcon;
        TextView spnName;

        public ViewHolder(final View view) {
            spnIcon = view.findViewById(R.id.row_img_spinner);
            spnName = view.findViewById(R.id.row_text_name_spinner);
        }}

    private Context context;
    private List<?> nameList;

    public CustomSpinnerStringsAdapter(List<String> nameList, Context context) {
        this(context, nameList);
    }

    protected CustomSpinnerStringsAdapter(Context context, List<?> items) {
        this.context = context;
        this.nameList = items;
    }

    /** The text of the row at this position. */
    protected String name(int position) {
        return (String) nameList.get(position);
    }

    @Override
    public int getCount() {
        return nameList.size();
    }

    @Override
    public Object getItem(int position) {
        return nameList.get(position);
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
        holder.spnName.setText(name(position));
        return convertView;
    }
}
