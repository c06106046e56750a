/*
 * Shows departments from the local database as list rows with name, optional PNG thumbnail and a
 * colored background. The base adapter gets the empty-list layout and supplies items by position,
 * and getItemView binds each row through a cached ViewHolder.
 */
package de.garvetix.demo.reinigung.ViewAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.garvetix.demo.reinigung.Model.Department;
import de.garvetix.demo.reinigung.R;
import de.garvetix.demo.reinigung.utils.Base64Utils;
import de.garvetix.localdatabase.LocalDatabase;
import de.garvetix.localdatabase.ViewAdapter.LocalDatabaseListAdapter;

import java.util.ArrayList;

public class DepartmentAdapter extends LocalDatabaseListAdapter<Department> {

    private LayoutInflater inflater;
    private LocalDatabase database;

    /**
     * Passes the empty-list layout and its text view id to the base adapter so it can render a
     * placeholder when no departments exist.
     */
    public DepartmentAdapter(Context context, LocalDatabase database) {
        super(context, database, Department.class, R.layout.list_empty, R.id.textViewListEmpty);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.database = database;
    }


    public DepartmentAdapter(Context context) {
        super(context, Department.class, R.layout.list_empty, R.id.textViewListEmpty);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Department getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        final Department department = getItem(position);
        final ViewHolder holder;

        // A new row is inflated once and its child views cached in the tag; recycled rows reuse
        // that holder instead of repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout parameters from the row's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.list_department_item, null);
            holder.departmentName = convertView.findViewById(R.id.textView);
            holder.departmentPhoto = convertView.findViewById(R.id.photoView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (department.getName() != null) {

            holder.departmentName.setText(department.getName());

            // set the thumbnail photo
            if ("image/png".contains(department.getContent_type())) {
                // The image data is decoded from the department itself, using its content type.
                Bitmap imageBitmap = Base64Utils.getBitmap(department, department.getContent_type());
                holder.departmentPhoto.setImageBitmap(imageBitmap);
            } else {
                holder.departmentPhoto.setImageDrawable(null);
            }
            // Color
            GradientDrawable bgShape = (GradientDrawable)convertView.getBackground();
            // The row background must be a GradientDrawable for this cast, and parseColor needs a
            // value such as "#RRGGBB" or "#AARRGGBB" or it throws IllegalArgumentException.
            bgShape.setColor(Color.parseColor(department.getFarbe()));
        }
        return convertView;

    }

    /**
     * Each addAll doubles the list, so the single drawable id grows to 2 and then 4 entries.
     */
    private ArrayList<Integer> prepareDataSet() {
        ArrayList<Integer> logItems = new ArrayList<Integer>();
        logItems.add(R.drawable.ic_download);
        logItems.addAll(logItems);
        logItems.addAll(logItems);
        return logItems;
    }

    private static class ViewHolder {
        TextView departmentName;
        ImageView departmentPhoto;
    }
}
