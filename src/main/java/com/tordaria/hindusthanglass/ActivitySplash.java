package com.tordaria.hindusthanglass;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tordaria.hindusthanglass.UtilHelper.DBController;

/**
 * The launcher: a stored user goes straight to the dashboard, anyone else to the login screen.
 */
public class ActivitySplash extends AppCompatActivity {

    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (controller.isPersonExists("1")) {
            startActivity(new Intent(this, ActivityDashboard.class));
        } else {
            startActivity(new Intent(this, ActivityLogin.class));
        }
        finish();
    }
}
