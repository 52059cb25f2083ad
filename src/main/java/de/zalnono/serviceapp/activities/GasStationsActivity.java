/*
 * Shows fuel stations for a filter kept in GasStationsPreferences. setupUI wires the list, its
 * adapter and the filter button, then searches with the saved filter or a default one. Each search
 * clears and refills mStations, which is the list the adapter was built on, so
 * notifyDataSetChanged redraws from it; taps read the same list, so a row's position indexes its
 * station. Submitting the filter dialog saves the filter and then searches. A failed search offers
 * a retry with the same filter, and opening hours are fetched per tap.
 */
package de.zalnono.serviceapp.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.backend.NBKGasStationService;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.dialogs.GasFilterDialogFragment;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.GasFilter;
import de.zalnono.serviceapp.models.GasStation;
import de.zalnono.serviceapp.preferences.GasStationsPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fuel prices: lists the stations found for the saved filter; the filter dialog changes and saves
 * it, and a station's tap shows its opening hours.
 */
public class GasStationsActivity extends BaseActivity implements GasFilterDialogFragment.GasFilterDialogListener {

    /**
     * Passed unchanged as the second argument of every search call.
     */
    private static final int SEARCH_LIMIT = 25;

    private NBKGasStationService mGasStationService;
    private GasStationsPreferences mPreferences;
    private ArrayAdapter<GasStation> mAdapter;
    /**
     * The adapter holds this same list object, so it must be changed in place with clear and
     * addAll, never replaced, or the adapter would keep showing the old contents.
     */
    private List<GasStation> mStations = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gas_stations;
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mGasStationService = new NBKGasStationService();
        mPreferences = new GasStationsPreferences(this);

        // Reuses a recycled row view when one is passed and inflates only otherwise, then fills
        // every text field from the station at that position.
        mAdapter = new ArrayAdapter<GasStation>(this, R.layout.adapter_gas_station, mStations) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_gas_station, parent, false);
                }
                GasStation station = getItem(position);
                // The pattern always prints two decimals and at least one integer digit, using the
                // default locale's separator: a price of 1.459 becomes 1.46 and a distance of 0.5
                // becomes 0.50.
                DecimalFormat df = new DecimalFormat("#0.00");
                ((TextView) view.findViewById(R.id.tvName)).setText(station.getName());
                ((TextView) view.findViewById(R.id.tvPrice)).setText(df.format(station.getPrice()) + " €");
                ((TextView) view.findViewById(R.id.tvAddress)).setText(String.format("%s, %s %s", station.getStreet(), station.getZip(), station.getPlace()));
                ((TextView) view.findViewById(R.id.tvDistance)).setText(df.format(station.getDistance()) + " " + getString(R.string.event_distance_unit));
                ((TextView) view.findViewById(R.id.tvBrand)).setText(station.getBrand());
                return view;
            }
        };
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mStations directly, which holds the same items the adapter
                // shows.
                showOpeningHours(mStations.get(position));
            }
        });
        findViewById(R.id.btnFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the saved filter, which after a submit is the one the list
                // was last searched with.
                GasFilterDialogFragment.newInstance(getFilter()).show(getSupportFragmentManager(), GasFilterDialogFragment.TAG);
            }
        });

        // Runs last, after mAdapter and the list view exist, because the search callback notifies
        // mAdapter.
        search(getFilter());
    }

    /**
     * Falls back to a fresh GasFilter when nothing was saved yet, so callers never get null.
     */
    private GasFilter getFilter() {
        GasFilter filter = mPreferences.getLastFilter();
        return filter != null ? filter : new GasFilter();
    }

    @Override
    public void onFilterSubmit(GasFilter filter) {
        // Saved before searching, so the filter is kept even if the search fails.
        mPreferences.saveFilter(filter);
        search(filter);
    }

    private void search(final GasFilter filter) {
        // Hidden again in both onResult and onError, so the indicator does not stay on after an
        // answer.
        showLoadingIndiator(true);
        mGasStationService.search(filter.getDistanceValue(), SEARCH_LIMIT, filter.getPlace(), null, null,
                filter.getGasValue(), filter.getBrand(), filter.getSortValue(), new ICallback<List<GasStation>>() {
                    @Override
                    public void onResult(List<GasStation> result) {
                        showLoadingIndiator(false);
                        mStations.clear();
                        // A null result leaves the list empty instead of failing.
                        if (result != null) {
                            mStations.addAll(result);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String message) {
                        showLoadingIndiator(false);
                        new ErrorDialog.Builder(GasStationsActivity.this)
                                .withErrorMessage(message)
                                .hasCancelButton(true)
                                .onRetry(new ErrorDialog.Action() {
                                    @Override
                                    public void action() {
                                        // Retries with the filter captured when this search began,
                                        // not with whatever is saved by then.
                                        search(filter);
                                    }
                                })
                                .show();
                    }
                });
    }

    private void showOpeningHours(final GasStation station) {
        mGasStationService.getOpeningHours(station.getId(), new ICallback<List<GasStation>>() {
            @Override
            public void onResult(List<GasStation> result) {
                // Only the first station of the answer counts; a null or empty answer shows the
                // dialog without a message.
                String hours = result != null && !result.isEmpty() ? result.get(0).getOpeningHours() : null;
                new AlertDialog.Builder(GasStationsActivity.this)
                        .setTitle(station.getName())
                        .setMessage(hours)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }

            @Override
            public void onError(String message) {
                // Unlike a failed search, this error offers no retry, only an OK button.
                new ErrorDialog.Builder(GasStationsActivity.this).withErrorMessage(message).hasOkButton(true).show();
            }
        });
    }
}
