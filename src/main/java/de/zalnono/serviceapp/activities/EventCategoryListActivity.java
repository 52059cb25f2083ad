/*
 * Lets the user pick an event category and returns it to the calling activity. onCreate creates
 * the service and starts the category request. The shared callback prepends an "all" entry with id
 * -1 and installs the adapter, so it needs mViews from setupUI to exist by then. A tap puts the
 * chosen category's id and name into a result intent with RESULT_OK and finishes.
 */
package de.zalnono.serviceapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.adapters.EventCategoryAdapter;
import de.zalnono.serviceapp.backend.NBKEventsService;
import de.zalnono.serviceapp.dialogs.ErrorDialog;
import de.zalnono.serviceapp.interfaces.ICallback;
import de.zalnono.serviceapp.models.Event;

import java.util.List;

public class EventCategoryListActivity extends BaseActivity {

    private static final String TAG = EventCategoryListActivity.class.getSimpleName();

    private NBKEventsService mEventService;
    private Views mViews;
    /**
     * One callback instance serves the first request and every retry.
     */
    private ICallback<List<Event.Category>> eventCategoriesCallback = new ICallback<List<Event.Category>>(){
        @Override
        public void onResult(List<Event.Category> categories) {
            // Adds an "all" entry at index 0 with id -1, changing the list the service returned,
            // so that list must allow inserts.
            categories.add(0, new Event.Category(-1L, getString(R.string.eventcategory_all)));
            mViews.listView.setAdapter(new EventCategoryAdapter(EventCategoryListActivity.this, categories));
            showLoadingIndiator(false);
        }

        @Override
        public void onError(String error) {
            // The dialog's retry runs the request again; the indicator is hidden either way.
            new ErrorDialog.Builder(EventCategoryListActivity.this)
                    .hasCancelButton(true)
                    .withErrorMessage(error)
                    .onRetry(new ErrorDialog.Action() {
                        @Override
                        public void action() {
                            retrieveEventCategories();
                        }
                    })
                    .show();
            showLoadingIndiator(false);
        }
    };
    private AdapterView.OnItemClickListener mOnEventCategoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // Looks the item up through the adapter by position, so position 0 returns the id -1
            // "all" entry.
            Event.Category category = (Event.Category) mViews.listView.getAdapter().getItem(pos);
            Intent resultIntent = new Intent();
            // The calling activity must read these exact extra keys to get the selection.
            resultIntent.putExtra("extra.category.id", category.getId());
            resultIntent.putExtra("extra.category.name", category.getName());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventService = new NBKEventsService(this);
        retrieveEventCategories();
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mViews = new Views();
        mViews.listView.setOnItemClickListener(mOnEventCategoryItemClickListener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_eventcategorylist;
    }

    /**
     * Shows the indicator; the callback hides it on both success and error.
     */
    private void retrieveEventCategories() {
        showLoadingIndiator(true);
        mEventService.eventCategories(eventCategoriesCallback);
    }

    private class Views {
        ListView listView = (ListView) findViewById(R.id.listView);
    }
}
