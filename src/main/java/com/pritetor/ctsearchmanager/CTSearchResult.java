package com.pritetor.ctsearchmanager;

/**
 * One catalog record found by a search. Gson carries it to the item details screen.
 */
public class CTSearchResult {
    public String title;
    public String material;
    public String author;
    public String publisher;
    public String coverImage;
}
