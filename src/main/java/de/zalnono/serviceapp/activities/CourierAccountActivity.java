/*
 * Signs a courier-card member in, then fetches the member's summary for the current year before
 * closing. setupUI builds the widget holder, the preferences store and the account service, and
 * wires the register and forgot-password links plus two login triggers that both lead to
 * loginAccount. A successful login stores the account, with the typed password attached, in
 * CourierAccountPreferences. getUserSummary then reads that stored account back, so the login must
 * be saved first. Only after the summary arrives and is saved does the activity return RESULT_OK
 * and finish; each service failure shows an error dialog whose retry repeats the failed step.
 */
package de.zalnono.serviceapp.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import de.zalnono.serviceapp.Constants;
import de.zalnono.serviceapp.NBKConstants;
import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.backend.NBKCourierAccount;
import de.zalnono.serviceapp.backend.NBKLinkService;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.CourierAccountSummary;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;
import de.zalnono.serviceapp.tools.GoogleAnalyticsHelper;

import org.joda.time.DateTime;

public class CourierAccountActivity extends BaseActivity {

    /**
     * Request code that CourierCardActivity passes to startActivityForResult and checks in
     * onActivityResult to recognise this screen's result.
     */
    public static final int REQUEST_CODE = 301;

    private Views mViews;
    private NBKLinkService mLinkService;
    private NBKCourierAccount mAccountService;
    private CourierAccountPreferences preferences;
    private String faqLink = "";

    @Override
    protected void setupUI() {
        super.setupUI();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mViews = new Views();

        preferences = new CourierAccountPreferences(this);

        mAccountService = new NBKCourierAccount(this);
        mLinkService = new NBKLinkService(this);


        mViews.btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CourierAccountActivity.this, CourierRegisterActivity.class);
                startActivity(intent);
            }
        });

        // The keyboard's Done action on the password field submits like the login button;
        // returning true consumes it, while any other action id falls through to default handling.
        mViews.edPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginAccount();
                    return true;
                }

                return false;
            }
        });

        mViews.btnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAccount();
            }
        });

        mViews.tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CourierAccountActivity.this, CourierAccountPasswordResetActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads both fields and marks each empty one with a required-field error. The checks do not
     * return early, so with both fields empty both errors show at once. The login service is
     * called only when both fields have text.
     */
    private void loginAccount() {
        final String email = mViews.edEmail.getText().toString();
        final String password = mViews.edPassword.getText().toString();

        boolean valid = true;

        if (TextUtils.isEmpty(email)) {
            mViews.edEmail.setError(getString(R.string.error_required_field));
            valid = false;
        }

        if (TextUtils.isEmpty(password)) {
            mViews.edPassword.setError(getString(R.string.error_required_field));
            valid = false;
        }

        if (valid) {

            showLoadingIndiator(true);
            mAccountService.loginUser(email, password, new ICallback<CourierAccount>() {
                @Override
                public void onResult(CourierAccount account) {

                    showLoadingIndiator(false);

                    GoogleAnalyticsHelper.with(CourierAccountActivity.this).hit(NBKConstants.GA_CATEGORY_COURIER_CARD, Constants.GA_ACTION_LOGIN, account.getMemberId());

                    // The typed password is attached before the account is stored, because
                    // getUserSummary here and in CourierCardActivity reads member id and password
                    // back from preferences to call the summary service.
                    account.setPassword(password);

                    preferences.loginAccount(account);
                    // The switch state is read when the login succeeds, not when the button was
                    // pressed.
                    preferences.setKeepUserLoggedIn(mViews.swRemainLoggedIn.isChecked());

                    // Must follow preferences.loginAccount, since getUserSummary takes its
                    // credentials from the stored account.
                    getUserSummary();
                }

                @Override
                public void onError(String errorMessage) {
                    showLoadingIndiator(false);
                    new ErrorDialog.Builder(CourierAccountActivity.this)
                            .hasCancelButton(true)
                            .withErrorMessage(errorMessage)
                            .onRetry(new ErrorDialog.Action() {
                                @Override
                                public void action() {
                                    // Retry calls loginAccount again, which rereads both fields,
                                    // so text edited after the failure is what gets sent.
                                    loginAccount();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Requests the summary for the stored member and the current calendar year, built from
     * DateTime.now() as a decimal string. It requires an account already in preferences, which
     * loginAccount provides. On success the summary is set on the account read again from
     * preferences and saved, and RESULT_OK tells the caller to redraw.
     */
    public void getUserSummary() {
        showLoadingIndiator(true);

        CourierAccount userAccount = preferences.getUserAccount();

        mAccountService.getUserSummary(userAccount.getMemberId(), userAccount.getPassword(), "" + DateTime.now().getYear(), new ICallback<CourierAccountSummary>() {
            @Override
            public void onResult(final CourierAccountSummary summary) {
                showLoadingIndiator(false);

                CourierAccount userAccount = preferences.getUserAccount();
                userAccount.setSummary(summary);
                preferences.updateSummary(userAccount);

                // The result is set only on this success path, so a login whose summary fetch
                // keeps failing never reports RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                showLoadingIndiator(false);
                new ErrorDialog.Builder(CourierAccountActivity.this)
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

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_courier_account;
    }

    /**
     * Resolves every widget in its field initialisers, so it must be constructed after the content
     * view is set; before that, findViewById returns null.
     */
    private class Views {

        EditText edEmail = findViewById(R.id.edEmail);
        EditText edPassword = findViewById(R.id.edPassword);
        SwitchCompat swRemainLoggedIn = findViewById(R.id.swRemainLoggedIn);
        Button btnLogIn = findViewById(R.id.btnLogIn);
        TextView tvForgotPassword = findViewById(R.id.tvForgotPassword);
        Button btnRegister = findViewById(R.id.btnRegister);

    }
}
