package com.tordaria.hindusthanglass;

import java.util.HashMap;
import java.util.Map;

/**
 * One customer's payments in the state and date range chosen on ActivityPrePaymentHistory.
 */
public class ActivityPaymentHistory extends ActivityPaymentStatus {

    @Override
    protected Map<String, String> filters() {
        Map<String, String> params = new HashMap<>();
        params.put("cust", getIntent().getStringExtra("cust"));
        params.put("stat", getIntent().getStringExtra("stat"));
        params.put("fdt", getIntent().getStringExtra("sFdt"));
        params.put("tdt", getIntent().getStringExtra("sTdt"));
        return params;
    }
}
