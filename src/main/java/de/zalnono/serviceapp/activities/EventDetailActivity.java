/*
 * Fills a detail screen from the Event passed in under "extra.event": title, category, start time,
 * city with distance, and description. The logo is loaded with Picasso when one is given.
 */
package de.zalnono.serviceapp.activities;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.models.Event;

import java.text.DecimalFormat;

/**
 * The details of one event handed in by the event list.
 */
public class EventDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_event_detail;
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        Event event = getIntent().getParcelableExtra("extra.event");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(event.getCategory());
        }
        ((TextView) findViewById(R.id.tvEventTitle)).setText(event.getTitle());
        ((TextView) findViewById(R.id.tvEventCategory)).setText(event.getCategory());
        ((TextView) findViewById(R.id.tvEventStartTime)).setText(event.getStartTime());
        ((TextView) findViewById(R.id.tvEventLocation)).setText(String.format("%s (%s %s)", event.getCity(),
                new DecimalFormat("#0.00").format(event.getDistance()), getString(R.string.event_distance_unit)));
        ((TextView) findViewById(R.id.tvEventDescription)).setText(event.getDescription());
        // An empty or missing logo URL skips the load and leaves the image view as it is.
        if (!TextUtils.isEmpty(event.getLogoUrl())) {
            Picasso.get().load(event.getLogoUrl()).into((ImageView) findViewById(R.id.ivEventImage));
        }
    }
}
