/*
 * Holds one payment as fifteen Strings: an sl-and-name pair for each of the customer, bank and
 * payment-mode choices, a reference, remark, amount, coordinates, a date and two status values.
 * DBController.getAllSavePayments returns rows of this type. The offline payment test reads a
 * saved payment back through these getters before and after uploading it. Every setter stores its
 * argument unchanged, and a field never set stays null.
 */
package com.tordaria.hindusthanglass.GetSet;

public class GetSetSavePayments {
    private String tsl;
    /**
     * In the offline test, customer spinner position 2 comes back here as "2", with "Bright
     * Interiors" in custNm.
     */
    private String custSl;
    private String custNm;
    private String bankSl;
    private String bankNm;
    private String paySl;
    private String payNm;
    private String refno;
    private String remark;
    private String amount;
    /**
     * Coordinates are kept as text. In the offline test they carry the simulated fix as "9.9312"
     * and "76.2673", and reach the server with those same digits.
     */
    private String lat;
    private String lng;
    /**
     * The upload test expects the server's stored date to equal this saved value, so an upload
     * sends the saved date as it stands.
     */
    private String date;
    /**
     * In the offline test, a freshly saved payment reads "0" here and reads "1" after a successful
     * upload. The list row shows these as "Not uploaded" and "Uploaded".
     */
    private String upstat;
    private String stat;

    public String getTsl() {
        return tsl;
    }

    public void setTsl(String tsl) {
        this.tsl = tsl;
    }

    public String getCustSl() {
        return custSl;
    }

    public void setCustSl(String custSl) {
        this.custSl = custSl;
    }

    public String getCustNm() {
        return custNm;
    }

    public void setCustNm(String custNm) {
        this.custNm = custNm;
    }

    public String getBankSl() {
        return bankSl;
    }

    public void setBankSl(String bankSl) {
        this.bankSl = bankSl;
    }

    public String getBankNm() {
        return bankNm;
    }

    public void setBankNm(String bankNm) {
        this.bankNm = bankNm;
    }

    public String getPaySl() {
        return paySl;
    }

    public void setPaySl(String paySl) {
        this.paySl = paySl;
    }

    public String getPayNm() {
        return payNm;
    }

    public void setPayNm(String payNm) {
        this.payNm = payNm;
    }

    public String getRefno() {
        return refno;
    }

    public void setRefno(String refno) {
        this.refno = refno;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUpstat() {
        return upstat;
    }

    public void setUpstat(String upstat) {
        this.upstat = upstat;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
