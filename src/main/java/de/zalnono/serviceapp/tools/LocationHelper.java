/*
 * Supplies one latitude/longitude fix to a caller through a short-lived connection to Google Play
 * services location. retrieveLocation stores the callback and either connects, so that onConnected
 * reads the position, or reads it at once when a connection already exists. The read reports the
 * fused provider's last known location, or the BuildConfig defaults when there is none, and then
 * disconnects, so each request opens its own connection. Only one instance exists per process, and
 * a failed or suspended connection is only logged, so the callback is not called.
 */
package de.zalnono.serviceapp.tools;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import de.zalnono.serviceapp.BuildConfig;
import de.zalnono.serviceapp.factories.ProductFactory;
import de.zalnono.serviceapp.interfaces.IProductFactory;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = LocationHelper.class.getSimpleName();
    /**
     * Created lazily by getInstance; the Context passed on the first call builds the client, and
     * contexts passed on later calls are ignored.
     */
    private static LocationHelper instance;
    private IProductFactory mComponentFactory = new ProductFactory();
    private GoogleApiClient mGoogleApiClient;
    private LocationCallback mLocationCallback;

    private LocationHelper(Context context) {
        buildGoogleApiClient(context);
    }

    public static LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Replaces any earlier callback, so only the most recent caller is answered when the
     * connection comes up.
     */
    public void retrieveLocation(LocationCallback locationCallback) {
        mLocationCallback = locationCallback;

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            getLastKnownLocation();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        getLastKnownLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.d(TAG, "play services connection suspended [" + i + "]");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.d(TAG, "play services connection failed");
    }

    private synchronized void buildGoogleApiClient(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    private void getLastKnownLocation() {
        if (mLocationCallback != null) {
            Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            Logger.d(TAG, "last known location: " + loc);
            if (loc != null) {
                mLocationCallback.locationReceived(loc.getLatitude(), loc.getLongitude());
            } else {
                // Used when the provider has no cached fix yet.
                mLocationCallback.locationReceived(BuildConfig.DEFAULT_LAT, BuildConfig.DEFAULT_LON);
            }
        }
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public interface LocationCallback {
        void locationReceived(double latitude, double longitude);
    }
}
