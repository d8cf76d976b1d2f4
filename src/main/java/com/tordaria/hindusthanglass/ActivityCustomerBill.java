/*
 * Shows a customer's sales bills for a date range in a scrolling list, loaded from a remote
 * endpoint. onCreate reads the customer, pno and from/to dates from the launching intent, wires
 * the views, and calls fetchDataFromServer, which swipe-to-refresh also calls. fetchDataFromServer
 * attaches a new adapter to the bills list that getBills returns at once, while getBills queues a
 * POST whose callback later refills that list and switches between spinner, list and no-data
 * panel. The bills list and the adapter field are shared between this setup path and the
 * asynchronous response.
 */
package com.tordaria.hindusthanglass;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.hindusthanglass.Adapter.AdapterBill;
import com.tordaria.hindusthanglass.GetSet.GetSetBill;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCustomerBill extends AppCompatActivity implements View.OnClickListener {

    DBController controller = new DBController(this);
    /**
     * One list instance lives as long as the activity; every adapter and every response works on
     * this same object, so it is cleared and refilled in place rather than replaced.
     */
    ArrayList<GetSetBill> bills = new ArrayList<>();
    GetSetBill bill = new GetSetBill();
    ImageButton backBtn;
    RecyclerView recyclerProject;
    AdapterBill adapter;
    SwipeRefreshLayout swipe_refresh;
    ProgressBar progressBar;
    FrameLayout noData;

    String cust,pno,sFdt,sTdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_bill);

        // Extras are read once here and reused by every refresh; getExtras() is dereferenced
        // directly, so starting this activity without any extras fails at this line.
        cust = getIntent().getExtras().getString("cust");
        pno = getIntent().getExtras().getString("pno");
        sFdt = getIntent().getExtras().getString("sFdt");
        sTdt = getIntent().getExtras().getString("sTdt");

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        noData = findViewById(R.id.noData);

        swipe_refresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerView);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());

        //make divider lines
        DividerItemDecoration itemDecor = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        recyclerProject.addItemDecoration(itemDecor);
        // Runs before the refresh listener is set, so the first load starts as soon as the views
        // exist.
        fetchDataFromServer();

        swipe_refresh.setColorSchemeResources(R.color.colorPrimary);
        // Set listeners for SwipeRefreshLayout
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDataFromServer();
                // Called right after the request is queued, not when it completes, so the swipe
                // indicator never waits on the network.
                swipe_refresh.setRefreshing(false); // hide the refresh indicator; the progress bar shows loading
            }
        });

    }
    private void fetchDataFromServer() {
        // getBills() returns bills at once, still empty or holding the old rows. The adapter
        // keeps that same list, and rows appear when the response refills it. Each refresh
        // builds a new adapter over the shared list.
        adapter = new AdapterBill(this, getBills(), pno,2);
        recyclerProject.setAdapter(adapter);
    }
    private ArrayList<GetSetBill> getBills() {
        progressBar.setVisibility(View.VISIBLE); // show spinner at first
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        final String apiURL = "https://api.shop.example/app_est/sales_bill.php";
        StringRequest request = new StringRequest(Request.Method.POST, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // Cleared on every successful HTTP response before parsing, so a refresh replaces
                // rows instead of appending; when the server reports an error the list ends up
                // empty.
                bills.clear();
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing or non-boolean "error" key throws and lands in the catch branch
                    // below.
                    Boolean error = json.getBoolean("error");
                    if (!error) {
                        JSONArray jsonArray = json.getJSONArray("item");
                        // With error false and an empty "item" array, the loop adds nothing, yet
                        // the list is still made visible with zero rows and the no-data panel
                        // stays hidden.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // A fresh object per item is needed because the list stores
                            // references; reusing one instance would make every row show the last
                            // item's values.
                            bill = new GetSetBill();
                            bill.setInvcdt(obj.getString("invdt"));
                            bill.setSl(obj.getString("sl"));
                            bill.setTaxam(obj.getString("Taxable_Amount"));
                            bill.setIgst(obj.getString("igst_am"));
                            bill.setCgst(obj.getString("cgst_am"));
                            bill.setSgst(obj.getString("sgst_am"));
                            bill.setGst(obj.getString("gst_am"));
                            bill.setRound(obj.getString("Round_Off"));
                            bill.setInvcam(obj.getString("Invoice_Amount"));
                            bills.add(bill);
                            // Notifies whichever adapter the field holds when the response
                            // arrives, once per added item, e.g. three items give three full-list
                            // notifications.
                            adapter.notifyDataSetChanged();
                        }
                        progressBar.setVisibility(View.GONE); // gone spinner after data fetch
                        recyclerProject.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                    }else{
                        progressBar.setVisibility(View.GONE); // gone spinner if no data fetch
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A missing key in any item aborts parsing. Rows added before it stay in
                    // bills while the list is hidden.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE); // gone spinner if any error occurs
                    recyclerProject.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures do not clear bills, so rows from an earlier load remain
                // in the adapter while the list is hidden.
                progressBar.setVisibility(View.GONE); // gone spinner if any error occurs
                recyclerProject.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cust", cust);
                params.put("pno", pno);
                params.put("fdt", sFdt);
                params.put("tdt", sTdt);
                return params;
            }
        };
        RequestHandler.getInstance(ActivityCustomerBill.this).addToRequestQueue(request);
        return bills;
    }

    @Override
    public void onClick(View v) {
        // backBtn is the only view given this listener, so any other view reaching here is
        // ignored.
        if (v == backBtn) {
            onBackPressed();
        }
    }
}
