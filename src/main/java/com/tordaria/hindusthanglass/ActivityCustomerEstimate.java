/*
 * Lists a customer's sales estimates for a date range, loaded from a remote endpoint. onCreate
 * takes the customer and from/to dates from the launching intent, sets up the views, and calls
 * fetchDataFromServer both on start and on every swipe-to-refresh. fetchDataFromServer binds a new
 * adapter to the estimates list that getEstimate returns immediately; getEstimate queues a POST
 * whose callback refills that same list and switches between spinner, list and no-data panel.
 * Unlike the bill screen it sends no pno, adds no divider lines and does not log the response.
 */
package com.tordaria.hindusthanglass;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.hindusthanglass.Adapter.AdapterMyEstimate;
import com.tordaria.hindusthanglass.GetSet.GetSetMyEstimate;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCustomerEstimate extends AppCompatActivity implements View.OnClickListener {

    DBController controller = new DBController(this);
    /**
     * One list object serves the whole activity; adapters and responses all share it, so it is
     * cleared and refilled in place.
     */
    ArrayList<GetSetMyEstimate> estimates = new ArrayList<>();
    GetSetMyEstimate estimate = new GetSetMyEstimate();
    ImageButton backBtn;
    RecyclerView recyclerEstimate;
    AdapterMyEstimate adapter;
    SwipeRefreshLayout swipe_refresh;
    ProgressBar progressBar;
    FrameLayout noData;

    String cust,sFdt,sTdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_estimate);

        // Read once and reused for each refresh; calling getExtras() when no extras are present
        // throws here.
        cust = getIntent().getExtras().getString("cust");
        sFdt = getIntent().getExtras().getString("sFdt");
        sTdt = getIntent().getExtras().getString("sTdt");

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        noData = findViewById(R.id.noData);

        swipe_refresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progressBar);
        recyclerEstimate = findViewById(R.id.recyclerEstimate);
        recyclerEstimate.setLayoutManager(new LinearLayoutManager(this));
        recyclerEstimate.setItemAnimator(new DefaultItemAnimator());
        // The first load starts before the refresh listener exists, showing the spinner right
        // away.
        fetchDataFromServer();

        swipe_refresh.setColorSchemeResources(R.color.colorPrimary);
        // Set listeners for SwipeRefreshLayout
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDataFromServer();
                // Runs as soon as the request is queued, so the swipe indicator disappears without
                // waiting for the reply.
                swipe_refresh.setRefreshing(false); // hide the refresh indicator; the progress bar shows loading
            }
        });

    }
    private void fetchDataFromServer() {
        // getEstimate() hands back estimates before the request finishes. The adapter shares
        // that list and shows rows once the response fills it. A refresh creates a new adapter
        // over the same list.
        adapter = new AdapterMyEstimate(this, getEstimate());
        recyclerEstimate.setAdapter(adapter);
    }
    private ArrayList<GetSetMyEstimate> getEstimate() {
        progressBar.setVisibility(View.VISIBLE); // show spinner at first
        recyclerEstimate.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        final String apiURL = "https://api.shop.example/app_est/sales_est.php";
        StringRequest request = new StringRequest(Request.Method.POST, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Every successful HTTP response empties the list first, so a refresh replaces
                // rather than appends; an error flag from the server leaves it empty.
                estimates.clear();
                try {
                    JSONObject json = new JSONObject(response);
                    // If "error" is absent or not a boolean, JSONException sends control to the
                    // catch block.
                    Boolean error = json.getBoolean("error");
                    if (!error) {
                        JSONArray jsonArray = json.getJSONArray("item");
                        // An empty "item" array with error false shows a visible but empty list
                        // and keeps the no-data panel hidden.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Each item needs its own object because the list keeps references; a
                            // single reused instance would make all rows repeat the last item.
                            estimate = new GetSetMyEstimate();
                            estimate.setSl(obj.getString("sl"));
                            estimate.setCdt(obj.getString("cdt"));
                            estimate.setCno(obj.getString("cno"));
                            estimate.setUnit(obj.getString("unit"));
                            estimate.setAmount(obj.getString("iamm"));
                            estimates.add(estimate);
                            // Fires once per added item on the adapter the field points to when
                            // the response arrives, e.g. five items give five full-list
                            // notifications.
                            adapter.notifyDataSetChanged();
                        }
                        progressBar.setVisibility(View.GONE); // gone spinner after data fetch
                        recyclerEstimate.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                    }else{
                        progressBar.setVisibility(View.GONE); // gone spinner if no data fetch
                        recyclerEstimate.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // One item lacking a key stops parsing. Earlier rows stay in estimates but the
                    // list is hidden.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE); // gone spinner if any error occurs
                    recyclerEstimate.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures here leave estimates untouched, so rows from a previous load stay in
                // the adapter behind the hidden list.
                progressBar.setVisibility(View.GONE); // gone spinner if any error occurs
                recyclerEstimate.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("cust", cust);
                params.put("fdt", sFdt);
                params.put("tdt", sTdt);
                return params;
            }
        };
        RequestHandler.getInstance(ActivityCustomerEstimate.this).addToRequestQueue(request);
        return estimates;
    }

    @Override
    public void onClick(View v) {
        // backBtn is the only view given this listener, so other clicks do nothing.
        if (v == backBtn) {
            onBackPressed();
        }
    }
}
