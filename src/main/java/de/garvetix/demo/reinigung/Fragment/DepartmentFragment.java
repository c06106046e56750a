/*
 * Shows the departments as a grid sorted by name and passes the tapped one on to the location
 * screen. While started, the fragment is registered with MainActivity's database and opens it.
 * When setLocalDatabase receives the database, an adapter is created, wired to the grid and
 * loaded. onStop closes the database again.
 */
package de.garvetix.demo.reinigung.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import de.garvetix.demo.reinigung.MainActivity;
import de.garvetix.demo.reinigung.Model.Department;
import de.garvetix.demo.reinigung.R;
import de.garvetix.demo.reinigung.ViewAdapter.DepartmentAdapter;
import de.garvetix.localdatabase.Fragment.BaseDatabaseFragment;
import de.garvetix.localdatabase.LocalDatabase;

public class DepartmentFragment extends BaseDatabaseFragment {

    private DepartmentAdapter departmentAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_department, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // We open the database in MainActivity, so we need to register ourself in MainActivity database helper
        MainActivity context = (MainActivity) getContext();
        context.requestDatabase(this);
        context.openDatabase();

        context.setTitle("Demo-Reinigungskontrolle");
    }

    @Override
    public void onStop() {
        super.onStop();
        // We open the database in MainActivity, so we need to unregister ourself by closing the database
        MainActivity context = (MainActivity) getContext();
        context.closeDatabase();
    }

    @Override
    public void setLocalDatabase(LocalDatabase localDatabase) {
        super.setLocalDatabase(localDatabase);
        // A new adapter is made on each call, so reopening the database after a restart rebuilds
        // the grid's contents; the view must already exist for getView() to find the grid.
        departmentAdapter = new DepartmentAdapter(getContext(), localDatabase);
        departmentAdapter.setBaseSorting(new String[]{"name"}, new String[]{"ASC"});

        GridView departmentGridView = getView().findViewById(R.id.gridViewDepartment);
        departmentGridView.setAdapter(departmentAdapter);
        departmentGridView.setOnItemClickListener(new DepartmentClickListener());
        departmentAdapter.load();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private class DepartmentClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Cells whose view is disabled do nothing when tapped.
            if(view.isEnabled()) {
                Department department = (Department) parent.getItemAtPosition(position);
                // Requires the fragment to have been given an arguments bundle; the department is
                // stored there under "department", the key LocationFragment reads.
                DepartmentFragment.this.getArguments().putSerializable("department", department);
                ((MainActivity) getContext()).showLocationFragment();
            }
        }
    }

    public String getSubTitle() {
        return "Bereich wählen";
    }
}
