package com.tordaria.hindusthanglass.UtilHelper;

public class HelperFunctions {

    /**
     * A picked date in the date fields' d-M-yyyy form. month is zero-based, as DatePickerDialog
     * gives it.
     */
    public static String formatDate(int year, int month, int day) {
        return day + "-" + (month + 1) + "-" + year;
    }
}
