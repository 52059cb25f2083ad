/*
 * Shows one news item, chosen by position from a list passed in the arguments, as an image scaled
 * to screen width, a title and a formatted date. The whole list travels with each fragment, so
 * that a tap can start NewsListActivity with all items and the same position.
 */
package de.zalnono.serviceapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.activities.NewsListActivity;
import de.zalnono.serviceapp.models.News;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {

    private static final String ARG_POSITION = "arg.position";
    private static final String ARG_NEWS = "arg.news";

    private List<News> allNews;
    private int position;

    /**
     * The empty public constructor lets the system recreate the fragment; its data comes back from
     * the arguments in onCreate.
     */
    public NewsFragment() {
    }

    public static NewsFragment newInstance(List<News> allNews, int position) {
        Bundle args = new Bundle();
        // The cast requires the caller's list to be an ArrayList; any other List type throws
        // ClassCastException here.
        args.putParcelableArrayList(ARG_NEWS, (ArrayList<News>)allNews);
        args.putInt(ARG_POSITION, position);
        NewsFragment newsFragment = new NewsFragment();
        newsFragment.setArguments(args);

        return newsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // position must be a valid index into allNews, since onCreateView reads
        // allNews.get(position) without a check.
        position = getArguments().getInt(ARG_POSITION);
        allNews = getArguments().getParcelableArrayList(ARG_NEWS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newsView;

        ImageView newsImage;
        TextView newsTitle, newsPubDate;
        News news = allNews.get(position);

        newsView = inflater.inflate(R.layout.fragment_news, container, false);

        newsImage = newsView.findViewById(R.id.ivNewsImage);
        newsTitle = newsView.findViewById(R.id.tvNewsTitle);
        newsPubDate = newsView.findViewById(R.id.tvNewsPubDate);

        // scale the image to the screen width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A height of 0 tells Picasso to keep the aspect ratio: a 540x300 image on a 1080 pixel
        // wide screen becomes 1080x600. The placeholder shows until the load finishes.
        Picasso.get().load(news.getImage()).placeholder(R.drawable.default_news_image)
                .resize(displayMetrics.widthPixels, 0).into(newsImage);

        newsTitle.setText(news.getTitle());
        newsPubDate.setText(news.getCreatedAtFormatted());

        newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startNewsListActivity = new Intent(getActivity(), NewsListActivity.class);
                // Same cast and list as in newInstance; the receiver gets the full list plus this
                // item's position.
                startNewsListActivity.putParcelableArrayListExtra(NewsListActivity.EXTRA_NEWS, (ArrayList<News>) allNews);
                startNewsListActivity.putExtra(NewsListActivity.EXTRA_POSITION, position);
                startActivity(startNewsListActivity);
            }
        });

        return newsView;
    }
}
