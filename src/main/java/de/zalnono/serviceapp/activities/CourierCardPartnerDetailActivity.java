/*
 * Builds a list whose first row is the partner passed in the intent, followed by that partner's
 * coupons from CouponManager. The adapter's callbacks turn taps into map, dialer and browser
 * intents that use the partner's fields. The coupons are added asynchronously after the header is
 * already shown.
 */
package de.zalnono.serviceapp.activities;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.adapters.CourierCardAdapter;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.CouponResponse;
import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.CourierCard;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;
import de.zalnono.serviceapp.tools.CouponManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A partner's header (logos, address, offer, contact) with the partner's coupons below it.
 */
public class CourierCardPartnerDetailActivity extends BaseActivity {

    private CourierCard mPartner;
    /**
     * Mixed row types for the adapter: the CourierCard header at index 0, then coupon objects.
     */
    private List<Object> mItems = new ArrayList<>();
    private CourierCardAdapter mAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_couriercard_partner_detail;
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        // The partner must be in the intent under "extra.partner"; the title and every callback
        // below read it.
        mPartner = getIntent().getParcelableExtra("extra.partner");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mPartner.getName());
        }
        // The header is added before the adapter is built, so the first layout shows it while the
        // coupons load.
        mItems.add(mPartner);

        mAdapter = new CourierCardAdapter(this, mItems, new CourierCardAdapter.CourierCardListener() {
            @Override
            public void onNavigationClicked() {
                // A geo URI with a q query drops a pin at the coordinates, e.g.
                // "geo:52.5,13.4?q=52.5,13.4".
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + mPartner.getLatitude() + "," + mPartner.getLongitude()
                        + "?q=" + mPartner.getLatitude() + "," + mPartner.getLongitude())));
            }

            @Override
            public void onPartnerCallClicked() {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPartner.getTel())));
            }

            @Override
            public void openLink(String url) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }, getSupportFragmentManager());

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        retrieveCoupons();
    }

    private void retrieveCoupons() {
        CourierAccount account = new CourierAccountPreferences(this).getUserAccount();
        showLoadingIndiator(true);
        // Requests page 1 only; the member id is null when no account is stored.
        CouponManager.getInstance(this).retrieveCouponsByPartnerId(mPartner.getId(), account != null ? account.getMemberId() : null, 1,
                new ICallback<CouponResponse>() {
                    @Override
                    public void onResult(CouponResponse result) {
                        showLoadingIndiator(false);
                        if (result.getCoupons() != null) {
                            // Coupons are appended after the header row, never replacing it.
                            mItems.addAll(result.getCoupons());
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String message) {
                        showLoadingIndiator(false);
                    }
                });
    }
}
