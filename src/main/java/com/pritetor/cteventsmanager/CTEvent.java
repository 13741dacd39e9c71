/*
 * Plain holder for one event with no logic; CTEventsActivity shows its title, date, time and
 * location and opens its link when the row is tapped.
 */
package com.pritetor.cteventsmanager;

/**
 * One library event as the events web service describes it.
 */
public class CTEvent {
    public String title;
    public String date;
    public String time;
    public String location;
    public String library;
    public String summary;
    public String link;
    public boolean allowsSignup;
    public String recordId;
    public String length;
    public String type;
    public String agegroup;
    public String presenter;
    public String contactPhone;
    public String contactEmail;
    public String contactName;
    public String imageURL;
    public String iCalStart;
    public String iCalEnd;
    public boolean isFeatured;
}
