/*
 * Holds a project's sl and pnm as Strings, stored and returned unchanged; a field never set stays
 * null.
 */
package com.tordaria.hindusthanglass.GetSet;

public class GetSetProject {
    private String sl;
    private String pnm;

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getPnm() {
        return pnm;
    }

    public void setPnm(String pnm) {
        this.pnm = pnm;
    }
}
