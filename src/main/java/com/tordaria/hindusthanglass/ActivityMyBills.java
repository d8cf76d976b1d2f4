/*
 * Lists the user's projects as rows and reloads them on a swipe-to-refresh. onCreate reads the
 * "checky" extra, binds the views and calls fetchDataFromServer. That method wraps the list
 * returned by getProject in an AdapterProject, together with checky. getProject posts the stored
 * username to project.php and fills the shared projects list from the JSON reply, notifying the
 * adapter as rows are added. The progress bar, the list and the no-data frame are toggled so that
 * exactly one of them is visible after each step.
 */
package com.tordaria.hindusthanglass;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordaria.hindusthanglass.Adapter.AdapterProject;
import com.tordaria.hindusthanglass.GetSet.GetSetProject;
import com.tordaria.hindusthanglass.UtilHelper.DBController;
import com.tordaria.hindusthanglass.UtilHelper.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMyBills extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read only inside getParams, which supplies the username posted as mob.
     */
    DBController controller = new DBController(this);
    ImageButton backBtn;
    /**
     * Taken from the intent and passed unchanged to every AdapterProject built on refresh.
     */
    int checky;
    FrameLayout noData;
    SwipeRefreshLayout swipe_refresh;
    ProgressBar progressBar;
    RecyclerView recyclerProject;
    AdapterProject adapter;

    //Send The Data In the ArrayList
    ArrayList<GetSetProject> projects = new ArrayList<>();
    /**
     * Reassigned to a fresh object for each parsed element, so each entry in projects is a
     * separate instance.
     */
    GetSetProject project = new GetSetProject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bills);
        // The intent must carry extras; an absent "checky" key yields 0 from getInt, while missing
        // extras make this line throw.
        checky = getIntent().getExtras().getInt("checky");
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(ActivityMyBills.this);
        noData = findViewById(R.id.noData);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progressBar);
        recyclerProject = findViewById(R.id.recyclerView);
        recyclerProject.setLayoutManager(new
                LinearLayoutManager(this));
        recyclerProject.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecor = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        recyclerProject.addItemDecoration(itemDecor);
        // Must come after the views are bound, since getProject changes the visibility of the
        // progress bar, list and no-data frame at once.
        fetchDataFromServer();

        swipe_refresh.setColorSchemeResources(R.color.colorPrimary);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDataFromServer();
                // The swipe indicator is turned off straight away; loading is shown by the
                // progress bar instead.
                swipe_refresh.setRefreshing(false);

            }
        });
    }

    private void fetchDataFromServer() {
        // The list is returned empty or with stale rows and is filled later by the response
        // callback; the adapter is replaced on each refresh but shares that one list.
        adapter = new AdapterProject(ActivityMyBills.this, getProject(), checky);
        recyclerProject.setAdapter(adapter);
    }

    // The returned list is filled asynchronously when the server responds
    private ArrayList<GetSetProject> getProject() {
        // Only the progress bar is visible while the request is in flight.
        progressBar.setVisibility(View.VISIBLE);
        recyclerProject.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        String url = "https://www.shop.example/app_est/project.php";
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing in the callback means a refresh replaces the previous rows instead of
                // appending to them.
                projects.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false "error" flag marks success; a missing key or a body that is not JSON
                    // goes to the catch branch.
                    boolean flag = jsonObject.getBoolean("error");
                    if (!flag) {
                        JSONArray itemArray = jsonObject.getJSONArray("item");
                        for (int j = 0; j < itemArray.length(); j++) {
                            JSONObject itemObject = itemArray.getJSONObject(j);
                            project = new GetSetProject();

                            // getString throws on an absent "sl" or "nm", which stops parsing with
                            // the earlier rows already in the list.
                            project.setSl(itemObject.getString("sl"));
                            project.setPnm(itemObject.getString("nm"));
                            projects.add(project);
                            // Notifies per row; this works because adapter was set in
                            // fetchDataFromServer before the response was handled.
                            adapter.notifyDataSetChanged();
                        }
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.VISIBLE);
                        // An empty item array with error false shows the empty list, not the
                        // no-data frame.
                        noData.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        recyclerProject.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    recyclerProject.setVisibility(View.GONE);
                    // After a parse failure the partial rows remain in projects, but the list is
                    // hidden behind the no-data frame.
                    noData.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                recyclerProject.setVisibility(View.GONE);
                // On a request failure the list is left as it was and only the no-data frame is
                // shown.
                noData.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String user = controller.getPersonUsername();
                // Only the username is posted, under the key mob.
                params.put("mob", user);
                return params;
            }
        };
        RequestHandler.getInstance(ActivityMyBills.this).addToRequestQueue(request);
        // The caller receives the live list before the server replies.
        return projects;
    }

    @Override
    public void onClick(View view) {
        if (view == backBtn) {
            // The back button uses the standard back navigation.
            onBackPressed();
        }
    }
}
