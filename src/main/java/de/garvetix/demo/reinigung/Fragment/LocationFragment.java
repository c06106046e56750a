/*
 * Lists the locations of the chosen department, sorted by name, and flags those with an unsynced
 * cleaning result; tapping a location opens the result-entry activity. Like the department screen,
 * it opens MainActivity's database in onStart and closes it in onStop. setLocalDatabase reads the
 * department from the arguments, sets title and subtitle, queries the database and fills the list.
 * onStop also clears the adapter's data and its database reference.
 */
package de.garvetix.demo.reinigung.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.garvetix.demo.reinigung.MainActivity;
import de.garvetix.demo.reinigung.Model.Department;
import de.garvetix.demo.reinigung.Model.Location;
import de.garvetix.demo.reinigung.Model.ReinigungResult;
import de.garvetix.demo.reinigung.R;
import de.garvetix.demo.reinigung.ReinigungActivity2;
import de.garvetix.demo.reinigung.ViewAdapter.OpenLocationAdapter;
import de.garvetix.localdatabase.Fragment.BaseDatabaseFragment;
import de.garvetix.localdatabase.LocalDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LocationFragment extends BaseDatabaseFragment {

    private OpenLocationAdapter openLocationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is made together with the view so onStop can clear it; its data comes later
        // in setLocalDatabase.
        openLocationAdapter = new OpenLocationAdapter(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivity context = (MainActivity) getContext();
        context.requestDatabase(this);
        context.openDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity context = (MainActivity) getContext();
        context.closeDatabase();
        if(openLocationAdapter != null) {
            openLocationAdapter.setData(new HashMap<Location, Boolean>());
            openLocationAdapter.setLocalDatabase(null);
        }
    }

    @Override
    public void setLocalDatabase(LocalDatabase localDatabase) {
        super.setLocalDatabase(localDatabase);
        MainActivity context = (MainActivity) getContext();
        // Expects a Department under "department" in the arguments; without one, getName below
        // throws NullPointerException.
        Department department = (Department) getArguments().getSerializable("department");
        context.setTitle(department.getName());
        context.setSubtitle(getSubTitle());

        List<Location> locations = localDatabase.findList(Location.class, new String[]{"department"}, new String[]{String.valueOf(department.getId())});
        // Fetches every result not yet synced, from any department; the matching below is by
        // location name only.
        List<ReinigungResult> results = localDatabase.findList(ReinigungResult.class, new String[]{"synced"}, new String[]{"0"});
        List<String> locationsNames = new ArrayList<>();
        for(ReinigungResult result:results) {
            locationsNames.add(result.getLocation().getName());
        }

        HashMap<Location, Boolean> data = new HashMap<>();
        for(Location location:locations) {
            // A location is flagged true when some unsynced result names it, so a result for
            // "Küche" flags every listed location named "Küche".
            if(checkListNameContains(locationsNames, location)) {
                data.put(location, true);
            } else {
                data.put(location, false);
            }
        }

        // The map uses the name comparator for both ordering and equality, so the adapter gets
        // locations alphabetically and two locations with the same name end up as a single entry.
        Map<Location, Boolean> map = new TreeMap<>(new Comparator<Location>() {
            @Override
            public int compare(Location o1, Location o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        map.putAll(data);
        openLocationAdapter.setData(map);

        ListView openListView = getView().findViewById(R.id.listViewLocationOpen);
        openListView.setAdapter(openLocationAdapter);
        openListView.setOnItemClickListener(new OpenCheckListClickListener());
    }

    /**
     * Linear search by exact, case-sensitive name; an empty list gives false.
     */
    private boolean checkListNameContains(List<String> names, Location location) {
        for(String name:names) {
            if(name.equals(location.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private class OpenCheckListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Location location = (Location) parent.getItemAtPosition(position);
            if(location != null) {
                Intent reinigungseintragActivityIntent = new Intent(getContext(), ReinigungActivity2.class);
                // Passes on the "user" held in the arguments, which is null if none was set.
                reinigungseintragActivityIntent.putExtra("user", LocationFragment.this.getArguments().getSerializable("user"));
                reinigungseintragActivityIntent.putExtra("location", location);
                startActivity(reinigungseintragActivityIntent);
            }
        }
    }

    /**
     * Falls back to "Guest" when no username is stored or the fragment has no context.
     */
    public String getSubTitle() {
        String user = getCurrentUser();
        if(user != null) {
            return "Angemeldet als: "+user;
        } else {
            return "Angemeldet als: Guest";
        }
    }

    public String getCurrentUser() {
        if(getContext() != null) {
            // Reads the username that LoginFragment stores after a successful login.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("reinigung_settings", Context.MODE_PRIVATE);
            return sharedPreferences.getString("api_username", null);
        }
        return null;
    }
}
