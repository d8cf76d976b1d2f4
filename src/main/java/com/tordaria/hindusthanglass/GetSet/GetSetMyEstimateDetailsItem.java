/*
 * Holds one item line of an estimate's details as ten String values, each stored by its setter and
 * returned by its getter as given. No field is derived from another here.
 */
package com.tordaria.hindusthanglass.GetSet;

public class GetSetMyEstimateDetailsItem {
    private String des;
    private String hsn;
    private String t;
    private String l;
    private String w;
    private String qty;
    /**
     * Stored as given, like total: nothing in this class multiplies area by rate, so a caller that
     * changes one of them must also set the other.
     */
    private String area;
    private String rate;
    private String total;
    private String unit;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getHsn() {
        return hsn;
    }

    public void setHsn(String hsn) {
        this.hsn = hsn;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
