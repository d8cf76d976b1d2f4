/*
 * Holds one estimate row as five String values, each stored by its setter and returned by its
 * getter as given, with no parsing or arithmetic.
 */
package com.tordaria.hindusthanglass.GetSet;

public class GetSetMyEstimate {
    private String sl;
    private String cdt;
    private String cno;
    private String unit;
    /**
     * Kept as text, so an amount such as "16344.00" keeps its two decimals; a double would print
     * it back as "16344.0".
     */
    private String amount;

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getCdt() {
        return cdt;
    }

    public void setCdt(String cdt) {
        this.cdt = cdt;
    }

    public String getCno() {
        return cno;
    }

    public void setCno(String cno) {
        this.cno = cno;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
