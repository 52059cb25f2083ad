/*
 * Asks the account service to start a password reset for an entered email address. setupUI creates
 * the widget holder and the service, and routes both the button and the keyboard Done action to
 * forgotPassword. On success the service's reply is shown in a non-error dialog whose OK button
 * closes the activity. On failure an error dialog offers a retry of the same request.
 */
package de.zalnono.serviceapp.activities;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.backend.NBKCourierAccount;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.ICallback;

public class CourierAccountPasswordResetActivity extends BaseActivity {

    private Views mViews;
    private NBKCourierAccount mAccountService;

    @Override
    protected void setupUI() {
        super.setupUI();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mViews = new Views();

        mAccountService = new NBKCourierAccount(this);


        mViews.edEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on the email keyboard submits like the button; true consumes the action,
                // and other action ids are left to the default handler.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    forgotPassword();
                    return true;
                }

                return false;
            }
        });

        mViews.btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword();
            }
        });


    }

    /**
     * An empty email gets a required-field error and nothing is sent. Otherwise the loading
     * indicator is shown, and each callback branch hides it again.
     */
    private void forgotPassword() {
        String email = mViews.edEmail.getText().toString();

        boolean valid = true;

        if (TextUtils.isEmpty(email)) {
            mViews.edEmail.setError(getString(R.string.error_required_field));
            valid = false;
        }

        if (valid) {
            showLoadingIndiator(true);
            mAccountService.forgotPassword(email, new ICallback<String>() {
                @Override
                public void onResult(final String message) {
                    showLoadingIndiator(false);
                    // The text returned by the service is shown as a plain message, not an error,
                    // with an OK button and no cancel button; confirming OK is what finishes the
                    // activity.
                    new ErrorDialog.Builder(CourierAccountPasswordResetActivity.this)
                            .isError(false)
                            .withErrorMessage(message)
                            .hasCancelButton(false)
                            .hasOkButton(true)
                            .hasCancelButton(false)
                            .onOk(new ErrorDialog.Action() {
                                @Override
                                public void action() {
                                    finish();
                                }
                            })
                            .show();

                }

                @Override
                public void onError(String errorMessage) {
                    showLoadingIndiator(false);
                    new ErrorDialog.Builder(CourierAccountPasswordResetActivity.this)
                            .hasCancelButton(true)
                            .withErrorMessage(errorMessage)
                            .onRetry(new ErrorDialog.Action() {
                                @Override
                                public void action() {
                                    // Retry rereads the email field, so a corrected address is
                                    // used on the next attempt.
                                    forgotPassword();
                                }
                            })
                            .show();
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_courier_account_password_reset;
    }


    /**
     * Widgets are looked up when this holder is constructed, so it must be created after the
     * content view is set.
     */
    private class Views {

        EditText edEmail = findViewById(R.id.edEmail);
        Button btnForgotPassword = findViewById(R.id.btnForgotPassword);

    }
}
