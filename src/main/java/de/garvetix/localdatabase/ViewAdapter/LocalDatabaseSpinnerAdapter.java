/*
 * Shows each model row as text. The item's getItemText goes into a TextView inside a layout that
 * is inflated once per view and reused when convertView comes back.
 */
package de.garvetix.localdatabase.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.localdatabase.Metadata.Model;

public class LocalDatabaseSpinnerAdapter<T extends Model & LocalDatabaseItemInterface>
        extends LocalDatabaseAdapter<T>
{
    private int layoutResourceId;
    private int textViewResourceId;

    public LocalDatabaseSpinnerAdapter(Context context, LocalDatabase database,
                                       Class<T> modelClass, int layoutId, int textViewId)
    {
        super(context, database, modelClass);
        this.layoutResourceId   = layoutId;
        this.textViewResourceId = textViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // T must implement LocalDatabaseItemInterface to supply the text. There is no empty-state
        // handling, so the position must lie within data.
        LocalDatabaseItemInterface item = this.getItem(position);

        if(convertView == null)
        {
            LayoutInflater layoutInflater   = LayoutInflater.from(this.getContext());
            convertView = layoutInflater.inflate(this.layoutResourceId, null, false);
        }

        TextView textView           = convertView.findViewById(this.textViewResourceId);
        textView.setText(item.getItemText());

        return convertView;
    }
}
