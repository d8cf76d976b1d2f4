/*
 * Lists the payments stored in the local database, and shows an empty-state view when there are
 * none. initElements sets up the RecyclerView and loads once, and onResume loads again, so
 * returning to the screen shows rows saved or removed elsewhere. Each load builds a new adapter
 * from DBController.getAllSavePayments and switches between the progress bar, the list and the
 * empty view.
 */
package com.tordaria.hindusthanglass;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hindusthanglass.Adapter.AdapterSavedPayments;
import com.tordaria.hindusthanglass.GetSet.GetSetSavePayments;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.RecyclerViewMargin;

import java.util.ArrayList;

public class ActivitySavedPayment extends AppCompatActivity implements View.OnClickListener {

    ImageButton backBtn;
    DBController controller = new DBController(this);
    public RecyclerView recyclerProject;
    AdapterSavedPayments adapter;
    public FrameLayout noData;
    ArrayList<GetSetSavePayments> payments = new ArrayList<>();
    GetSetSavePayments payment = new GetSetSavePayments();
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_payment);
        initElements();
        onClickElements();
    }

    private void initElements() {
        backBtn = findViewById(R.id.backBtn);
        noData = findViewById(R.id.noData);
        progressBar = findViewById(R.id.progressBar);

        recyclerProject = findViewById(R.id.recyclerProject);
        recyclerProject.setLayoutManager(new LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewMargin decoration = new RecyclerViewMargin(0,1);
        recyclerProject.addItemDecoration(decoration);
        fetchDataFromServer();
    }

    /**
     * Reads only the local database through getData, and replaces the RecyclerView's adapter with
     * a new one on every call.
     */
    private void fetchDataFromServer() {
        adapter = new AdapterSavedPayments(this, getData());
        recyclerProject.setAdapter(adapter);
    }

    /**
     * Returns the list the controller builds. An empty result hides the list and shows noData;
     * otherwise the list is shown and noData hidden.
     */
    private ArrayList<GetSetSavePayments> getData() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        payments.clear();
        // The field is replaced by the controller's list, so the clear above acts only on the list
        // from the previous load.
        payments = controller.getAllSavePayments();
        if (payments.size() < 1) {
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            recyclerProject.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
        return payments;
    }

    private void onClickElements() {
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v==backBtn){
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the front; on first start this follows the
        // load already done in initElements.
        fetchDataFromServer();
    }
}
