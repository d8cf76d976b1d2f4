/*
 * Lets the user choose a customer and a date range, then opens either the bill screen or the
 * estimate screen, depending on the integer checky from the starting intent. The launching intent
 * must carry extras, and pno is forwarded only on the bill path. The customer list is fetched with
 * a Volley POST and bound to a spinner whose disabled row 0 is a placeholder with id 0.
 * customerName and customerSl must stay index-aligned, because the button reads the id at the
 * selected position.
 */
package com.tordaria.hindusthanglass;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.HelperFunctions;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySelectCustomer extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;
    DBController controller = new DBController(this);
    /**
     * Spinner labels; index 0 is the placeholder re-added on each load.
     */
    ArrayList<String> customerName = new ArrayList<>();
    /**
     * Server ids parallel to customerName; "0" at index 0 means no customer chosen.
     */
    ArrayList<String> customerSl = new ArrayList<>();
    Spinner spinnerCustomer;
    EditText fdt, tdt;
    Button receiveBtn;
    /**
     * Scratch fields, reset to today's date before each picker opens.
     */
    private int mYear, mMonth, mDay;
    private KProgressHUD hud;
    /**
     * pno comes from the starting intent and is passed unchanged to the bill screen only.
     */
    String sCustomer,pno;
    /**
     * Route selector: 0 opens the bill screen and 1 the estimate screen. Any other value makes the
     * button do nothing once a customer is chosen.
     */
    int checky;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customer);
        // getExtras is used directly, so the screen must be started with extras. A missing checky
        // key reads as 0, which selects the bill route.
        checky=getIntent().getExtras().getInt("checky");
        // A missing pno key reads as null, which is then put into the bill intent as it is.
        pno=getIntent().getExtras().getString("pno");
        initElements();
        onClickElements();
    }

    private void initElements() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false)
                .setDimAmount(.5f);
        backBtn = findViewById(R.id.backBtn);
        spinnerCustomer = findViewById(R.id.spinnerCustomer);
        // The view with id payBtn acts as the submit button.
        receiveBtn = findViewById(R.id.payBtn);

        fdt = findViewById(R.id.fdt);
        tdt = findViewById(R.id.tdt);
        // The literal 1 in the pattern starts the from field at the first of the current month.
        // The to field uses dd, which gives today's day, zero-padded.
        fdt.setText(new SimpleDateFormat("1-M-yyyy", Locale.getDefault()).format(new Date()));
        tdt.setText(new SimpleDateFormat("dd-M-yyyy", Locale.getDefault()).format(new Date()));

        // Runs last so the HUD exists when the load calls hud.show().
        populateCustomerSpinner();
    }

    private void populateCustomerSpinner() {
        hud.show();
        // Clearing prevents duplicate rows on a repeated load; the placeholder is then re-added at
        // index 0.
        customerName.clear();
        customerSl.clear();
        customerName.add(0, "Select Customer");
        customerSl.add(0, "0");
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://www.shop-backend.example/app_est/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the overlay goes away on every reply.
                        hud.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean err = jsonObject.getBoolean("error");
                            // If error is true, no adapter is set and no message is shown, so the
                            // spinner stays empty and the button falls back to the placeholder.
                            if (!err) {
                                JSONArray array = jsonObject.getJSONArray("item");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // Adding name and id together keeps spinner row i in step with
                                    // customerSl at i.
                                    customerName.add(object.getString("nm"));
                                    customerSl.add(object.getString("sl"));
                                }
                                ArrayAdapter<String> spinnerArrayAdapters = new ArrayAdapter<String>(
                                        ActivitySelectCustomer.this, android.R.layout.simple_spinner_item, customerName) {
                                    @Override
                                    public boolean isEnabled(int position) {
                                        if (position == 0) {
                                            return false;
                                        } else {
                                            return true;
                                        }
                                    }

                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getDropDownView(position, convertView, parent);
                                        TextView tv = (TextView) view;
                                        if (position == 0) {
                                            tv.setTextColor(Color.GRAY);
                                        } else {
                                            tv.setTextColor(Color.BLACK);
                                        }
                                        return view;
                                    }
                                };
                                spinnerArrayAdapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerCustomer.setAdapter(spinnerArrayAdapters);
                                // Empty listener; the choice is read only on the button press.
                                spinnerCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
                            // JSON errors are logged and shown in a dialog with the exception
                            // message.
                            showError("Error", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        // Request failures remove the overlay and show Volley's message.
                        showError("Error", error.getMessage());
                    }
                }
        );
        // Queued asynchronously; the spinner stays empty until the reply arrives.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        receiveBtn.setOnClickListener(this);
        fdt.setOnClickListener(this);
        tdt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == fdt) {
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            // Opens on today's date, whatever the field currently shows; the zero-based month goes
            // to HelperFunctions.formatDate as it is.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Display Selected date in textbox
                            fdt.setText(HelperFunctions.formatDate(year, monthOfYear, dayOfMonth));
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if (v == tdt) {
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            // Same picker flow as the from field, but the result goes into tdt.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Display Selected date in textbox
                            tdt.setText(HelperFunctions.formatDate(year, monthOfYear, dayOfMonth));
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == receiveBtn) {
            // The selected position indexes customerSl directly, so it relies on the lists
            // matching the adapter's rows.
            // An unloaded spinner has no selection; fall back to the placeholder entry.
            sCustomer = customerSl.get(Math.max(spinnerCustomer.getSelectedItemPosition(), 0)).trim();
            String sFdt = fdt.getText().toString().trim();
            String sTdt = tdt.getText().toString().trim();
            // Id 0 is the placeholder, which also covers a list that never loaded.
            if (sCustomer.equals("0")) {
                Toast.makeText(this, "Please select customer", Toast.LENGTH_SHORT).show();
            }else if (!sCustomer.equals("0")&& checky==0) {
                // The bill screen gets the customer id, pno and both dates.
                Intent intent = new Intent(ActivitySelectCustomer.this, ActivityCustomerBill.class);
                intent.putExtra("cust", sCustomer);
                intent.putExtra("pno", pno);
                intent.putExtra("sFdt", sFdt);
                intent.putExtra("sTdt", sTdt);
                startActivity(intent);
            } else if (!sCustomer.equals("0")&& checky==1) {
                // The estimate screen gets the customer id and both dates, but no pno.
                Intent intent = new Intent(ActivitySelectCustomer.this, ActivityCustomerEstimate.class);
                intent.putExtra("cust", sCustomer);
                intent.putExtra("sFdt", sFdt);
                intent.putExtra("sTdt", sTdt);
                startActivity(intent);
            }
        }
    }

    /**
     * Modal error dialog whose Ok button only closes it.
     */
    public void showError(String text, String body) {
        new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(text)
                .setContentText(body)
                .setConfirmText("Ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }
}
