/*
 * Shows the user's estimates as a vertical list with swipe-to-refresh. onCreate binds the views
 * and calls fetchDataFromServer. That method builds an AdapterMyEstimate over the list returned by
 * getEstimate. getEstimate posts the stored username to est.php and fills the shared estimates
 * list once the JSON reply arrives, notifying the adapter for each row. The progress bar, the list
 * and the no-data frame are switched so that exactly one is visible after each step.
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

public class ActivityMyEstimate extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used only in getParams, to read the username posted as mob.
     */
    DBController controller = new DBController(this);
    ImageButton backBtn;
    FrameLayout noData;
    SwipeRefreshLayout swipe_refresh;
    ProgressBar progressBar;
    RecyclerView recyclerEstimate;
    AdapterMyEstimate adapter;

    //Send The Data In the ArrayList
    ArrayList<GetSetMyEstimate> estimates = new ArrayList<>();
    /**
     * Replaced by a new object for every parsed element, so the list never holds the same instance
     * twice.
     */
    GetSetMyEstimate estimate = new GetSetMyEstimate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_estimate);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(ActivityMyEstimate.this);
        noData = findViewById(R.id.noData);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progressBar);
        // This screen binds the list from the id recyclerEstimate and adds no divider decoration.
        recyclerEstimate = findViewById(R.id.recyclerEstimate);
        recyclerEstimate.setLayoutManager(new
                LinearLayoutManager(this));
        recyclerEstimate.setItemAnimator(new DefaultItemAnimator());
        // Called after the views are bound, because getEstimate toggles their visibility before
        // sending.
        fetchDataFromServer();

        swipe_refresh.setColorSchemeResources(R.color.colorPrimary);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDataFromServer();
                // Stops the swipe indicator immediately; the progress bar signals the load
                // instead.
                swipe_refresh.setRefreshing(false);

            }
        });

    }


    private void fetchDataFromServer() {
        // getEstimate returns the shared list before it is filled by this request; each refresh
        // creates a new adapter over that same list.
        adapter = new AdapterMyEstimate(ActivityMyEstimate.this, getEstimate());
        recyclerEstimate.setAdapter(adapter);
    }

    // The returned list is filled asynchronously when the server responds
    private ArrayList<GetSetMyEstimate> getEstimate() {
        // Loading state: the list and the no-data frame are hidden until a callback runs.
        progressBar.setVisibility(View.VISIBLE);
        recyclerEstimate.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        String url = "https://www.shop.example/app_est/est.php";
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing inside the callback keeps a refresh from appending duplicate rows.
                estimates.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false "error" value means success; a missing key or a non-JSON body goes
                    // to the catch branch.
                    boolean flag = jsonObject.getBoolean("error");
                    if (!flag) {
                        JSONArray itemArray = jsonObject.getJSONArray("item");
                        for (int j = 0; j < itemArray.length(); j++) {
                            JSONObject itemObject = itemArray.getJSONObject(j);
                            estimate = new GetSetMyEstimate();

                            // The amount is read from the "iamm" key, and a missing key throws,
                            // which stops the loop with the earlier rows kept.
                            estimate.setSl(itemObject.getString("sl"));
                            estimate.setCdt(itemObject.getString("cdt"));
                            estimate.setCno(itemObject.getString("cno"));
                            estimate.setUnit(itemObject.getString("unit"));
                            estimate.setAmount(itemObject.getString("iamm"));
                            estimates.add(estimate);
                            // Per-row notification relies on adapter having been assigned before
                            // the reply is handled.
                            adapter.notifyDataSetChanged();
                        }
                        progressBar.setVisibility(View.GONE);
                        recyclerEstimate.setVisibility(View.VISIBLE);
                        // With error false and no items, the empty list is shown and the no-data
                        // frame stays hidden.
                        noData.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        recyclerEstimate.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    recyclerEstimate.setVisibility(View.GONE);
                    // Partially parsed rows stay in estimates, but the list is hidden and the
                    // no-data frame is shown.
                    noData.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                recyclerEstimate.setVisibility(View.GONE);
                // On a network or HTTP failure the list is left untouched and the no-data frame is
                // shown.
                noData.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String user = controller.getPersonUsername();
                // The only posted field is mob, holding the locally stored username.
                params.put("mob", user);
                return params;
            }
        };
        RequestHandler.getInstance(ActivityMyEstimate.this).addToRequestQueue(request);
        // Returned before the response arrives, so the caller holds the live list that the
        // callback fills.
        return estimates;
    }


    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            // The back button performs the standard back navigation.
            onBackPressed();
        }
    }
}
