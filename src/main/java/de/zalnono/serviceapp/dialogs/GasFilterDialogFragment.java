/*
 * Full-screen dialog fragment that lets the user edit a gas station filter (place, brand, fuel
 * type, sort order and search radius) and hands the result to the host activity. The filter
 * arrives as a Parcelable argument through newInstance, is read into a field in onCreate, and is
 * then changed in place by the view listeners as the user edits. When the view is created, lookups
 * are gathered in Views, listeners are attached, and then the widgets are filled from the filter.
 * The accept button passes the edited filter to the activity through GasFilterDialogListener and
 * closes the dialog.
 */
package de.zalnono.serviceapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.models.GasFilter;

public class GasFilterDialogFragment extends DialogFragment {

    private static final String KEY_FILTER = "key.filter";

    /**
     * Uses the listener interface's simple name, so the tag is "GasFilterDialogListener".
     */
    public static final String TAG = GasFilterDialogListener.class.getSimpleName();

    private GasFilterDialogListener mListener;
    private GasFilter filter;
    private Views mViews;

    /**
     * The host activity must implement GasFilterDialogListener; otherwise attaching fails with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (GasFilterDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GasFilterDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Stores the filter in the arguments Bundle so the same filter is read back when the fragment
     * is recreated by the framework.
     */
    public static GasFilterDialogFragment newInstance(GasFilter filter) {
        GasFilterDialogFragment fragment = new GasFilterDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a new default GasFilter when no filter was stored under KEY_FILTER, for example when
     * newInstance was given null.
     */
    public GasFilter getFilter() {
        GasFilter f = getArguments().getParcelable(KEY_FILTER);
        if (f == null) {
            return new GasFilter();
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = getFilter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested here, before the dialog's content view is set, or
        // the window rejects the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applied in onStart because the dialog window exists by then; both dimensions are
            // MATCH_PARENT so the dialog fills the screen.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_filter_gas_stations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached before updateView fills the widgets, so the initial setText and
        // setChecked calls also run the listeners and write the same values back into the filter.
        mViews = new Views(view);
        setupUI();
        updateView();

    }

    protected void setupUI() {
        mViews.sbPerimeter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Seek bar position i selects the i-th DistanceType constant. This matches
                // updateDistanceLabel (TWO=0 through FIFTY=4) only while the enum declares its
                // constants in that order.
                filter.setDistanceType(GasFilter.DistanceType.values()[i]);
                updateDistanceLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mViews.edPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The place and brand are copied into the filter after every edit, so the filter
                // is always current when accept is pressed.
                filter.setPlace(editable.toString());
            }
        });

        mViews.edBrand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter.setBrand(editable.toString());
            }
        });

        mViews.rbDiesel.setOnCheckedChangeListener(gasTypeCheckChangedListener);
        mViews.rbSuper.setOnCheckedChangeListener(gasTypeCheckChangedListener);
        mViews.rbSuperE10.setOnCheckedChangeListener(gasTypeCheckChangedListener);

        mViews.rbPrice.setOnCheckedChangeListener(sortCheckChangedListener);
        mViews.rbDistance.setOnCheckedChangeListener(sortCheckChangedListener);


        mViews.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The filter object itself is passed, including every change made while the dialog
                // was open.
                mListener.onFilterSubmit(filter);

                dismiss();

            }
        });

    }

    private void updateView() {
        // Both getSortType() and getGasType() must be non-null here, because name() is called on
        // them.
        Log.e("SORT TYPE", filter.getSortType().name());
        Log.e("FILTER TYPE", filter.getGasType().name());

        mViews.edPlace.setText(filter.getPlace());
        mViews.edBrand.setText(filter.getBrand());
        // All fuel buttons are cleared first so that only the one matching the filter stays
        // checked; when the gas type matches no case, none remains checked.
        mViews.rbDiesel.setChecked(false);
        mViews.rbSuper.setChecked(false);
        mViews.rbSuperE10.setChecked(false);

        switch (filter.getGasType()) {
            case DIESEL:
                mViews.rbDiesel.setChecked(true);
                break;
            case SUPER:
                mViews.rbSuper.setChecked(true);
                break;
            case SUPERE10:
                mViews.rbSuperE10.setChecked(true);
                break;
        }

        mViews.rbDistance.setChecked(false);
        mViews.rbPrice.setChecked(false);

        switch (filter.getSortType()) {
            case DISTANCE:
                mViews.rbDistance.setChecked(true);
                break;
            case PRICE:
                mViews.rbPrice.setChecked(true);
                break;
        }

        updateDistanceLabel();
    }

    private void updateDistanceLabel() {
        String string = getString(R.string.gas_filter_perimeter);
        // Moves the seek bar and sets the label from the filter's distance type. For example FIVE
        // gives progress 1 and a label of the perimeter text followed by " 5 km".
        switch (filter.getDistanceType()) {
            case TWO:
                mViews.sbPerimeter.setProgress(0);
                mViews.tvPerimeterLabel.setText(string + " 2 km");
                break;
            case FIVE:
                mViews.sbPerimeter.setProgress(1);
                mViews.tvPerimeterLabel.setText(string + " 5 km");
                break;
            case TEN:
                mViews.sbPerimeter.setProgress(2);
                mViews.tvPerimeterLabel.setText(string + " 10 km");
                break;
            case TWENTY_FIVE:
                mViews.sbPerimeter.setProgress(3);
                mViews.tvPerimeterLabel.setText(string + " 25 km");
                break;
            case FIFTY:
                mViews.sbPerimeter.setProgress(4);
                mViews.tvPerimeterLabel.setText(string + " 50 km");
                break;
        }

    }


    /**
     * Listener
     **/

    CompoundButton.OnCheckedChangeListener gasTypeCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            mViews.rbDiesel.setChecked(false);
            mViews.rbSuper.setChecked(false);
            mViews.rbSuperE10.setChecked(false);

            // The fuel type is chosen by the button's view id; a button with any other id leaves
            // the filter's type unchanged.
            switch (compoundButton.getId()) {
                case R.id.rbDiesel:
                    filter.setGasType(GasFilter.GasType.DIESEL);
                    break;
                case R.id.rbSuper:
                    filter.setGasType(GasFilter.GasType.SUPER);
                    break;
                case R.id.rbSuperE10:
                    filter.setGasType(GasFilter.GasType.SUPERE10);
                    break;
            }
            compoundButton.setChecked(b);
        }
    };

    /**
     * Same grouping for the two sort buttons: it clears both, stores DISTANCE or PRICE according
     * to the id of the button that fired, and then restores that button's state.
     */
    CompoundButton.OnCheckedChangeListener sortCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            mViews.rbDistance.setChecked(false);
            mViews.rbPrice.setChecked(false);

            switch (compoundButton.getId()) {
                case R.id.rbDistance:
                    filter.setSortType(GasFilter.SortType.DISTANCE);
                    break;
                case R.id.rbPrice:
                    filter.setSortType(GasFilter.SortType.PRICE);
                    break;
            }
            compoundButton.setChecked(b);
        }
    };


    /**
     * Holds the widget lookups done once per created view, so the listeners and updateView do not
     * search the layout again.
     */
    private class Views {
        EditText edPlace;
        EditText edBrand;
        RadioButton rbDiesel;
        RadioButton rbSuper;
        RadioButton rbSuperE10;
        RadioButton rbDistance;
        RadioButton rbPrice;
        SeekBar sbPerimeter;
        Button btnAccept;
        TextView tvPerimeterLabel;

        public Views(View view) {
            this.edPlace = view.findViewById(R.id.edPlace);
            this.edBrand = view.findViewById(R.id.edBrand);
            this.rbDiesel = view.findViewById(R.id.rbDiesel);
            this.rbSuper = view.findViewById(R.id.rbSuper);
            this.rbSuperE10 = view.findViewById(R.id.rbSuperE10);
            this.rbDistance = view.findViewById(R.id.rbDistance);
            this.rbPrice = view.findViewById(R.id.rbPrice);
            this.sbPerimeter = view.findViewById(R.id.sbPerimeter);
            this.btnAccept = view.findViewById(R.id.btnAccept);
            this.tvPerimeterLabel = view.findViewById(R.id.tvPerimeterLabel);
        }
    }

    /**
     * Implemented by the host activity, which receives the edited filter when the user presses
     * accept.
     */
    public interface GasFilterDialogListener {

        void onFilterSubmit(GasFilter filter);
    }

}
