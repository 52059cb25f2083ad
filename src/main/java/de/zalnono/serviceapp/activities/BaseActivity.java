/*
 * A shared base for the activities: onCreate sets the content view from getLayoutResId and then
 * calls setupUI, which looks up the toolbar and the progress bar. Subclasses override setupUI,
 * call super first, and then build their own screen on those views.
 */
package de.zalnono.serviceapp.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.zalnono.serviceapp.R;

/**
 * Base of every screen: sets the layout from getLayoutResId, makes its toolbar the support action
 * bar and runs setupUI before a subclass's onCreate goes on.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null when the layout has no view with id progressBar; showLoadingIndiator checks for this
     * before using it.
     */
    protected ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // setupUI runs after setContentView, because findViewById only finds views once the layout
        // is set.
        setupUI();
    }

    protected abstract int getLayoutResId();

    protected void setupUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        progressBar = findViewById(R.id.progressBar);
    }

    protected void showLoadingIndiator(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
