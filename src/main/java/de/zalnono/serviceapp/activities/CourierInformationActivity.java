/*
 * Shows courier service information with two actions. One button dials the configured service
 * number, and a text view's own text is opened as a web link. Before calling, the click handler
 * checks the CALL_PHONE permission. If the permission is missing, it requests it and returns, so
 * that tap never places the call.
 */
package de.zalnono.serviceapp.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.backend.NBKCourierAccount;

public class CourierInformationActivity extends BaseActivity {

    private NBKCourierAccount mAccountService;
    private Views mViews;

    @Override
    protected void setupUI() {
        super.setupUI();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mViews = new Views();
        mViews.btnCallCostumerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL starts the call directly instead of opening the dialer, which is why
                // CALL_PHONE is checked first.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.courier_service_number)));
                if (ActivityCompat.checkSelfPermission(CourierInformationActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CourierInformationActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 10001);
                    return;
                }
                startActivity(callIntent);
            }
        });
        mViews.tvMoreInformationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text shown in the view is itself the address that gets opened.
                openLink(mViews.tvMoreInformationLink.getText().toString());
            }
        });
    }

    private void openLink(String link) {
        try {
            String url = link;
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            Uri webAddress = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webAddress);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_courier_information;
    }

    private class Views {
        TextView tvMoreInformationLink = findViewById(R.id.tvMoreInformationLink);
        Button btnCallCostumerService = findViewById(R.id.btnCallCostumerService);
    }
}
