/*
 * Holds eight String totals for the closing block of an estimate's details list, each stored by
 * its setter and returned by its getter unchanged.
 */
package com.tordaria.hindusthanglass.GetSet;

public class GetSetMyEstimateDetailsFooter {
    private String tabt;
    private String cgst;
    private String sgst;
    private String igst;
    private String gst;
    /**
     * Nothing here ties total or net to the tax fields; each value is whatever text its setter
     * received, so a caller that changes one figure must set the others to match.
     */
    private String total;
    private String round;
    private String net;

    public String getTabt() {
        return tabt;
    }

    public void setTabt(String tabt) {
        this.tabt = tabt;
    }

    public String getCgst() {
        return cgst;
    }

    public void setCgst(String cgst) {
        this.cgst = cgst;
    }

    public String getSgst() {
        return sgst;
    }

    public void setSgst(String sgst) {
        this.sgst = sgst;
    }

    public String getIgst() {
        return igst;
    }

    public void setIgst(String igst) {
        this.igst = igst;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRound() {
        return round;
    }

    public void setRound(String round) {
        this.round = round;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }
}
