/*
 * Shows the signed-in user's name and username from the local database and offers logout. Logout
 * first asks for confirmation. It then sends a request to clear this user's push token on the
 * server, calls DBController.logout and restarts at the login screen in a new task. The token
 * request is built before logout is called, so the username and user type are read from the
 * controller first.
 */
package com.tordaria.hindusthanglass;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.util.HashMap;
import java.util.Map;

public class ActivitySettings extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;
    TextView txtFullName,txtDesg;
    TextView logoutBtn;
    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initElements();
        onClickElements();
    }

    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        txtFullName = findViewById(R.id.txtFullName);
        txtDesg = findViewById(R.id.txtDesg);
        logoutBtn = findViewById(R.id.logoutBtn);
        // Both labels are filled once at creation from DBController, and txtDesg is given the
        // username.
        txtFullName.setText(controller.getPersonName());
        txtDesg.setText(controller.getPersonUsername());
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            onBackPressed();
        }
        if (v == logoutBtn) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Logout")
                    .setContentText("Are your sure you want to logout from this account?")
                    .setConfirmText("Yes")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();

                            // The arguments are evaluated here, before controller.logout runs
                            // below. The request finishes later, and its outcome does not stop the
                            // logout.
                            deleteTokenFromServer(controller.getPersonUsername(),controller.getUserType());

                            // Runs right after queuing the request, without waiting for the
                            // server's reply.
                            controller.logout();
                            Intent intent=new Intent(ActivitySettings.this,ActivityLogin.class);
                            // Clears the dashboard and every other screen of the signed-in user.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            Toast.makeText(ActivitySettings.this, "Logout Successfully", Toast.LENGTH_SHORT).show();
                            // Also removes this screen, which the clear-task flag already drops
                            // from the back stack.
                            finish();
                        }
                    })
                    .setCancelButton("No", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    })
                    .show();
        }
    }

    /**
     * Posts the username as mob and the user type as typ. The reply and any error are only logged,
     * so a failed request leaves no trace in the UI.
     */
    private void deleteTokenFromServer(String uid, String utype) {

        StringRequest str = new StringRequest(Request.Method.POST, "https://www.shop-backend.example/app_est/token.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("PushResponse", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text null for the log.
                Log.v("PushResponse", String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mob", uid); // Username
                params.put("typ", utype);
                // an empty token clears the push token on the server
                params.put("token", "");
                return params;
            }
        };

        RequestHandler.getInstance(this).addToRequestQueue(str);
    }
}
