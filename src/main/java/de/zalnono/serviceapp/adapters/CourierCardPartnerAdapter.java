/*
 * Feeds a RecyclerView from one mixed list in which CourierCard partners, CourierCard.Category
 * entries and Advertise banners sit side by side. getItemViewType picks the row kind from each
 * item's runtime class, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the item at the same position back to that class, so the three methods
 * must agree on the constants. Images come through the shared Picasso instance, and category icons
 * get a second URL if the first load fails. Tapping a partner or advert row opens another screen,
 * using the item at the clicked position.
 */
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

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.activities.CouponDetailActivity;
import de.zalnono.serviceapp.activities.CourierCardPartnerDetailActivity;
import de.zalnono.serviceapp.backend.BaseService;
import de.zalnono.serviceapp.models.Advertise;
import de.zalnono.serviceapp.models.Coupon;
import de.zalnono.serviceapp.models.CourierCard;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CourierCardPartnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = CourierCardPartnerAdapter.class.getSimpleName();

    /**
     * Row view-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; each must be distinct.
     */
    private final int PARTNER = 0;
    private final int ADVERTISEMENT = 1;
    private final int CATEGORY = 3;

    /**
     * Items in display order, each expected to be a CourierCard, a CourierCard.Category or an
     * Advertise, since any other class is reported as an advert and cast to Advertise when bound.
     */
    private List<Object> mItems = new ArrayList<>();
    private Picasso mPicasso;
    private LayoutInflater mLayoutInflater;
    private Resources mRes;

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list reach the
     * screen only after a notify call such as the one in update.
     */
    public CourierCardPartnerAdapter(Context ctx, Resources res, List<Object> item) {
        this.mRes   = res;
        this.mItems = item;
        mPicasso = Picasso.get();
        mLayoutInflater = LayoutInflater.from(ctx);
    }

    /**
     * Swaps in a new list and rebinds every row; notifyDataSetChanged needs no diff but gives no
     * per-item animations.
     */
    public void update(List<Object> item) {
        this.mItems = item;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh = null;
        // Each branch inflates without attaching to parent, because RecyclerView adds the row view
        // itself.
        switch (viewType) {
            case PARTNER:
                v = mLayoutInflater.inflate(R.layout.adapter_couriercard_partner, parent, false);
                vh = new PartnerViewHolder(v);
                break;
            case ADVERTISEMENT:
                v = mLayoutInflater.inflate(R.layout.adapter_advertise, parent, false);
                vh = new AdvertiseViewHolder(v);
                break;
            case CATEGORY:
                v = mLayoutInflater.inflate(R.layout.adapter_couriercard_category, parent, false);
                vh = new CategoryViewHolder(v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type came from getItemViewType for this position, so the cast of the
        // item in each branch matches its holder.
        switch (holder.getItemViewType()) {
            case PARTNER:
                PartnerViewHolder ph = (PartnerViewHolder) holder;
                CourierCard partner = (CourierCard) mItems.get(position);

                ph.tvPartnerName.setText(partner.getName().trim());
                ph.tvAddress.setText(partner.getStreetNumber());
                // Joins zip and place with a space only when the zip is non-empty: zip "12345" and
                // place "Town" give "12345 Town", an empty zip gives just "Town".
                ph.tvPlace.setText(String.format("%s%s%s", partner.getZip(), TextUtils.isEmpty(partner.getZip()) ? "" : " ", partner.getPlace()));
                // Distance gets two decimals and the localized unit string, e.g. 1.5 becomes
                // "1.50" plus the unit; DecimalFormat follows the default locale, so the separator
                // may be a comma.
                ph.tvPartnerDiscante.setText(String.format("%s %s", new DecimalFormat("#0.00").format(partner.getDistance()), mRes.getString(R.string.event_distance_unit)));
                // The coupon badge is hidden when the coupon count is zero and shown otherwise.
                ph.ivCouponIcon.setVisibility(partner.getCouponsAmount() == 0 ? View.GONE : View.VISIBLE);

                // Picasso loads only when a logo with a non-empty thumbnail exists. Otherwise a
                // recycled row drops the previous partner's logo and any load still pending.
                if (partner.getLogo() != null && !TextUtils.isEmpty(partner.getLogo().getThumbnail()))
                    mPicasso.load(partner.getLogo().getThumbnail()).resize((int) mRes.getDimension(R.dimen.courier_partner_icon_size), (int) mRes.getDimension(R.dimen.courier_partner_icon_size)).into(ph.ivParnterIcon);
                else {
                    mPicasso.cancelRequest(ph.ivParnterIcon);
                    ph.ivParnterIcon.setImageDrawable(null);
                }
                break;
            case ADVERTISEMENT:
                Advertise advertise = (Advertise) mItems.get(position);
                AdvertiseViewHolder av = (AdvertiseViewHolder) holder;
                // The banner loads at its own size, unlike partner and category icons, which are
                // resized to a dimension resource.
                mPicasso.load(advertise.getAdBanner().getNormal()).into(av.ivAdvertiseImage);
                break;
            case CATEGORY:
                CourierCard.Category category = (CourierCard.Category) mItems.get(position);
                CategoryViewHolder ch = (CategoryViewHolder) holder;

                ch.tvCategoryName.setText(category.getName());
                // Starts with the default server; loadCategoryUrl handles the fallback attempt.
                loadCategoryUrl(true, category, ch);
                break;
        }
    }

    /**
     * Loads with useDefaultServer=true first. On error it retries once with useDefaultServer=false.
     * The false call never recurses, so there are at most two attempts. Exceptions thrown while
     * building or starting the request are printed and swallowed.
     */
    public void loadCategoryUrl(boolean useDefaultServer, final CourierCard.Category category, final CategoryViewHolder ch) {
        // Both attempts resize to the same square icon size from resources, truncated to whole
        // pixels by the int cast.
        try {
            String url = BaseService.partnerCategoryIconUrl(useDefaultServer, category.getName());
            mPicasso.load(url).
                    resize((int) mRes.getDimension(R.dimen.partner_category_icon_size), (int) mRes.getDimension(R.dimen.partner_category_icon_size)).
                    into(ch.ivCategoryIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            // retry once without the default server
                            if (useDefaultServer)
                                loadCategoryUrl(false, category, ch);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses these ids only when stable ids are enabled; they come from each item's
        // hashCode, so equal items share an id.
        return mItems.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a CourierCard nor a CourierCard.Category falls through to
        // ADVERTISEMENT.
        if (mItems.get(position) instanceof CourierCard)
            return PARTNER;
        else if (mItems.get(position) instanceof CourierCard.Category)
            return CATEGORY;
        else
            return ADVERTISEMENT;
    }

    /**
     * Holds one partner row's views and opens the partner detail screen when the row is tapped.
     */
    public class PartnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivParnterIcon, ivCouponIcon;
        TextView tvPartnerName, tvAddress, tvPlace, tvPartnerDiscante;

        public PartnerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            ivParnterIcon = (ImageView) itemView.findViewById(R.id.ivParnterIcon);
            tvPartnerName = (TextView) itemView.findViewById(R.id.tvPartnerName);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            tvPlace = (TextView) itemView.findViewById(R.id.tvPlace);
            tvPartnerDiscante = (TextView) itemView.findViewById(R.id.tvPartnerDiscante);
            ivCouponIcon = (ImageView) itemView.findViewById(R.id.ivCouponIcon);
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(v.getContext(), CourierCardPartnerDetailActivity.class);
            // Reads the item at the holder's adapter position at click time, so a row that has
            // moved since binding still opens the right partner, passed under the "extra.partner"
            // key.
            i.putExtra("extra.partner", (CourierCard) mItems.get(getAdapterPosition()));
            v.getContext().startActivity(i);
        }
    }

    public class AdvertiseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivAdvertiseImage;

        public AdvertiseViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            ivAdvertiseImage = (ImageView) itemView.findViewById(R.id.ivAdvertiseImage);
        }

        @Override
        public void onClick(View v) {
            Advertise a = (Advertise) mItems.get(getAdapterPosition());

            // An external URL takes precedence: when present, the advert opens it with ACTION_VIEW
            // and its coupons are ignored.
            if (!TextUtils.isEmpty(a.getExternalUrl())) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(a.getExternalUrl()));
                v.getContext().startActivity(i);
            } else {
                // With neither a URL nor any coupon, the tap does nothing.
                if (a.getCoupons().size() > 0) {
                    // Only the first coupon opens.
                    Coupon coupon = a.getCoupons().get(0);

                    Intent i = new Intent(v.getContext(), CouponDetailActivity.class);
                    // The coupon detail screen receives both the coupon id and the coupon object.
                    i.putExtra(CouponDetailActivity.EXTRA_COUPON_ID, coupon.getId());
                    i.putExtra(CouponDetailActivity.EXTRA_COUPON, coupon);
                    v.getContext().startActivity(i);
                }
            }
        }
    }

    /**
     * Category rows register no click listener, so tapping them has no effect.
     */
    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        ImageView ivCategoryIcon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            tvCategoryName = (TextView) itemView.findViewById(R.id.tvCategoryName);
            ivCategoryIcon = (ImageView) itemView.findViewById(R.id.ivCategoryIcon);
        }
    }
}
