/*
 * Supplies courier card categories to an AdapterView as rows showing the category name and an icon
 * fetched by Picasso. getView reuses rows through a ViewHolder kept in the view's tag and asks
 * loadCategoryUrl for the icon. loadCategoryUrl builds the url with
 * BaseService.partnerCategoryIconUrl from the category name and, when a load fails, retries once
 * with useDefaultServer false.
 */
package de.zalnono.serviceapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.backend.BaseService;
import de.zalnono.serviceapp.models.CourierCard;

import java.util.ArrayList;
import java.util.List;

public class CourierCardCategoryAdapter extends BaseAdapter {

    private static final String TAG = CourierCardCategoryAdapter.class.getSimpleName();

    /**
     * Replaced in the constructor by the caller's list, held by reference.
     */
    private List<CourierCard.Category> mCategories = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Picasso mPicasso;
    private Resources mRes;

    private static class ViewHolder {
        TextView tvCategoryName;
        ImageView ivCategoryIcon;
    }

    public CourierCardCategoryAdapter(Context context, List<CourierCard.Category> categories) {
        this.mCategories = categories;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mRes = context.getResources();
        mPicasso = Picasso.get();
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourierCard.Category item = mCategories.get(position);
        final ViewHolder holder;

        // A null convertView means a new row, so it is inflated and given a ViewHolder in its tag;
        // otherwise the recycled row's tag already holds its views.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.adapter_couriercard_category, parent, false);
            holder = new ViewHolder();
            holder.tvCategoryName = convertView.findViewById(R.id.tvCategoryName);
            holder.ivCategoryIcon = convertView.findViewById(R.id.ivCategoryIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind starts with the default server.
        loadCategoryUrl(true, item, holder);

        holder.tvCategoryName.setText(item.getName());

        return convertView;
    }

    /**
     * Trace: a call with true that fails reaches onError and calls again with false. If that fails
     * too, onError sees false and stops, so each bind makes at most two requests. Exceptions
     * thrown while building the url or starting the load are caught and printed, and no retry
     * follows them.
     */
    public void loadCategoryUrl(final boolean useDefaultServer, final CourierCard.Category item, final ViewHolder viewHolder) {

        try {
            String url = BaseService.partnerCategoryIconUrl(useDefaultServer, item.getName());
            mPicasso.load(url)
                    .resize((int) mRes.getDimension(R.dimen.partner_category_icon_size),
                            (int) mRes.getDimension(R.dimen.partner_category_icon_size))
                    .into(viewHolder.ivCategoryIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            // Fall back to the alternative server once
                            if (useDefaultServer)
                                loadCategoryUrl(false, item, viewHolder);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
