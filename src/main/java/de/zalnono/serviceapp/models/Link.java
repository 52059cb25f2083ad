package de.zalnono.serviceapp.models;

/**
 * A named link. Server links carry name and url; the app's own link lists also carry an image
 * (a drawable id), a description, a place and the link text shown.
 */
public class Link {
    private String name;
    private String url;
    private int image;
    private String description;
    private String place;
    private String link;

    public Link(String name, String url, int image, String description, String place, String link) {
        this.name = name;
        this.url = url;
        this.image = image;
        this.description = description;
        this.place = place;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getPlace() {
        return place;
    }

    public String getLink() {
        return link;
    }
}
