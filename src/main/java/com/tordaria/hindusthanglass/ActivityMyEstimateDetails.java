/*
 * Shows the line items and totals of one estimate, looked up by the "cno" extra. onCreate reads
 * the extras, binds the views and attaches the adapter over the items and footer lists. It then
 * calls fetchDataFromServer, once at start and again on each swipe-to-refresh. fetchDataFromServer
 * posts cno, then refills the two lists in place from the JSON reply. The progress bar, the list
 * and the noData panel act as three display states, and each path ends with exactly one of them
 * shown.
 */
package com.tordaria.hindusthanglass;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.tordaria.hindusthanglass.Adapter.AdapterMyEstimateDetails;
import com.tordaria.hindusthanglass.GetSet.GetSetMyEstimateDetailsFooter;
import com.tordaria.hindusthanglass.GetSet.GetSetMyEstimateDetailsItem;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyEstimateDetails extends AppCompatActivity implements  View.OnClickListener{

    SwipeRefreshLayout swipe_refresh;
    RecyclerView recyclerEstimate;
    AdapterMyEstimateDetails adapter;
    /**
     * cno is sent as the request parameter, unit is copied into every parsed row and title is only
     * displayed.
     */
    String cno,unit,title;

    TextView txttitle;
    ImageButton backBtn;

    FrameLayout noData;
    ProgressBar progressBar;
    /**
     * These list objects are handed to the adapter once in onCreate and are only cleared and
     * refilled afterwards, never reassigned.
     */
    ArrayList<GetSetMyEstimateDetailsItem> items = new ArrayList<GetSetMyEstimateDetailsItem>();
    /**
     * These are scratch objects: each parsed row replaces them with a fresh instance before it is
     * filled and added, so the instances created here are never added to a list.
     */
    GetSetMyEstimateDetailsItem currentItem = new  GetSetMyEstimateDetailsItem();
    ArrayList<GetSetMyEstimateDetailsFooter> footer = new ArrayList<GetSetMyEstimateDetailsFooter>();
    GetSetMyEstimateDetailsFooter currentFooter = new  GetSetMyEstimateDetailsFooter();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_estimate_details);

        // The intent must carry "cno", "unit" and "title". Started with no extras at all, extras is
        // null and this line throws.
        Bundle extras = getIntent().getExtras();
        cno = extras.getString("cno");
        unit = extras.getString("unit");
        title = extras.getString("title");

        txttitle = findViewById(R.id.txttitle);
        txttitle.setText(title);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        noData = findViewById(R.id.noData);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progressBar);
        recyclerEstimate = findViewById(R.id.recyclerEstimate);


        // recyclerView
        recyclerEstimate.setLayoutManager(new LinearLayoutManager(this));
        recyclerEstimate.setItemAnimator(new DefaultItemAnimator());
        adapter = new AdapterMyEstimateDetails(this, items,footer);
        recyclerEstimate.setAdapter(adapter);



        fetchDataFromServer();

        // SwipeRefreshLayout
        swipe_refresh.setColorSchemeResources(R.color.colorPrimary);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDataFromServer();
                // This runs right after the request is queued, not when the reply arrives, so the
                // swipe spinner stops at once; the progress bar shown by fetchDataFromServer marks
                // the load instead.
                swipe_refresh.setRefreshing(false);
            }
        });
    }



    /**
     * Hides the list and the empty panel and shows the progress bar, then queues a POST whose
     * callbacks pick the final state. A parsed success shows the list, while an "error" flag of
     * true, a JSONException or a network error shows noData. Every path hides the progress bar.
     */
    private void fetchDataFromServer() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerEstimate.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/app_est/est_dtl.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The lists are cleared before parsing, so a refresh replaces the rows
                        // instead of appending to them.
                        items.clear();
                        footer.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing "error" key makes getBoolean throw, which the catch below
                            // turns into the noData state.
                            if (!obj.getBoolean("error")) {
                                // Any missing key, in this array or in any row, aborts the whole
                                // parse through the same catch.
                                JSONArray itemArray = obj.getJSONArray("item");
                                for (int i = 0; i < itemArray.length(); i++) {
                                    JSONObject itemObject = itemArray.getJSONObject(i);
                                    currentItem = new GetSetMyEstimateDetailsItem();

                                    currentItem.setDes(itemObject.getString("des"));
                                    currentItem.setHsn(itemObject.getString("hsn"));
                                    currentItem.setT(itemObject.getString("t"));
                                    currentItem.setL(itemObject.getString("l"));
                                    currentItem.setW(itemObject.getString("w"));
                                    // The JSON keys differ from the setter names: "pcs" goes to
                                    // qty, "asqmt" to area, "rsmm" to rate and "tamm" to total.
                                    currentItem.setQty(itemObject.getString("pcs"));
                                    currentItem.setArea(itemObject.getString("asqmt"));
                                    currentItem.setRate(itemObject.getString("rsmm"));
                                    currentItem.setTotal(itemObject.getString("tamm"));
                                    // unit is not part of the reply, so the value from the intent
                                    // is stamped on every row.
                                    currentItem.setUnit(unit);


                                    items.add(currentItem);
                                }


                                // Each entry of "total_details" becomes one footer object. All the
                                // values are kept as strings, and no sums are computed here.
                                JSONArray footerArray = obj.getJSONArray("total_details");
                                for (int i = 0; i < footerArray.length(); i++) {
                                    JSONObject footerObject = footerArray.getJSONObject(i);
                                    currentFooter = new GetSetMyEstimateDetailsFooter();

                                    currentFooter.setTabt(footerObject.getString("Total_Amount_Before_Tax"));
                                    currentFooter.setCgst(footerObject.getString("CGST"));
                                    currentFooter.setSgst(footerObject.getString("SGST"));
                                    currentFooter.setIgst(footerObject.getString("IGST"));
                                    currentFooter.setGst(footerObject.getString("GST"));
                                    currentFooter.setTotal(footerObject.getString("Total"));
                                    currentFooter.setRound(footerObject.getString("ROUND_OFF"));
                                    currentFooter.setNet(footerObject.getString("Net_Payable"));


                                    footer.add(currentFooter);
                                }


                                // The adapter is notified once, after both lists are filled, so it
                                // never sees items without their footer.
                                adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                recyclerEstimate.setVisibility(View.VISIBLE);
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
                            noData.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        recyclerEstimate.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The only parameter is cno, sent under the key "sl".
                params.put("sl",cno);
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, which is why they can touch the views
        // directly.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }



    @Override
    public void onClick(View v) {
        // Compares by identity, because this activity is the listener only for backBtn.
        if(v==backBtn){
            onBackPressed();
        }
    }
}
