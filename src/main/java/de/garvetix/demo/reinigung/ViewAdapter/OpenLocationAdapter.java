/*
 * Binds open locations into rows showing the location name and its department's PNG image. The
 * base LocationAdapter supplies items and the empty-state row, so this class handles only
 * non-empty rows with a cached ViewHolder.
 */
package de.garvetix.demo.reinigung.ViewAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.garvetix.demo.reinigung.Model.Department;
import de.garvetix.demo.reinigung.Model.Location;
import de.garvetix.demo.reinigung.R;
import de.garvetix.demo.reinigung.utils.Base64Utils;

public class OpenLocationAdapter extends LocationAdapter {

    public OpenLocationAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Never null here, because the base class handles the empty map before delegating.
        final Location location = getItem(position);
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against the parent with attachToRoot false applies the row's layout
            // parameters without adding it to the list yet.
            convertView = LayoutInflater.from(_getContext()).inflate(R.layout.list_reinigung_open_item, parent, false);
            holder.txtName = convertView.findViewById(R.id.name);
            holder.image = convertView.findViewById(R.id.item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtName.setText(location.getName());

        // set on every bind, so a recycled row shows its own location's image
        Department department = location.getDepartment();
        // Assumes every location has a department with a content type set.
        if ("image/png".contains(department.getContent_type())) {
            Bitmap imageBitmap = Base64Utils.getBitmap(department, department.getContent_type());
            holder.image.setImageBitmap(imageBitmap);
        } else {
            holder.image.setImageDrawable(null);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView txtName;
        ImageView image;
    }
}
