/*
 * Supplies spinner rows that pair each name with an icon from Global.getAvlNameIcon, matched by
 * position. The constructor copies the names into the adapter's own list and builds the icons from
 * the same input, so the two lists share order and length. The isFromHistory flag picks the layout
 * for the closed spinner. Drop-down rows use a separate layout that getView then fills.
 */
package insight.streeteagle.m.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;

import java.util.ArrayList;
import java.util.List;

public class CustomParentSpinnerAdapter extends BaseAdapter {
    private boolean isFromHistory;

    private class ViewHolder {
        ImageView spnIcon;
        TextView spnName;

        public ViewHolder(final View view) {
            spnIcon = view.findViewById(R.id.row_img_spinner);
            spnName = view.findViewById(R.id.row_text_name_spinner);
        }}

    private Context context;
    private List<String> avlNameSpinnerListWithoutLocation = new ArrayList<>();
    private ArrayList<Integer> imageIcon;

    public CustomParentSpinnerAdapter(Context context, List<String> avlNameSpinnerListWithoutLocation,  boolean isFromHistory) {
        this.context=context;
        this.isFromHistory=isFromHistory;
        this.avlNameSpinnerListWithoutLocation.addAll(avlNameSpinnerListWithoutLocation);
        imageIcon  = Global.getAvlNameIcon(avlNameSpinnerListWithoutLocation);

    }

    @Override
    public int getCount() {
        return avlNameSpinnerListWithoutLocation.size();
    }

    /**
     * No item object is provided, so callers read the selection by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered; its ViewHolder is stored as
        // the view's tag so that later calls skip the findViewById lookups.
        if (convertView == null) {
            if(!isFromHistory){
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item_map, parent, false);
            } else{
                convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, parent, false);
            }
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.spnName.setText(avlNameSpinnerListWithoutLocation.get(position));
        holder.spnIcon.setImageResource(imageIcon.get(position));

        return convertView;
    }
  @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item_drop_down, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // BaseAdapter's default drop-down implementation calls getView with the view passed here,
        // so the drop-down layout inflated above is reused and its tagged ViewHolder receives the
        // name and icon.
        return super.getDropDownView(position, convertView, parent);
    }

}
