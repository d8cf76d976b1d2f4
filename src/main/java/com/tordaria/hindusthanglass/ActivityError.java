/*
 * Shows a fixed error screen whose only control, the back button, returns to the previous screen
 * through the normal back handling.
 */
package com.tordaria.hindusthanglass;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by dashboard tiles that have no screen.
 */
public class ActivityError extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            // Acts like the system back key, so this screen simply closes.
            onBackPressed();
        }
    }
}
