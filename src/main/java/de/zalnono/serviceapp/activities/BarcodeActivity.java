package de.zalnono.serviceapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.tools.BarcodeTrackerFactory;
import de.zalnono.serviceapp.tools.GraphicTracker;
import de.zalnono.serviceapp.tools.Logger;
import de.zalnono.serviceapp.views.CameraSourcePreview;
import de.zalnono.serviceapp.views.GraphicOverlay;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Barcode-Activity
 * <p/>
 * Scans QR codes and offers to open contained URLs.
 */
public class BarcodeActivity extends BaseActivity {

    private static final String TAG = BarcodeActivity.class.getSimpleName();

    /**
     * Null until camera permission is granted. It becomes null again after a failed start releases
     * it.
     */
    private CameraSource mCameraSource = null;

    private CameraSourcePreview mPreview;
    private GraphicOverlay mGraphicOverlay;

    // true while a detection result dialog is shown
    private boolean mDialogShowing;

    // permission request codes
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int RC_HANDLE_GMS        = 9001;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_barcode;
    }

    /**
     * Initializes the UI and initiates the creation of the barcode detector.
     */
    @Override
    protected void setupUI() {
        super.setupUI();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mGraphicOverlay = (GraphicOverlay) findViewById(R.id.barcodeOverlay);
        mPreview = (CameraSourcePreview) findViewById(R.id.cameraPreview);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        final int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without permission the source is created later, in onRequestPermissionsResult. Until
        // then onResume starts nothing.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the preview stops; the source is kept so onResume can restart it. Release happens
        // only in onDestroy.
        mPreview.stop();
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when permission was never granted or a failed start already released the source.
        if (mCameraSource != null) {
            mCameraSource.release();
        }
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes are passed to the superclass so that their owners still receive the
        // results.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Logger.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array means the request was interrupted and is treated as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            createCameraSource();
            // No start here. The permission dialog paused the activity, and the onResume that
            // follows this callback starts the new source.
            return;
        }

        Logger.d(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The scanner cannot work without the camera, so the activity closes.
                finish();
            }
        };

        new AlertDialog.Builder(this)
                .setTitle("Multitracker sample")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    // Camera
    // ================================================================================================

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() {

        // check that the device has play services available.
        final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // The error dialog is only shown; the camera start below is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            final Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Logger.d(TAG, "Unable to start camera source.");
                e.printStackTrace();
                // Release and null the failed source so onDestroy does not release it again and
                // later resumes skip it.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Creates the camera source with a QR code detector attached.
     */
    private void createCameraSource() {

        final Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.QR_CODE).build();
        BarcodeTrackerFactory factory = new BarcodeTrackerFactory(mGraphicOverlay, mOnBarcodeDetectedListener);
        // The multi-processor creates one tracker per barcode through the factory. Each tracker
        // reports to mOnBarcodeDetectedListener.
        barcodeDetector.setProcessor(new MultiProcessor.Builder<Barcode>(factory).build());

        // There is no early return: the source is built anyway and starts detecting once the
        // detector becomes operational.
        if (!barcodeDetector.isOperational()) {
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.
            Logger.d(TAG, "Detector dependencies are not yet available.");
        }


        // 15 fps is a request; the device may deliver the closest rate it supports.
        mCameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedFps(15.0f)
                .build();
    }

    /**
     * Handles the requesting of the camera permission.  This includes
     * showing a "Snackbar" message of why the permission is needed then
     * sending the request.
     */
    private void requestCameraPermission() {
        Logger.d(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The rationale snackbar appears only after an earlier denial. Otherwise the permission is
        // requested right away.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions, RC_HANDLE_CAMERA_PERM);
            }
        };

        // Indefinite length, so the request is sent only when the user taps OK.
        Snackbar.make(mGraphicOverlay, R.string.permission_camera_rationale,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok, listener)
                .show();
    }

    // Graphic Tracker
    // ================================================================================================

    private GraphicTracker.TrackerListener<Barcode> mOnBarcodeDetectedListener = new GraphicTracker.TrackerListener<Barcode>() {
        @Override
        public void onDetection(final Barcode item) {

            // Detections may arrive from several trackers at once, so the check and set of
            // mDialogShowing must be atomic for only one dialog to open. The lock is this listener
            // instance.
            synchronized (this) { // when 2 or more events occurring at the same time we need a synchronized block

                if (mDialogShowing) {
                    return;
                }
                mDialogShowing = true;

                // The dialog must be built and shown on the main thread.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        Logger.d(TAG, "item detected: " + item.url);

                        AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeActivity.this);
                        builder.setMessage(item.rawValue);
                        // Not cancelable, so only a button clears mDialogShowing. A back press
                        // would otherwise leave every later detection ignored.
                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clearing the flag lets the next detection open a dialog.
                                mDialogShowing = false;
                            }
                        });

                        // check if barcode content is an URL
                        String urlString = null;
                        // The URL the detector parsed from a URL-type code is preferred over the
                        // raw text.
                        if (item.url != null && !TextUtils.isEmpty(item.url.url)) {
                            urlString = item.url.url;
                        } else {

                            // new URL is used only for validation. Text without a scheme, such as
                            // "example.org", throws and offers no link.
                            try {
                                // try processing content as a URL
                                new URL(item.rawValue);
                                urlString = item.rawValue;
                            } catch (MalformedURLException e) {
                                // content is no valid URL
                            }
                        }

                        if (urlString != null && !urlString.contains("://")){
                            urlString = "http://" + urlString;
                        }

                        // Without a URL only the Cancel button is offered.
                        if (urlString != null) {
                            final String finalUrl = urlString;
                            builder.setPositiveButton(R.string.barcode_website, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // If no app can handle the link, ActivityNotFoundException is
                                    // caught and a toast is shown instead.
                                    try {
                                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(BarcodeActivity.this, R.string.barcode_cannot_open_url, Toast.LENGTH_LONG).show();
                                    }
                                    // Cleared in both outcomes so that a new detection can open a
                                    // dialog.
                                    mDialogShowing = false;
                                }
                            });
                        }
                        builder.show();
                    }
                });
            }
        }
    };
}
