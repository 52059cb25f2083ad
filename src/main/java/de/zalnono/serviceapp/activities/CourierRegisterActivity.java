/*
 * Registers a new courier card account. setupUI wires up the form. The register button starts
 * disabled and follows the terms switch. Both the button and the Done action on the
 * password-repeat field call registerAccount. The terms text opens the participation conditions
 * from a link list loaded at startup. getFaqLink stores the FAQ address and invalidates the
 * options menu, so onCreateOptionsMenu shows the info item only once that address is known.
 * registerAccount checks every field, marks each failing one and sends the request only if none
 * failed.
 */
package de.zalnono.serviceapp.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.backend.NBKCourierAccount;
import de.zalnono.serviceapp.backend.NBKLinkService;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.Faq;
import de.zalnono.serviceapp.models.Link;
import de.zalnono.serviceapp.tools.ToolbarTintHelper;

import java.util.ArrayList;
import java.util.List;

public class CourierRegisterActivity extends BaseActivity {

    private Views mViews;
    /**
     * Filled by getLinks, which appends and never clears, so every successful fetch adds entries.
     */
    private List<Link> mLinks;
    private NBKCourierAccount mAccountService;
    private NBKLinkService mLinkService;
    /**
     * Stays empty until the FAQ response arrives; while it is empty, the info menu item is hidden.
     */
    private String faqLink = "";

    @Override
    protected void setupUI() {
        super.setupUI();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mViews = new Views();
        mAccountService = new NBKCourierAccount(this);
        mLinkService = new NBKLinkService(this);
        mLinks = new ArrayList<>();

        // Only the terms switch listener enables the button, so it stays disabled until the switch
        // is checked.
        mViews.btnRegister.setEnabled(false);
        mViews.btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerAccount();
            }
        });
        mViews.tvTermsAndAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no links have loaded yet (for example, because the first fetch failed), the
                // tap starts a new fetch instead of opening anything, and the user must tap again.
                // If the list has entries but none is named "teilnahmebedingungen", the tap does
                // nothing.
                if (mLinks.size() > 0) {
                    for (Link link : mLinks) {
                        if (link.getName().equals("teilnahmebedingungen")) {
                            Intent intent = new Intent(CourierRegisterActivity.this, WebViewActivity.class);
                            intent.putExtra(WebViewActivity.EXTRA_URL, link.getUrl());
                            intent.putExtra(WebViewActivity.EXTRA_TITLE, "Teilnahmebedingungen");
                            startActivity(intent);
                            break;
                        }
                    }
                } else {
                    getLinks();
                }
            }
        });
        mViews.swTermsAndConditions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Clears the terms error that registerAccount sets when the switch is unchecked.
                mViews.tvTermsAndAgreement.setError(null);
                mViews.btnRegister.setEnabled(b);
            }
        });

        mViews.edPasswordRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits even while the register button is disabled, which is why
                // registerAccount checks the switch itself.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerAccount();
                    return true;
                }
                return false;
            }
        });
        // Both requests start during setup; only getLinks shows the loading indicator.
        getLinks();
        getFaqLink();
    }

    public void getFaqLink() {
        mLinkService.faq(new ICallback<Faq>() {
            @Override
            public void onResult(Faq faq) {
                // The Faq text is used as the URL for the info menu item; invalidateOptionsMenu
                // makes onCreateOptionsMenu run again so the item can appear.
                faqLink = faq.getText();
                invalidateOptionsMenu();
            }

            // A failure is ignored, faqLink stays empty and the info item stays hidden.
            @Override
            public void onError(String s) {
            }
        });
    }

    /**
     * Runs every check without stopping at the first failure, so all errors appear at once; cancel
     * becomes true if any check fails, and only then is no request sent.
     */
    private void registerAccount() {

        String cardnumber = mViews.edCardNumber.getText().toString();
        String email = mViews.edEmail.getText().toString();
        String password = mViews.edPassword.getText().toString();
        String emailRepeat = mViews.edEmailRepeat.getText().toString();
        String name = mViews.edName.getText().toString();
        String lastname = mViews.edLastName.getText().toString();
        String zipCode = mViews.edZipCode.getText().toString();
        String passwordRepeat = mViews.edPasswordRepeat.getText().toString();

        boolean cancel = false;
        if (TextUtils.isEmpty(cardnumber)) {
            mViews.edCardNumber.setError(getString(R.string.error_required_field));
            cancel = true;
        } else {
            cancel = false;
        }

        if (TextUtils.isEmpty(name)) {
            mViews.edName.setError(getString(R.string.error_required_field));
            cancel = true;
        }

        if (TextUtils.isEmpty(lastname)) {
            mViews.edLastName.setError(getString(R.string.error_required_field));
            cancel = true;
        }

        if (TextUtils.isEmpty(zipCode)) {
            mViews.edZipCode.setError(getString(R.string.error_required_field));
            cancel = true;
        }

        if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(emailRepeat)) {
            mViews.edEmailRepeat.setError(getString(R.string.error_email_match));
            cancel = true;
        } else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(emailRepeat) && !email.equals(emailRepeat)) {
            mViews.edEmailRepeat.setError(getString(R.string.error_email_match));
            cancel = true;
        }

        // A mismatch is only checked when both passwords are filled; empty fields are reported by
        // the separate checks below.
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordRepeat) && !password.equals(passwordRepeat)) {
            mViews.edPasswordRepeat.setError(getString(R.string.error_password_match));
            cancel = true;
        }

        // The format check runs independently of the repeat check, so both email fields can show
        // errors together.
        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mViews.edEmail.setError(getString(R.string.error_invalid_email));
            cancel = true;
        }

        if (TextUtils.isEmpty(password)) {
            mViews.edPassword.setError(getString(R.string.error_required_field));
            cancel = true;
        }

        if (TextUtils.isEmpty(passwordRepeat)) {
            mViews.edPasswordRepeat.setError(getString(R.string.error_required_field));
            cancel = true;
        }

        // Checked here as well because the Done action can submit while the button is disabled.
        if (!mViews.swTermsAndConditions.isChecked()) {
            mViews.tvTermsAndAgreement.setError(getString(R.string.error_terms_and_conditions));
            cancel = true;
        }

        if (!cancel) {
            showLoadingIndiator(true);
            // Arguments go in the order card number, first name, last name, password, email, zip
            // code.
            mAccountService.registerUser(cardnumber, name, lastname, password, email, zipCode, new ICallback<CourierAccount>() {
                @Override
                public void onResult(CourierAccount courierAccount) {
                    showLoadingIndiator(false);
                    // Success is shown through ErrorDialog with isError(false); its OK action
                    // finishes this activity.
                    new ErrorDialog.Builder(CourierRegisterActivity.this)
                            .isError(false)
                            .withErrorMessage(getString(R.string.register_complete))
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
                public void onError(String error) {
                    showLoadingIndiator(false);
                    new ErrorDialog.Builder(CourierRegisterActivity.this)
                            .hasCancelButton(true)
                            .withErrorMessage(error)
                            .onRetry(new ErrorDialog.Action() {
                                @Override
                                public void action() {
                                    // Retry re-reads and re-validates the current field contents
                                    // before sending again.
                                    registerAccount();
                                }
                            })
                            .show();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_courier_account, menu);
        ToolbarTintHelper.styleToolbarMenu(this, menu);

        // Hides the info item while no FAQ address is known; after getFaqLink sets it, the
        // invalidated menu is rebuilt with the item visible.
        if (TextUtils.isEmpty(faqLink)) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.menu_account_info) {
                    item.setVisible(false);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the FAQ address in WebViewActivity without a title extra, then still passes the
        // item on to the superclass.
        if (item.getItemId() == R.id.menu_account_info) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_URL, faqLink);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends the fetched links to mLinks. On error it only hides the indicator, leaving mLinks
     * empty so that the next tap on the terms text tries again.
     */
    public void getLinks() {
        showLoadingIndiator(true);
        mLinkService.links(new ICallback<List<Link>>() {
            @Override
            public void onResult(List<Link> list) {
                mLinks.addAll(list);
                showLoadingIndiator(false);
            }

            @Override
            public void onError(String error) {
                showLoadingIndiator(false);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_courier_register;
    }

    private class Views {
        EditText edCardNumber = (EditText) findViewById(R.id.edCardNumber);
        TextView tvTermsAndAgreement = (TextView) findViewById(R.id.tvTermsAndAgreement);
        EditText edEmail = (EditText) findViewById(R.id.edEmail);
        EditText edEmailRepeat = (EditText) findViewById(R.id.edEmailRepeat);
        EditText edName = (EditText) findViewById(R.id.edName);
        EditText edLastName = (EditText) findViewById(R.id.edLastName);
        EditText edZipCode = (EditText) findViewById(R.id.edZipCode);
        EditText edPassword = (EditText) findViewById(R.id.edPassword);
        EditText edPasswordRepeat = (EditText) findViewById(R.id.edPasswordRepeat);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        SwitchCompat swTermsAndConditions = (SwitchCompat) findViewById(R.id.swTermsAndConditions);
    }
}
