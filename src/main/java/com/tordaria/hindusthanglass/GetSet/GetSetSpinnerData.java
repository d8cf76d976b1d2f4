/*
 * Pairs an sl with a name for spinner entries. toString returns the name, so an adapter that
 * renders objects through toString lists the names while code can still read the sl of the chosen
 * entry.
 */
package com.tordaria.hindusthanglass.GetSet;

public class GetSetSpinnerData {
    private String sl;
    private String name;

    /**
     * Leaves both sl and name null until the setters run.
     */
    public GetSetSpinnerData() {
    }

    public GetSetSpinnerData(String sl, String name) {
        this.sl = sl;
        this.name = name;
    }

    // The spinners show the name
    @Override
    public String toString() {
        // Returns null when no name has been set, for example after the no-argument constructor.
        return name;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
