/*
 * Lets the user assign vehicles to a bus route. A spinner lists routes fetched from the
 * getBusRoutes web call, and choosing one splits the currently showing vehicles into an unassigned
 * list and an assigned list. The add, remove, add-all and remove-all buttons move names between
 * the two lists, using positions toggled by tapping rows, and both adapters read those positions
 * to highlight rows. The save button runs saveBusAssignment on a background thread, and saveRes
 * then reports the result on the UI thread and, after success, reloads the routes, which onStart
 * also loads through GetRoutesTask.
 */
package insight.streeteagle.m.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.objects.RouteInfo;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Bus_Fragment extends Fragment {

    private TextView titleTransit;
	private FloatingActionButton addAll; 
	private AppCompatSpinner routeSpinner;
	private ArrayAdapter<String> routeAdapter;
	private FloatingActionButton add;
	private FloatingActionButton rem;
	private FloatingActionButton remAll;
	private ListView allBuses;
	private ListView selectedBuses;
	private FloatingActionButton saveTransit;
	private TextView routeInfo;
	
	/**
	 * Filled by getRoutes; loadRouteInfo finds the chosen route here by name, so its order need
	 * not match the sorted spinner names.
	 */
	private List<RouteInfo> myRouteList = new ArrayList<>();
	
	/**
	 * Backs the route spinner; getRoutes replaces it with a new list object, so the spinner's
	 * adapter has to be rebuilt afterwards.
	 */
	private List<String> myRouteNames = new ArrayList<>();
	/**
	 * Trimmed names of every showing vehicle, in vehicle-list order; add-all and remove-all copy
	 * it whole into one side.
	 */
	private List<String> masterNameList = new ArrayList<>(); 
	/**
	 * Names in the unassigned list; the adapter holds this same list object, so it is only cleared
	 * and refilled, never reassigned.
	 */
	private List<String> allBusesNames = new ArrayList<>();
	/**
	 * Names in the assigned list, kept in place for its adapter the same way as allBusesNames.
	 */
	private List<String> selectedBusesNames = new ArrayList<>();
	/**
	 * Positions tapped in the unassigned list; they index allBusesNames, so they are cleared
	 * whenever that list changes.
	 */
	private List<Integer> allSelectedViews =  new ArrayList<>();
	/**
	 * Positions tapped in the assigned list, indexing selectedBusesNames under the same rule.
	 */
	private List<Integer> selectedViews =  new ArrayList<>();
	
	AppCompatActivity me;
	private Thread thread;
	private Runnable wsThread;
	private MenuItem saveItem;
	private MyAllListAdapter allAdapter;
	private MySelectedListAdapter selectedAdapter;
	
	/**
	 * Static and shared by the save flow and getRoutes; each path that shows it relies on a later
	 * dismiss in saveRes or getRoutes.
	 */
	private static ProgressDialog progress;
	
	/**
	 * Written by the save thread and read by saveRes, which that thread posts to the UI thread
	 * after the web call.
	 */
	private boolean successful = false;
    private ArrayList<MapObjectVehicle> mapObjectList = new ArrayList<MapObjectVehicle>();
    /**
     * Showing vehicles for the current route; saveBusAssignment maps the assigned names back to
     * IDs through it.
     */
    private ArrayList<MapObjectVehicle> mapOList = new ArrayList<MapObjectVehicle>();
    
    /**
     * ID of the route last matched by loadRouteInfo, -1 before any match; it is sent as the route
     * part of the save payload.
     */
    long currentRouteID = -1;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ApplicationLogs.appendLogInFile(Bus_Fragment.class.toString(), "onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.transit_fragment, container,false);
		// Every later helper uses me, so it must be set before setUIId runs.
		me = (AppCompatActivity) getActivity();
				
		// Views are looked up first because setAdapterForList and the button listeners bind to
		// them.
		setUIId(v);
		setAdapterForList();
		setClickListenerForButton();
		
		// Body of the save thread: the web call runs off the UI thread and saveRes is posted back
		// to show the outcome.
		wsThread = new Runnable(){
			@Override
			public void run() 
			{
				saveBusAssignment();
				me.runOnUiThread(saveRes);
			}
        };
        
		return v;
	}
	
	private void setClickListenerForButton() 
	{
		saveTransit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				try {
	                // The thread starts before the dialog is shown; saveRes is what dismisses it.
	                thread = new Thread(null, wsThread,"MagentoBackground");
	                thread.start();	                
	                progress = ProgressDialog.show(me, "Please wait...", "Saving Bus Assignment ...", true);
	            } catch (Exception e) {
	                e.printStackTrace();
	            };
				
			}
		});
		
		addAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// Both tap selections are cleared because after the move the old positions would
				// point at different names.
				allSelectedViews.clear();
				selectedViews.clear();
				
				// Acts only when the unassigned list has rows; the assigned side then becomes a
				// copy of masterNameList in vehicle order, unsorted.
				if (allBuses.getCount() > 0)
				{
					allBusesNames.clear();
					selectedBusesNames.clear();
					selectedBusesNames.addAll(masterNameList);
					allAdapter.notifyDataSetChanged();
					selectedAdapter.notifyDataSetChanged();
				}
			}
		});
		
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				if (allSelectedViews.size() > 0)
				{
					// Names are gathered before anything is removed, so the positions stay valid.
					// Example: tapping rows 0 and 2 of [A,B,C] appends A and C, and the second
					// loop leaves [B].
					for (int pos : allSelectedViews)
					{
						selectedBusesNames.add(allBusesNames.get(pos));
					}
					
					for (String name : selectedBusesNames)
					{
						if (allBusesNames.contains(name))
							allBusesNames.remove(name);
					}
					
					// Keeps the assigned list alphabetical after appending.
					Collections.sort(selectedBusesNames);
					
					allSelectedViews.clear();
					selectedViews.clear();
					
					allAdapter.notifyDataSetChanged();
					selectedAdapter.notifyDataSetChanged();
				}
			}
		});
		
		rem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				if (selectedViews.size() > 0)
				{
					// Mirrors the add button: gather by position from the assigned list, then drop
					// those names from it by name.
					for (int pos : selectedViews)
					{
						allBusesNames.add(selectedBusesNames.get(pos));
					}
					
					for (String name : allBusesNames)
					{
						if (selectedBusesNames.contains(name))
							selectedBusesNames.remove(name);
					}
					
					// Keeps the unassigned list alphabetical after appending.
					Collections.sort(allBusesNames);
					
					allSelectedViews.clear();
					selectedViews.clear();
					
					allAdapter.notifyDataSetChanged();
					selectedAdapter.notifyDataSetChanged();
				}
			}
		});
		
		remAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				allSelectedViews.clear();
				selectedViews.clear();
				
				// Acts only when the assigned list has rows; the unassigned side then gets the
				// full master list.
				if (selectedBuses.getCount() > 0)
				{
					allBusesNames.clear();
					selectedBusesNames.clear();
					allBusesNames.addAll(masterNameList);
					allAdapter.notifyDataSetChanged();
					selectedAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void setAdapterForList() 
	{
		// Called from onCreateView and again from getRoutes after myRouteNames is replaced, so
		// each call builds fresh adapters and listeners over the current lists.
		routeAdapter = new ArrayAdapter<>(me, R.layout.spinner_item,myRouteNames);
		routeAdapter.notifyDataSetChanged();
		
		if (me.getSupportActionBar() != null)
			me.getSupportActionBar().setTitle("");
		
		routeSpinner.setVisibility(View.VISIBLE);
		
		routeSpinner.setAdapter(routeAdapter);
		
		routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions index the list bound to the spinner; getRoutes may since have replaced
				// myRouteNames.
				if (position >=0)
					loadRouteInfo((String) parent.getItemAtPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> paramAdapterView) {
			}
		});
		
		// The adapters keep references to allBusesNames and selectedBusesNames, which is why those
		// lists are changed in place.
		allAdapter = new MyAllListAdapter(me.getBaseContext(), allBusesNames);
		allBuses.setAdapter(allAdapter);
		
		allBuses.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// Tapping toggles a position; Integer.valueOf makes remove drop that value rather
				// than the element at that index.
				if (allSelectedViews.contains(position))
					allSelectedViews.remove(Integer.valueOf(position));
				else
					allSelectedViews.add(position);
				
				allAdapter.notifyDataSetChanged();
			}
		});
		
		selectedAdapter = new MySelectedListAdapter(me.getBaseContext(), selectedBusesNames);
		selectedBuses.setAdapter(selectedAdapter);
		
		selectedBuses.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// Same toggle for the assigned list, with the same boxing so remove works by
				// value.
				if (selectedViews.contains(position))
					selectedViews.remove(Integer.valueOf(position));
				else
					selectedViews.add(position);
				
				selectedAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Hides the drawer activity's navigation spinner, show-all-map control, object spinner and
	 * progress, and reuses its history title as the Transit heading; the casts require the host to
	 * be a DrawerActivity.
	 */
	private void setUIId(View v) 
	{
		((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
		((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
		
		routeInfo = v.findViewById(R.id.txtRouteInfo);
		
		((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        titleTransit = ((DrawerActivity) me).history_title;
        titleTransit.setVisibility(View.VISIBLE);
        titleTransit.setText("Transit");
		
		addAll = v.findViewById(R.id.btnAddAll);
		routeSpinner = v.findViewById(R.id.spinner_nav_transit);
		add = v.findViewById(R.id.btnAdd);
		rem = v.findViewById(R.id.btnRem);
		remAll = v.findViewById(R.id.btnRemAll);
		allBuses = v.findViewById(R.id.lvAll);
		selectedBuses = v.findViewById(R.id.lvSelected);
		saveTransit = v.findViewById(R.id.fab_save_transit);
	}
	
	/**
	 * Runs on the background thread started by the save button. It sends "routeID|id1,id2" to
	 * saveBusRoute. For example, route 7 with vehicles whose IDs are 12 and 40 gives "7|12,40",
	 * and an empty selection gives "7|". Each selected name takes the ID of the first vehicle in
	 * mapOList with that name, leading and trailing spaces aside, as the lists show it.
	 */
	private void saveBusAssignment() 
	{
		String ids = "";
		
		for (String name : selectedBusesNames)
		{
			for (MapObjectVehicle vehicle : mapOList)
			{
				if (vehicle.getName().trim().equals(name))
				{
					if (ids.equals(""))
						ids = "" + vehicle.getID();
					else
						ids += "," + vehicle.getID();
					
					break;
				}
			}
		}
		
		WebService.setExtra(currentRouteID + "|" + ids);

        SoapObject response = WebService.InvokeMethod("saveBusRoute");
		
		// No reply counts as a failed save.
		String output = response != null ? response.getProperty(0).toString() : "";
		
		// Success is decided only by whether the reply text contains "successfully".
		successful = output.contains("successfully");
	}

	/**
	 * Rebuilds both lists for the chosen route name; an empty name leaves everything as it was.
	 */
	private void loadRouteInfo(String routeName) 
	{
		if (routeName.equals(""))
			return;
		
		// Names and tap positions from the previous route are cleared before refilling.
		allBusesNames.clear();
		selectedBusesNames.clear();
		masterNameList.clear();
		
		allSelectedViews.clear();
		selectedViews.clear();
		
		
		mapObjectList = new ArrayList<MapObjectVehicle>();
        // Vehicles come from the global map under the lower-cased VEHICLE key; a missing or empty
        // entry leaves both sides empty.
        mapObjectList = Global.mapObjVehicleHashMap.get(Global.VEHICLE.toLowerCase());

        mapOList = new ArrayList<MapObjectVehicle>();
        if (mapObjectList != null && mapObjectList.size() > 0) {
            for (MapObjectVehicle objects : mapObjectList) {
                // Only showing vehicles take part, and masterNameList receives exactly that same
                // set.
                if (objects.isShowing()) 
                {
                	mapOList.add(objects);
                	masterNameList.add(objects.getName().trim());
                }
            }
        }
		
		// If no route has this name, currentRouteID and the info text keep their previous values
		// and both lists stay empty.
		for (RouteInfo route : myRouteList)
		{
			if (route._routeName.equals(routeName))
			{
				currentRouteID = route._routeID;
				
				// Each ± separator in the time-slot text becomes a line break.
				String timeSlot = route._timeSlotInfo.replace("\u00b1", "\n");
				
				routeInfo.setText(timeSlot);
				
				// The vehicle field is split on commas, e.g. "12,40" gives ["12","40"]; each
				// showing vehicle whose ID is found there goes to the assigned side, the rest to
				// the unassigned side.
				List<String> selVehicles = Arrays.asList(route._routeVehicles.split(","));

                for (int i = 0; i < mapOList.size(); i++) {
                    String name = mapOList.get(i).getName().trim();
                    if (selVehicles.contains(mapOList.get(i).getID())) {
                        selectedBusesNames.add(name.trim());
                    } else {
                        allBusesNames.add(name.trim());
                    }
                }
				
				break;
			}
		}
		
		// Both sides are sorted after the split; their tap positions were already cleared above.
		Collections.sort(selectedBusesNames);
		Collections.sort(allBusesNames);
		
		allAdapter.notifyDataSetChanged();
		selectedAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		
        try 
        {
            // Routes are fetched on every start, so returning to the fragment reloads them.
            new GetRoutesTask().execute();
        } catch (Exception ex) 
        {
        	ex.printStackTrace();
        }
	}
	
	/**
	 * Runs off the UI thread, from GetRoutesTask or after a save, and posts its UI work with
	 * runOnUiThread.
	 */
	private void getRoutes() 
	{
		try 
		{
			// A null response or a malformed item throws inside this try, and the catch only
			// dismisses the progress dialog, leaving the spinner adapter as it was.
			SoapObject response = WebService.InvokeMethod("getBusRoutes");
			
			myRouteNames = new ArrayList<>();
			myRouteList = new ArrayList<>();
			
			// Each item is read by property position: ID, enabled flag, name, vehicle IDs,
			// time-slot text.
			for (int i = 0; i <=  response.getPropertyCount() - 1; i++)
			{
				SoapObject item = (SoapObject) response.getProperty(i);
				RouteInfo route =  new RouteInfo();
				
				route._routeID = Integer.parseInt(item.getProperty(0).toString());
				route._routeEnabled = Boolean.parseBoolean(item.getProperty(1).toString());
				route._routeName = item.getProperty(2).toString().trim();
				
				myRouteNames.add(route._routeName);
				
				route._routeVehicles = item.getProperty(3).toString().trim();
				route._timeSlotInfo = item.getProperty(4).toString();
				
				myRouteList.add(route);
			}
			
			// Only the names are sorted; myRouteList keeps reply order, which is fine because
			// loadRouteInfo looks routes up by name.
			Collections.sort(myRouteNames);
			
			me.runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{
					// With no routes the adapters are not rebuilt, so the spinner stays bound to
					// its earlier list.
					if (myRouteNames.size() > 0)
						setAdapterForList();
					if (progress != null)
						progress.dismiss();
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			
			me.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					if (progress != null)
						progress.dismiss();
				}
			});
		}
	}
	
	 /**
	  * Runs getRoutes in the background and returns nothing, since getRoutes posts its own UI
	  * updates.
	  */
	 public class GetRoutesTask extends AsyncTask<Void, Void, Void> {

	        @Override
	        protected void onPreExecute() {
	        }

	        @Override
	        protected Void doInBackground(Void... paramVarArgs) {
	        	getRoutes();
	            return null;
	        }
	    }
	 
	 @Override
     public void setUserVisibleHint(boolean isVisibleToUser) 
     {
         super.setUserVisibleHint(isVisibleToUser);
         
         // me is null until onCreateView runs, so the menu is refreshed only once the view exists.
         if (isVisibleToUser) 
         {
             if (me != null) 
             {
                 me.invalidateOptionsMenu();
                 setHasOptionsMenu(true);
                 setMenuVisibility(true);
             }
         }
     }
	
	 /**
	  * Dismisses the save dialog and shows the result. After success, pressing OK shows a new
	  * progress dialog and reloads routes on a plain thread, and getRoutes dismisses that dialog.
	  */
	 private Runnable saveRes = new Runnable()
	  {
			@Override
			public void run() 
			{
				progress.dismiss();
				
				if (successful)
				{
					AlertDialog.Builder builder =  new AlertDialog.Builder(me);
					builder.setTitle("Status");
					builder.setMessage("Successfully saved bus assignment");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) 
						{
							progress = ProgressDialog.show(me, "Please wait...", "Load Alert Records ...", true);
                            new Thread(new Runnable() {
                                public void run() {
                                    getRoutes();
                                }
                            }).start();
						}
					});
					
					builder.show();
				}
				else
				{
					AlertDialog.Builder builder =  new AlertDialog.Builder(me);
					builder.setTitle("Status");
					builder.setMessage("Unable to save bus assignment");
					builder.setPositiveButton("OK", null);
					
					builder.show();
				}
			}
	    };
	    
	 /**
	  * Adapter for the unassigned list that highlights rows whose positions are in
	  * allSelectedViews; getItem returns the position, not the name.
	  */
	 public class MyAllListAdapter extends BaseAdapter 
	 {
		private LayoutInflater mInflater = null;
		private List<String> myList;
		
		private ViewHolder mHolder = null;

		private final class ViewHolder {
			TextView driverName = null;
		};

		public MyAllListAdapter(Context context, List<String> list) 
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myList = list;
		}

		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setList(List<String> list){
			myList = list;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView,ViewGroup parent) 
		{
			// Recycled rows keep their holder in the tag, but the name view is still looked up on
			// every call.
			if (convertView == null) 
			{
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bus_row, null);
				convertView.setTag(mHolder);
			} 
			else 
			{
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			// Unselected rows have their background cleared too, because a recycled row may still
			// carry an earlier highlight.
			if (allSelectedViews.contains(position)) 
	    	{
	    		convertView.setBackgroundResource(R.drawable.outline_button_selected);
	    	} 
	    	else 
	    	{
	    		// setBackground exists only from Jelly Bean on, so older versions use the
	    		// deprecated call.
	    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
		            convertView.setBackgroundDrawable(null);
		        else
		        	convertView.setBackground(null);
	    	}
	    	
			
			mHolder.driverName = convertView.findViewById(R.id.driverName);
			
			String name = myList.get(position);
			
			mHolder.driverName.setText(name);
			
		 return convertView;	
			
		}
	 };
	 /**
	  * Same as MyAllListAdapter but for the assigned list, highlighting the positions held in
	  * selectedViews.
	  */
	 public class MySelectedListAdapter extends BaseAdapter 
	 {
		private LayoutInflater mInflater = null;
		private List<String> myList;
		
		private ViewHolder mHolder = null;

		private final class ViewHolder {
			TextView driverName = null;
		};

		public MySelectedListAdapter(Context context, List<String> list) 
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myList = list;
		}

		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setList(List<String> list){
			myList = list;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView,ViewGroup parent) 
		{
			if (convertView == null) 
			{
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bus_row, null);
				convertView.setTag(mHolder);
			} 
			else 
			{
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			// As in the other adapter, the background is reset on unselected rows so recycled rows
			// lose a stale highlight.
			if (selectedViews.contains(position)) 
	    	{
	    		convertView.setBackgroundResource(R.drawable.outline_button_selected);
	    	} 
	    	else 
	    	{
	    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
		            convertView.setBackgroundDrawable(null);
		        else
		        	convertView.setBackground(null);
	    	}
	    	
			
			mHolder.driverName = convertView.findViewById(R.id.driverName);
			
			String name = myList.get(position);
			
			mHolder.driverName.setText(name);
			
		 return convertView;	
			
		}
	 };
}
