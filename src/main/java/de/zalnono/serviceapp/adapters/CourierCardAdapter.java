/*
 * Builds a mixed RecyclerView list for one courier card partner. Items that are CourierCard
 * objects become a header with address, offer details and a logo carousel, and every other item is
 * cast to Coupon and shown as a coupon row. getItemViewType decides the type per position,
 * onCreateViewHolder picks the layout from it, and onBindViewHolder casts back with the same rule,
 * so the list may only hold CourierCard and Coupon objects. Header buttons report taps through the
 * CourierCardListener supplied by the host, while coupon rows start CouponDetailActivity
 * themselves. The logo pager adapter and the NewsTicker are adapter-wide state shared by every
 * header bind.
 */
package de.zalnono.serviceapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.activities.CouponDetailActivity;
import de.zalnono.serviceapp.models.Coupon;
import de.zalnono.serviceapp.models.CourierCard;
import de.zalnono.serviceapp.tools.NewsTicker;

import java.util.ArrayList;
import java.util.List;

public class CourierCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int HEADER = 0;
    private final int COUPON = 1;

    /**
     * Callbacks the host implements for the header buttons. Navigation and call pass no data, so
     * the host must already know which partner is shown, while openLink receives the partner's
     * url.
     */
    public interface CourierCardListener {
        void onNavigationClicked();

        void onPartnerCallClicked();

        void openLink(String url);
    }

    private CourierCardListener listener;
    /**
     * The constructor replaces this empty list with the caller's list by reference. Later changes
     * the caller makes to that list show up here and need a notify call before the RecyclerView
     * sees them.
     */
    private List<Object> mItems = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * One pager adapter serves every header bind; each bind that has logos calls setUrls on it
     * with that partner's list.
     */
    private ImageViewPagerAdapter pagerAdapter;
    /**
     * Created lazily on the first header bind that has logos, and tied to that ViewPager and logo
     * count; later binds reuse it.
     */
    private NewsTicker mNewsTicker;
    private Picasso mPicasso;
    private Resources mRes;

    public CourierCardAdapter(Context context, List<Object> items, CourierCardListener listener, FragmentManager fragmentManager) {
        this.mItems = items;
        this.listener = listener;
        this.mRes = context.getResources();
        mLayoutInflater = LayoutInflater.from(context);
        mPicasso = Picasso.get();
        pagerAdapter = new ImageViewPagerAdapter(fragmentManager);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each item's hashCode, so two equal items report the same id.
        return mItems.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = mItems.get(position);
        if (object instanceof CourierCard)
            return HEADER;
        return COUPON;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than COUPON gets the header layout.
        if (viewType == COUPON) {
            View couponView = mLayoutInflater.inflate(R.layout.adapter_coupon, parent, false);
            return new CouponViewHolder(couponView);
        }
        View header = mLayoutInflater.inflate(R.layout.adapter_partner_header, parent, false);
        return new HeaderViewHolder(header);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case HEADER:
                final CourierCard partner = (CourierCard) mItems.get(position);
                List<String> logoListNormal = partner.getLogo().getLogoListNormal();
                HeaderViewHolder partnerViewHolder = (HeaderViewHolder) holder;
                // Hidden first so a recycled header keeps no carousel when the partner has no
                // logos; a null or empty list leaves it hidden.
                partnerViewHolder.viewPager.setVisibility(View.GONE);
                if (logoListNormal != null && logoListNormal.size() > 0) {
                    partnerViewHolder.viewPager.setVisibility(View.VISIBLE);
                    pagerAdapter.setUrls(logoListNormal);
                    partnerViewHolder.viewPager.setAdapter(pagerAdapter);
                    // The ticker is built only once, so its page count stays that of the first
                    // logo list. If the first partner had 3 logos and a later bind has 5, the
                    // ticker still holds the 3 it was created with.
                    if (mNewsTicker == null)
                        mNewsTicker = new NewsTicker(partnerViewHolder.viewPager, logoListNormal.size());
                    mNewsTicker.start();
                }
                partnerViewHolder.tvPartnerName.setText(partner.getName());
                partnerViewHolder.tvPartnerStreet.setText(partner.getStreetNumber());
                partnerViewHolder.tvPartnerZip.setText(partner.getZip());
                partnerViewHolder.tvPartnerPlace.setText(partner.getPlace());
                partnerViewHolder.tvOffers.setText(partner.getPartner().getBonus());
                partnerViewHolder.tvWebSite.setText(partner.getPartner().getUrl());
                partnerViewHolder.tvTelephone.setText(partner.getTel());
                partnerViewHolder.tvBranch.setText(partner.getPartner().getBranch());
                partnerViewHolder.tvExclude.setText(partner.getPartner().getExclude());
                partnerViewHolder.tvMinOffer.setText(partner.getPartner().getMinimumPurchase());
                // The tap carries no partner data; whether the button can be tapped at all depends
                // on the coordinate check further down.
                partnerViewHolder.ivPartnerNavigation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onNavigationClicked();
                    }
                });
                // Each optional detail row and its divider line are shown only when their text is
                // non-empty. TextUtils.isEmpty treats null and "" alike, so a partner with a null
                // telephone loses both phoneWrapper and phoneLine.
                partnerViewHolder.phoneWrapper.setVisibility(!TextUtils.isEmpty(partner.getTel()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.phoneLine.setVisibility(!TextUtils.isEmpty(partner.getTel()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.webWrapper.setVisibility(!TextUtils.isEmpty(partner.getPartner().getUrl()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.webLine.setVisibility(!TextUtils.isEmpty(partner.getPartner().getUrl()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.offerWrapper.setVisibility(!TextUtils.isEmpty(partner.getPartner().getBonus()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.offerLine.setVisibility(!TextUtils.isEmpty(partner.getPartner().getBonus()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.branchLine.setVisibility(!TextUtils.isEmpty(partner.getPartner().getBranch()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.branchWrapper.setVisibility(!TextUtils.isEmpty(partner.getPartner().getBranch()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.excludeLine.setVisibility(!TextUtils.isEmpty(partner.getPartner().getExclude()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.excludeWrapper.setVisibility(!TextUtils.isEmpty(partner.getPartner().getExclude()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.minOfferLine.setVisibility(!TextUtils.isEmpty(partner.getPartner().getMinimumPurchase()) ? View.VISIBLE : View.GONE);
                partnerViewHolder.minOfferWrapper.setVisibility(!TextUtils.isEmpty(partner.getPartner().getMinimumPurchase()) ? View.VISIBLE : View.GONE);
                // Navigation is enabled only when both coordinates are non-empty: latitude "52.5"
                // with an empty longitude leaves the button disabled.
                partnerViewHolder.ivPartnerNavigation.setEnabled(!TextUtils.isEmpty(partner.getLatitude()) && !TextUtils.isEmpty(partner.getLongitude()));
                // The anonymous listener captures the final partner, so the url passed to openLink
                // is read at tap time from the partner this header was last bound to.
                partnerViewHolder.ivPartnerWebSite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openLink(partner.getPartner().getUrl());
                    }
                });
                partnerViewHolder.ivPartnerCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPartnerCallClicked();
                    }
                });

                // The coupons label appears only when getCouponsAmount() is 1 or more.
                if(partner.getCouponsAmount() > 0)
                    partnerViewHolder.tvCouponsLabel.setVisibility(View.VISIBLE);
                else
                    partnerViewHolder.tvCouponsLabel.setVisibility(View.GONE);

                break;
            case COUPON:
                CouponViewHolder viewHolder = (CouponViewHolder) holder;
                Coupon item = (Coupon) mItems.get(position);

                // Same icon sizing as the coupon list: coupon_icon_size pixels both ways, with the
                // fraction truncated.
                mPicasso.load(item.getLogo().getThumbnail())
                        .resize((int) mRes.getDimension(R.dimen.coupon_icon_size),
                                (int) mRes.getDimension(R.dimen.coupon_icon_size))
                        .into(viewHolder.ivCouponIcon);
                viewHolder.tvCouponTitle.setText(item.getTitle());
                viewHolder.tvCouponDescription.setText(item.getDescription());
                // Coupon rows here hide the distance field that CouponAdapter fills from the same
                // layout.
                viewHolder.tvCouponDistance.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Holds the header's views, looked up once when the row is created so that rebinding makes no
     * findViewById calls.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        ImageButton ivPartnerNavigation, ivPartnerWebSite, ivPartnerCall;
        RelativeLayout offerWrapper, phoneWrapper, webWrapper, branchWrapper, excludeWrapper, minOfferWrapper;
        View phoneLine, webLine, branchLine, offerLine, excludeLine, minOfferLine;
        TextView tvPartnerName, tvPartnerStreet, tvPartnerZip, tvPartnerPlace, tvOffers, tvTelephone, tvWebSite, tvBranch, tvCouponsLabel, tvExclude, tvMinOffer;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.viewPager);
            ivPartnerNavigation = itemView.findViewById(R.id.ivPartnerNavigation);
            tvPartnerName = itemView.findViewById(R.id.tvPartnerName);
            tvPartnerStreet = itemView.findViewById(R.id.tvPartnerStreet);
            tvPartnerZip = itemView.findViewById(R.id.tvPartnerZip);
            tvPartnerPlace = itemView.findViewById(R.id.tvPartnerPlace);
            tvOffers = itemView.findViewById(R.id.tvOffers);
            tvTelephone = itemView.findViewById(R.id.tvTelephone);
            tvWebSite = itemView.findViewById(R.id.tvWebSite);
            tvBranch = itemView.findViewById(R.id.tvBranch);
            ivPartnerWebSite = itemView.findViewById(R.id.ivPartnerWebSite);
            ivPartnerCall = itemView.findViewById(R.id.ivPartnerCall);
            offerLine = itemView.findViewById(R.id.offerLine);
            offerWrapper = itemView.findViewById(R.id.offerWrapper);
            phoneLine = itemView.findViewById(R.id.phoneLine);
            phoneWrapper = itemView.findViewById(R.id.phoneWrapper);
            webLine = itemView.findViewById(R.id.webLine);
            webWrapper = itemView.findViewById(R.id.webWrapper);
            branchLine = itemView.findViewById(R.id.branchLine);
            branchWrapper = itemView.findViewById(R.id.branchWrapper);
            tvCouponsLabel = itemView.findViewById(R.id.tvCouponsLabel);
            excludeWrapper = itemView.findViewById(R.id.excludeWrapper);
            excludeLine = itemView.findViewById(R.id.excludeLine);
            minOfferWrapper = itemView.findViewById(R.id.minOfferWrapper);
            minOfferLine = itemView.findViewById(R.id.minOfferLine);
            tvExclude = itemView.findViewById(R.id.tvExclude);
            tvMinOffer = itemView.findViewById(R.id.tvMinOffer);
        }
    }

    /**
     * Coupon row holder that is also its own click listener, registered on the whole row in the
     * constructor.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivCouponIcon;
        TextView tvCouponTitle, tvCouponDescription, tvCouponDistance;

        public CouponViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            ivCouponIcon = itemView.findViewById(R.id.ivCouponIcon);
            tvCouponTitle = itemView.findViewById(R.id.tvCouponTitle);
            tvCouponDescription = itemView.findViewById(R.id.tvCouponDescription);
            tvCouponDistance = itemView.findViewById(R.id.tvCouponDistance);
        }

        @Override
        public void onClick(View v) {
            // The tapped coupon is read from mItems at the holder's current adapter position.
            Intent intent = new Intent(v.getContext(), CouponDetailActivity.class);
            intent.putExtra(CouponDetailActivity.EXTRA_COUPON_ID, ((Coupon) mItems.get(getAdapterPosition())).getId());
            // Besides its id, the whole Coupon object goes into the intent; this putExtra overload
            // only compiles if Coupon is Parcelable or Serializable.
            intent.putExtra(CouponDetailActivity.EXTRA_COUPON, (Coupon) mItems.get(getAdapterPosition()));
            v.getContext().startActivity(intent);
        }
    }
}
