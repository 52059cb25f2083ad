package de.zalnono.serviceapp.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.zalnono.serviceapp.fragments.NewsFragment;
import de.zalnono.serviceapp.models.News;

import java.util.ArrayList;
import java.util.List;

/**
 * One fragment per news item; each fragment gets the whole list plus its own index.
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    /* Data */
    private List<News> news = new ArrayList<>();

    public NewsPagerAdapter(FragmentManager manager, List<News> news) {
        super(manager);
        // The list is kept by reference and may be null, in which case getCount reports no pages.
        this.news = news;
    }

    /* Use a position to pass a position to a static newInstance function within each Fragment.
     * Gives the power to access arguments even before the Fragment exists */
    @Override
    public Fragment getItem(int position) {
        return NewsFragment.newInstance(this.news, position);
    }

    @Override
    public int getCount() {
        if (this.news != null) {
            return this.news.size();
        } else {
            return 0;
        }
    }

    /* Returning POSITION_NONE forces a refresh of all fragments whenever the data set changes */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
