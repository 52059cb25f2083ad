/*
 * Shows a fixed list of links for one LinksType. setupUI reads the type from the "extra.type"
 * string extra, sets the title from it and hands links(type) to a LinksAdapter in a vertical
 * RecyclerView with dividers.
 */
package de.zalnono.serviceapp.activities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnono.serviceapp.R;
import de.zalnono.serviceapp.adapters.LinksAdapter;
import de.zalnono.serviceapp.models.Link;
import de.zalnono.serviceapp.tools.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of links of one type (extra "extra.type", a LinksType name); a tap opens the link in the
 * browser.
 */
public class LinksActivity extends BaseActivity {

    public enum LinksType {
        CINEMA,
        TRANSPORT
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_links;
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        // Enum.valueOf needs the exact constant name, such as "CINEMA"; any other string, or a
        // missing extra, throws and the screen cannot start.
        LinksType type = LinksType.valueOf(getIntent().getStringExtra("extra.type"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Only CINEMA gets the cinema title; every other type gets the public transport title.
            getSupportActionBar().setTitle(type == LinksType.CINEMA ? R.string.service_name_cinema : R.string.service_name_public_transport);
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(new LinksAdapter(this, links(type)));
    }

    /**
     * Builds a new list on each call and needs no activity state, so it can be static.
     */
    private static List<Link> links(LinksType type) {
        List<Link> links = new ArrayList<>();
        if (type == LinksType.CINEMA) {
            links.add(new Link("Filmpalast", "www.filmpalast.example.org", R.drawable.image_service_cinema,
                    "Aktuelles Kinoprogramm und Kartenreservierung", "Lüneburg", "filmpalast.example.org"));
            links.add(new Link("Programmkino am Markt", "https://programmkino.example.org", R.drawable.image_service_cinema,
                    "Programmkino mit Filmreihen und Sonderveranstaltungen", "Lüneburg", "programmkino.example.org"));
        } else {
            // Any type other than CINEMA lands in this branch, so a new LinksType constant would
            // show these transport links until it gets its own branch. This first entry has a null
            // place.
            links.add(new Link("Fahrplanauskunft", "https://fahrplan.example.org", R.drawable.image_service_public_transport,
                    "Verbindungen mit Bus und Bahn in der Region", null, "fahrplan.example.org"));
            links.add(new Link("Stadtbus", "www.stadtbus.example.org", R.drawable.image_service_public_transport,
                    "Linien, Fahrpläne und Tarife der Stadtbusse", "Lüneburg", "stadtbus.example.org"));
        }
        return links;
    }
}
