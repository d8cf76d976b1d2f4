/*
 * Fills the three pickers from the locally stored customer, bank and pay mode lists, then
 * validates the form and saves one payment row through the controller. Location permission is
 * requested at creation. At save time the newest last known fix is attached if the permission is
 * held; otherwise the coordinates are blank strings. After saving, the saved payments screen opens
 * and this one finishes.
 */
package com.tordaria.hindusthanglass;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.tordaria.hindusthanglass.GetSet.GetSetSpinnerData;
import com.tordaria.hindusthanglass.UtilHelper.DBController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a payment with no network: customer, bank and pay mode come from the lists stored at
 * sign-in, and the payment is saved on the device for a later upload.
 */
public class ActivityReceivePayment extends AppCompatActivity implements View.OnClickListener {

    DBController controller = new DBController(this);
    ImageButton backBtn;
    Spinner spinnerCustomer, spinnerBank, spinnerPaymentMode;
    EditText refnum, Remark, amount;
    Button payBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_payment);
        backBtn = findViewById(R.id.backBtn);
        spinnerCustomer = findViewById(R.id.spinnerCustomer);
        spinnerBank = findViewById(R.id.spinnerBank);
        spinnerPaymentMode = findViewById(R.id.spinnerPaymentMode);
        refnum = findViewById(R.id.refnum);
        Remark = findViewById(R.id.Remark);
        amount = findViewById(R.id.amount);
        payBtn = findViewById(R.id.payBtn);
        // Each list is shown as given, so its first entry is the one the picker shows selected at
        // start.
        fill(spinnerCustomer, controller.getAllCust());
        fill(spinnerBank, controller.getAllBank());
        fill(spinnerPaymentMode, controller.getAllPmod());
        backBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        if (!locationGranted()) {
            // Requested once on create, with 1 as the request code; if the user refuses, payments
            // are still saved, only without coordinates.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    private void fill(Spinner spinner, ArrayList<GetSetSpinnerData> list) {
        // ArrayAdapter shows each item's toString in the picker rows.
        ArrayAdapter<GetSetSpinnerData> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == payBtn) {
            // The placeholder at index 0 has an empty sl
            GetSetSpinnerData cust = (GetSetSpinnerData) spinnerCustomer.getSelectedItem();
            GetSetSpinnerData bank = (GetSetSpinnerData) spinnerBank.getSelectedItem();
            GetSetSpinnerData mode = (GetSetSpinnerData) spinnerPaymentMode.getSelectedItem();
            String sRefnum = refnum.getText().toString().trim();
            String sRemark = Remark.getText().toString().trim();
            String sAmount = amount.getText().toString().trim();

            // Checks stop at the first failure: the pickers first with a toast, then the text
            // fields with an inline error; the remark may be empty.
            if (cust.getSl().equals("")) {
                Toast.makeText(this, "Please select customer", Toast.LENGTH_SHORT).show();
            } else if (bank.getSl().equals("")) {
                Toast.makeText(this, "Please select Bank", Toast.LENGTH_SHORT).show();
            } else if (mode.getSl().equals("")) {
                Toast.makeText(this, "Please select Payment Mode", Toast.LENGTH_SHORT).show();
            } else if (sRefnum.equals("")) {
                refnum.setError("Please enter reference number");
            } else if (sAmount.equals("")) {
                amount.setError("Please enter amount");
            } else {
                Location location = lastLocation();
                // Empty strings, not null, when there is no fix, so both coordinates are saved as
                // empty text.
                String lat = location == null ? "" : String.valueOf(location.getLatitude());
                String lng = location == null ? "" : String.valueOf(location.getLongitude());
                // Today's date in yyyy-MM-dd form, taken from the device clock and default time
                // zone.
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                controller.savePayment(cust.getSl(), cust.getName(), bank.getSl(), bank.getName(),
                        mode.getSl(), mode.getName(), sRefnum, sRemark, sAmount, lat, lng, date, "0", "0");
                // finish drops the form from the back stack, so back from the saved list does not
                // reopen the filled form.
                startActivity(new Intent(this, ActivitySavedPayment.class));
                finish();
            }
        }
    }

    private boolean locationGranted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The newest last known location of the enabled providers, or null without the permission or
     * a fix.
     */
    private Location lastLocation() {
        // Checked again here because the user may have refused or revoked the permission after
        // onCreate asked for it.
        if (!locationGranted()) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers; each one's cached fix is compared by
        // time and the newest kept, so a fix taken five minutes ago loses to one taken a minute
        // ago.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
