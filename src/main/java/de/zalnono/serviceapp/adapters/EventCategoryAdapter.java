/*
 * Feeds a list of event categories to an AdapterView, one row per category showing its name and an
 * icon. getView inflates or recycles a row, caches its two views in a ViewHolder stored as the
 * row's tag, then sets the name and hands the icon to loadCategoryUrl. The icon is first requested
 * from the URL built with the default-server flag set; if Picasso reports an error, the same row
 * is retried once with the flag cleared.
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
import de.zalnono.serviceapp.models.Event;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryAdapter extends BaseAdapter {

    private static final String TAG = EventCategoryAdapter.class.getSimpleName();

    /* Helper */
    private LayoutInflater mLayoutInflater;
    private Picasso mPicasso;

    /* Data */
    private List<Event.Category> mCategories = new ArrayList<>();

    private Resources mRes;

    public EventCategoryAdapter(Context context, List<Event.Category> categories) {
        // The caller's list is held by reference, and its size is the row count.
        mCategories = categories;
        mLayoutInflater = LayoutInflater.from(context);

        mRes = context.getResources();
        mPicasso = Picasso.get();
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int i) {
        return mCategories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell categories apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Event.Category category = mCategories.get(i);
        final ViewHolder viewHolder;

        // A null view means there is no row to recycle; otherwise the holder saved in the tag is
        // reused instead of repeating the findViewById lookups.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.adapter_category, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.tvCategoryName = view.findViewById(R.id.tvCategoryName);
            viewHolder.ivCategoryIcon = view.findViewById(R.id.ivCategoryIcon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        loadCategoryUrl(true, category, viewHolder);
        viewHolder.tvCategoryName.setText(category.getName());
        return view;
    }

    // Loads the category icon; on failure retries once without the default server
    public void loadCategoryUrl(final boolean useDefaultServer, final Event.Category category,
                                final ViewHolder viewHolder) {
        try {
            final String url = BaseService
                    .categoryIconUrl(useDefaultServer, category.getName());
            mPicasso.load(url)
                    .resize((int)mRes.getDimension(R.dimen.partner_category_icon_size),
                            (int)mRes.getDimension(R.dimen.partner_category_icon_size))
                    .into(viewHolder.ivCategoryIcon, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    if (useDefaultServer) {
                        // Only the first attempt retries: the retry passes false, so its own
                        // onError falls through and the chain stops after two requests.
                        loadCategoryUrl(false, category, viewHolder);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the URL or starting the load is printed, and the icon
            // is left as it was.
            e.printStackTrace();
        }
    }

    private static class ViewHolder {
        TextView tvCategoryName;
        ImageView ivCategoryIcon;
    }
}
