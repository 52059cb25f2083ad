/*
 * Shows a list of Link models in a RecyclerView, each row with an image resource, name,
 * description, optional place and link text. onBindViewHolder copies one model's fields into the
 * row views, and a tap on the row opens that model's URL in a browser through an ACTION_VIEW
 * intent started from the adapter's context.
 */
package de.zalnono.serviceapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.models.Link;

import java.util.ArrayList;
import java.util.List;

public class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.LinksViewHolder> {

    /* Helper */
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    /* Data */
    private List<Link> mItems = new ArrayList<>();

    public LinksAdapter(Context context, List<Link> items) {
        mItems = items;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public LinksViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.adapter_link, parent, false);
        return new LinksViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LinksViewHolder holder, int position) {
        // Get link model
        Link link = mItems.get(position);

        holder.ivWebImage.setImageResource(link.getImage());
        holder.tvName.setText(link.getName());
        holder.tvDescription.setText(link.getDescription());
        holder.tvPlace.setText(link.getPlace());
        holder.tvLink.setText(link.getLink());

        // Rows are recycled, so the place view must be set back to VISIBLE when it has a value;
        // otherwise a row once bound to a link without a place would stay hidden for later links.
        if(link.getPlace() == null){
            holder.tvPlace.setVisibility(View.GONE);
        } else {
            holder.tvPlace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the Link's hashCode widened to long.
        return mItems.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class LinksViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView ivWebImage;
        TextView tvName;
        TextView tvDescription;
        TextView tvPlace;
        TextView tvLink;

        public LinksViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ivWebImage = itemView.findViewById(R.id.imageView);
            tvName = itemView.findViewById(R.id.tvName);
            ivWebImage = itemView.findViewById(R.id.ivWebImage);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvPlace = itemView.findViewById(R.id.tvPlace);
            tvLink = itemView.findViewById(R.id.tvLink);
        }

        @Override
        public void onClick(View v) {
            // The URL opened here comes from getUrl, not from the getLink text shown in the row.
            String link = mItems.get(getAdapterPosition()).getUrl();

            if (!link.startsWith("http://") && !link.startsWith("https://")){
                link = "http://" + link;
            }

            // Open the link in a browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            mContext.startActivity(intent);
        }
    }
}
