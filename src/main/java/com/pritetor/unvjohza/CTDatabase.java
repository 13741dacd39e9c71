/*
 * Holds four strings and no logic; each is filled from the matching key.
 */
package com.pritetor.unvjohza;

/**
 * One entry of databases.json.
 */
public class CTDatabase {
    public String databaseName;
    public String databaseDescription;
    public String databaseLink;
    public String databaseSubject;
}
