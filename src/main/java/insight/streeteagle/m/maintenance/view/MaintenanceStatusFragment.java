/*
 * Lists maintenance items inside DrawerActivity and lets the user filter them by status or start a
 * new entry. A radio group chooses all, Warn or Due items from Global.maintenanceDataList. Each
 * change builds a fresh CustomMaintenanceAdapter and stores the checked view id in
 * Global.SELECTED_RADIO_POSITION, so the filter is restored when the view is created again. The
 * floating button seeds Global.SELECTED_MAINTENANCE_ITEM with an empty item whose ID is -1 and
 * opens MaintenanceService. Scrolling down hides that button, and scrolling up or stopping shows
 * it again.
 */
package insight.streeteagle.m.maintenance.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.maintenance.adapter.CustomMaintenanceAdapter;
import insight.streeteagle.m.objects.MaintenanceDTO;
import insight.streeteagle.m.utlity.ApplicationLogs;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MaintenanceStatusFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MaintenanceStatusFragment extends Fragment {

    public MaintenanceStatusFragment() {

    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private FloatingActionButton fabSaveServiceMaintenanceStatus;
    private RadioGroup groupRadioOption;
    private RecyclerView maintenanceRecyclerView;
    private CustomMaintenanceAdapter customMaintenanceAdapter;
    /**
     * The field is static and public, and each onCreateView replaces it with a manager bound to
     * the current host.
     */
    public static LinearLayoutManager linearLayoutManager;
    /**
     * Set in onCreate; onCreateView casts it to DrawerActivity to hide that activity's spinners,
     * progress bar and map button, so this fragment needs that host.
     */
    private AppCompatActivity me;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MaintenanceStatusFragment.
     */

    public static MaintenanceStatusFragment newInstance(String param1, String param2) {
        MaintenanceStatusFragment fragment = new MaintenanceStatusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = (AppCompatActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        ApplicationLogs.appendLogInFile(MaintenanceStatusFragment.class.toString(), "onCreate()");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_maintenance_status, container, false);

        maintenanceRecyclerView = view.findViewById(R.id.maintenance_recycler_view);
        groupRadioOption = view.findViewById(R.id.group_radio_option);
        fabSaveServiceMaintenanceStatus = view.findViewById(R.id.fab_save_service_maintenance_status);

        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);

        // The listener is attached before the check calls below, so a check that changes the
        // selection fills the list through onCheckedChanged.
        groupRadioOption.setOnCheckedChangeListener(onCheckChangeListener);

        // The stored value is a view id, not an index. Zero means nothing has been chosen yet, so
        // the All option is the default.
        if (Global.SELECTED_RADIO_POSITION != 0) {
            groupRadioOption.check(Global.SELECTED_RADIO_POSITION);
        } else {
            groupRadioOption.check(R.id.all_option);
        }
        
        linearLayoutManager = new LinearLayoutManager(me);
        maintenanceRecyclerView.setLayoutManager(linearLayoutManager);

        fabSaveServiceMaintenanceStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.isExistService = false;
                // The ID of -1 marks a new entry; RequiredMaintenanceFragment then leaves its
                // fields empty and the service name editable.
                Intent serviceMaintenance = new Intent(me, MaintenanceService.class);
                Global.SELECTED_MAINTENANCE_ITEM = new MaintenanceDTO();
                Global.SELECTED_MAINTENANCE_ITEM.setID("-1");
                startActivity(serviceMaintenance);
            }
        });

        maintenanceRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // The button always comes back once the list stops moving, even if a downward
                    // scroll hid it.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        fabSaveServiceMaintenanceStatus.show();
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
                // A positive dy means the content moved down, which hides the button, and a
                // negative dy shows it. A dy of 0 leaves it unchanged.
                if (dy > 0 && fabSaveServiceMaintenanceStatus.getVisibility() == View.VISIBLE) {
                    fabSaveServiceMaintenanceStatus.hide();
                } else if (dy < 0 && fabSaveServiceMaintenanceStatus.getVisibility() != View.VISIBLE) {
                    fabSaveServiceMaintenanceStatus.show();
                }

            }
        });

        return view;
    }

    /**
     * RadioGroup listener
     */

    RadioGroup.OnCheckedChangeListener onCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // The id is saved before the switch, so the choice is remembered even for an id that
            // no case handles; such an id leaves the current adapter in place.
            Global.SELECTED_RADIO_POSITION = checkedId;
            switch (checkedId) {
                case R.id.all_option:
                    // The All option passes the shared global list itself, not a copy.
                    customMaintenanceAdapter = new CustomMaintenanceAdapter(me, Global.maintenanceDataList);
                    maintenanceRecyclerView.setAdapter(customMaintenanceAdapter);
                    break;
                case R.id.warn_option:
                    customMaintenanceAdapter = new CustomMaintenanceAdapter(me, getWarnMaintenanceList(Global.maintenanceDataList));
                    maintenanceRecyclerView.setAdapter(customMaintenanceAdapter);
                    break;
                case R.id.due_option:
                    customMaintenanceAdapter = new CustomMaintenanceAdapter(me, getDueMaintenanceList(Global.maintenanceDataList));
                    maintenanceRecyclerView.setAdapter(customMaintenanceAdapter);
                    break;
            }
        }
    };

    /**
     * Method get filter warn list
     */
    private ArrayList<MaintenanceDTO> getWarnMaintenanceList(ArrayList<MaintenanceDTO> maintenanceDataListss) {
        // Keeps items whose status equals "Warn" ignoring case, in their original order. For
        // example, "WARN" matches but "Warning" does not, and an empty input gives an empty list.
        ArrayList<MaintenanceDTO> filteredList = new ArrayList<MaintenanceDTO>();
        for (int i = 0; i < maintenanceDataListss.size(); i++) {
            if (maintenanceDataListss.get(i).getStatus().equalsIgnoreCase("Warn")) {
                filteredList.add(maintenanceDataListss.get(i));
            }
        }
        return filteredList;
    }

    /**
     * Method get filter due list
     */

    private ArrayList<MaintenanceDTO> getDueMaintenanceList(ArrayList<MaintenanceDTO> maintenanceDataListss) {
        // Same rule as the warn filter, but it matches the status "Due" ignoring case.
        ArrayList<MaintenanceDTO> filteredList = new ArrayList<MaintenanceDTO>();
        for (int i = 0; i < maintenanceDataListss.size(); i++) {
            if (maintenanceDataListss.get(i).getStatus().equalsIgnoreCase("Due")) {
                filteredList.add(maintenanceDataListss.get(i));
            }
        }
        return filteredList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
