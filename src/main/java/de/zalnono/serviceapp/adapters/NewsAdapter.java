/*
 * Fills a ListView with news entries and advertise banners mixed in one list, choosing per
 * position a news row or an ad row by the entry's isAdvertise flag. getView inflates the matching
 * layout only when no recycled view is given, keeps its views in a holder stored as the tag, then
 * binds: news rows get a placeholder-backed image, date, title and text whose first URL becomes a
 * link, while ad rows get a banner and a click listener. Both image kinds are scaled to the width
 * given at construction.
 */
package de.zalnono.serviceapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.activities.CouponDetailActivity;
import de.zalnono.serviceapp.models.Advertise;
import de.zalnono.serviceapp.models.Coupon;
import de.zalnono.serviceapp.models.News;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

    /* Helper */
    private LayoutInflater mLayoutInflater;
    private Picasso mPicasso;

    /* Data */
    private List<News> mAllNews = new ArrayList<>();

    /**
     * Target pixel width for images; Picasso resizes to this width and, with height 0, keeps the
     * aspect ratio.
     */
    private int mMaxAvailableWidth;

    private final int VT_NEWS = 0;
    private final int VT_ADVERTISE = 1;

    public NewsAdapter(Context context, List<News> allNews, int maxAvailableWidth) {
        mPicasso = Picasso.get();

        mLayoutInflater = LayoutInflater.from(context);

        // A null list is replaced by an empty one so getCount and update can work on it.
        if(allNews == null){
            mAllNews = new ArrayList<>();
        } else {
            mAllNews = allNews;
        }

        mMaxAvailableWidth = maxAvailableWidth;
    }

    public void update(List<News> allNews) {
        // A null argument is ignored and keeps the current entries; otherwise the held list is
        // emptied and refilled in place rather than replaced.
        if (allNews != null) {
            mAllNews.clear();
            mAllNews.addAll(allNews);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of the list fall back to the news type instead of throwing.
        if(position < mAllNews.size()) {
            return mAllNews.get(position).isAdvertise() ? VT_ADVERTISE : VT_NEWS;
        } else {
            return VT_NEWS;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so the ListView keeps
        // one recycle pool per layout and only hands getView a view of the same type; the holder
        // casts below depend on that.
        return 2;
    }

    @Override
    public int getCount() {
        if (mAllNews != null) {
            return mAllNews.size();
        } else {
            return 0;
        }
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        final News news = mAllNews.get(position);
        final int viewType = getItemViewType(position);

        if (view == null) {
            // Inflate the view
            switch (viewType) {
                case VT_NEWS:
                    view = mLayoutInflater.inflate(R.layout.adapter_news, viewGroup, false);

                    NewsViewHolder newsViewHolder = new NewsViewHolder();
                    newsViewHolder.ivImage = view.findViewById(R.id.ivNewsImage);
                    newsViewHolder.tvPubDate = view.findViewById(R.id.tvNewsPubDate);
                    newsViewHolder.tvTitle = view.findViewById(R.id.tvNewsTitle);
                    newsViewHolder.tvDescription = view.findViewById(R.id.tvNewsDescription);
                    view.setTag(newsViewHolder);
                    break;
                case VT_ADVERTISE:
                    view = mLayoutInflater.inflate(R.layout.adapter_news_ad, viewGroup, false);

                    AdvertiseViewHolder advertiseViewHolder = new AdvertiseViewHolder();
                    advertiseViewHolder.ivAdvertiseImage = view.findViewById(R.id.ivAdvertiseImage);
                    view.setTag(advertiseViewHolder);
                    break;
            }
        }

        switch (viewType) {
            case VT_ADVERTISE:
                final AdvertiseViewHolder advertiseViewHolder = (AdvertiseViewHolder)view.getTag();
                // The listener is set on every bind with the current position, so a recycled ad
                // row opens the entry it now shows.
                view.setOnClickListener(new AdvertiseClickListener(position));

                mPicasso.load(news.getAdvertise().getAdBanner().getNormal())
                        .resize(mMaxAvailableWidth, 0)
                        .into(advertiseViewHolder.ivAdvertiseImage);
                break;
            case VT_NEWS:
                final NewsViewHolder newsViewHolder = (NewsViewHolder)view.getTag();
                // Set resized news image
                mPicasso.load(news.getImage())
                        .placeholder(R.drawable.default_news_image)
                        .resize(mMaxAvailableWidth, 0)
                        .into(newsViewHolder.ivImage);

                newsViewHolder.tvPubDate.setText(news.getCreatedAtFormatted());
                newsViewHolder.tvTitle.setText(news.getTitle());

                String newsContent = news.getText();
                if(newsContent != null && (newsContent.contains("https://") || newsContent.contains("http://"))) {
                    String linkText = "Weiterlesen";
                    int startUrl = 0;

                    // An https URL is preferred: if the text holds both kinds, the first https one
                    // is used even when an http one comes earlier.
                    if(newsContent.contains("https://")) {
                        startUrl = newsContent.indexOf("https://");
                    } else {
                        startUrl = newsContent.indexOf("http://");
                    }

                    newsContent = news.getText().substring(0, startUrl)
                            + String.format("<a href=\"%s\">%s</a>",
                            news.getText().substring(startUrl, news.getText().length()),
                            linkText);
                }

                // Html.fromHtml turns the anchor into a clickable span and LinkMovementMethod
                // makes it respond to taps; a null text shows as empty.
                newsViewHolder.tvDescription.setText(Html.fromHtml(newsContent != null ? newsContent : ""));
                newsViewHolder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }

        return view;
    }

    /**
     * Keeps the position it was bound for, and onClick reads the entry at that index when tapped.
     */
    private class AdvertiseClickListener implements View.OnClickListener {

        private int mPosition;

        public AdvertiseClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Advertise advertise = mAllNews.get(mPosition).getAdvertise();

            // An external URL wins; otherwise the first coupon opens CouponDetailActivity with
            // both its id and the coupon itself. An ad with neither does nothing on tap.
            if (!TextUtils.isEmpty(advertise.getExternalUrl())) {
                // If the advertise has an external url redirect the user to it
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advertise.getExternalUrl()));
                v.getContext().startActivity(intent);
            } else if (advertise.getCoupons().size() > 0) {
                // Get the coupon data from the advertises coupon array
                Coupon coupon = advertise.getCoupons().get(0);

                // Create a new intent and pass the coupon data via extra
                Intent couponDetailsIntent = new Intent(v.getContext(), CouponDetailActivity.class);
                couponDetailsIntent.putExtra(CouponDetailActivity.EXTRA_COUPON_ID, coupon.getId());
                couponDetailsIntent.putExtra(CouponDetailActivity.EXTRA_COUPON, coupon);
                v.getContext().startActivity(couponDetailsIntent);
            }
        }
    }

    private class NewsViewHolder {
        ImageView ivImage;
        TextView tvPubDate;
        TextView tvTitle;
        TextView tvDescription;
    }

    private class AdvertiseViewHolder {
        ImageView ivAdvertiseImage;
    }
}
