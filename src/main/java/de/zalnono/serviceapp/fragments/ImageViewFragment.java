/*
 * Fragment that shows one image, loaded by Picasso from a URL given to newInstance. The URL lives
 * in the arguments Bundle, which the system keeps when it recreates the fragment, and is read
 * again whenever the view is created.
 */
package de.zalnono.serviceapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.zalnono.serviceapp.R;

public class ImageViewFragment extends Fragment {

    private static final String KEY_URL = "key.url";

    private Picasso mPicasso;
    private ImageView imageView;

    public static ImageViewFragment newInstance(String url) {
        ImageViewFragment imageViewFragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        imageViewFragment.setArguments(args);
        return imageViewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picasso.get() returns the shared instance; onCreate runs before onViewCreated, so it is
        // set by the time the load starts.
        mPicasso = Picasso.get();
    }

    public String getKeyUrl() {
        return getArguments().getString(KEY_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.adapter_images, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.imageView);
        // With no URL, no load is started and the image view keeps whatever the adapter_images
        // layout gives it.
        if (getKeyUrl() != null) {
            mPicasso.load(getKeyUrl()).into(imageView);
        }
    }
}
