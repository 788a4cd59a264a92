/*
 * Shows a list of maintenance items in a RecyclerView, one row per item with its title and an
 * HTML-rendered snippet. Tapping a row's save button sets Global.isExistService, puts the row's
 * item in Global.SELECTED_MAINTENANCE_ITEM and starts the MaintenanceService activity.
 */
package insight.streeteagle.m.maintenance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.maintenance.view.MaintenanceService;
import insight.streeteagle.m.objects.MaintenanceDTO;

import java.util.ArrayList;

public class CustomMaintenanceAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MaintenanceDTO> maintenanceDTOS = new ArrayList<>();
    private Context context;
    private String textToDisplay;

    public CustomMaintenanceAdapter(Context context, ArrayList<MaintenanceDTO> myInfoList) {
        this.context = context;
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // up on the next bind and in getItemCount.
        maintenanceDTOS = myInfoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.maintenance_service_view, parent, false);
        return new ContainerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only place this adapter makes holders,
        // and it always returns a ContainerViewHolder.
        final ContainerViewHolder myContainerViewHolder = (ContainerViewHolder) holder;

        final MaintenanceDTO myInfo = maintenanceDTOS.get(position);
        // A null entry is skipped, so a recycled row keeps the text and listener from its earlier
        // binding.
        if (myInfo != null) {

            try {
                myContainerViewHolder.name.setText(myInfo.getTitle());
                String mString = myInfo.getSnippet();
                // Android N (API 24) and later take flags: compact mode, with div elements
                // separated by single line breaks. Older releases use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    myContainerViewHolder.snippet.setText(Html.fromHtml(mString, Html.FROM_HTML_MODE_COMPACT|Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                } else {
                    myContainerViewHolder.snippet.setText(Html.fromHtml(mString));
                }

                // The listener is replaced on every bind, so a recycled row always opens the item
                // it currently shows.
                myContainerViewHolder.saveServiceMaintenance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Global.isExistService = true;
                        Intent in = new Intent(context, MaintenanceService.class);
                        // The item is passed through a static field, not Intent extras, so it is
                        // set just before startActivity.
                        Global.SELECTED_MAINTENANCE_ITEM = myInfo;
                        context.startActivity(in);

                    }
                });
            } catch (Exception ex) {
                // Any failure while binding is only printed, and the row may be left partly
                // filled.
                ex.printStackTrace();
            }



        }
    }

    @Override
    public int getItemCount() {
        return maintenanceDTOS.size();
    }


    private class ContainerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearRow;
        TextView name;
        TextView snippet;
        Button saveServiceMaintenance;


        ContainerViewHolder(View view) {
            super(view);
            linearRow = view.findViewById(R.id.LL_status_row);
            name = view.findViewById(R.id.StatusRow_Name);
            snippet = view.findViewById(R.id.StatusRow_Snippet);
            saveServiceMaintenance = view.findViewById(R.id.save_service_maintenance_btn);

        }
    }

}
