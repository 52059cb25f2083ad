/*
 * Shows transfers from a CourierAccountSummary as rows of day, month, year, booking text and bonus
 * amount. Each row is filled from the Transfers item at its position, and the list passed to the
 * constructor is used as given, with no method here to replace it.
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

public class CourierCardPaymentsAdapter extends RecyclerView.Adapter<CourierCardPaymentsAdapter.PaymentsViewHolder> {
    private List<CourierAccountSummary.Transfers> mItems = new ArrayList<>();
    private Resources mRes;
    private LayoutInflater mLayoutInflater;

    public CourierCardPaymentsAdapter(Context ctx, Resources res, List<CourierAccountSummary.Transfers> items) {
        this.mRes = res;
        this.mItems = items;
        mLayoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public PaymentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.adapter_couriercard_payments, parent, false);
        return new PaymentsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PaymentsViewHolder holder, int position) {
        CourierAccountSummary.Transfers payment = mItems.get(position);
        DateTime date = payment.getDateTime();

        // A missing date blanks all three date fields instead of failing; otherwise the day gets a
        // trailing dot, e.g. 7 becomes "7.".
        holder.tvDay.setText(date != null ? date.getDayOfMonth() + "." : "");
        // The Joda-Time month number, 1 to 12, is turned into text through
        // CourierAccountSummary.Months.check.
        holder.tvMonth.setText(date != null ? CourierAccountSummary.Months.check(date.getMonthOfYear()).toString() : "");
        holder.tvYear.setText(date != null ? date.getYear() + "" : "");
        holder.tvName.setText(payment.getBookingText());
        // The sign is dropped before formatting, so -3.5 and 3.5 both show as "Bonus: 3.50 €",
        // with the decimal separator of the default locale.
        holder.tvBonus.setText("Bonus: " + new DecimalFormat("#0.00").format(Math.abs(payment.getBonus())) + " €");
    }

    @Override
    public long getItemId(int position) {
        // Consulted only when stable ids are enabled; each id is the transfer's hashCode.
        return mItems.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class PaymentsViewHolder extends RecyclerView.ViewHolder {
        TextView tvDay, tvMonth, tvYear, tvName, tvBonus;

        public PaymentsViewHolder(View itemView) {
            super(itemView);

            tvDay = (TextView) itemView.findViewById(R.id.tvDay);
            tvMonth = (TextView) itemView.findViewById(R.id.tvMonth);
            tvYear = (TextView) itemView.findViewById(R.id.tvYear);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvBonus = (TextView) itemView.findViewById(R.id.tvBonus);
        }
    }
}
