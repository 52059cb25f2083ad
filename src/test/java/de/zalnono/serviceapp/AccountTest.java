/*
 * Drives the card account screens under Robolectric against the backend that Harness.backend()
 * sets up before each test. The tests check the outcome through the screens' views, the newest
 * dialog, started intents and the login stored in CourierAccountPreferences. Requests finish
 * asynchronously, so every step that waits on the backend calls Harness.waitUntil before
 * asserting. The expectations depend on the backend's answers: the test customer's credentials log
 * in, card number 100200300 is already registered, and one test address has an account while
 * another has none.
 */
package de.zalnono.serviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.activities.CourierAccountActivity;
import de.zalnono.serviceapp.activities.CourierAccountPasswordResetActivity;
import de.zalnono.serviceapp.activities.CourierCardActivity;
import de.zalnono.serviceapp.activities.CourierCardPaymentsListActivity;
import de.zalnono.serviceapp.activities.CourierCardPurchasesListActivity;
import de.zalnono.serviceapp.activities.CourierInformationActivity;
import de.zalnono.serviceapp.activities.CourierRegisterActivity;
import de.zalnono.serviceapp.activities.WebViewActivity;
import de.zalnono.serviceapp.models.CourierAccount;
import de.zalnono.serviceapp.models.CourierAccountSummary;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;
import de.zalnono.serviceapp.views.CourierHeaderView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * RobolectricTestRunner runs the Android framework classes on the JVM, so activities can be built
 * and clicked without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reads the same stored login that the screens write, so the assertions check what was
     * persisted, not only what is shown.
     */
    private CourierAccountPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts against the same backend answers.
        Harness.backend();
        prefs = new CourierAccountPreferences(RuntimeEnvironment.getApplication());
    }

    private static String dialogMessage() {
        // Reads the standard message view of the newest dialog; it fails if no dialog has been
        // shown yet.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the field's error text, or null when the field has none, so checks can compare it
     * directly with assertEquals.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Logs in through the login screen, as a user does. */
    private CourierAccountActivity logIn(String user, String password, boolean keep) throws Exception {
        // setup() takes the activity through create, start and resume, so its views are ready. The
        // click only starts the login, and callers wait for the outcome themselves.
        CourierAccountActivity login = Robolectric.buildActivity(CourierAccountActivity.class).setup().get();
        set(login, R.id.edEmail, user);
        set(login, R.id.edPassword, password);
        ((SwitchCompat) login.findViewById(R.id.swRemainLoggedIn)).setChecked(keep);
        login.findViewById(R.id.btnLogIn).performClick();
        return login;
    }

    @Test
    public void loginMarksEmptyFieldsShowsRefusalsAndStoresAGoodLogin() throws Exception {
        // With both fields empty, validation marks each field with the required-field error before
        // anything is sent.
        CourierAccountActivity login = logIn("", "", false);
        assertEquals("Pflichtfeld", error(login, R.id.edEmail));
        assertEquals("Pflichtfeld", error(login, R.id.edPassword));

        login = logIn("kunde@example.org", "falsch", false);
        // The refusal arrives asynchronously, so the test waits for a dialog before reading it.
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Kartennummer, E-Mail-Adresse oder Passwort ist falsch.", dialogMessage());
        // The positive button of the refusal dialog is the retry button.
        assertEquals("Wiederholen", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(prefs.isUserLoggedIn());

        CourierAccountActivity good = logIn("kunde@example.org", "geheim123", true);
        // A successful login finishes the screen with RESULT_OK.
        Harness.waitUntil(good::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(good).getResultCode());
        assertTrue(prefs.isUserLoggedIn());
        assertTrue(prefs.keepUserLoggedIn());
        CourierAccount account = prefs.getUserAccount();
        assertEquals("100200300", account.getMemberId());
        // The stored account keeps the password that was typed, next to the member id from the
        // backend.
        assertEquals("geheim123", account.getPassword());
        // The delta of 0.001 absorbs floating-point error in the stored amounts.
        assertEquals(9.0, account.getSummary().getTotalAchievedBonuses(), 0.001);
        assertEquals(8.5, account.getSummary().getCurrentBalance(), 0.001);

        // Without "keep logged in" the next start logs out.
        Harness.waitUntil(logIn("100200300", "geheim123", false)::isFinishing);
        // Calling the application's onCreate again stands in for a new app start.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(prefs.isUserLoggedIn());
    }

    @Test
    public void cardMenuFollowsTheLoginAndTheDrawerHeaderShowsTheAmounts() throws Exception {
        CourierCardActivity menu = Robolectric.buildActivity(CourierCardActivity.class).setup().get();
        RecyclerView rows = menu.findViewById(R.id.recyclerView);
        // While logged out, the card menu has four rows; after a login it has six.
        assertEquals(4, rows.getAdapter().getItemCount());
        CourierHeaderView header = new CourierHeaderView(menu);
        // While nobody is logged in, the drawer header hides the current amount.
        assertEquals(View.GONE, header.findViewById(R.id.tvCurrentAmount).getVisibility());

        Harness.waitUntil(logIn("kunde@example.org", "geheim123", true)::isFinishing);
        menu = Robolectric.buildActivity(CourierCardActivity.class).setup().get();
        RecyclerView loggedIn = menu.findViewById(R.id.recyclerView);
        assertEquals(6, loggedIn.getAdapter().getItemCount());
        // Creating and binding the holder by hand reads the first row without a layout pass.
        RecyclerView.ViewHolder top = loggedIn.getAdapter().createViewHolder(loggedIn, 0);
        loggedIn.getAdapter().bindViewHolder(top, 0);
        // Row 0 shows the current balance as the bonus and the total achieved bonuses as the
        // savings, both with two decimals.
        assertEquals("8.50 €", ((TextView) top.itemView.findViewById(R.id.tvBonus)).getText().toString());
        assertEquals("9.00 €", ((TextView) top.itemView.findViewById(R.id.tvSavings)).getText().toString());
        header.update();
        assertEquals(View.VISIBLE, header.findViewById(R.id.tvCurrentAmount).getVisibility());
        // The header's text has two spaces before the euro sign, unlike the menu row, and the
        // assertion matches that exactly.
        assertEquals("8.50  €", ((TextView) header.findViewById(R.id.tvCurrentAmount)).getText().toString());

        // The last entry is "logout".
        loggedIn.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        loggedIn.layout(0, 0, 1080, 4000);
        // Position 5 is the sixth and last row. Clicking it logs out, and the menu drops back to
        // four rows.
        loggedIn.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertFalse(prefs.isUserLoggedIn());
        assertEquals(4, loggedIn.getAdapter().getItemCount());
        // The header refreshes in onActivityResult, after which the saved amount is hidden again.
        header.onActivityResult(0, 0, null);
        assertEquals(View.GONE, header.findViewById(R.id.tvSavedAmount).getVisibility());
    }

    @Test
    public void registrationChecksEveryFieldAndReportsTheBackendsAnswer() throws Exception {
        CourierRegisterActivity register = Robolectric.buildActivity(CourierRegisterActivity.class).setup().get();
        // The register button stays disabled until the form is complete.
        assertFalse(register.findViewById(R.id.btnRegister).isEnabled());
        set(register, R.id.edEmail, "kein-mail");
        set(register, R.id.edEmailRepeat, "anders");
        set(register, R.id.edPassword, "a");
        set(register, R.id.edPasswordRepeat, "b");
        ((EditText) register.findViewById(R.id.edPasswordRepeat)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Pressing done on the last field has validated the whole form, so each field shows its
        // error at once, starting with the required-field error on every empty field.
        for (int id : new int[]{R.id.edCardNumber, R.id.edName, R.id.edLastName, R.id.edZipCode}) {
            assertEquals("Pflichtfeld", error(register, id));
        }
        assertEquals("Die E-Mail-Adressen stimmen nicht überein.", error(register, R.id.edEmailRepeat));
        assertEquals("Ungültige E-Mail-Adresse", error(register, R.id.edEmail));
        assertEquals("Die Passwörter stimmen nicht überein.", error(register, R.id.edPasswordRepeat));
        // The terms text carries an error while the switch is off; only the presence of that error
        // is checked.
        assertNotNull(error(register, R.id.tvTermsAndAgreement));

        set(register, R.id.edCardNumber, "100200300");
        set(register, R.id.edName, "Max");
        set(register, R.id.edLastName, "Muster");
        set(register, R.id.edZipCode, "21335");
        set(register, R.id.edEmail, "max@example.org");
        set(register, R.id.edEmailRepeat, "max@example.org");
        set(register, R.id.edPassword, "passwort1");
        set(register, R.id.edPasswordRepeat, "passwort1");
        ((SwitchCompat) register.findViewById(R.id.swTermsAndConditions)).setChecked(true);
        // Once every field is valid and the terms are accepted, the button is enabled.
        assertTrue(register.findViewById(R.id.btnRegister).isEnabled());
        register.findViewById(R.id.btnRegister).performClick();
        // The wait also checks isShowing. The backend reports this card number as already
        // registered.
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Diese Kartennummer oder E-Mail-Adresse ist bereits registriert.", dialogMessage());
        // Dismissed so that the next wait needs a newly shown dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        set(register, R.id.edCardNumber, "555666777");
        // Only the card number has changed, and with the new number the registration succeeds.
        register.findViewById(R.id.btnRegister).performClick();
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ihre Registrierung war erfolgreich. Sie erhalten in Kürze eine E-Mail.", dialogMessage());

        // The terms link opens the web view screen with the terms page URL.
        register.findViewById(R.id.tvTermsAndAgreement).performClick();
        assertEquals("https://service.example.org/teilnahmebedingungen.html",
                shadowOf(register).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL));
        // The info menu item is not visible right away, so the test waits until the options menu
        // exists and shows the item.
        Harness.waitUntil(() -> shadowOf(register).getOptionsMenu() != null
                && shadowOf(register).getOptionsMenu().findItem(R.id.menu_account_info).isVisible());
        shadowOf(register).clickMenuItem(R.id.menu_account_info);
        // The info item opens the FAQ page in the web view screen.
        assertEquals("https://service.example.org/faq.html", shadowOf(register).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void passwordResetAnswersKnownAndUnknownUsers() throws Exception {
        CourierAccountPasswordResetActivity reset = Robolectric.buildActivity(CourierAccountPasswordResetActivity.class).setup().get();
        // With the field empty, the click only marks the field and sends nothing.
        reset.findViewById(R.id.btnForgotPassword).performClick();
        assertEquals("Pflichtfeld", error(reset, R.id.edEmail));

        set(reset, R.id.edEmail, "niemand@example.org");
        reset.findViewById(R.id.btnForgotPassword).performClick();
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // An address without an account gets a refusal that offers a retry.
        assertEquals("Zu dieser Kartennummer oder E-Mail-Adresse gibt es kein Konto.", dialogMessage());
        assertEquals("Wiederholen", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        set(reset, R.id.edEmail, "kunde@example.org");
        reset.findViewById(R.id.btnForgotPassword).performClick();
        // A dialog already exists from the previous step, so this wait checks isShowing instead of
        // non-null.
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Wir haben Ihnen eine E-Mail zum Zurücksetzen Ihres Passworts geschickt.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, after which the screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reset.isFinishing());
    }

    @Test
    public void purchasesAndPaymentsShowTheYearsBookings() throws Exception {
        // Logs in with keep so the stored account is there for the list screens.
        Harness.waitUntil(logIn("kunde@example.org", "geheim123", true)::isFinishing);
        // The screen first shows the stored summary, then the one it fetches.
        CourierAccount stored = prefs.getUserAccount();
        // The stored summary is replaced by an empty one, so the 9.00 € total checked below can
        // only come from the summary the screen fetches.
        stored.setSummary(new CourierAccountSummary());
        prefs.updateSummary(stored);
        CourierCardPurchasesListActivity purchases = Robolectric.buildActivity(CourierCardPurchasesListActivity.class).setup().get();
        // The progress bar is hidden once loading ends, which signals that the list is filled.
        Harness.waitUntil(() -> purchases.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        RecyclerView rows = purchases.findViewById(R.id.recyclerView);
        // Three purchases come back, and position 0 holds the newest one, P3.
        assertEquals(3, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder newest = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(newest, 0);
        assertEquals("Kletterwald Reppenstedt", ((TextView) newest.itemView.findViewById(R.id.tvName)).getText().toString());
        assertEquals("#P3", ((TextView) newest.itemView.findViewById(R.id.tvId)).getText().toString());
        assertEquals("Bonus: 6.00 €", ((TextView) newest.itemView.findViewById(R.id.tvBonus)).getText().toString());
        assertEquals("9.00 €", ((TextView) purchases.findViewById(R.id.tvAmmount)).getText().toString());
        LocalDate today = LocalDate.now();
        // The period runs from 1 January of the current year to today, both written as dd.MM.yyyy,
        // so the expected text is built from the current date.
        assertEquals("von 01.01." + today.getYear() + " bis " + today.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                ((TextView) purchases.findViewById(R.id.tvPeriod)).getText().toString());

        CourierCardPaymentsListActivity payments = Robolectric.buildActivity(CourierCardPaymentsListActivity.class).setup().get();
        RecyclerView transfers = payments.findViewById(R.id.recyclerView);
        // The payments list holds a single payout, shown with its day of month followed by a dot.
        assertEquals(1, transfers.getAdapter().getItemCount());
        RecyclerView.ViewHolder transfer = transfers.getAdapter().createViewHolder(transfers, 0);
        transfers.getAdapter().bindViewHolder(transfer, 0);
        assertEquals("31.", ((TextView) transfer.itemView.findViewById(R.id.tvDay)).getText().toString());
        assertEquals("Auszahlung auf Ihr Konto", ((TextView) transfer.itemView.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Bonus: 2.50 €", ((TextView) transfer.itemView.findViewById(R.id.tvBonus)).getText().toString());
    }

    @Test
    public void informationCallsAfterThePhonePermissionAndOpensTheLink() {
        CourierInformationActivity info = Robolectric.buildActivity(CourierInformationActivity.class).setup().get();
        info.findViewById(R.id.btnCallCostumerService).performClick();
        // Without the CALL_PHONE permission, the first click only requests it; Robolectric records
        // the request as a started activity with the permission-request action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(info).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same click starts an ACTION_CALL intent with a tel
        // URI.
        info.findViewById(R.id.btnCallCostumerService).performClick();
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0413174000", call.getDataString());

        info.findViewById(R.id.tvMoreInformationLink).performClick();
        // The more-information link opens its address as the data of a started intent.
        assertEquals("http://www.example.org/karte", shadowOf(info).getNextStartedActivity().getDataString());
    }
}
