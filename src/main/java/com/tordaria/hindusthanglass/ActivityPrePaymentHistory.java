/*
 * Lets the user pick a customer, a payment status and a date range, then opens
 * ActivityPaymentHistory with those choices as intent extras. On creation the status spinner is
 * filled locally. The customer list is requested by a Volley POST and, once the JSON reply
 * arrives, bound to the customer spinner behind a disabled placeholder row. The two date fields
 * are prefilled and then changed through date pickers. The shared customerName and customerSl
 * lists must stay index-aligned, because the pay button reads the server id from customerSl at the
 * spinner's selected position.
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

public class ActivityPrePaymentHistory extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;
    DBController controller = new DBController(this);
    /**
     * Display names for the customer spinner; index 0 is the placeholder put back by each call to
     * populateCustomerSpinner.
     */
    ArrayList<String> customerName = new ArrayList<>();
    /**
     * Server ids parallel to customerName; the id "0" at index 0 is what the pay button treats as
     * no customer chosen.
     */
    ArrayList<String> customerSl = new ArrayList<>();
    Spinner spinnerCustomer, spinnerStat;
    EditText fdt, tdt;
    Button receiveBtn;
    /**
     * Scratch fields, refilled with today's date each time a date field is tapped and handed to
     * the picker as its starting date.
     */
    private int mYear, mMonth, mDay;
    /**
     * Non-cancellable progress overlay shown while the customer list loads.
     */
    private KProgressHUD hud;
    /**
     * Set only when the pay button is pressed; sStat ends up holding the code from getStat, not
     * the label.
     */
    String sCustomer,sStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_payment_history);
        initElements();
        onClickElements();
    }

    private void initElements() {
        // Built before populateCustomerSpinner runs, because that method calls hud.show() straight
        // away.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false)
                .setDimAmount(.5f);
        backBtn = findViewById(R.id.backBtn);
        spinnerCustomer = findViewById(R.id.spinnerCustomer);
        spinnerStat = findViewById(R.id.spinnerStat);

        fdt = findViewById(R.id.fdt);
        tdt = findViewById(R.id.tdt);
        // The pattern writes a literal 1 as the day, so the from field starts at the first of the
        // current month; in March it reads 1-3 followed by the year. The to field uses dd, which
        // gives today's day, zero-padded.
        fdt.setText(new SimpleDateFormat("1-M-yyyy", Locale.getDefault()).format(new Date()));
        tdt.setText(new SimpleDateFormat("dd-M-yyyy", Locale.getDefault()).format(new Date()));


        /*status spinner*/

        ArrayList<String> cats = new ArrayList<String>();
        // These labels must match the strings getStat compares against, or the status falls
        // through to the same code as All.
        cats.add("All");
        cats.add("Pending");
        cats.add("Approved");

        ArrayAdapter<String> dataAdapters= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, cats);

        dataAdapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnerStat.setAdapter(dataAdapters);

        // The view with id payBtn serves as this screen's submit button.
        receiveBtn = findViewById(R.id.payBtn);

        // Called last, so the HUD and the customer spinner are already assigned when the request
        // starts.
        populateCustomerSpinner();
    }

    private void populateCustomerSpinner() {
        hud.show();
        // Clearing first stops a repeated load from adding duplicate rows, and the placeholder
        // then goes back in at index 0 of both lists.
        customerName.clear();
        customerSl.clear();
        customerName.add(0, "Select Customer");
        customerSl.add(0, "0");
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://www.shop-backend.example/app_est/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the overlay goes away on every reply,
                        // including one that fails to parse.
                        hud.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean err = jsonObject.getBoolean("error");
                            // When the server sets error to true, no adapter is set and no message
                            // is shown, so the spinner stays empty.
                            if (!err) {
                                JSONArray array = jsonObject.getJSONArray("item");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // Name and id are appended in the same step, so spinner row i
                                    // matches customerSl at i; a missing key throws JSONException
                                    // and stops the loop before any adapter is set.
                                    customerName.add(object.getString("nm"));
                                    customerSl.add(object.getString("sl"));
                                }
                                ArrayAdapter<String> spinnerArrayAdapters = new ArrayAdapter<String>(
                                        ActivityPrePaymentHistory.this, android.R.layout.simple_spinner_item, customerName) {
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
                                // Both callbacks are empty; the selection is read only when the
                                // pay button is pressed.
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
                            // A parse failure is logged and shown to the user in an error dialog
                            // with the exception message.
                            showError("Error", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        // Network and HTTP failures also remove the overlay and show Volley's
                        // message.
                        showError("Error", error.getMessage());
                    }
                }
        );
        // Sent through the shared request queue. The reply is handled later in the callbacks
        // above, so the spinner stays empty until it arrives.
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
        // The branches are separate ifs, and each one matches a single view by reference.
        if (v == fdt) {
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


            // The picker always opens on today's date, not on the date already shown in the field.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        // DatePicker reports monthOfYear zero-based, as Calendar does, and the
                        // value goes to HelperFunctions.formatDate unchanged.
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Display Selected date in textbox
                            fdt.setText(HelperFunctions.formatDate(year, monthOfYear, dayOfMonth));
                        }
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        }
        // Same flow as the from field, but the result is written to the to field.
        if (v == tdt) {
            // Get Current Date
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);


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
            // The selected position indexes customerSl directly, relying on the two lists staying
            // aligned with the adapter's rows.
            // An unloaded spinner has no selection; fall back to the placeholder entry.
            sCustomer = customerSl.get(Math.max(spinnerCustomer.getSelectedItemPosition(), 0)).trim();
            // getSelectedItem is non-null here, because initElements sets the status adapter with
            // three entries before any click.
            sStat = spinnerStat.getSelectedItem().toString();

            // Turns the label into the status code that is passed on. For example, Pending becomes
            // 0, and All becomes an empty string.
            sStat = getStat(sStat);
            // Both dates are forwarded as text, in whatever form the fields currently show.
            String sFdt = fdt.getText().toString().trim();
            String sTdt = tdt.getText().toString().trim();
            // Id 0 is the placeholder, which also covers the case where the list never loaded.
            if (sCustomer.equals("0")) {
                Toast.makeText(this, "Please select customer", Toast.LENGTH_SHORT).show();
            } else {
                // The receiving screen reads the extras under the keys cust, stat, sFdt and sTdt.
                Intent intent = new Intent(ActivityPrePaymentHistory.this, ActivityPaymentHistory.class);
                intent.putExtra("cust", sCustomer);
                intent.putExtra("stat", sStat);
                intent.putExtra("sFdt", sFdt);
                intent.putExtra("sTdt", sTdt);
                startActivity(intent);
            }
        }
    }

    /**
     * Shows a modal error dialog whose single Ok button only closes it.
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

    /**
     * Maps a status label to the code ActivityPaymentHistory receives. All gives an empty string,
     * Pending gives 0 and Approved gives 1. Any other text also gives an empty string, the same as
     * All.
     */
    public String getStat(String str) {
        String stat = "";
        if (str.equals("All")) {
            stat="";
        } else if (str.equals("Pending")) {
            stat="0";
        } else if (str.equals("Approved")) {
            stat="1";
        } else {
            stat="";
        }
        return stat;
    }
}
