/*
 * Records a payment against the logged-in user. onCreate calls initElements, which builds the
 * progress HUD, binds the views and starts two requests that fill the bank and payment-method
 * spinners. onClickElements then wires the buttons. Each spinner is backed by two parallel lists,
 * one of display names and one of "sl" codes, with a placeholder at index 0 whose code is "0". A
 * pay tap validates the inputs in a fixed order and then posts them together with the stored
 * username. A success dialog closes the activity when it is confirmed.
 */
package com.tordaria.hindusthanglass;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPayment extends AppCompatActivity implements View.OnClickListener{

    /**
     * Used only to supply the username sent as "mob" when a payment is posted.
     */
    DBController controller = new DBController(this);
    ImageButton backBtn;
    Spinner spinnerBank;
    Spinner spinnerPaymentMode;

    /**
     * bankName and bankSl are kept index-aligned: the name at position i in the spinner has its
     * code at bankSl.get(i).
     */
    ArrayList<String> bankName = new ArrayList<String>();
    ArrayList<String> bankSl = new ArrayList<String>();

    /**
     * The same index alignment holds between methodName and methodSl.
     */
    ArrayList<String> methodName = new ArrayList<String>();
    ArrayList<String> methodSl = new ArrayList<String>();

    Button payBtn;
    EditText refnum,remark,amount;

    /**
     * getParams reads these fields when the request is built, so they hold the values captured at
     * the most recent pay tap.
     */
    String sRefnum,sRemark,sAmount,sBank,sPayMode;
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initElements();
        onClickElements();
    }

    private void initElements() {
        // The HUD cannot be cancelled by the user, so only the response callbacks dismiss it.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        backBtn = findViewById(R.id.backBtn);
        spinnerBank = findViewById(R.id.spinnerBank);
        spinnerPaymentMode = findViewById(R.id.spinnerPaymentMode);
        refnum = findViewById(R.id.refnum);
        remark = findViewById(R.id.Remark);
        amount = findViewById(R.id.amount);
        payBtn = findViewById(R.id.payBtn);
        populateBankSpinner();
        populatePaymentMethod();
    }

    /**
     * Seeds the placeholder at once and builds the spinner adapter only after a successful reply.
     * Before the reply, or after any failure, spinnerPaymentMode has no adapter at all.
     */
    private void populatePaymentMethod() {
        hud.show();
        methodName.clear();
        methodSl.clear();

        // The "0" code is what onClick tests to detect that no method was chosen.
        methodName.add(0,"Select Payment Method");
        methodSl.add(0, "0");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/app_est/paymode.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // When "error" is true nothing else happens: the HUD is already gone,
                            // the spinner gets no adapter and no dialog is shown.
                            if (!obj.getBoolean("error")) {
                                JSONArray itemArray = obj.getJSONArray("item");
                                for (int i = 0; i < itemArray.length(); i++) {
                                    JSONObject itemObject = itemArray.getJSONObject(i);
                                    // Rows are appended after the placeholder. For example, a
                                    // reply of rows A and B gives names [placeholder, A, B] and
                                    // codes ["0", slA, slB], so spinner position 2 sends slB.
                                    methodName.add(itemObject.getString("nm"));
                                    methodSl.add(itemObject.getString("sl"));
                                }


                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityPayment.this,
                                        android.R.layout.simple_spinner_item, methodName) {

                                    @Override
                                    public View getDropDownView(int position, View convertView,ViewGroup parent) {
                                        View view = super.getDropDownView(position, convertView, parent);
                                        TextView tv = (TextView) view;
                                        if(position == 0){
                                            // Set the hint text color gray
                                            tv.setTextColor(Color.GRAY);
                                        }
                                        else {
                                            tv.setTextColor(Color.BLACK);
                                        }
                                        return view;
                                    }

                                    @Override
                                    public boolean isEnabled(int position) {
                                        if(position == 0) {
                                            return false;
                                        }
                                        else {
                                            return true;
                                        }
                                    }

                                };

                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerPaymentMode.setAdapter(adapter);
                                // The listener does nothing; the selection is read only at pay
                                // time through getSelectedItemPosition.
                                spinnerPaymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The HUD was already dismissed at the top of onResponse, so a parse
                            // failure only adds this dialog.
                            showError("Error",e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        showError("Error",error.getMessage());
                    }
                });
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Works the same way as populatePaymentMethod, but loads the bank list into bankName, bankSl
     * and spinnerBank.
     */
    private void populateBankSpinner() {
        hud.show();
        bankName.clear();
        bankSl.clear();

        bankName.add(0,"Select Bank");
        bankSl.add(0, "0");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/app_est/bank.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (!obj.getBoolean("error")) {
                                JSONArray itemArray = obj.getJSONArray("item");
                                for (int i = 0; i < itemArray.length(); i++) {
                                    JSONObject itemObject = itemArray.getJSONObject(i);
                                    bankName.add(itemObject.getString("nm"));
                                    bankSl.add(itemObject.getString("sl"));
                                }


                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityPayment.this,
                                        android.R.layout.simple_spinner_item, bankName) {

                                    @Override
                                    public View getDropDownView(int position, View convertView,ViewGroup parent) {
                                        View view = super.getDropDownView(position, convertView, parent);
                                        TextView tv = (TextView) view;
                                        // Uses the same grey placeholder and black rows as the
                                        // payment-method dropdown.
                                        if(position == 0){
                                            // Set the hint text color gray
                                            tv.setTextColor(Color.GRAY);
                                        }
                                        else {
                                            tv.setTextColor(Color.BLACK);
                                        }
                                        return view;
                                    }

                                    @Override
                                    public boolean isEnabled(int position) {
                                        // As with the methods, the placeholder cannot be picked
                                        // but remains the initial selection.
                                        if(position == 0) {
                                            return false;
                                        }
                                        else {
                                            return true;
                                        }
                                    }

                                };

                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerBank.setAdapter(adapter);
                                spinnerBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError("Error",e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        showError("Error",error.getMessage());
                    }
                });
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // The back and pay cases are separate checks, and a view matches at most one of them.
        if(v == backBtn){
            onBackPressed();
        }
        if(v == payBtn){

            sRefnum = refnum.getText().toString().trim();
            sRemark = remark.getText().toString().trim();
            sAmount = amount.getText().toString().trim();
            // An unloaded spinner has no selection; fall back to the placeholder entry
            int bankPos = Math.max(spinnerBank.getSelectedItemPosition(), 0);
            int modePos = Math.max(spinnerPaymentMode.getSelectedItemPosition(), 0);
            // Index 0 always exists because the populate methods seed the placeholder before their
            // requests are queued. So the clamped position always finds a code, even if a load
            // failed.
            sBank = bankSl.get(bankPos).trim();
            sPayMode = methodSl.get(modePos).trim();

            // Only the first failing check is reported. Bank and mode problems show a Toast, while
            // an empty reference or amount puts an error on its field. The remark is never checked
            // and may be sent empty.
            if(sBank.equals("0")){
                Toast.makeText(this,"Please select Bank",Toast.LENGTH_SHORT).show();
            }
            else if(sPayMode.equals("0")){
                Toast.makeText(this,"Please select Payment Mode",Toast.LENGTH_SHORT).show();
            }

            else  if(sRefnum.equals("")){
                refnum.setError("Please enter reference number");
            }
            else  if(sAmount.equals("")){
                // Only emptiness is checked; the amount is sent as the typed text.
                amount.setError("Please enter amount");
            }
            else {

                // The HUD blocks the screen until one of the two callbacks dismisses it.
                hud.show();
                StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://www.shop.example/app_est/payments.php",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                hud.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // An "error" value of false counts as success, and any other
                                    // value shows a generic message instead of the server's text.
                                    if (!jsonObject.getBoolean("error")) {
                                        showSuccess("Success","Payment successfully submitted");
                                    } else {
                                        showError("Error","Some error occurred");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showError("Error",e.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hud.dismiss();
                                showError("Error",error.getMessage());
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // The field values are sent under the keys "mob", "refno", "bank", "am",
                        // "remk" and "mtd".
                        params.put("mob", controller.getPersonUsername());
                        params.put("refno", sRefnum);
                        params.put("bank", sBank);
                        params.put("am", sAmount);
                        params.put("remk", sRemark);
                        params.put("mtd", sPayMode);
                        return params;
                    }
                };
                RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
            }
        }
    }




    /**
     * Only dismisses the dialog, so the user stays on this screen with the inputs intact and can
     * retry.
     */
    public void showError(String title,String message){
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sAlert) {
                        sAlert.dismissWithAnimation();
                    }
                })
                .show();
    }


    /**
     * Confirming this dialog also calls finish, which closes the payment screen after a successful
     * submit.
     */
    public void showSuccess(String title,String message){
        new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sAlert) {
                        sAlert.dismissWithAnimation();
                        finish();

                    }
                })
                .show();
    }
}
