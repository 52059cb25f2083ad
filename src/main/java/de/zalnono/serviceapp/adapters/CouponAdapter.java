/*
 * Lists the coupons held by the shared CouponManager in a RecyclerView, one adapter_coupon row
 * each, and opens CouponDetailActivity when a row is tapped. getItemCount, onBindViewHolder and
 * the ViewHolder's click handler all read getCoupons() at the moment they run. The manager's list
 * and the positions the RecyclerView knows about therefore have to stay in step through notify
 * calls. Rows are recycled, so every bind sets each shown field, including the card icon's
 * visibility.
 */
package de.zalnono.serviceapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.activities.CouponDetailActivity;
import de.zalnono.serviceapp.models.Coupon;
import de.zalnono.serviceapp.tools.CouponManager;

import java.text.DecimalFormat;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private CouponManager mCouponManager;
    private LayoutInflater mLayoutInflater;
    private Picasso mPicasso;
    private Resources mRes;

    public CouponAdapter(Context context) {
        mCouponManager = CouponManager.getInstance(context);
        mRes = context.getResources();
        mLayoutInflater = LayoutInflater.from(context);
        mPicasso = Picasso.get();
    }

    @Override
    public int getItemCount() {
        return mCouponManager.getCoupons().size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_coupon, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Coupon item = mCouponManager.getCoupons().get(position);

        // The thumbnail is scaled to coupon_icon_size on both sides; getDimension returns pixels
        // as a float and the cast drops the fraction.
        mPicasso.load(item.getLogo().getThumbnail())
                .resize((int) mRes.getDimension(R.dimen.coupon_icon_size),
                        (int) mRes.getDimension(R.dimen.coupon_icon_size))
                .into(holder.ivCouponIcon);
        holder.tvCouponTitle.setText(item.getTitle());
        holder.tvCouponDescription.setText(item.getDescription());
        // Always two decimals and at least one integer digit, using the default locale's
        // separator: a distance of 0.5 shows as "0.50" and 12 as "12.00".
        DecimalFormat df = new DecimalFormat("#0.00");
        holder.tvCouponDistance.setText(String.format("%s %s", df.format(item.getDistance()), mRes.getString(R.string.event_distance_unit)));

        // Both branches set visibility because a recycled row may still show the card icon from
        // the coupon it held before.
        if(item.getCouponId().startsWith("GN-CARD"))
            holder.ivCardIcon.setVisibility(View.VISIBLE);
        else
            holder.ivCardIcon.setVisibility(View.GONE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView ivCouponIcon, ivCardIcon;
        TextView tvCouponTitle, tvCouponDescription, tvCouponDistance;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            ivCardIcon = itemView.findViewById(R.id.ivGNCard);
            ivCouponIcon = itemView.findViewById(R.id.ivCouponIcon);
            tvCouponTitle = itemView.findViewById(R.id.tvCouponTitle);
            tvCouponDescription = itemView.findViewById(R.id.tvCouponDescription);
            tvCouponDistance = itemView.findViewById(R.id.tvCouponDistance);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), CouponDetailActivity.class);
            // The coupon is looked up by the holder's adapter position when the tap happens, not
            // captured during bind.
            intent.putExtra(CouponDetailActivity.EXTRA_COUPON_ID, mCouponManager.getCoupons().get(getAdapterPosition()).getId());
            v.getContext().startActivity(intent);
        }
    }
}
