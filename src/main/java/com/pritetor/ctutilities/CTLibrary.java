package com.pritetor.ctutilities;

/**
 * The configured library: its code for the web services, and whether its patrons need a password.
 */
public class CTLibrary {
    public String code = "";
    public boolean requiresPassword;
}
