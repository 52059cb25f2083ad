/*
 * Lists IComponentDescription entries in an AdapterView, one row per entry showing its name and
 * icon resource. getView inflates adapter_service only when no view is offered for reuse, caches
 * the two views in a ViewHolder kept in the tag, and rebinds both fields on every call.
 */
package de.zalnono.serviceapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.interfaces.IComponentDescription;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

    /* Helper */
    private LayoutInflater layoutInflater;

    /* Data */
    private List<IComponentDescription> services;

    public ServiceAdapter(Context context, List<IComponentDescription> descriptions){
        layoutInflater = LayoutInflater.from(context);
        // The list is held as given; its size is the row count.
        services = descriptions;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Get view service
        IComponentDescription service = services.get(i);
        final ViewHolder viewHolder;

        // Check if view already inflated
        if (view == null) {
            // Inflate adapter view
            view = layoutInflater.inflate(R.layout.adapter_service, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.tvServiceName = view.findViewById(R.id.tvServiceName);
            viewHolder.ivServiceIcon = view.findViewById(R.id.ivServiceIcon);

            view.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder, so the lookups are skipped.
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both fields are set on every call because a recycled row still shows the previous
        // entry's values.
        viewHolder.tvServiceName.setText(service.name());
        viewHolder.ivServiceIcon.setImageResource(service.iconResId());

        return view;
    }

    private class ViewHolder{

        TextView tvServiceName;

        ImageView ivServiceIcon;

    }
}
