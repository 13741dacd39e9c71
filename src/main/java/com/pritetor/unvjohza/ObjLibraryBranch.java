/*
 * Public-field record of one branch, filled and read by LibraryLocationsActivity.
 */
package com.pritetor.unvjohza;

public class ObjLibraryBranch {
    public String branchName;
    public String branchAddress;
    public String branchPhone;
    public String branchHours;
    public String branchCode;
    public String branchImage;
}
