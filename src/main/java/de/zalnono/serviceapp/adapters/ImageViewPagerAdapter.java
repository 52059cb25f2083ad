/*
 * Pages through a list of image URLs, creating one ImageViewFragment per position from the URL at
 * that index; the page count is the list's size, which is zero until setUrls supplies a list.
 */
package de.zalnono.serviceapp.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.zalnono.serviceapp.fragments.ImageViewFragment;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

    /* Data */
    private List<String> urls;

    public ImageViewPagerAdapter(FragmentManager manager) {
        super(manager);
        this.urls = new ArrayList<>();
    }

    public void setUrls(List<String> urls){
        // The list is stored as given.
        this.urls = urls;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageViewFragment.newInstance(this.urls.get(position));
    }

    @Override
    public int getCount() {
        return this.urls.size();
    }
}
