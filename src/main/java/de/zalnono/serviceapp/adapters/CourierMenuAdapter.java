/*
 * Builds the courier menu list, in which a header row with account balances appears alongside menu
 * entries. An item is bound as the header when it is a CourierAccount or null, and every other
 * item is bound as a CourierMenu. Tapping a menu entry passes that entry's name resource id to the
 * optional listener, which serves as the entry's identifier.
 */
package de.zalnono.serviceapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.CourierAccountSummary;
import de.zalnono.serviceapp.models.CourierMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CourierMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> mMenus = new ArrayList<>();
    /**
     * View-type codes; onCreateViewHolder builds a menu row for any code other than HEADER.
     */
    private final int HEADER = 0;
    private final int ITEM = 1;

    private LayoutInflater mLayoutInflater;
    private OnMenuClickListener mListener;

    public CourierMenuAdapter(Context ctx, List<Object> menus, OnMenuClickListener listener) {
        this.mMenus = menus;
        mLayoutInflater = LayoutInflater.from(ctx);
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType) {
            case HEADER:
                v = mLayoutInflater.inflate(R.layout.adapter_courier_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            case ITEM:
            default:
                v = mLayoutInflater.inflate(R.layout.adapter_courier_menu, parent, false);
                holder = new MenuViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null slot also yields HEADER and is then bound as a header with its account info
        // hidden.
        return mMenus.get(position) instanceof CourierAccount || mMenus.get(position) == null ? HEADER : ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER:
                CourierAccount account = (CourierAccount) mMenus.get(position);
                HeaderViewHolder h = (HeaderViewHolder) holder;
                // With no account, the info block is hidden and both texts fall back to a plain
                // "0.00" without the euro sign.
                h.infoWrapper.setVisibility(account != null ? View.VISIBLE : View.GONE);

                CourierAccountSummary summary = null;
                if (account != null)
                    summary = account.getSummary();

                // With a summary, a balance of 12.3 shows as "12.30 €"; an account without a
                // summary shows "0.00" while its info block stays visible.
                h.tvBonus.setText(summary == null ? "0.00" : new DecimalFormat("#0.00").format(summary.getCurrentBalance()) + " €");
                h.tvSavings.setText(summary != null ? new DecimalFormat("#0.00").format(summary.getTotalAchievedBonuses()) + " €" : "0.00");
                break;
            case ITEM:
                CourierMenu m = (CourierMenu) mMenus.get(position);
                MenuViewHolder v = (MenuViewHolder) holder;
                // Name and icon are resource ids that are applied straight to the views.
                v.tvName.setText(m.getNameResId());
                v.ivIcon.setImageResource(m.getResId());
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // Consulted only when stable ids are enabled; each id is the item's hashCode.
        return mMenus.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mMenus.size();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout infoWrapper;
        TextView tvBonus, tvSavings;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            infoWrapper = (RelativeLayout) itemView.findViewById(R.id.infoWrapper);
            tvBonus = (TextView) itemView.findViewById(R.id.tvBonus);
            tvSavings = (TextView) itemView.findViewById(R.id.tvSavings);
        }
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;
        ImageView ivIcon;

        public MenuViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps are ignored.
            if (mListener != null) {
                CourierMenu menu = (CourierMenu) mMenus.get(getAdapterPosition());
                // Only the name resource id leaves the adapter, so the listener tells entries
                // apart by their text resource.
                mListener.onMenuClicked(menu.getNameResId());
            }
        }
    }

    /**
     * Callback for menu taps that receives the tapped entry's name resource id.
     */
    public interface OnMenuClickListener {
        void onMenuClicked(int nameResId);
    }
}
