/*
 * Binds the dashboard tiles in a RecyclerView and turns a tap on a tile into navigation. Each
 * tile's string id picks an activity to start, and most of them start only after Connectivity
 * reports a connection; otherwise a long toast says no connection was found. Tile "2" first posts
 * the username from DBController to a server script and opens a PDF viewer only when the reply is
 * exactly "true", showing the progress HUD while the request is in flight. Ids with no branch open
 * ActivityError. The list is a static field, so every instance and every click listener reads the
 * list given to the most recently built adapter.
 */
package com.tordaria.hindusthanglass.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hindusthanglass.ActivityError;
import com.tordaria.hindusthanglass.ActivityMyBills;
import com.tordaria.hindusthanglass.ActivityMyEstimate;
import com.tordaria.hindusthanglass.ActivityPayment;
import com.tordaria.hindusthanglass.ActivityPaymentStatus;
import com.tordaria.hindusthanglass.ActivityPdfViewerNew;
import com.tordaria.hindusthanglass.ActivityPrePaymentHistory;
import com.tordaria.hindusthanglass.ActivityReceivePayment;
import com.tordaria.hindusthanglass.ActivitySelectCustomer;
import com.tordaria.hindusthanglass.GetSet.GetSetDashboardItem;
import com.tordaria.hindusthanglass.Holder.HolderDashboardItem;
import com.tordaria.hindusthanglass.R;
import com.tordaria.hindusthanglass.UtilHelper.Connectivity;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.ItemClickListener;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterDashboardItem extends RecyclerView.Adapter<HolderDashboardItem> {
    Context c;
    /**
     * Static, so each constructor call replaces the list for all instances; the click listeners
     * look rows up here at click time rather than holding the bound item.
     */
    public static ArrayList<GetSetDashboardItem> items;
    DBController controller;

    private KProgressHUD hud;

    public AdapterDashboardItem(Context c, ArrayList<GetSetDashboardItem> items) {
        this.c = c;
        this.items = items;
        this.controller=new DBController(c);
        // One HUD per adapter, reused by every tile "2" request. The user cannot cancel it, so
        // each request path must dismiss it; the success, non-"true" reply and Volley error paths
        // all do.
        hud = KProgressHUD.create(c)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);


    }

    @Override
    public HolderDashboardItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_dashboard, parent, false);
        HolderDashboardItem holder = new HolderDashboardItem(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(HolderDashboardItem holder, final int position) {

        holder.itemTitle.setText(items.get(position).getTitle());
        // The icon is stored as a string holding a drawable resource id; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException during binding.
        holder.itemIcon.setImageResource(Integer.parseInt(items.get(position).getIcon()));


        // A new listener is set on each bind, and it finds the tapped row through the pos passed
        // to onItemClick, not through the bound position.
        holder.setItemClickListener(new ItemClickListener() {


            @Override
            public void onItemClick(View v, int pos) {

                // Ids are compared as exact strings, so "01" does not match "1", and the first
                // matching branch wins.
                if(items.get(pos).getId().equals("1")){

                    if (Connectivity.isConnected(c)) {
                        c.startActivity(new Intent(c, ActivityPayment.class));
                    } else
                        Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();


                }else if(items.get(pos).getId().equals("2")){


                    if (Connectivity.isConnected(c)) {


                        // Shown before queuing so the screen stays blocked until a response or
                        // error arrives.
                        hud.show();
                        final StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://www.storefront.example/app_est/custenq_pdf.php", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Only the exact body "true" counts as success; for example
                                // "true\n" or "TRUE" goes to the Server Error branch.
                                if(response.equals("true")){
                                    hud.dismiss();
                                    Intent statement=new Intent(c, ActivityPdfViewerNew.class);
                                    // The PDF URL is built from the same username sent as the mob
                                    // parameter; for example, username user1 gives
                                    // .../pdf/user1.pdf.
                                    statement.putExtra("file", "https://www.storefront.example/app_est/pdf/"+controller.getPersonUsername()+".pdf");
                                    c.startActivity(statement);
                                }else{
                                    hud.dismiss();
                                    Toast.makeText(c, "Server Error", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hud.dismiss();
                                // Shows Volley's message for the failure, which is reached for
                                // timeouts and network errors once the retries run out.
                                Toast.makeText(c, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }){
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String,String> params=new HashMap<>();
                                // Volley calls getParams when it builds the POST body, so the
                                // username is read from DBController at send time.
                                params.put("mob",controller.getPersonUsername());
                                return params;
                            }
                        };
                        // Each attempt gets a 500000 ms (500 second) timeout, with Volley's
                        // default retry count and backoff multiplier, so a slow PDF build is
                        // waited out instead of failing quickly.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                500000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        // Queued on the shared queue from RequestHandler; the response callbacks
                        // run later, after onItemClick has returned.
                        RequestHandler.getInstance(c).addToRequestQueue(stringRequest);

                    } else
                        Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();


                }else if(items.get(pos).getId().equals("3")){


                    if (Connectivity.isConnected(c)) {
                        Intent myBills=new Intent(c, ActivityMyBills.class);
                        // ActivityMyBills is reused for tiles 3, 7, 8 and 13, and the checky extra
                        // tells them apart (1 here, then 3, 2 and 4 below).
                        myBills.putExtra("checky",1);
                        c.startActivity(myBills);
                    } else
                        Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();


                }else if(items.get(pos).getId().equals("5")){

                    if (Connectivity.isConnected(c)) {
                        c.startActivity(new Intent(c, ActivityMyEstimate.class));
                    } else
                        Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();



                }else if(items.get(pos).getId().equals("6")){

                    // Unlike the other tiles, this one starts its activity without checking
                    // connectivity.
                    c.startActivity(new Intent(c, ActivityReceivePayment.class));

                }else if(items.get(pos).getId().equals("7")){

                    if (Connectivity.isConnected(c)) {
                        Intent customerEstimates=new Intent(c, ActivityMyBills.class);
                        customerEstimates.putExtra("checky",3);
                        c.startActivity(customerEstimates);
                    } else
                        Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();


                }else if(items.get(pos).getId().equals("8")){

                    if (Connectivity.isConnected(c)) {
                        Intent projectBills=new Intent(c, ActivityMyBills.class);
                        projectBills.putExtra("checky",2);
                        c.startActivity(projectBills);
                    } else
                        Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();

                }else if(items.get(pos).getId().equals("10")){

                    if (Connectivity.isConnected(c)) {
                        Intent customerBills=new Intent(c, ActivitySelectCustomer.class);
                        // Fixed values are passed: checky as the int 0 and pno as the string "0".
                        customerBills.putExtra("checky",0);
                        customerBills.putExtra("pno", "0");
                        c.startActivity(customerBills);
                    } else
                        Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();

                }else if(items.get(pos).getId().equals("11")){

                    if (Connectivity.isConnected(c)) {
                        c.startActivity(new Intent(c, ActivityPaymentStatus.class));
                    } else
                        Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();


                }else if(items.get(pos).getId().equals("12")){

                    if (Connectivity.isConnected(c)) {
                        Intent prepaymentHis=new Intent(c, ActivityPrePaymentHistory.class);
                        c.startActivity(prepaymentHis);
                    } else
                        Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();


                }
                else if(items.get(pos).getId().equals("13")){
                    if (Connectivity.isConnected(c)) {
                        Intent payBills=new Intent(c, ActivityMyBills.class);
                        payBills.putExtra("checky",4);
                        c.startActivity(payBills);
                    } else
                        Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();

                }

                else{
                    // Reached for any id without a branch, including "4" and "9".
                    c.startActivity(new Intent(c, ActivityError.class));
                }


            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes when rows before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position. onCreateViewHolder ignores viewType and inflates the same layout for all of
        // them.
        return position;
    }


}
