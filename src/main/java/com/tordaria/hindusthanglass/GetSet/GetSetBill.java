/*
 * Holds one bill row as nine String values, each stored by its setter and returned by its getter
 * exactly as given. Nothing here parses, sums or checks the amounts, so a row keeps its figures as
 * text. A field whose setter never ran stays null.
 */
package com.tordaria.hindusthanglass.GetSet;

public class GetSetBill {
    private String sl;
    private String invcdt;
    private String taxam;
    private String igst;
    private String cgst;
    private String sgst;
    private String gst;
    /**
     * Kept as text, so a negative round-off such as "-0.48" keeps its sign and both decimals
     * exactly as received.
     */
    private String round;
    private String invcam;

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getInvcdt() {
        return invcdt;
    }

    public void setInvcdt(String invcdt) {
        this.invcdt = invcdt;
    }

    public String getTaxam() {
        return taxam;
    }

    public void setTaxam(String taxam) {
        this.taxam = taxam;
    }

    public String getIgst() {
        return igst;
    }

    public void setIgst(String igst) {
        this.igst = igst;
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

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getRound() {
        return round;
    }

    public void setRound(String round) {
        this.round = round;
    }

    public String getInvcam() {
        return invcam;
    }

    public void setInvcam(String invcam) {
        this.invcam = invcam;
    }
}
