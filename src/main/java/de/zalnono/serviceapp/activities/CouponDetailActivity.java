/*
 * Shows the details of one coupon and lets the user redeem it by turning the pages of a
 * PageTurnLayout to the last page. setupUI looks the coupon up in CouponManager by ID, or falls
 * back to a coupon passed in the intent, and then fills the views and wires the navigation, phone
 * and website buttons. Reaching the last page asks for confirmation, and couponCashIn then sends
 * the request through NBKCouponService. On success the pages are locked and CouponManager starts a
 * 300-second countdown that feeds the shared mOnCountdownUpdateListener, which updates the label
 * and closes the screen when it ends. Coupons whose code starts with "GN-CARD" can only be turned
 * by a logged-in user.
 */
package de.zalnono.serviceapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.priberix.notebook.PageTurnLayout;
import com.squareup.picasso.Picasso;

import de.zalnono.serviceapp.Constants;
import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.backend.NBKCouponService;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.Coupon;
import de.zalnono.serviceapp.models.NBKResponse;
import de.zalnono.serviceapp.preferences.CourierAccountPreferences;
import de.zalnono.serviceapp.tools.Countdown;
import de.zalnono.serviceapp.tools.CouponManager;
import de.zalnono.serviceapp.tools.GoogleAnalyticsHelper;
import de.zalnono.serviceapp.tools.LocationHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Klasse handled die Detailansicht des Gutscheins.
 *
 */

public class CouponDetailActivity extends BaseActivity {
    private static final String TAG = CouponDetailActivity.class.getSimpleName();

    public static final String EXTRA_COUPON = "extra.coupon";
    /**
     * The ID extra is tried first; EXTRA_COUPON is read only when CouponManager has no coupon for
     * that ID.
     */
    public static final String EXTRA_COUPON_ID = "extra.coupon.id";

    /**
     * Pads the seconds part of the countdown to two digits, so 5 becomes "05".
     */
    private DecimalFormat mSecondsDecimalFormat = new DecimalFormat("#00");
    private CouponManager mCouponManager;
    private Coupon mCoupon;
    /**
     * Set to true in setupUI for coupon codes starting with "GN-CARD". It blocks page turning
     * until the touch listener finds a logged-in user.
     */
    private Boolean mIsGNCard = false;
    private Views mViews;
    private NBKCouponService mCouponService;
    private SharedPreferences mPrefs;
    private CourierAccountPreferences mAccountPrefs;

    /**
     * This one listener serves both a countdown started by couponCashIn and one already running
     * when the screen is reopened. It treats count as seconds: 125 gives minutes "2" and seconds
     * "05", shown as "2:05".
     */
    private Countdown.OnCountdownUpdateListener mOnCountdownUpdateListener = new Countdown.OnCountdownUpdateListener() {
        @Override
        public void update(int count) {

            // Integer division with no padding on the minutes, so the initial 300 shows as "5:00"
            // and 600 would show as "10:00".
            String minutes = count / 60 + "";
            String seconds = mSecondsDecimalFormat.format(count % 60);

            String text = getString(R.string.coupon_countdown, (minutes + ":" + seconds));

            mViews.tvCouponCountdown.setText(text);
        }

        @Override
        public void onFinish() {
            // Countdown beenden -> wieder zurück in Gutscheinliste
            finish();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_coupondetail;
    }

    @Override
    protected void setupUI() {
        super.setupUI();

        // Aktivieren der Zurück-Button Anzeige
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mViews = new Views();

        // Gutschein über ID holen, oder wenn nicht vorhanden, über übergebenen Gutschein
        mCouponManager = CouponManager.getInstance(this);
        mCoupon = mCouponManager.findCoupon(getIntent().getStringExtra(CouponDetailActivity.EXTRA_COUPON_ID));

        if (mCoupon == null && getIntent().hasExtra(EXTRA_COUPON)) {
            mCoupon = getIntent().getParcelableExtra(EXTRA_COUPON);
        }

        // View Coupon bei Google Analytics
        if (mCoupon != null && mCoupon.getId() != null) {
            GoogleAnalyticsHelper.with(this).hit(Constants.GA_CATEGORY_COUPON, Constants.GA_ACTION_VIEW, mCoupon.getId());
        }

        // Initialize
        mCouponService = new NBKCouponService(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mAccountPrefs = new CourierAccountPreferences(this);

        // Bildschirm Display Metric holen
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Description Image Laden und in Bildgröße setzen
        if (!TextUtils.isEmpty(mCoupon.getLogo().getNormal())) {
            // A target height of 0 makes Picasso scale the logo to the full screen width and keep
            // its aspect ratio.
            Picasso.get()
                    .load(mCoupon.getLogo().getNormal())
                    .resize(metrics.widthPixels, 0)
                    .into(mViews.ivImage);
            mViews.ivImage.setVisibility(View.VISIBLE);
        } else {
            mViews.ivImage.setVisibility(View.GONE);
        }

        // GNCard Check
        if (mCoupon.getCouponId().startsWith("GN-CARD")) {
            // GNCard Gutschein
            mIsGNCard = true;
            // Visibility is only switched on here and never set to GONE, so for other coupons the
            // badge keeps whatever the layout declares.
            mViews.ivGNCard.setVisibility(View.VISIBLE);
        }

        // Coupon Daten setzen
        mViews.tvTitle.setText(mCoupon.getTitle());
        mViews.tvDescription.setText(mCoupon.getDescription());
        mViews.tvPartnerName.setText(mCoupon.getPartner().getName());
        // Puts the street on the first line and zip plus city on the second, with a comma after
        // the street.
        mViews.tvAddress.setText(String.format("%s,\n%s %s", mCoupon.getStreet(), mCoupon.getZip(), mCoupon.getCity()));
        mViews.tvPhone.setText(mCoupon.getPhone());
        mViews.tvWebsite.setText(mCoupon.getUrl());
        mViews.tvExpirationDate.setText(mCoupon.getExpiration());
        mViews.tvCouponCount.setText(mCoupon.getMaxAmount());
        mViews.tvCouponCode.setText(mCoupon.getCouponId());
        // Shows the default countdown text until a running countdown's listener overwrites it.
        mViews.tvCouponCountdown.setText(getString(R.string.coupon_countdown, getString(R.string.coupon_countdown_default)));

        // Reads the user's remaining count from preferences under a per-coupon key built by
        // CouponManager. If no value is stored, it falls back to the coupon's amount parsed as an
        // int, which throws NumberFormatException when that amount is not numeric.
        mViews.tvMyCouponCount.setText(Integer.toString(mPrefs.getInt(CouponManager.getPrefCouponAmount(mCoupon.getId()),
                Integer.parseInt(mCoupon.getAmount()))));

        // Navigation nur Anzeigen, wenn Lat-Lng nicht 0 sind
        mViews.ibNavigation.setVisibility(mCoupon.getLatitude() != 0 && mCoupon.getLongitude() != 0 ? View.VISIBLE : View.GONE);

        // Android Navigation Intent als Callback
        mViews.ibNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The indicator is hidden again only inside locationReceived, once a position has
                // been delivered.
                showLoadingIndiator(true);

                // Aktuelle eigene Position holen
                LocationHelper locHelper = LocationHelper.getInstance(CouponDetailActivity.this);
                // The location arrives asynchronously; the maps intent is built only after both
                // own and branch coordinates are known.
                locHelper.retrieveLocation(new LocationHelper.LocationCallback() {
                    @Override
                    public void locationReceived(double latitude, double longitude) {

                        showLoadingIndiator(false);

                        // Google Float Punkt zu String Format Konvertierung
                        NumberFormat df = DecimalFormat.getInstance(Locale.US);
                        df.setMaximumFractionDigits(6);

                        // Eigene Position
                        String from_latitude = df.format(latitude);
                        // Locale.US keeps a dot as decimal point; a German locale gives "52,5",
                        // and that comma would clash with the one between latitude and longitude
                        // in the URL. This format keeps at most six fraction digits, so
                        // 13.4049541 becomes "13.404954".
                        String from_longitude = df.format(longitude);

                        // Filiale Position
                        String to_latitude = df.format(mCoupon.getLatitude());
                        // The URL uses the user's own position as saddr and the branch as daddr.
                        // The chooser lets the user pick which installed app opens it.
                        String to_longitude = df.format(mCoupon.getLongitude());

                        // Intent für Navigation erzeugen
                        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", from_latitude, from_longitude, to_latitude, to_longitude)));

                        // Chooser Titel hinzufügen
                        startActivity(Intent.createChooser(navigationIntent, getString(R.string.chooser_title)));
                    }
                });
            }
        });

        // Android Anruf Intent setzen, bei Click auf Telefon Button
        mViews.ibPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_CALL dials directly instead of opening the dialer. If CALL_PHONE has
                    // not been granted, nothing happens and no permission is requested here. Any
                    // exception is only printed.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mCoupon.getPhone()));

                    // Anruf nur starten, wenn die Berechtigung erteilt wurde
                    if (ActivityCompat.checkSelfPermission(CouponDetailActivity.this,
                            android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Öffnen der Webseite über einen Browser, bei Click
        mViews.ibWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button is reachable only when the URL is non-empty, because
                // websiteContainer is hidden otherwise.
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mCoupon.getUrl()));
                startActivity(Intent.createChooser(websiteIntent, getString(R.string.chooser_title)));
            }
        });

        // Phone Layout anzeigen?
        mViews.phoneContainer.setVisibility(TextUtils.isEmpty(mCoupon.getPhone()) ? View.GONE : View.VISIBLE);
        // Hides the whole website row, including its button, when the coupon has no URL.
        mViews.websiteContainer.setVisibility(TextUtils.isEmpty(mCoupon.getUrl()) ? View.GONE : View.VISIBLE);

        // Pruefen ob Countdown bereits läuft, dann fuellen wir diesen einfach wieder zurueck mit dem Aktuellen Zustand
        Countdown countdown = mCouponManager.getCountdown(mCoupon.getId());

        // Nur starten wenn Coupon noch nicht abgelaufen ist!
        if (countdown != null && countdown.getRemainingTime() > 0) {
            // Sperren und auf letze Seite setzen
            mViews.pageTurnLayout.setEnabled(false);
            // When a countdown for this coupon is still running, the coupon has already been
            // redeemed. Turning is disabled and the last page is shown, and the listener is
            // re-attached so the label keeps counting.
            mViews.pageTurnLayout.setPage(mViews.pageTurnLayout.getPageCount() - 1);

            countdown.setOnCountdownUpdateListener(mOnCountdownUpdateListener);
        }

        if (mIsGNCard) {
            // GN cards start out locked. The touch listener below unlocks them on the next
            // ACTION_DOWN if the user is logged in.
            mViews.pageTurnLayout.isTurnable(false);
        }

        // Onclick Listener um bei GN Cards zu pruefen ob der User eingeloggt ist
        mViews.pageTurnLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The login check runs on ACTION_DOWN, before the page-turn gesture starts. The
                // listener returns false, so the PageTurnLayout still receives the touch.
                if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
                    // Umblaettern sperren wenn GNCard Coupon aber User nicht eingeloggt ist
                    if (!mIsGNCard || mAccountPrefs.isUserLoggedIn() ) {
                        mViews.pageTurnLayout.isTurnable(true);
                    } else {
                        // For a GN card without a login, a dialog offers the account screen
                        // instead of turning the page.
                        AlertDialog.Builder builder = new AlertDialog.Builder(CouponDetailActivity.this);
                        builder.setTitle(getString(R.string.coupon_login));
                        builder.setMessage("Bitte loggen Sie sich ein um diesen Gutschein zu nutzen.");
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Zum Login in der Account-Ansicht weiterleiten
                                Intent intent = new Intent(CouponDetailActivity.this, CourierAccountActivity.class);
                                // Started for a result so that onActivityResult resets the pages
                                // to the first one when the user returns.
                                startActivityForResult(intent, CourierAccountActivity.REQUEST_CODE);
                            }
                        });

                        builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Cancelling goes back to the first page so the coupon is not left
                                // part-turned.
                                mViews.pageTurnLayout.setPage(0);
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
                return false;
            }
        });

        // Funktion aufrufen um Gutschein abzuschicken !
        mViews.pageTurnLayout.setOnPageTurnListener(new PageTurnLayout.OnPageTurnListener() {
            @Override
            public void onPageTurn(int page) {
                // Wenn letzte Seite erreicht ist, Einlösen bestätigen lassen
                if (page == mViews.pageTurnLayout.getPageCount() - 1) {

                    // Fires only on the last page, for example page 2 when getPageCount() is 3.
                    // Confirming redeems the coupon, and cancelling turns back to page 0.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CouponDetailActivity.this);
                    builder.setTitle(getString(R.string.coupon_cashin));
                    builder.setMessage("Möchten Sie den Coupon einlösen?");
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            couponCashIn();
                        }
                    });

                    builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            mViews.pageTurnLayout.setPage(0);
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }
            }
        });
    }

    // Coupon CashIn Funktion aufrufen
    public void couponCashIn() {

        // Prüfen ob User eingelogged ist, um die Member ID mitzusenden.
        final String memberId;
        // A user who is not logged in still redeems, with an empty member ID.
        if (mAccountPrefs.isUserLoggedIn() ) {
            memberId = mAccountPrefs.getUserAccount().getMemberId();
        } else {
            memberId = "";
        }

        // The request runs asynchronously, and the UI changes below happen only in the callbacks.
        // onResult does not inspect the response contents.
        mCouponService.cashIn(mCoupon.getId(),
                memberId,
                new ICallback<NBKResponse>() {
                    // On success the pages stay locked and a 300-second countdown starts with the
                    // shared listener. Once it reaches zero, onFinish closes this screen.
                    @Override
                    public void onResult(NBKResponse response) {

                        // Coupon bleibt solange gesperrt, bis Countdown abgelaufen ist
                        mViews.pageTurnLayout.setEnabled(false);

                        // Countdown fuer diesen Coupon starten
                        mCouponManager.startNewCountdown(getApplicationContext(),
                                mCoupon,
                                300, mOnCountdownUpdateListener);

                        // Restliche Gutscheine anzeigen
                        mViews.tvMyCouponCount.setText(mCoupon.getAmount());
                        // Both counts are taken from the mCoupon object as it stands when the
                        // response arrives.
                        mViews.tvCouponCount.setText(mCoupon.getMaxAmount());

                        // Cashin Coupon bei Google Analytics
                        GoogleAnalyticsHelper.with(CouponDetailActivity.this).hit(Constants.GA_CATEGORY_COUPON, Constants.GA_ACTION_CASHIN, mCoupon.getId());
                    }

                    @Override
                    public void onError(String message) {
                        // On failure the pages go back to page 0 so the user can try turning
                        // again.
                        new ErrorDialog.Builder(CouponDetailActivity.this)
                                .hasOkButton(true)
                                .show();

                        mViews.pageTurnLayout.setPage(0);
                    }
                });
    }

    // Nach Rückkehr wieder auf die erste Seite setzen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resets to the first page whatever the request or result code, so a user returning from
        // login starts the turn from the beginning.
        mViews.pageTurnLayout.setPage(0);
    }

    // The countdown outlives this screen, so it lets go of the screen's listener.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops the still-running countdown from setting text on this
        // destroyed screen's views or calling finish() on it.
        Countdown countdown = mCouponManager.getCountdown(mCoupon.getId());
        if (countdown != null) {
            countdown.setOnCountdownUpdateListener(null);
        }
    }

    /**
     * Holds the view references, which are looked up once when the object is created, so it has to
     * be built after the layout is in place.
     */
    private class Views {
        PageTurnLayout pageTurnLayout;

        ImageView ivImage;
        ImageView ivGNCard;
        ImageButton ibNavigation;
        ImageButton ibPhone;
        ImageButton ibWebsite;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvPartnerName;
        TextView tvAddress;
        TextView tvPhone;
        TextView tvWebsite;
        TextView tvExpirationDate;
        TextView tvCouponCount;
        TextView tvMyCouponCount;
        TextView tvCouponCode;
        TextView tvCouponCountdown;
        View websiteContainer;
        View phoneContainer;

        public Views() {
            ivGNCard = (ImageView) findViewById(R.id.ivGNCard);
            ivImage = (ImageView) findViewById(R.id.ivCouponImage);
            ibNavigation = (ImageButton) findViewById(R.id.ivCouponNavigation);
            ibPhone = (ImageButton) findViewById(R.id.ibCouponPhone);
            ibWebsite = (ImageButton) findViewById(R.id.ibCouponWebsite);
            tvTitle = (TextView) findViewById(R.id.tvCouponTitle);
            tvDescription = (TextView) findViewById(R.id.tvCouponDescription);
            tvPartnerName = (TextView) findViewById(R.id.tvPartnerName);
            tvAddress = (TextView) findViewById(R.id.tvCouponAddress);
            tvPhone = (TextView) findViewById(R.id.tvCouponPhone);
            tvWebsite = (TextView) findViewById(R.id.tvCouponWebsite);
            tvExpirationDate = (TextView) findViewById(R.id.tvCouponExpirationDate);
            tvCouponCount = (TextView) findViewById(R.id.tvCouponCount);
            tvMyCouponCount = (TextView) findViewById(R.id.tvMyCouponCount);
            tvCouponCode = (TextView) findViewById(R.id.tvCouponCode);
            tvCouponCountdown = (TextView) findViewById(R.id.tvCouponCountdown);
            phoneContainer = findViewById(R.id.phoneContainer);
            websiteContainer = findViewById(R.id.websiteContainer);
            pageTurnLayout = (PageTurnLayout) findViewById(R.id.pageTurnLayout);
        }
    }
}
