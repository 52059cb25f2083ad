/*
 * Lets the user pick a courier card partner category and hands the choice back to the caller.
 * setupUI creates the widget holder and attaches the row click listener. onCreate, after
 * super.onCreate, builds the adapter over a shared list and requests categories from the partner
 * service. The result refills that list behind a synthetic "all" entry. A tapped row is returned
 * as an intent extra with RESULT_OK, and then the activity finishes.
 */
package de.zalnono.serviceapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.adapters.CourierCardCategoryAdapter;
import de.zalnono.serviceapp.backend.NBKCourierCardPartnerService;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.CourierCard;

import java.util.ArrayList;
import java.util.List;

public class CourierCardCategoryListActivity extends BaseActivity {

    public static final int REQUEST_CODE_CATEGORY = 1001;

    private static final String TAG = CourierCardCategoryListActivity.class.getSimpleName();

    private Views mViews;

    private NBKCourierCardPartnerService mPartnertService;
    private List<CourierCard.Category> list;
    private CourierCardCategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPartnertService = new NBKCourierCardPartnerService(this);
        list = new ArrayList<>();
        adapter = new CourierCardCategoryAdapter(this, list);
        // mViews is assigned only in setupUI, so this line requires setupUI to have already run
        // during super.onCreate.
        mViews.listView.setAdapter(adapter);
        retrieveCategories();
    }


    @Override
    protected void setupUI() {
        super.setupUI();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mViews = new Views();

        mViews.listView.setOnItemClickListener(mOnCourierCardCategoryItemClickListener);

    }


    /**
     * Kept in a field, so the first request and every retry pass the same callback instance.
     */
    private ICallback<List<CourierCard.Category>> partnerCategoriesCallback = new ICallback<List<CourierCard.Category>>() {

        @Override
        public void onResult(final List<CourierCard.Category> result) {

            list.clear();
            // Position 0 is an added catch-all category with id -1, followed by the service's
            // categories in order. For three returned categories the list holds four rows, and row
            // i shows result i-1.
            list.add(0, new CourierCard.Category(-1L, getString(R.string.courier_partner_all_category)));
            list.addAll(result);
            adapter.notifyDataSetChanged();
            showLoadingIndiator(false);
        }

        @Override
        public void onError(String errorMessage) {
            new ErrorDialog.Builder(CourierCardCategoryListActivity.this)
                    .hasCancelButton(true)
                    .withErrorMessage(errorMessage)
                    .onRetry(new ErrorDialog.Action() {
                        @Override
                        public void action() {
                            retrieveCategories();
                        }
                    })
                    .show();
            // The loading indicator is hidden on failure as well, after the dialog is shown, so
            // retry can show it again.
            showLoadingIndiator(false);
        }
    };

    private void retrieveCategories() {
        showLoadingIndiator(true);
        mPartnertService.partnerCategories(partnerCategoriesCallback);
    }


    private AdapterView.OnItemClickListener mOnCourierCardCategoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            // Positions index the same list the adapter displays, so position 0 yields the id -1
            // "all" category.
            CourierCard.Category category = list.get(position);

            Intent intent = new Intent();
            // The caller reads the selection under this key. Because the Category object is stored
            // as an extra, it must be Serializable or Parcelable.
            intent.putExtra("courier.partner.extra.category", category);
            setResult(RESULT_OK, intent);
            finish();

        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_couriercardcategorylist;
    }

    private class Views {
        ListView listView = findViewById(R.id.listView);
    }
}
