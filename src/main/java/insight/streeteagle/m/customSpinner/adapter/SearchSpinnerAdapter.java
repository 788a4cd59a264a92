/*
 * Adapter for a searchable vehicle spinner in which position 0 is a "no selection" row and every
 * later position p shows vehicle p-1 of the current list. Two lists are shared: mVehicles is what
 * the spinner shows, and mAllVehicles is the source that VehicleFilter searches. A filter run
 * replaces mVehicles and notifies the spinner, so every position lookup afterwards uses the
 * filtered list. getSelectedView and getNoSelectionView give the views for the closed spinner.
 */
package insight.streeteagle.m.customSpinner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import insight.streeteagle.m.R;
import insight.streeteagle.m.customSpinner.interfaces.ISpinnerSelectedView;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;

import java.util.ArrayList;

public class SearchSpinnerAdapter extends BaseAdapter implements Filterable,ISpinnerSelectedView {

	private Context mContext;
	/**
	 * Filtering always reads this list. The constructor sets it to the caller's list itself, while
	 * mVehicles gets its own copy.
	 */
	private ArrayList<MapObjectVehicle> mAllVehicles = new ArrayList<>();
	/**
	 * The list currently shown; adapter position p maps to index p-1 here, and publishResults
	 * replaces it after each filter run.
	 */
	private ArrayList<MapObjectVehicle> mVehicles = new ArrayList<>();
	private VehicleFilter mVehicleFilter = new VehicleFilter();
	/**
	 * isWhiteBack picks the text color in getSelectedView; hasAll picks which of two layouts
	 * getNoSelectionView inflates.
	 */
	private boolean isWhiteBack,hasAll;

	public SearchSpinnerAdapter(Context context, ArrayList<MapObjectVehicle> array, boolean hasAll,Boolean isWhiteBack) {
		mContext = context;
		mVehicles.addAll(array);
		mAllVehicles = array;
		this.hasAll = hasAll;
		this.isWhiteBack= isWhiteBack;
	}

	@Override
	public int getCount() {
		// One extra slot is added for the leading no-selection row, so 3 vehicles give 4 positions
		// and an empty list still gives 1.
		return mVehicles == null ? 0 : mVehicles.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the no-selection row and yields null; position 2 yields mVehicles.get(1).
		if(mVehicles != null && position>0)
			return mVehicles.get(position-1);
		return null;
	}

	public long getItemId(int position) {
		if(mVehicles == null && position>0)
			return mVehicles.get(position).hashCode();
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first row is drawn by getNoSelectionView instead of the vehicle item layout.
		if(position==0)
            return getNoSelectionView();
		// A fresh row is inflated on every call, and the passed-in convertView is not reused.
		convertView = View.inflate(mContext, R.layout.view_list_item, null);
        ImageView imgLetters = convertView.findViewById(R.id.ImgVw_Letters);
        TextView txtDisplayName = convertView.findViewById(R.id.TxtVw_DisplayName);

        // If resolving the icon throws, the trace is printed and the row still gets its name
        // below.
        try {
            imgLetters.setImageResource(Global.setIconDrawable(mVehicles.get(position-1), mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtDisplayName.setText(mVehicles.get(position-1).getName());

		return convertView;
	}

	@Override
	public Filter getFilter() {
		return mVehicleFilter;
	}


    /**
     * Android's Filter runs performFiltering on a worker thread and then publishResults on the UI
     * thread.
     */
    public class VehicleFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			
			// A null or empty constraint restores the full list. The backup list itself is
			// returned, so after publishing, mVehicles and mAllVehicles are the same list.
			if (TextUtils.isEmpty(constraint)) {
				results.count = mAllVehicles.size();
				results.values = mAllVehicles;
			} else {

                // The match ignores case on both sides, so "tr" keeps "Truck 1" and "my TRUCK" but
                // drops "Van".
                ArrayList<MapObjectVehicle> filterList = new ArrayList<MapObjectVehicle>();

				for (MapObjectVehicle itemObj : mAllVehicles) {
					if (itemObj.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(itemObj);
					}
				}
				
				results.count = filterList.size();
				results.values = filterList;
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			// Swapping the displayed list and then notifying makes the spinner recount positions
			// against the new list.
			mVehicles = (ArrayList<MapObjectVehicle>) results.values;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getSelectedView(int position) {
		View convertView = View.inflate(mContext, R.layout.view_list_item_sec, null);
		TextView txtDisplayName = convertView.findViewById(R.id.TxtVw_DisplayName);
		if (isWhiteBack)
			txtDisplayName.setTextColor(mContext.getResources().getColor(R.color.white));
		else
			txtDisplayName.setTextColor(mContext.getResources().getColor(R.color.black));
		// At position 0 the text keeps whatever the layout sets, because no vehicle sits at that
		// row.
		if (position != 0) {
			txtDisplayName.setText(mVehicles.get(position - 1).getName());
		}
		return convertView;
	}

	@Override
	public View getNoSelectionView() {
		return hasAll ? View.inflate(mContext, R.layout.view_list_no_selection_item, null) : View.inflate(mContext, R.layout.view_list_no_all_text_selection_item, null);
	}
}
