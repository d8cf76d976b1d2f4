/*
 * Shows the bills for one entry, picked by the "pno" extra, as a vertical list. onCreate binds the
 * views and calls fetchDataFromServer. That method builds an AdapterBill around the list that
 * getBills returns, and getBills posts the stored username and pno to bill.php, filling that same
 * list when the reply arrives. The bills list is shared by the activity and the adapter, so rows
 * appear only through notifyDataSetChanged after parsing. The progress bar, the list and the
 * no-data frame are switched so that exactly one of them is visible after each step.
 */
package com.tordaria.hindusthanglass;

import android.os.Bundle;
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

public class ActivityMyBIllsView extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built with the activity as context when the fields are set up; only getPersonUsername is
     * read from it, inside getParams, when Volley asks the request for its form fields.
     */
    DBController controller = new DBController(this);
    String pno;
    ImageButton backBtn;
    FrameLayout noData;
    SwipeRefreshLayout swipe_refresh;
    ProgressBar progressBar;
    RecyclerView recyclerProject;
    AdapterBill adapter;

    //Send The Data In the ArrayList
    ArrayList<GetSetBill> bills = new ArrayList<>();
    /**
     * Holds the most recently parsed row; getBills replaces it with a fresh object for each array
     * element so every list entry is a distinct instance.
     */
    GetSetBill bill = new GetSetBill();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bills_view);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(ActivityMyBIllsView.this);
        // The launching intent must carry extras with a "pno" string, since getExtras() returns
        // null otherwise and this line throws; the value is posted to the server and handed to the
        // adapter.
        pno = getIntent().getExtras().getString("pno");
        noData = findViewById(R.id.noData);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerView);
        recyclerProject.setLayoutManager(new
                LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecor = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        recyclerProject.addItemDecoration(itemDecor);
        // Runs only after all views are bound, because getBills toggles the progress bar, list and
        // no-data frame before sending the request.
        fetchDataFromServer();

        swipe_refresh.setColorSchemeResources(R.color.colorPrimary);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDataFromServer();
                // The swipe spinner is cleared at once rather than when the reply arrives; the
                // progress bar shown by getBills marks the load instead.
                swipe_refresh.setRefreshing(false);

            }
        });

    }


    private void fetchDataFromServer() {
        // getBills runs first and returns the shared list before this request has filled it; each
        // refresh builds a new adapter around that same list object.
        adapter = new AdapterBill(ActivityMyBIllsView.this, getBills(), pno, 1);
        recyclerProject.setAdapter(adapter);
    }

    // The returned list is filled asynchronously when the server responds
    private ArrayList<GetSetBill> getBills() {
        // Loading state: only the progress bar is visible until one of the callbacks runs.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        String url = "https://www.shop.example/app_est/bill.php";
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list is cleared here in the callback rather than before sending, so a
                // refresh replaces the earlier rows instead of appending duplicates.
                bills.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An "error" value of false means success; a missing key or a body that is not
                    // JSON throws JSONException and ends in the catch branch.
                    boolean flag = jsonObject.getBoolean("error");
                    if (!flag) {
                        JSONArray itemArray = jsonObject.getJSONArray("item");
                        for (int j = 0; j < itemArray.length(); j++) {
                            JSONObject itemObject = itemArray.getJSONObject(j);
                            bill = new GetSetBill();

                            // Every field is read with getString, which throws if a key is absent,
                            // so one incomplete row stops the loop with the earlier rows already
                            // added.
                            bill.setInvcdt(itemObject.getString("invdt"));
                            bill.setSl(itemObject.getString("sl"));
                            bill.setTaxam(itemObject.getString("Taxable_Amount"));
                            bill.setIgst(itemObject.getString("igst_am"));
                            bill.setCgst(itemObject.getString("cgst_am"));
                            bill.setSgst(itemObject.getString("sgst_am"));
                            bill.setGst(itemObject.getString("gst_am"));
                            bill.setRound(itemObject.getString("Round_Off"));
                            bill.setInvcam(itemObject.getString("Invoice_Amount"));
                            bills.add(bill);
                            // Signals the adapter after each row; this relies on adapter having
                            // been assigned in fetchDataFromServer before the reply is handled.
                            adapter.notifyDataSetChanged();
                        }
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.VISIBLE);
                        // With error false and an empty item array, the list is shown with no rows
                        // and the no-data frame stays hidden.
                        noData.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    recyclerProject.setVisibility(View.GONE);
                    // On a parse failure the no-data frame is shown; rows added before the failure
                    // stay in bills, but the list is hidden.
                    noData.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                recyclerProject.setVisibility(View.GONE);
                // Network or HTTP failures leave bills unchanged and show only the no-data frame.
                noData.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String user = controller.getPersonUsername();
                // Posted form fields: mob carries the username from the local database, and pno
                // carries the value from the intent.
                params.put("mob", user);
                params.put("pno", pno);
                return params;
            }
        };
        RequestHandler.getInstance(ActivityMyBIllsView.this).addToRequestQueue(request);
        // Returned before the request completes, so the caller gets the live list object, which is
        // empty on the first load.
        return bills;
    }


    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            // Any click on the back button goes through the standard back navigation.
            onBackPressed();
        }
    }
}
