package de.zalnono.serviceapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.activities.CouponDetailActivity;
import de.zalnono.serviceapp.activities.EventDetailActivity;
import de.zalnono.serviceapp.backend.BaseService;
import de.zalnono.serviceapp.models.Advertise;
import de.zalnono.serviceapp.models.Coupon;
import de.zalnono.serviceapp.models.Event;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Event list with three row types: the first row is a category header, the others are events or ad
 * banners, chosen by Event.isAdvertise(). Rows map one-to-one to mEvents, so the header uses up
 * the first entry of the list.
 */
public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mLayoutInflater;

    private List<Event> mEvents = new ArrayList<>();
    private Resources mRes;
    private Picasso mPicasso;

    private final int VT_CATEGORY = 0;
    private final int VT_EVENT = 1;
    private final int VT_ADVERTISE = 2;

    public EventAdapter(Context ctx, Resources resources, List<Event> events) {
        mRes = resources;
        // The list is copied, so later changes to the caller's list only show after update() is
        // called.
        mEvents = new ArrayList<>(events);
        mPicasso = Picasso.get();
        mLayoutInflater = LayoutInflater.from(ctx);
    }

    /**
     * Updates the event list data, so the new data gets displayed
     * @param events New list of events
     */
    public void update(List<Event> events) {
        // Copies again and rebinds every row; with no per-item notifications there are no change
        // animations.
        mEvents = new ArrayList<>(events);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    /**
     * Returns the view type of the given position. Response value is an int based on
     * {@link #VT_CATEGORY}, {@link #VT_EVENT}, {@link #VT_ADVERTISE}
     * @param position int position of the item in the adapters data list
     * @return int of the result
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the category header, even when the first event is an advertise; its
        // title is shown as the category name.
        if (position == 0) {
            return VT_CATEGORY;
        } else {
            return mEvents.get(position).isAdvertise() ? VT_ADVERTISE : VT_EVENT;
        }
    }

    /**
     * Creates a new view holder, based on the view type returned in {@link #getItemViewType}
     * @param parent The parent view group
     * @param viewType int of the view type
     * @return New RecyclerView.ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only yields these three values, so holder is never null when returned.
        switch (viewType) {
            case VT_CATEGORY:
                view = mLayoutInflater.inflate(R.layout.adapter_event_category,
                        parent, false);
                holder = new EventAdapter.CategoryViewHolder(view);
                break;
            case VT_EVENT:
                view = mLayoutInflater.inflate(R.layout.adapter_event,
                        parent, false);
                holder = new EventAdapter.EventViewHolder(view);
                break;
            case VT_ADVERTISE:
                view = mLayoutInflater.inflate(R.layout.adapter_advertise,
                        parent, false);
                holder = new EventAdapter.AdvertiseViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * The view holder gets filled with the actual data, in detail the item content.
     * @param holder The view holder
     * @param position Position of the item in the adapters data list
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter position indexes mEvents directly with no offset, because the header row is
        // backed by mEvents.get(0).
        final Event event  = mEvents.get(position);

        // The holder's own view type decides the cast, and it matches the type getItemViewType
        // returned for this position.
        switch (holder.getItemViewType()) {
            case VT_CATEGORY:
                EventAdapter.CategoryViewHolder categoryViewHolder = (EventAdapter.CategoryViewHolder)holder;
                categoryViewHolder.tvCategoryName.setText(event.getTitle());

                // A failure while building or loading the icon URL is only logged; the name is
                // already set and the icon keeps whatever the view showed before.
                try {
                    // The event title doubles as the category name for the icon lookup.
                    String imageURL = BaseService.categoryIconUrl(true, event.getTitle());
                    mPicasso.load(imageURL)
                            .resize((int)mRes.getDimension(R.dimen.event_icon_size),
                                    (int)mRes.getDimension(R.dimen.event_icon_size))
                            .into(categoryViewHolder.ivCategoryIcon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case VT_EVENT:
                EventAdapter.EventViewHolder eventViewHolder = (EventAdapter.EventViewHolder)holder;
                mPicasso.load(event.getLogoUrl())
                        .resize((int)mRes.getDimension(R.dimen.event_icon_size),
                                (int)mRes.getDimension(R.dimen.event_icon_size))
                        .into(eventViewHolder.ivEventIcon);
                eventViewHolder.tvEventTitle.setText(event.getTitle());
                eventViewHolder.tvEventCategory.setText(event.getCategory());
                eventViewHolder.tvEventPlace.setText(event.getCity());
                eventViewHolder.tvEventStartTime.setText(event.getStartTime());
                // Distance is rounded to two decimals with at least one integer digit, using the
                // default locale's separator. For example, 3.456 becomes "3.46" ("3,46" in a
                // German locale) and 0.5 becomes "0.50", followed by the unit string.
                eventViewHolder.tvEventDistance.setText(String.format("%s %s",
                        new DecimalFormat("#0.00").format(event.getDistance()),
                        mRes.getString(R.string.event_distance_unit)));
                break;

            case VT_ADVERTISE:
                EventAdapter.AdvertiseViewHolder advertiseViewHolder = (EventAdapter.AdvertiseViewHolder)holder;
                // Only the normal banner image is loaded, and it is not resized.
                mPicasso.load(event.getAdvertise().getAdBanner().getNormal()).into(advertiseViewHolder.ivAdvertiseImage);
                break;
        }
    }

    /**
     * Returns the item id, which is always 0.
     * @param position Position of the item in the adapters data list
     * @return Item id
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivEventIcon;
        TextView tvEventTitle;
        TextView tvEventCategory;
        TextView tvEventPlace;
        TextView tvEventStartTime;
        TextView tvEventDistance;

        /**
         * This constructor is used for the event item view holder. It settles up the on click
         * listener, as well as the views associated with the event items data.
         * @param itemView View of this view holder
         */
        public EventViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            ivEventIcon = itemView.findViewById(R.id.ivEventIcon);
            tvEventTitle = itemView.findViewById(R.id.tvEventTitle);
            tvEventCategory = itemView.findViewById(R.id.tvEventCategory);
            tvEventPlace = itemView.findViewById(R.id.tvEventLocation);
            tvEventStartTime = itemView.findViewById(R.id.tvEventStartTime);
            tvEventDistance = itemView.findViewById(R.id.tvEventDistance);
        }

        /**
         * Click handler for the event item view holder. It creates a new intent with the
         * EventDetailActivity as the target.
         * @param v The view
         */
        @Override
        public void onClick(View v) {
            Intent detailIntent = new Intent(v.getContext(), EventDetailActivity.class);
            // The key "extra.event" has to match the one the detail screen reads.
            detailIntent.putExtra("extra.event", mEvents.get(getAdapterPosition()));
            v.getContext().startActivity(detailIntent);
        }
    }

    public class AdvertiseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivAdvertiseImage;
        /**
         * This constructor is used for the advertise item view holder. It settles up the on click
         * listener, as well as the views associated with the advertise item data.
         * @param itemView View of this view holder
         */
        public AdvertiseViewHolder(@NonNull View itemView) {
            super(itemView);

            // Add click listener to the layout
            itemView.setOnClickListener(this);

            ivAdvertiseImage = itemView.findViewById(R.id.ivAdvertiseImage);
        }

        /**
         * Click handler for the advertise item view holder. It opens the external url of the
         * advertise or, if there is none, the CouponDetailActivity for its first coupon.
         * @param v The view
         */
        @Override
        public void onClick(View v) {
            // The position is looked up at click time, so the click uses the row's current data.
            Advertise advertise = mEvents.get(getAdapterPosition()).getAdvertise();

            // An external URL takes precedence over coupons; with neither, the click does nothing.
            if (!TextUtils.isEmpty(advertise.getExternalUrl())) {
                // If the advertise has an external url redirect the user to it
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertise.getExternalUrl()));
                v.getContext().startActivity(intent);
            } else if (advertise.getCoupons().size() > 0) {
                // Get the coupon data from the advertises coupon array
                Coupon coupon = advertise.getCoupons().get(0);

                // Create a new intent and pass the coupon data via extra
                Intent couponDetailsIntent = new Intent(v.getContext(), CouponDetailActivity.class);
                // Only the first coupon is passed, together with its id under a separate key.
                couponDetailsIntent.putExtra(CouponDetailActivity.EXTRA_COUPON_ID, coupon.getId());
                couponDetailsIntent.putExtra(CouponDetailActivity.EXTRA_COUPON, coupon);
                v.getContext().startActivity(couponDetailsIntent);
            }
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView tvCategoryName;
        ImageView ivCategoryIcon;
        /**
         * This constructor is used for the category item view holder. It settles up the
         * views associated with the category item data. Category type events have no click event.
         * @param itemView View of this view holder
         */
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            ivCategoryIcon = itemView.findViewById(R.id.ivCategoryIcon);
        }
    }
}
