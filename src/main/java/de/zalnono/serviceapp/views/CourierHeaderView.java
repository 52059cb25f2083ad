/*
 * Drawer header that shows the logged-in courier's current balance and total achieved bonuses,
 * read from CourierAccountPreferences. Both constructors inflate the layout into this view and run
 * setupUI. setupUI either shows the four amount views with euro-formatted values or hides them all
 * when no logged-in account with a summary is stored. A click opens CourierCardActivity, and both
 * onActivityResult and update re-run setupUI, so the header shows whatever the preferences hold at
 * that moment.
 */
package de.zalnono.serviceapp.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.activities.CourierCardActivity;
import de.zalnono.serviceapp.interfaces.IHeaderViewBinder;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;

import java.text.DecimalFormat;

public class CourierHeaderView extends RelativeLayout implements IHeaderViewBinder {
    private static final String TAG = CourierHeaderView.class.getSimpleName();
    private CourierAccountPreferences mPrefs;

    private TextView tvCurrentAmount;
    private TextView tvCurrentAmountLabel;
    private TextView tvSavedAmount;
    private TextView tvSavedAmountLabel;

    public CourierHeaderView(Context context) {
        super(context);
        init(context);
    }

    public CourierHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPrefs = new CourierAccountPreferences(context);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the inflater returns the root, so view is this layout itself, and
        // the layout params and background below apply to it.
        View view = inflater.inflate(R.layout.drawer_header, this, true);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));

        tvCurrentAmount = (TextView) view.findViewById(R.id.tvCurrentAmount);
        tvCurrentAmountLabel = (TextView) view.findViewById(R.id.tvCurrentAmountLabel);
        tvSavedAmount = (TextView) view.findViewById(R.id.tvSavedAmount);
        tvSavedAmountLabel = (TextView) view.findViewById(R.id.tvSavedAmountLabel);

        setupUI();
    }

    private void setupUI() {
        // Any of the three conditions hides the amounts. The summary check has to stay ahead of
        // showAccountInfo, which reads the summary directly.
        if (!mPrefs.isUserLoggedIn() || mPrefs.getUserAccount() == null || mPrefs.getUserAccount().getSummary() == null) {
            hideAccountInfo();
        } else {
            showAccountInfo();
        }
    }

    private void showAccountInfo() {
        tvCurrentAmount.setVisibility(View.VISIBLE);
        tvCurrentAmountLabel.setVisibility(View.VISIBLE);
        tvSavedAmount.setVisibility(View.VISIBLE);
        tvSavedAmountLabel.setVisibility(View.VISIBLE);

        // The pattern forces two decimals and at least one integer digit, so 12.5 prints as 12.50
        // and 0.456 as 0.46, using the default locale's decimal separator. The text then shows the
        // number, two spaces and the euro sign.
        DecimalFormat df = new DecimalFormat("#0.00");

        tvCurrentAmount.setText(String.format("%s  \u20AC", df.format(mPrefs.getUserAccount().getSummary().getCurrentBalance())));
        tvSavedAmount.setText(String.format("%s  \u20AC", df.format(mPrefs.getUserAccount().getSummary().getTotalAchievedBonuses())));
    }

    private void hideAccountInfo() {
        tvCurrentAmount.setVisibility(View.GONE);
        tvCurrentAmountLabel.setVisibility(View.GONE);
        tvSavedAmount.setVisibility(View.GONE);
        tvSavedAmountLabel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(Activity activity) {
        Intent intent = new Intent(activity, CourierCardActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Request and result codes are ignored; any returning activity triggers a fresh read of the
     * stored account.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        setupUI();
    }

    @Override
    public void update() {
        setupUI();
    }
}
