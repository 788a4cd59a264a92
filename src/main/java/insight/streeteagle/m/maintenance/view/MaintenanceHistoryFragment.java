/*
 * Shows the maintenance history of the selected object in a RecyclerView. When the view is
 * created, and on each tap of the floating refresh button, an AsyncTask calls the getSEHistoryList
 * SOAP method off the UI thread. It decompresses the payload and parses it with Gson into the
 * shared Global.maintenanceHistoryDTOArrayList. Back on the UI thread, onPostExecute puts a new
 * inner adapter over that list. Nothing is fetched while Global.IsAllSelected is true. The refresh
 * button hides while the list scrolls down, and it comes back on scroll up or when scrolling
 * stops.
 */
package insight.streeteagle.m.maintenance.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MaintenanceHistoryDTO;
import insight.streeteagle.m.webservice.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class MaintenanceHistoryFragment extends Fragment {
    /**
     * Keys for the two strings that newInstance stores and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView historyMaintenanceRecyclerView;
    private CustomMaintenanceHistoryAdapter customMaintenanceHistoryAdapter;
    private LinearLayoutManager linearLayoutManager;
    private FloatingActionButton refreshMaintanceHistory;
    private String mParam1;
    private String mParam2;
    private AppCompatActivity me;
    private ProgressDialog progress;


    public MaintenanceHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * The strings go into the arguments Bundle rather than constructor parameters, so they survive
     * when the system recreates the fragment with the empty constructor.
     */
    public static MaintenanceHistoryFragment newInstance(String param1, String param2) {
        MaintenanceHistoryFragment fragment = new MaintenanceHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host is cast to DrawerActivity to hide its navigation spinners, progress view and
        // show-all control. Hosting this fragment in any other activity throws ClassCastException.
        me = (AppCompatActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_maintenance_history, container, false);

        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);

        historyMaintenanceRecyclerView = rootView.findViewById(R.id.history_maintenance_recycler_view);
        linearLayoutManager = new LinearLayoutManager(me);
        historyMaintenanceRecyclerView.setLayoutManager(linearLayoutManager);
        refreshMaintanceHistory = rootView.findViewById(R.id.fab_refresh_maintenance_history);


        // The first load runs only when a single object is chosen, because the task reads
        // Global.GLOBAL_SELECTED_ITEM's ID.
        if (!Global.IsAllSelected) {
            callWebServiceForHistory();
        }

        refreshMaintanceHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!Global.IsAllSelected) {

                    // A progress dialog is shown only for manual refreshes. onPostExecute cancels
                    // it if it is still showing. Each tap replaces the field with a new dialog.
                    progress = new ProgressDialog(me);
                    progress.setTitle("Please Wait...");
                    progress.setMessage("Fetching Maintenance status");
                    progress.show();

                    callWebServiceForHistory();
                }

            }
        });

        // The scroll listener keeps the refresh button from covering rows while the user reads
        // downward.
        historyMaintenanceRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    // When scrolling stops, the button is shown whatever the last direction was,
                    // so it is never left hidden at rest.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        System.out.println("The RecyclerView is not scrolling");
                        refreshMaintanceHistory.show();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is the vertical scroll distance: positive when scrolling down, which hides
                // the button, and negative when scrolling up, which shows it. The visibility
                // checks stop hide or show from running again on every scroll event.
                if (dy > 0 && refreshMaintanceHistory.getVisibility() == View.VISIBLE) {
                    refreshMaintanceHistory.hide();
                } else if (dy < 0 && refreshMaintanceHistory.getVisibility() != View.VISIBLE) {
                    refreshMaintanceHistory.show();
                }
            }
        });

        return rootView;
    }




    /**
     * Each call starts a fresh task. Overlapping calls each reset and refill the same shared list.
     */
    void callWebServiceForHistory() {

        new getMaintenanceHistoryTask().execute();

    }



    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The background step fills the shared Global list, and onPostExecute binds that list on the
     * UI thread. The String result is not what feeds the screen.
     */
    public class getMaintenanceHistoryTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // The shared list is reset first, so an all-selected state, a null reply or a
            // non-SUCCESS reply ends with no rows rather than the previous object's rows.
            Global.maintenanceHistoryDTOArrayList = new ArrayList<>();

            if (!Global.IsAllSelected) {

                // WebService takes its parameters through static setters that must run before
                // InvokeMethod. The same date string is passed as both start and end.
                WebService.setObjectTypeParams("maintenance");
                WebService.setObjectIdentifierParams(Global.GLOBAL_SELECTED_ITEM.getID());
                WebService.setStartEndDate("1/1/1900", "1/1/1900");

                SoapObject soapObject = WebService.InvokeMethod("getSEHistoryList");
                if (soapObject != null) {
                    // A successful reply is "SUCCESS|<payload>"; only the text between the first
                    // and second '|' is kept. For example, "SUCCESS|abc" gives "abc". A reply
                    // with no payload after a '|' leaves the list empty.
                    String webresult = soapObject  .getProperty(0).toString();

                    if (webresult.startsWith("SUCCESS") && webresult.split("[\\|]").length > 1) {

                        webresult = webresult.split("[\\|]")[1];

                        try {
                            // If decompression throws, the payload is passed on to the parser
                            // unchanged.
                            webresult = Global.decompress(webresult);
                            System.out.println(webresult);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        Type type = new TypeToken<ArrayList<MaintenanceHistoryDTO>>() {
                        }.getType();


                        Gson gson = new Gson();
                        // The text goes through Global.convertedResultJsonArray before Gson maps
                        // it to a list of MaintenanceHistoryDTO, using the TypeToken above to keep
                        // the element type.
                        Global.maintenanceHistoryDTOArrayList = gson.fromJson(Global.convertedResultJsonArray(webresult), type);
                    }

                    // onPostExecute ignores this value and reads
                    // Global.maintenanceHistoryDTOArrayList instead.
                    return webresult;

                } else {
                    return "";
                }
            } else {
                return "";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                if (progress != null && progress.isShowing()) {
                    progress.cancel();
                }

                // Each finished load builds a new adapter over the current shared list rather than
                // notifying the old one.
                customMaintenanceHistoryAdapter = new CustomMaintenanceHistoryAdapter(me, Global.maintenanceHistoryDTOArrayList);
                historyMaintenanceRecyclerView.setAdapter(customMaintenanceHistoryAdapter);

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    /**
     * Adapter for the history rows. Each row shows a record's formatted GMT time and its HTML
     * snippet.
     */
    private class CustomMaintenanceHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<MaintenanceHistoryDTO> maintenanceDTOS = new ArrayList<>();
        private Context context;

        CustomMaintenanceHistoryAdapter(Context context, ArrayList<MaintenanceHistoryDTO> myInfoList) {
            this.context = context;
            maintenanceDTOS = myInfoList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.maintenance_history_view, parent, false);
            return new ContainerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ContainerViewHolder myContainerViewHolder = (ContainerViewHolder) holder;

            // A null record is skipped, leaving whatever the recycled row last showed.
            final MaintenanceHistoryDTO myInfo = maintenanceDTOS.get(position);
            if (myInfo != null) {

                try {
                    // The row title is the record's GMT time reformatted by
                    // Global.getNewDateFormate.
                    myContainerViewHolder.name.setText(Global.getNewDateFormate(myInfo.getGmtTime()));
                    String mString = myInfo.getSnippet();
                    // API 24 and later use the flagged form of Html.fromHtml; older releases use
                    // the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        myContainerViewHolder.snippet.setText(Html.fromHtml(mString, Html.FROM_HTML_MODE_COMPACT|Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                    } else {
                        myContainerViewHolder.snippet.setText(Html.fromHtml(mString));
                    }

                    myContainerViewHolder.linearRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }



            }
        }

        @Override
        public int getItemCount() {
            return maintenanceDTOS.size();
        }


        /**
         * Holds the three views looked up once per inflated maintenance_history_view row.
         */
        private class ContainerViewHolder extends RecyclerView.ViewHolder {
            LinearLayout linearRow;
            TextView name;
            TextView snippet;

            ContainerViewHolder(View view) {
                super(view);
                linearRow = view.findViewById(R.id.LL_history_status_row);
                name = view.findViewById(R.id.history_gmt_value);
                snippet = view.findViewById(R.id.StatusRow_Snippet);
            }
        }

    }


}
