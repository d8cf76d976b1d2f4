/*
 * Shows each project's name and, on tap, starts the next screen chosen by checky, always passing
 * the project's sl as the "pno" extra. Values 2 and 3 go to the customer picker with a translated
 * checky extra, and any other value, not only 1 and 4, opens the bills view.
 */
package com.tordaria.hindusthanglass.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hindusthanglass.ActivityMyBIllsView;
import com.tordaria.hindusthanglass.ActivitySelectCustomer;
import com.tordaria.hindusthanglass.GetSet.GetSetProject;
import com.tordaria.hindusthanglass.R;

import java.util.ArrayList;

/**
 * Lists projects. A tap opens, by the dashboard's checky: 1 and 4, that project's bills; 2, the
 * customer picker for its bills (checky 0); 3, the customer picker for estimates (checky 1).
 */
public class AdapterProject extends RecyclerView.Adapter<AdapterProject.ProjectViewHolder> {
    Context c;
    ArrayList<GetSetProject> projects;
    /**
     * Fixed for the adapter's life; it decides the target of every tap.
     */
    int checky;

    public AdapterProject(Context c, ArrayList<GetSetProject> projects, int checky) {
        this.c = c;
        this.projects = projects;
        this.checky = checky;
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project, parent, false);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProjectViewHolder holder, int position) {
        holder.pnm.setText(projects.get(position).getPnm());
        // A new listener is set on each bind, replacing the one left from the row's previous
        // project.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (checky == 2 || checky == 3) {
                    intent = new Intent(c, ActivitySelectCustomer.class);
                    intent.putExtra("checky", checky == 2 ? 0 : 1);
                } else {
                    intent = new Intent(c, ActivityMyBIllsView.class);
                }
                // Reads the position at tap time rather than at bind time, so a row that has moved
                // since binding still opens its current project.
                intent.putExtra("pno", projects.get(holder.getAdapterPosition()).getSl());
                c.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    static class ProjectViewHolder extends RecyclerView.ViewHolder {
        TextView pnm;

        ProjectViewHolder(View v) {
            super(v);
            pnm = v.findViewById(R.id.pnm);
        }
    }
}
