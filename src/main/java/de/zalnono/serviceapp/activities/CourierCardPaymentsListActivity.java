/*
 * Shows the transfers stored in the saved account's summary, read once from
 * CourierAccountPreferences in setupUI. No network call is made; the list is whatever was last
 * saved.
 */
package de.zalnono.serviceapp.activities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.adapters.CourierCardPaymentsAdapter;
import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.CourierAccountSummary;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;
import de.zalnono.serviceapp.tools.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the transfers of the stored account's summary, as the purchases screen shows its bonuses.
 */
public class CourierCardPaymentsListActivity extends BaseActivity {

    private List<CourierAccountSummary.Transfers> mItems = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_couriercard_payments;
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        CourierAccount account = new CourierAccountPreferences(this).getUserAccount();
        // Any missing link (no account, no summary, no transfers) leaves the list empty instead of
        // failing.
        if (account != null && account.getSummary() != null && account.getSummary().getTransfers() != null) {
            mItems.addAll(account.getSummary().getTransfers());
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(new CourierCardPaymentsAdapter(this, getResources(), mItems));
    }
}
