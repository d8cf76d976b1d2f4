/*
 * Collects a username and password, checks that neither is blank, and posts them through the
 * shared request queue while a blocking spinner shows. On a success answer the local database is
 * filled in a fixed order, the user record first and then the four lists, before the dashboard
 * opens and this screen finishes. An error flag, an unparseable reply or a network failure shows
 * an alert instead and leaves the user here.
 */
package com.tordaria.hindusthanglass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in through the server, then stores the user with the menu and the customer, bank and pay
 * mode lists of the answer, and opens the dashboard.
 */
public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {

    DBController controller = new DBController(this);
    EditText username, password;
    Button loginBtn;
    /**
     * Trimmed input captured on click; the request's getParams and insertPersonal read these
     * fields later, when the request is sent and answered.
     */
    String sUsername, sPassword;
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Not cancellable, so back does not dismiss it while the request runs.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == loginBtn) {
            sUsername = username.getText().toString().trim();
            sPassword = password.getText().toString().trim();
            // Checks run in order and stop at the first blank field, so only one field shows an
            // error at a time; with both blank, only username is marked.
            if (sUsername.equals("")) {
                username.setError("Please enter username");
            } else if (sPassword.equals("")) {
                password.setError("Please enter password");
            } else {
                login();
            }
        }
    }

    /**
     * Volley delivers both listeners on the main thread, so views and dialogs are touched directly
     * inside them.
     */
    private void login() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/app_est/login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so the spinner goes away on every answer,
                        // whether it succeeds or fails.
                        hud.dismiss();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A false error flag means success; getString and getJSONArray throw
                            // JSONException on any missing key, which lands in the catch below.
                            if (!obj.getBoolean("error")) {
                                // The stored username is the one typed, not one taken from the
                                // answer; the other user fields come from the reply.
                                controller.insertPersonal(sUsername, obj.getString("name"), obj.getString("mob"),
                                        obj.getString("type"), obj.getString("stat"));
                                controller.sync_nav(obj.getJSONArray("nav"));
                                controller.sync_cust(obj.getJSONArray("cust"));
                                controller.sync_bank(obj.getJSONArray("bank"));
                                controller.sync_pmod(obj.getJSONArray("pmod"));
                                // finish removes login from the back stack, so back from the
                                // dashboard does not return here.
                                startActivity(new Intent(ActivityLogin.this, ActivityDashboard.class));
                                finish();
                            } else {
                                showError("Error", obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError("Error", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        // String.valueOf turns a null message into the text "null" rather than
                        // failing.
                        showError("Error", String.valueOf(error.getMessage()));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", sUsername);
                params.put("password", sPassword);
                return params;
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Shows a one-button error dialog; Ok only closes it, so the user can correct the input and
     * try again.
     */
    public void showError(String title, String message) {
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
}
