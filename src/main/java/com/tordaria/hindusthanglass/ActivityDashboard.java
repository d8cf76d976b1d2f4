/*
 * Builds the dashboard once in onCreate: the menu rows read from the local database feed a
 * two-column tile grid, and the settings button is the only click this activity handles.
 */
package com.tordaria.hindusthanglass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hindusthanglass.Adapter.AdapterDashboardItem;
import com.tordaria.hindusthanglass.UtilHelper.DBController;

/**
 * The stored menu as a grid of tiles; the header button opens the settings.
 */
public class ActivityDashboard extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created during field initialisation with the activity as context, and read only from
     * onCreate onward.
     */
    DBController controller = new DBController(this);
    Button settingsBtn;
    RecyclerView recyclerView;
    AdapterDashboardItem adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        settingsBtn = findViewById(R.id.settingsBtn);
        settingsBtn.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // The menu is read once here, so changes stored later appear only when the activity is
        // created again.
        adapter = new AdapterDashboardItem(this, controller.getAllMenu());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == settingsBtn) {
            startActivity(new Intent(this, ActivitySettings.class));
        }
    }
}
