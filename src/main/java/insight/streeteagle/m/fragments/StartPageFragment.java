/*
 * Lists the user's permissions as start-page choices inside DrawerActivity, and hides that
 * activity's toolbar controls. Tapping an entry asks the host, through
 * OnFragmentInteractionListener, to open the matching screen by number. The choice is also saved
 * as START_PAGE in the UserPreferences shared preferences; unknown entries show a not-accessible
 * message and save "Fleet Status". If no permissions remain after filtering, an alert clears the
 * saved login and opens LoginScreen. The host activity must implement the listener, which onAttach
 * checks.
 */
package insight.streeteagle.m.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.activitys.LoginScreen;
import insight.streeteagle.m.fragments.bottomsheet.OnFragmentInteractionListener;
import insight.streeteagle.m.global.Global;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class StartPageFragment extends Fragment {
    private TextView titleText;
    private AppCompatActivity me;
    /**
     * Holds the entries shown in the list: a copy of Global.permissions, without "Bus" when the
     * user is not transit.
     */
    private ArrayList<String> avlPermList = new ArrayList<String>();

    /**
     * Set in onAttach and cleared in onDetach; the item click handler calls it.
     */
    private OnFragmentInteractionListener mListener;

    public StartPageFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.start_page_fragment, container, false);
        me = (AppCompatActivity) getActivity();

        ActionBar actionBar = me.getSupportActionBar();
        if (actionBar != null) {
            titleText = ((DrawerActivity) me).history_title;
        }

        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.lbl_start_page));

        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).imgStreetView.setVisibility(View.GONE);

        // Copied so that removing "Bus" below leaves Global.permissions unchanged; emptied first, as
        // the view can be made again for the same fragment.
        avlPermList.clear();
        for (int i = 0; i < Global.permissions.size(); i++) {
            avlPermList.add(Global.permissions.get(i));
        }

        // Only non-transit users lose "Bus", and remove takes out only its first occurrence.
        if (Global.permissions.contains("Bus") && !Global.userInfo.getIsTransit()) {
            avlPermList.remove("Bus");
        }

        if (avlPermList.size() > 0) {
            ListView listView = view.findViewById(R.id.start_page_list_view);

            ArrayAdapter adapter = new ArrayAdapter<String>(me, R.layout.start_page_item, avlPermList);

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String defaultTabto = "Fleet Status";
                    // The screen numbers passed to the host are 12 for Bus, 1 for Fleet Status, 2
                    // for History and 7 for Maintenance; the listener decides what each one opens.
                    switch (avlPermList.get(position)) {
                        case "Bus":
                            // Bus stays in the list only for transit users; the else branch shows
                            // the no-permission dialog and keeps the default "Fleet Status".
                            if (Global.userInfo.getIsTransit()) {
                                mListener.fragmentInteractionStartPage(12);
                                defaultTabto = "Bus";
                            } else {
                                Global.showDialogNoPermission("Bus");
                            }
                            break;
                        case "Fleet Status":
                            mListener.fragmentInteractionStartPage(1);
                            defaultTabto = "Fleet Status";
                            break;
                        case "History":
                            mListener.fragmentInteractionStartPage(2);
                            defaultTabto = "History";
                            break;
                        case "Maintenance":
                            mListener.fragmentInteractionStartPage(7);
                            defaultTabto = "Maintenance";
                            break;
                        default:
                            AlertDialog.Builder deniedBuilder = new AlertDialog.Builder(me);
                            // The not_accessible text carries a $permission placeholder, which is
                            // replaced with the name of the tapped entry.
                            String deniedMessage = getString(R.string.not_accessible).replace("$permission", avlPermList.get(position));
                            deniedBuilder.setMessage(deniedMessage);
                            deniedBuilder.setPositiveButton(R.string.ok, null);
                            deniedBuilder.show();
                            defaultTabto = "Fleet Status";
                            break;
                    }
                    SharedPreferences prefs = me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                    // commit() writes synchronously, so the choice is saved before the handler
                    // returns; every tap stores a value, even a denied one.
                    prefs.edit().putString("START_PAGE", defaultTabto).commit();


                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(me);
            builder.setMessage(getString(R.string.no_permission_allow));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences prefs = me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                    // apply() saves in the background while LoginScreen starts; the current
                    // activity is not finished here.
                    prefs.edit().putBoolean("autoLogin", false).putString("password", "").apply(); // logout
                    Intent intent = new Intent(me, LoginScreen.class);
                    startActivity(intent);
                }
            });
            builder.show();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached fragment keeps no reference to the activity.
        mListener = null;
    }

}
