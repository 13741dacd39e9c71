package com.pritetor.ctaccountsmanager;

/**
 * A library account stored on this device. Gson carries it between screens and into storage.
 */
public class CTPatronAccount {
    public String name;
    public String barcode;
    public String password;
    public String expirationDate;

    @Override
    public String toString() {
        return name + " (" + barcode + ")";
    }
}
