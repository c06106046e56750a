/*
 * Base for lists of locations held as a map, adding an empty-state row on top of BaseAdapter.
 * Positions are resolved by copying the map's keys into a list on each call, and getView either
 * returns the placeholder or hands off to the subclass's getItemView. Callers must call setData
 * before the list view asks for counts or rows.
 */
package de.garvetix.demo.reinigung.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.garvetix.demo.reinigung.Model.Location;
import de.garvetix.demo.reinigung.R;
import de.garvetix.localdatabase.LocalDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class LocationAdapter extends BaseAdapter {

    private Context context;
    /**
     * Only the keys are used here; the Boolean values are not read by this class.
     */
    private Map<Location, Boolean> data;

    private LocalDatabase database;

    public LocationAdapter(Context context) {
        this.context = context;
    }

    public void setLocalDatabase(LocalDatabase database) {
        this.database = database;
    }

    protected Context _getContext() {
        return this.context;
    }

    protected LocalDatabase _getDatabase() {
        return this.database;
    }

    /**
     * Replaces the whole data set and tells the attached list view to redraw.
     */
    public void setData(Map<Location, Boolean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports one row for an empty map so the placeholder message can be shown.
        if (this.data.size() == 0) {
            return 1;
        }

        return this.data.size();
    }

    @Override
    public Location getItem(int position) {
        if (this.data.size() == 0) {
            return null;
        }

        // Position lookup depends on the map returning its keys in the same order on every call,
        // which holds only while the map is not modified.
        List<Location> data = new ArrayList<Location>(this.data.keySet());
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (this.data.size() == 0) {
            return 0;
        }

        List<Location> data = new ArrayList<Location>(this.data.keySet());
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.context);

        // The placeholder is tagged "empty" so it can be recognised when the list offers it back
        // for reuse.
        if (this.data.size() == 0) {
            view = inflater.inflate(R.layout.list_empty, null, false);
            view.setTag("empty");

            TextView textView = view.findViewById(R.id.textViewListEmpty);
            textView.setText("Es sind keine Eintr\u00e4ge vorhanden.");

            return view;
        }

        // do not reuse the placeholder view of the empty list
        if (view != null) {
            // Subclasses store a ViewHolder in the tag, so only a String tag can mark the
            // placeholder; passing null makes the subclass inflate a fresh row.
            if (view.getTag() != null && view.getTag() instanceof String) {
                if (view.getTag().equals("empty")) {
                    view = null;
                }
            }
        }

        return getItemView(position, view, parent);
    }

    /**
     * Called only when the map has entries, so subclasses always receive a valid position.
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
