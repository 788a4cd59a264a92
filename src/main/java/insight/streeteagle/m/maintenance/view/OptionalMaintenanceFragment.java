package insight.streeteagle.m.maintenance.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;

/**
 * Second page of MaintenanceService: technician, work order, service cost and additional info.
 * None of them is required.
 */
public class OptionalMaintenanceFragment extends Fragment {

    /**
     * Android recreates fragments through this public no-arg constructor, so it must stay.
     */
    public OptionalMaintenanceFragment() {

    }

    private View view;

    private EditText technician, workOrder, serviceCost, additionalInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_optional_maintenance, container, false);

        technician = view.findViewById(R.id.edt_txt_technician);
        workOrder = view.findViewById(R.id.edt_txt_work_order);
        serviceCost = view.findViewById(R.id.edt_txt_service_cost);
        additionalInfo = view.findViewById(R.id.edt_txt_additional_info);

        return view;
    }

    /**
     * Copies the four fields, empty or not, onto Global.SELECTED_MAINTENANCE_ITEM. Must run after
     * RequiredMaintenanceFragment.checkValidationOfView, which replaces that item. Always true.
     */
    public boolean checkValidationOfView() {
        Global.SELECTED_MAINTENANCE_ITEM.setTechnician(technician.getText().toString());
        Global.SELECTED_MAINTENANCE_ITEM.setWorkOder(workOrder.getText().toString());
        Global.SELECTED_MAINTENANCE_ITEM.setServiceCost(serviceCost.getText().toString());
        Global.SELECTED_MAINTENANCE_ITEM.setAdditionalInfo(additionalInfo.getText().toString());
        return true;
    }
}
