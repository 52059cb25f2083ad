/*
 * Shows the stored courier account's scored bonuses for the current year, with their total and the
 * covered period. setupUI builds the list, adapter and layout manager over the single mItems list.
 * It then requests a fresh summary and calls updateView right away, which renders whatever summary
 * the stored account already has. When the request succeeds, the callback attaches the new summary
 * to the stored account, saves it and calls updateView again. updateView refills mItems in place
 * and notifies the adapter.
 */
package de.zalnono.serviceapp.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.adapters.CourierCardPurchasesAdapter;
import de.zalnono.serviceapp.backend.NBKCourierAccount;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.CourierAccountSummary;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;
import de.zalnono.serviceapp.tools.DividerItemDecoration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class CourierCardPurchasesListActivity extends BaseActivity {

    private static final String TAG = CourierCardPurchasesListActivity.class.getSimpleName();
    /**
     * Pattern for the end date of the displayed period: two-digit day, two-digit month and
     * four-digit year, separated by dots.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy";

    private Views mViews;
    private CourierCardPurchasesAdapter mPurchasesAdapter;
    /**
     * The same list object is handed to the adapter, so updateView clears and refills it rather
     * than assigning a new list.
     */
    private List<CourierAccountSummary.Bonus> mItems;
    private LinearLayoutManager mLayoutManager;
    /**
     * Null when no account is stored; then getUserSummary sends no request and updateView leaves
     * the screen unchanged.
     */
    private CourierAccount account;
    private CourierAccountPreferences preferences;
    private NBKCourierAccount mAccountService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mViews = new Views();

        mItems = new ArrayList<>();

        preferences = new CourierAccountPreferences(this);
        mAccountService = new NBKCourierAccount(this);

        account = preferences.getUserAccount();

        // Content only changes through mItems followed by notifyDataSetChanged in updateView.
        mPurchasesAdapter = new CourierCardPurchasesAdapter(this, getResources(), mItems);
        mViews.recyclerView.setAdapter(mPurchasesAdapter);

        mViews.recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        mLayoutManager = new LinearLayoutManager(this);
        mViews.recyclerView.setLayoutManager(mLayoutManager);
        getUserSummary();
        updateView();
    }

    /**
     * Requests the summary for the current calendar year, passing the year as a decimal string
     * made by concatenating it with an empty string. Without a stored account it returns at once,
     * without showing the loading indicator.
     */
    public void getUserSummary() {
        if (account != null) {
            showLoadingIndiator(true);
            mAccountService.getUserSummary(account.getMemberId(), account.getPassword(), "" + DateTime.now().getYear(), new ICallback<CourierAccountSummary>() {
                @Override
                public void onResult(CourierAccountSummary summary) {
                    showLoadingIndiator(false);
                    // Re-reads the account from preferences instead of reusing the field, then
                    // writes the new summary back through updateSummary so it is persisted before
                    // rendering.
                    account = preferences.getUserAccount();
                    account.setSummary(summary);
                    preferences.updateSummary(account);
                    updateView();
                }

                @Override
                public void onError(String error) {
                    showLoadingIndiator(false);
                    // On failure the dialog's retry action repeats the whole request, including
                    // the loading indicator.
                    new ErrorDialog.Builder(CourierCardPurchasesListActivity.this)
                            .hasCancelButton(true)
                            .withErrorMessage(error)
                            .onRetry(new ErrorDialog.Action() {
                                @Override
                                public void action() {
                                    getUserSummary();
                                }
                            })
                            .show();
                }
            });
        }
    }


    /**
     * Renders only when a summary exists; otherwise the amount, period and list keep their
     * previous content.
     */
    private void updateView() {
        if (account != null && account.getSummary() != null) {
            // "#0.00" keeps at least one integer digit and exactly two decimals, so 12.5 becomes
            // "12.50 €" (with the default locale's decimal separator).
            mViews.tvAmmount.setText(new DecimalFormat("#0.00").format(account.getSummary().getTotalAchievedBonuses()) + " €");
            // The period always starts on January 1 of the current year and ends on today's date,
            // both in DATE_FORMAT.
            String startDates = "01.01." + DateTime.now().getYear();
            DateTimeFormatter dateTimeFormatter = new DateTimeFormatterBuilder().appendPattern(DATE_FORMAT).toFormatter();
            mViews.tvPeriod.setText("von " + startDates + " bis " + DateTime.now().toString(dateTimeFormatter));
            mItems.clear();
            // A null bonus list leaves mItems empty instead of failing.
            if (account.getSummary().getScoredBonuses() != null) {
                mItems.addAll(account.getSummary().getScoredBonuses());
            }
            // Sorts descending by the natural ordering of Bonus.
            Collections.sort(mItems, Collections.reverseOrder());
            mPurchasesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_couriercard_purchases;
    }

    /**
     * The field initializers call findViewById when the holder is created, so it must be built
     * after the layout is in place, as setupUI does.
     */
    private class Views {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        TextView tvAmmount = (TextView) findViewById(R.id.tvAmmount);
        TextView tvPeriod = (TextView) findViewById(R.id.tvPeriod);
    }
}
