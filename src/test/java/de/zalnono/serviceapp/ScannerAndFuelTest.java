/*
 * Covers the barcode scanner and the fuel price screen. Scanner tests grant or withhold the camera
 * permission and push detections straight into the detector held by the activity's CameraSource,
 * idling the main looper so the resulting dialog appears; they check which scanned values get a
 * link button and what URL it opens. The fuel test loads stations from the backend replacement,
 * changes the stored filter through GasFilterDialogFragment, and checks the saved filter, the
 * reloaded list and an opening-hours dialog.
 */
package de.zalnono.serviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import de.zalnono.serviceapp.activities.BarcodeActivity;
import de.zalnono.serviceapp.activities.GasStationsActivity;
import de.zalnono.serviceapp.dialogs.GasFilterDialogFragment;
import de.zalnono.serviceapp.models.GasFilter;
import de.zalnono.serviceapp.preferences.GasStationsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScannerAndFuelTest {

    @Before
    public void setUp() throws Exception {
        Harness.backend();
    }

    /**
     * Builds one barcode with the given raw value and, if bookmarkUrl isn't null, a URL bookmark,
     * and hands it to the detector as one frame's detections; mCameraSource and detector are
     * private fields read by reflection.
     */
    private static void detect(BarcodeActivity activity, String rawValue, String bookmarkUrl) {
        Barcode barcode = new Barcode();
        barcode.rawValue = rawValue;
        if (bookmarkUrl != null) {
            barcode.url = new Barcode.UrlBookmark();
            barcode.url.url = bookmarkUrl;
        }
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(1, barcode);
        CameraSource camera = ReflectionHelpers.getField(activity, "mCameraSource");
        // The camera hands each frame's detections to its detector.
        ReflectionHelpers.<Detector<Barcode>>getField(camera, "detector").receiveDetections(new Detector.Detections<>(items));
        // The looper is idled so the dialog shown in answer to the detection exists before tests
        // inspect it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannerStartsTheCameraAndShowsOneDialogPerDetectedCode() {
        // With the permission granted before setup, the camera must be running right after start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        assertTrue(ReflectionHelpers.<CameraSource>getField(activity, "mCameraSource").isRunning());

        detect(activity, "example.org", "example.org/qr");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("example.org", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A second detection while the dialog is open must not replace it.
        detect(activity, "zweiter Code", null);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.org/qr", shadowOf(activity).getNextStartedActivity().getDataString());

        // Plain text gets a dialog with the positive button gone.
        detect(activity, "nur Text", null);
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, text);
        assertEquals(View.GONE, text.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        text.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Raw values that already carry a scheme, https or ftp, must open unchanged.
        detect(activity, "https://example.org/seite", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/seite", shadowOf(activity).getNextStartedActivity().getDataString());
        detect(activity, "ftp://example.org/datei", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ftp://example.org/datei", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void scannerAsksForTheCameraAndClosesWhenDenied() {
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        // Without a grant the activity asks for the camera; a denied result with request code 2
        // brings a dialog whose positive button finishes the activity.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Text of the station name in a freshly built row.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void fuelPricesFollowTheSavedFilterAndShowOpeningHours() throws Exception {
        GasStationsActivity activity = Robolectric.buildActivity(GasStationsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Four stations with the default filter.
        Harness.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Freie Tankstelle Reppenstedt", name(list, 0));

        activity.findViewById(R.id.btnFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GasFilterDialogFragment filter = (GasFilterDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(GasFilterDialogFragment.TAG);
        View dialog = filter.getView();
        // The dialog opens with the defaults: diesel, sorting by price and a 2 km radius.
        assertTrue(((CompoundButton) dialog.findViewById(R.id.rbDiesel)).isChecked());
        assertTrue(((CompoundButton) dialog.findViewById(R.id.rbPrice)).isChecked());
        assertEquals("Umkreis: 2 km", ((TextView) dialog.findViewById(R.id.tvPerimeterLabel)).getText().toString());

        ((EditText) dialog.findViewById(R.id.edPlace)).setText("Lüneburg");
        ((SeekBar) dialog.findViewById(R.id.sbPerimeter)).setProgress(2);
        // Seek bar progress 2 is shown as a 10 km radius and later saved as DistanceType.TEN.
        assertEquals("Umkreis: 10 km", ((TextView) dialog.findViewById(R.id.tvPerimeterLabel)).getText().toString());
        ((CompoundButton) dialog.findViewById(R.id.rbSuper)).setChecked(true);
        ((CompoundButton) dialog.findViewById(R.id.rbDistance)).setChecked(true);
        // Checking Super and Distance unchecks Diesel and Price, so each pair acts as one
        // single-choice group.
        assertFalse(((CompoundButton) dialog.findViewById(R.id.rbDiesel)).isChecked());
        assertFalse(((CompoundButton) dialog.findViewById(R.id.rbPrice)).isChecked());
        // Accept saves the filter to GasStationsPreferences and reloads the list.
        dialog.findViewById(R.id.btnAccept).performClick();

        GasFilter saved = new GasStationsPreferences(activity).getLastFilter();
        assertEquals("Lüneburg", saved.getPlace());
        assertEquals(GasFilter.GasType.SUPER, saved.getGasType());
        assertEquals(GasFilter.SortType.DISTANCE, saved.getSortType());
        assertEquals(GasFilter.DistanceType.TEN, saved.getDistanceType());
        // The new filter yields three stations, and the price is shown with two decimals and the
        // euro sign.
        Harness.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Tankstelle Am Bahnhof", name(list, 0));
        assertEquals("Autohof Adendorf", name(list, 1));
        assertEquals("1.80 €", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvPrice)).getText().toString());

        // Clicking a station brings up its opening hours in an AlertDialog, which may appear only
        // after a request, hence the wait.
        list.performItemClick(null, 0, 0);
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Mo-So 0-24 Uhr", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
