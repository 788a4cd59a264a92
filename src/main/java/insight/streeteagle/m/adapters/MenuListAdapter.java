/*
 * Builds drawer menu rows from parallel arrays, showing the title and icon stored at each index of
 * mTitle.
 */
package insight.streeteagle.m.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import insight.streeteagle.m.R;

public class MenuListAdapter extends BaseAdapter {

    Context context;
    /**
     * The row count comes from mTitle, so mIcon needs at least as many entries; the position
     * doubles as the item id.
     */
    String[] mTitle;
    String[] mSubTitle;
    int[] mIcon;
    LayoutInflater inflater;

    public MenuListAdapter(Context c, String[] title, String[] subtitle,
                           int[] icon) {
        this.context = c;
        this.mTitle = title;
        this.mSubTitle = subtitle;
        this.mIcon = icon;
    }

    @Override
    public int getCount() {
        return mTitle.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitle[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every call inflates a fresh drawer_menu_item row and never reuses convertView, and the lint
     * ViewHolder check that flags this pattern is suppressed; the inflater is also fetched again
     * on each call.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.drawer_menu_item, parent,
                false);

        TextView txtTitle = itemView.findViewById(R.id.title);
        ImageView imgIcon = itemView.findViewById(R.id.icon);

        txtTitle.setText(mTitle[position]);
        imgIcon.setImageResource(mIcon[position]);

        return itemView;
    }
}
