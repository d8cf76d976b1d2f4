/*
 * Lists payments fetched from the server with a POST whose body comes from the overridable filters
 * method, so a subclass changes only the filter and reuses the request, parsing and list. Each
 * fetch shows the progress bar alone, then replaces the shared payments list in place and lets the
 * inner adapter redraw. The list loads on create and again on each pull to refresh. Whichever
 * outcome arrives, the screen ends with exactly one of the list or the no-data view visible.
 */
package com.tordaria.hindusthanglass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.tordaria.hindusthanglass.GetSet.GetSetSavePayments;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's payments on the server, each with its state. ActivityPaymentHistory shows
 * the same rows for other filters.
 */
public class ActivityPaymentStatus extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read by the default filters for the stored username.
     */
    DBController controller = new DBController(this);
    ImageButton backBtn;
    FrameLayout noData;
    SwipeRefreshLayout swipe_refresh;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Inner and non-static, so it reads the activity's payments list directly; both exist as
     * fields before onCreate sets the adapter on the view.
     */
    PaymentAdapter adapter = new PaymentAdapter();
    /**
     * Only changed in place, cleared and then added to, so the adapter's reference to it stays
     * valid.
     */
    ArrayList<GetSetSavePayments> payments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_status);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        noData = findViewById(R.id.noData);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        // The first load starts before the refresh listener is set; the listener only adds later
        // reloads.
        fetchDataFromServer();

        swipe_refresh.setColorSchemeResources(R.color.colorPrimary);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDataFromServer();
                // The pull spinner stops at once; the progress bar set by fetchDataFromServer
                // shows the reload instead.
                swipe_refresh.setRefreshing(false);
            }
        });
    }

    /**
     * The filters posted to the payments list: here the user's own payments.
     */
    protected Map<String, String> filters() {
        // One key, mob, carrying the stored username of the signed-in user.
        Map<String, String> params = new HashMap<>();
        params.put("mob", controller.getPersonUsername());
        return params;
    }

    private void fetchDataFromServer() {
        // The three views are reset so the progress bar alone shows while a request is pending.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.shop.example/app_est/payment_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing so a reload replaces rows instead of appending to
                        // them.
                        payments.clear();
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray array = json.getJSONArray("item");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                GetSetSavePayments payment = new GetSetSavePayments();
                                payment.setRefno(obj.getString("refno"));
                                payment.setBankNm(obj.getString("bank"));
                                payment.setPayNm(obj.getString("mtd"));
                                payment.setAmount(obj.getString("am"));
                                payment.setDate(obj.getString("date"));
                                payment.setStat(obj.getString("stat"));
                                payments.add(payment);
                            }
                        } catch (JSONException e) {
                            // A parse failure stops the loop and keeps any rows already added;
                            // with none added, the no-data view shows.
                            e.printStackTrace();
                        }
                        // The adapter learns of the change before the visibility switch, so the
                        // list shows the new rows when it appears.
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(payments.isEmpty() ? View.GONE : View.VISIBLE);
                        noData.setVisibility(payments.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the no-data view, as an empty result does, and leaves
                // the previous rows in payments untouched.
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Calls filters each time the body is built, so an override's values are read at
                // send time.
                return filters();
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            onBackPressed();
        }
    }

    class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {

        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PaymentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false));
        }

        @Override
        public void onBindViewHolder(PaymentViewHolder holder, int position) {
            GetSetSavePayments payment = payments.get(position);
            holder.refno.setText(payment.getRefno());
            holder.bankNm.setText(payment.getBankNm() + " · " + payment.getPayNm());
            holder.amount.setText(payment.getAmount());
            holder.date.setText(payment.getDate());
            // Any state other than "1" shows as Pending; "0" and "2" both read Pending.
            holder.stat.setText(payment.getStat().equals("1") ? "Approved" : "Pending");
        }

        @Override
        public int getItemCount() {
            return payments.size();
        }

        class PaymentViewHolder extends RecyclerView.ViewHolder {
            TextView refno, bankNm, amount, date, stat;

            PaymentViewHolder(View v) {
                super(v);
                refno = v.findViewById(R.id.refno);
                bankNm = v.findViewById(R.id.bankNm);
                amount = v.findViewById(R.id.amount);
                date = v.findViewById(R.id.date);
                stat = v.findViewById(R.id.stat);
            }
        }
    }
}
