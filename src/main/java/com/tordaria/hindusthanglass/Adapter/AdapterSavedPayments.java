/*
 * Lists locally saved payments and lets each row be uploaded or deleted, keeping the local
 * database, the in-memory list and the shown rows in step. Upload is offered only for rows not
 * marked "1" and runs only when Connectivity.isConnected returns true. A success answer marks the
 * row uploaded in the database and in memory and redraws it, which hides its button. The context
 * must be the ActivitySavedPayment screen, because delete reaches into its views.
 */
package com.tordaria.hindusthanglass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.hindusthanglass.ActivitySavedPayment;
import com.tordaria.hindusthanglass.GetSet.GetSetSavePayments;
import com.tordaria.hindusthanglass.R;
import com.tordaria.hindusthanglass.UtilHelper.Connectivity;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payments saved on the device. Upload posts one to the server and marks it uploaded; delete
 * removes it, and the screen's noData shows once the list is empty.
 */
public class AdapterSavedPayments extends RecyclerView.Adapter<AdapterSavedPayments.PaymentViewHolder> {
    Context c;
    ArrayList<GetSetSavePayments> payments;
    /**
     * One helper built from the context at construction and shared by delete, upload and the
     * username lookup for the request body.
     */
    DBController controller;

    public AdapterSavedPayments(Context c, ArrayList<GetSetSavePayments> payments) {
        this.c = c;
        this.payments = payments;
        this.controller = new DBController(c);
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_payment, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PaymentViewHolder holder, int position) {
        GetSetSavePayments payment = payments.get(position);
        holder.custNm.setText(payment.getCustNm());
        holder.bankNm.setText(payment.getBankNm() + " · " + payment.getPayNm());
        holder.refno.setText(payment.getRefno());
        holder.amount.setText(payment.getAmount());
        holder.date.setText(payment.getDate());
        // Only "1" counts as uploaded; any other state keeps the upload button visible.
        boolean uploaded = payment.getUpstat().equals("1");
        holder.upstat.setText(uploaded ? "Uploaded" : "Not uploaded");
        // Visibility is set on every bind, because a recycled row would otherwise keep the
        // previous payment's state.
        holder.uploadBtn.setVisibility(uploaded ? View.GONE : View.VISIBLE);

        holder.uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Connectivity.isConnected(c)) {
                    // The payment is found by its position at tap time, so the request carries the
                    // row's current record.
                    upload(payments.get(holder.getAdapterPosition()));
                } else
                    Toast.makeText(c, "No Internet Connection Found", Toast.LENGTH_LONG).show();
            }
        });
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes in order: the database row by the payment's tsl, then the list entry,
                // then the view notice, so list and view indexes stay in agreement.
                int pos = holder.getAdapterPosition();
                controller.deletePayment(payments.get(pos).getTsl());
                payments.remove(pos);
                notifyItemRemoved(pos);
                // When the last row goes, the screen switches to its empty view directly through
                // its fields.
                if (payments.isEmpty()) {
                    ((ActivitySavedPayment) c).recyclerProject.setVisibility(View.GONE);
                    ((ActivitySavedPayment) c).noData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The payment object is captured, so the answer updates that same record even if rows shifted
     * while the request ran; its row is found again with indexOf.
     */
    private void upload(final GetSetSavePayments payment) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.shop.example/app_est/payments.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (!new JSONObject(response).getBoolean("error")) {
                                // The database and the in-memory record are both set to "1", so
                                // the state survives a reload and the current list shows it at
                                // once.
                                controller.updateUploadStat(payment.getTsl(), "1");
                                payment.setUpstat("1");
                                notifyItemChanged(payments.indexOf(payment));
                                Toast.makeText(c, "Payment uploaded", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(c, "Some error occurred", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(c, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf shows "null" when the error has no message rather than failing.
                Toast.makeText(c, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // mob is the signed-in username from the database; cust, bank and mtd send the
                // stored sl ids, not the display names.
                Map<String, String> params = new HashMap<>();
                params.put("mob", controller.getPersonUsername());
                params.put("cust", payment.getCustSl());
                params.put("refno", payment.getRefno());
                params.put("bank", payment.getBankSl());
                params.put("am", payment.getAmount());
                params.put("remk", payment.getRemark());
                params.put("mtd", payment.getPaySl());
                params.put("lat", payment.getLat());
                params.put("lng", payment.getLng());
                params.put("date", payment.getDate());
                return params;
            }
        };
        RequestHandler.getInstance(c).addToRequestQueue(request);
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    static class PaymentViewHolder extends RecyclerView.ViewHolder {
        TextView custNm, bankNm, refno, amount, date, upstat;
        Button uploadBtn, deleteBtn;

        PaymentViewHolder(View v) {
            super(v);
            custNm = v.findViewById(R.id.custNm);
            bankNm = v.findViewById(R.id.bankNm);
            refno = v.findViewById(R.id.refno);
            amount = v.findViewById(R.id.amount);
            date = v.findViewById(R.id.date);
            upstat = v.findViewById(R.id.upstat);
            uploadBtn = v.findViewById(R.id.uploadBtn);
            deleteBtn = v.findViewById(R.id.deleteBtn);
        }
    }
}
