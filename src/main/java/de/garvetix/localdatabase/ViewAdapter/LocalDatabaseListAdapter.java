/*
 * Adds an empty state to the base adapter. When the last load returned no rows, or before any
 * load, the list shows one placeholder view whose message depends on whether that load had filter
 * fields. Each load override calls the base load, sets isEmpty and isFiltered from the result, and
 * notifies again so views read the new flags. Subclasses draw real rows in getItemView.
 */
package de.garvetix.localdatabase.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.localdatabase.Metadata.Model;

public abstract class LocalDatabaseListAdapter<T extends Model> extends LocalDatabaseAdapter<T>
{
    /**
     * Starts true, so before the first load getCount reports the single placeholder row.
     */
    private boolean isEmpty     = true;
    private boolean isFiltered  = false;
    private int     emptyLayoutId;
    private int     emptyTextViewId;

    public LocalDatabaseListAdapter(Context context, LocalDatabase database, Class modelClass,
                                    int layoutId, int textViewId)
    {
        super(context, database, modelClass);
        this.emptyLayoutId  = layoutId;
        this.emptyTextViewId= textViewId;
    }

    public LocalDatabaseListAdapter(Context context, Class modelClass, int layoutId, int textViewId)
    {
        super(context, modelClass);
        this.emptyLayoutId  = layoutId;
        this.emptyTextViewId= textViewId;
    }

    @Override
    public void reset()
    {
        super.reset();
        this.isEmpty        = true;
        this.isFiltered     = false;
    }

    @Override
    public void load()
    {
        // The base load() reaches this class's three-argument override through dispatch, which has
        // already set the flags once; they are set again here.
        super.load();
        this.isFiltered = false;
        this.isEmpty    = this.data.size() == 0;
    }

    @Override
    public void load(String[] fields, String[] args)
    {
        super.load(fields, args);
        this.isFiltered = fields.length > 0;
        this.isEmpty    = this.data.size() == 0;
        // The base load notified before the flags changed. This second notification makes the list
        // read getCount again with the updated isEmpty.
        this.notifyDataSetChanged();
    }

    @Override
    public void load(String[] fields, String[] args, String connector)
    {
        super.load(fields, args, connector);
        this.isFiltered = fields.length > 0;
        this.isEmpty    = this.data.size() == 0;
        this.notifyDataSetChanged();
    }

    @Override
    public void load(String[] fields, String[] args, int[][] conditions, String[] connectors)
    {
        super.load(fields, args, conditions, connectors);
        this.isFiltered = fields.length > 0;
        this.isEmpty    = this.data.size() == 0;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        if(isEmpty)
        {
            // Returns one row, which holds the placeholder view.
            return 1;
        }
        else
        {
            return super.getCount();
        }
    }

    @Override
    public T getItem(int position)
    {
        if(isEmpty)
        {
            // The placeholder row has no model behind it, so callers get null.
            return null;
        }
        else
        {
            return super.getItem(position);
        }
    }

    @Override
    public long getItemId(int position)
    {
        if(isEmpty)
        {
            return 0;
        }
        else
        {
            return super.getItemId(position);
        }
    }

    protected int _getEmptyLayoutId()
    {
        return this.emptyLayoutId;
    }

    protected int _getEmptyTextViewId()
    {
        return this.emptyTextViewId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater layoutInflater   = LayoutInflater.from(this.getContext());

        if(isEmpty)
        {
            // Inflated fresh on each call instead of reused. The "empty" tag marks it so the
            // branch below never passes it to getItemView.
            convertView = layoutInflater.inflate(this.emptyLayoutId, null, false);
            convertView.setTag("empty");

            TextView textView   = convertView.findViewById(this.emptyTextViewId);

            if(this.isFiltered)
            {
                textView.setText(this._getEmptySearchResultText());
            }
            else
            {
                textView.setText(this._getEmptyText());
            }

            return convertView;
        }
        else
        {
            // Never reuse the placeholder view of the empty state for a regular item
            if(convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof String) || !convertView.getTag().equals("empty"))
            {
                return getItemView(position, convertView, parent);
            }
            else
            {
                // A recycled placeholder is replaced by null so that getItemView inflates a proper
                // row view.
                return getItemView(position, null, parent);
            }
        }
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public boolean isEmpty()
    {
        return isEmpty;
    }

    /**
     * This is the default message for a filtered load with no results, and _getEmptyText gives the
     * unfiltered one; subclasses may override both.
     */
    protected String _getEmptySearchResultText()
    {
        return "Zu Ihrer Suchanfrage wurden keine Ergebnisse gefunden.";
    }

    protected String _getEmptyText()
    {
        return "Es sind keine Einträge vorhanden. Tippen Sie auf das + Symbol um einen neuen Eintrag hinzu zu fügen.";
    }
}
