package de.zalnono.serviceapp.models;

/**
 * The FAQ page of the card programme; text holds its URL.
 */
public class Faq {
    private String text;

    public String getText() {
        return text;
    }
}
