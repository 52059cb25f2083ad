/*
 * Shows the courier card home screen: a list whose first row is the stored account and whose other
 * rows are menu entries that depend on login state, plus a button that phones customer service.
 * setupUI ties the RecyclerView and adapter to the shared mMenus list, draws it once from
 * preferences with updateView and, for a logged-in member, refreshes the summary with
 * getUserSummary. Menu clicks are dispatched by the entry's string resource id. The account entry
 * opens CourierAccountActivity for a result, and onActivityResult redraws the list when that
 * screen reports RESULT_OK.
 */
package de.zalnono.serviceapp.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.Constants;
import de.zalnono.serviceapp.NBKConstants;
import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.adapters.CourierMenuAdapter;
import de.zalnono.serviceapp.backend.NBKCourierAccount;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.CourierAccountSummary;
import de.zalnono.serviceapp.models.CourierMenu;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;
import de.zalnono.serviceapp.tools.DividerItemDecoration;
import de.zalnono.serviceapp.tools.GoogleAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class CourierCardActivity extends BaseActivity {

    private static final String TAG = CourierCardActivity.class.getSimpleName();

    private Views mViews;

    private LinearLayoutManager mLayoutManager;
    private CourierMenuAdapter mCourierMenuAdapter;

    /**
     * Backing list handed to the adapter. It mixes one CourierAccount at row 0 with CourierMenu
     * entries, hence the Object type. updateView clears and refills it in place, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<Object> mMenus;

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

        mMenus = new ArrayList<>();

        mViews = new Views();

        preferences = new CourierAccountPreferences(this);

        mAccountService = new NBKCourierAccount(this);

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mViews.recyclerView.setHasFixedSize(true);
        mViews.recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mViews.recyclerView.setLayoutManager(mLayoutManager);

        // The adapter reports the clicked entry by its title string resource, which doubles as the
        // action key; ids not handled below fall to default and do nothing.
        mCourierMenuAdapter = new CourierMenuAdapter(this, mMenus, new CourierMenuAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClicked(int resId) {

                switch (resId) {
                    case R.string.courier_purchases: {
                        Intent intent = new Intent(CourierCardActivity.this, CourierCardPurchasesListActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.string.courier_payments: {
                        Intent intent = new Intent(CourierCardActivity.this, CourierCardPaymentsListActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.string.courier_info: {
                        Intent intent = new Intent(CourierCardActivity.this, CourierInformationActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.string.courier_account: {
                        Intent intent = new Intent(CourierCardActivity.this, CourierAccountActivity.class);
                        // Started for a result so that onActivityResult can redraw the list after
                        // a login there succeeds.
                        startActivityForResult(intent, CourierAccountActivity.REQUEST_CODE);
                        break;
                    }
                    case R.string.courier_partner: {
                        Intent intent = new Intent(CourierCardActivity.this, CourierCardPartnerListActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.string.courier_logout: {
                        // The account is read before logoutUser so the analytics hit still carries
                        // the member id; updateView then rebuilds the list in its logged-out form.
                        final CourierAccount userAccount = preferences.getUserAccount();
                        GoogleAnalyticsHelper.with(CourierCardActivity.this).hit(NBKConstants.GA_CATEGORY_COURIER_CARD, Constants.GA_ACTION_LOGOUT, userAccount.getMemberId());
                        preferences.logoutUser();
                        updateView();
                        break;
                    }
                    default:
                        break;
                }

            }
        });

        mViews.recyclerView.setAdapter(mCourierMenuAdapter);

        mViews.btnCallCostumerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a tel: URI from the service number resource. ACTION_CALL places the call
                // directly and needs the CALL_PHONE runtime permission.
                final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CourierCardActivity.this.getString(R.string.courier_service_number)));

                // Without the permission this click only requests it and does not start the call.
                if (ActivityCompat.checkSelfPermission(CourierCardActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CourierCardActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 10001);
                } else {
                    startActivity(intent);
                }
            }
        });

        // The list is drawn from stored data first, and getUserSummary may redraw it once fresh
        // figures arrive.
        updateView();

        getUserSummary();

    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW for it; when none does, the
     * ActivityNotFoundException is caught and only its stack trace is printed.
     */
    private void openLink(String link) {
        try {
            Uri uri = Uri.parse(link);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every installed package for the name in Constants.FACEBOOK_PACKAGE_NAME. Returns true
     * on the first match and false when none matches.
     */
    private boolean isFacebookInstalled() {
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(Constants.FACEBOOK_PACKAGE_NAME)) return true;

        }

        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_couriercard;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks must hold; any other request code, or a cancelled account screen, leaves the
        // list unchanged.
        if (resultCode == RESULT_OK && requestCode == CourierAccountActivity.REQUEST_CODE) {
            updateView();
        }

    }

    /**
     * Rebuilds mMenus with row 0 always holding the stored account. When logged out it adds three
     * entries (account, partner, info), giving 4 rows. When logged in it adds five (purchases,
     * payments, partner, info, logout), giving 6 rows.
     */
    private void updateView() {

        mMenus.clear();

        CourierAccount userAccount = preferences.getUserAccount();
        mMenus.add(userAccount);


        if (!preferences.isUserLoggedIn()) {
            mMenus.add(new CourierMenu(R.string.courier_account, R.drawable.icon_account));
            mMenus.add(new CourierMenu(R.string.courier_partner, R.drawable.icon_kcpartner));
            mMenus.add(new CourierMenu(R.string.courier_info, R.drawable.icon_information));
        } else {
            mMenus.add(new CourierMenu(R.string.courier_purchases, R.drawable.icon_einkaeufe));
            mMenus.add(new CourierMenu(R.string.courier_payments, R.drawable.icon_auszahlung));
            mMenus.add(new CourierMenu(R.string.courier_partner, R.drawable.icon_kcpartner));
            mMenus.add(new CourierMenu(R.string.courier_info, R.drawable.icon_information));
            mMenus.add(new CourierMenu(R.string.courier_logout, R.drawable.icon_logout));

        }

        mCourierMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing unless a member is logged in. Otherwise it requests the current year's summary
     * with the stored member id and password, saves the summary onto the stored account and
     * redraws the list. A failure shows an error dialog whose retry calls this method again.
     */
    public void getUserSummary() {

        if (preferences.isUserLoggedIn()) {

            CourierAccount userAccount = preferences.getUserAccount();

            mAccountService.getUserSummary(userAccount.getMemberId(), userAccount.getPassword(), "" + DateTime.now().getYear(), new ICallback<CourierAccountSummary>() {
                @Override
                public void onResult(final CourierAccountSummary summary) {
                    showLoadingIndiator(false);

                    CourierAccount userAccount = preferences.getUserAccount();
                    userAccount.setSummary(summary);
                    preferences.updateSummary(userAccount);

                    updateView();
                }

                @Override
                public void onError(String errorMessage) {
                    showLoadingIndiator(false);
                    new ErrorDialog.Builder(CourierCardActivity.this)
                            .hasCancelButton(true)
                            .withErrorMessage(errorMessage)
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
     * Widgets are looked up when the holder is constructed, so setupUI creates it only after
     * super.setupUI.
     */
    private class Views {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        Button btnCallCostumerService = findViewById(R.id.btnCallCostumerService);
    }
}
