/*
 * Shows bonus entries from a CourierAccountSummary, one row per Bonus item with its date, booking
 * text, purchase amount, bonus and partner number. Binding reads the item at the row's position
 * and also rewrites the booking text on that model object, so the change outlives the row. The
 * list given to the constructor is used as is.
 */
package de.zalnono.serviceapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.models.CourierAccountSummary;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class CourierCardPurchasesAdapter extends RecyclerView.Adapter<CourierCardPurchasesAdapter.PurchasesViewHolder> {
    private List<CourierAccountSummary.Bonus> mItems = new ArrayList<>();
    private Resources mRes;
    private LayoutInflater mLayoutInflater;

    public CourierCardPurchasesAdapter(Context ctx, Resources res, List<CourierAccountSummary.Bonus> items) {
        this.mRes = res;
        this.mItems = items;
        mLayoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public PurchasesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.adapter_couriercard_purchases, parent, false);
        return new PurchasesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PurchasesViewHolder holder, int position) {
        CourierAccountSummary.Bonus bonus = mItems.get(position);
        DateTime date = bonus.getDateTime();

        // Day, month and year stay empty when the entry has no date, and the day carries a
        // trailing dot.
        holder.tvDay.setText(date != null ? date.getDayOfMonth() + "." : "");
        holder.tvMonth.setText(date != null ? CourierAccountSummary.Months.check(date.getMonthOfYear()).toString() : "");
        holder.tvYear.setText(date != null ? date.getYear() + "" : "");

        // Strip the " (partner number)" suffix from the booking text.
        bonus.setBookingText(bonus.getBookingText().replace(" (" + bonus.getPartnerNumber() + ")", ""));

        // Because the cleaned text is written back to the model, later binds find no suffix and
        // leave it as it is: "Shop (4711)" with partner number 4711 becomes "Shop" on the first
        // bind and stays so.
        holder.tvName.setText(bonus.getBookingText());
        holder.tvAmmount.setText("Kaufbetrag: " + new DecimalFormat("#0.00").format(bonus.getPurchaseAmmount()) + " €");
        // Unlike the payments list, the bonus keeps its sign here; purchase amount and bonus both
        // get two decimals in the default locale's format.
        holder.tvBonus.setText("Bonus: " + new DecimalFormat("#0.00").format(bonus.getBonus()) + " €");
        // The partner number removed from the name is shown in its own field with a "#" prefix.
        holder.tvId.setText("#" + bonus.getPartnerNumber());
    }

    @Override
    public long getItemId(int position) {
        // Consulted only when stable ids are enabled; each id is the bonus entry's hashCode.
        return mItems.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class PurchasesViewHolder extends RecyclerView.ViewHolder {
        TextView tvDay, tvMonth, tvYear, tvName, tvId, tvAmmount, tvBonus;

        public PurchasesViewHolder(View itemView) {
            super(itemView);

            tvDay    = (TextView) itemView.findViewById(R.id.tvDay);
            tvMonth  = (TextView) itemView.findViewById(R.id.tvMonth);
            tvYear   = (TextView) itemView.findViewById(R.id.tvYear);
            tvName   = (TextView) itemView.findViewById(R.id.tvName);
            tvId     = (TextView) itemView.findViewById(R.id.tvId);
            tvAmmount= (TextView) itemView.findViewById(R.id.tvAmmount);
            tvBonus  = (TextView) itemView.findViewById(R.id.tvBonus);
        }
    }
}
