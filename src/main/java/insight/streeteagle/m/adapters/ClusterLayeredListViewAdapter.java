/*
 * Binds a list of cluster layers to RecyclerView rows, each with a name, an icon and a checkbox,
 * and reports checkbox changes to the hosting map or settings fragment through onCheckedListener.
 * Ticking or clearing a row updates that row's bean, rebuilds Global.CLUSTER_FILTER_LIST, saves it
 * as JSON in preferences and raises Global.IS_CHANGED. Global.IS_VEHICLE_CLUSTER is kept in step
 * with the vehicle row: the constructors clear it, binding a checked vehicle row sets it, and
 * toggling that row copies its new state. After each change the host learns whether the checked
 * count has reached the size of Global.avlCustomObjectList.
 */
package insight.streeteagle.m.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import insight.streeteagle.m.R;
import insight.streeteagle.m.fragments.Map_Fragment;
import insight.streeteagle.m.fragments.Settings_Fragment;
import insight.streeteagle.m.global.Global;

import java.util.ArrayList;
import java.util.List;

public class ClusterLayeredListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    List<Global.ClusterLayeredBean> clusterList = new ArrayList<>();
    Context context;
    /**
     * Icon resources built from Global.availableObjectList and read by row position, so that list
     * must be in the same order as clusterList and at least as long.
     */
    ArrayList<Integer> imageIcon = new ArrayList<>();
    private onCheckedListener onCheckedListener;


    public ClusterLayeredListViewAdapter(Context c, Settings_Fragment settings_fragment, List<Global.ClusterLayeredBean> clusters) {
        this.context = c;
        clusterList = clusters;
        imageIcon = Global.getAvlNameIcon(Global.availableObjectList);
        this.onCheckedListener = settings_fragment;
        // Cleared on construction; only binding a checked vehicle row or toggling that row sets it
        // again.
        Global.IS_VEHICLE_CLUSTER=false;

    }

    public ClusterLayeredListViewAdapter(Map_Fragment listCheckedListener, Context c, List<Global.ClusterLayeredBean> clusters) {
        this.context = c;
        clusterList = clusters;
        imageIcon = Global.getAvlNameIcon(Global.availableObjectList);
        this.onCheckedListener = listCheckedListener;
        Global.IS_VEHICLE_CLUSTER=false;

    }


    @Override
    public ContainerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.cluster_map_list_item, viewGroup, false);
        return new ContainerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rviewHolder, final int position) {

        ContainerViewHolder viewHolder = (ContainerViewHolder) rviewHolder;
        final Global.ClusterLayeredBean myInfo = clusterList.get(position);

        viewHolder.txtTitle.setText(clusterList.get(position).getClusterName());
        viewHolder.imgIcon.setImageResource(imageIcon.get(position));

        // A recycled row still has the listener of the row it showed before.
        viewHolder.chkCluster.setOnCheckedChangeListener(null);
        if(clusterList.get(position).isChecked() ){

            if(clusterList.get(position).getClusterName().equalsIgnoreCase(Global.VEHICLE)){
                Global.IS_VEHICLE_CLUSTER=true;
            }

            viewHolder.chkCluster.setChecked(true);
        }else {
            viewHolder.chkCluster.setChecked(false);
        }

        viewHolder.chkCluster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                myInfo.setChecked(isChecked);
                clusterList.get(position).setChecked(isChecked);
                handleClusterModeChange(myInfo);
                Global.IS_CHANGED=true;
                // check whether all clusters are checked
                if (isChecked) {

                    if(myInfo.getClusterName().equalsIgnoreCase(Global.VEHICLE)){
                        ClusterLayeredListViewAdapter.this.onCheckedListener.unSelectVehicleMode(false);
                    }
                    // Counts checked rows across clusterList; for example, with four clusters all
                    // ticked and four entries in Global.avlCustomObjectList, the host is told that
                    // all clusters are selected.
                    int count = 0;
                    for (int i = 0; i < clusterList.size(); i++) {
                        if (clusterList.get(i).isChecked()) {
                            count++;
                        }
                    }
                    if (count == Global.avlCustomObjectList.size()) {
                        ClusterLayeredListViewAdapter.this.onCheckedListener.unSelectAllCluster(true);
                    }
                } else {
                    // Clearing any row tells the host that not all clusters are selected.
                    ClusterLayeredListViewAdapter.this.onCheckedListener.unSelectAllCluster(false);
                }
            }
        });

    }

    /**
     * Copies every entry of Global.CLUSTER_FILTER_LIST into a new list, changing the checked state
     * only of the entry whose name matches the toggled bean, and only when that name is the
     * vehicle cluster; entries for other names pass through unchanged. The new list replaces the
     * global one and is stored as JSON under FILTERED_CLUSTER_LAYER, with apply() writing the
     * preferences asynchronously.
     */
    private void handleClusterModeChange(Global.ClusterLayeredBean myInfo) {
        List<Global.ClusterLayeredBean> list=new ArrayList<>();
        for(Global.ClusterLayeredBean info :Global.CLUSTER_FILTER_LIST){
            if(info.getClusterName().equalsIgnoreCase(myInfo.getClusterName())){
                if(myInfo.getClusterName().equalsIgnoreCase(Global.VEHICLE)){
                    Global.IS_VEHICLE_CLUSTER=myInfo.isChecked();
                   info.setChecked(myInfo.isChecked());
                }
            }
            list.add(info);
        }
        Global.CLUSTER_FILTER_LIST=new ArrayList<>();
        Global.CLUSTER_FILTER_LIST=list;

        Gson gson=new Gson();
        String json = gson.toJson(list);
        Global.mApplication.myPrefs().edit().putString("FILTERED_CLUSTER_LAYER", json).apply();

    }

    @Override
    public int getItemCount() {
        return clusterList.size();
    }

    /**
     * Implemented by the hosting fragment. unSelectAllCluster receives true when the checked count
     * matches Global.avlCustomObjectList and false whenever a row is cleared. unSelectVehicleMode
     * is called with false when the vehicle row is ticked.
     */
    public interface onCheckedListener {
        void unSelectAllCluster(boolean flag);

        void unSelectVehicleMode(boolean b);
    }

    class ContainerViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        CheckBox chkCluster;
        ImageView imgIcon;

        public ContainerViewHolder(View view) {
            super(view);
            this.txtTitle = view.findViewById(R.id.txt_available_cluster_List);
            this.chkCluster = view.findViewById(R.id.chk_available_cluster_List);
            this.imgIcon = view.findViewById(R.id.icon_available_cluster_list);
        }
    }
}
