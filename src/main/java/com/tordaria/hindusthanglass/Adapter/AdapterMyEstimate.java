/*
 * Shows a list of estimates, one row each with date, amount, unit and estimate number, and opens
 * ActivityMyEstimateDetails for the tapped row. The list is a static field, so the latest
 * constructor call decides which list every instance and listener reads.
 */
package com.tordaria.hindusthanglass.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hindusthanglass.ActivityMyEstimateDetails;
import com.tordaria.hindusthanglass.GetSet.GetSetMyEstimate;
import com.tordaria.hindusthanglass.Holder.HolderMyEstimate;
import com.tordaria.hindusthanglass.R;
import com.tordaria.hindusthanglass.UtilHelper.ItemClickListener;

import java.util.ArrayList;

public class AdapterMyEstimate extends RecyclerView.Adapter<HolderMyEstimate> {
    Context c;
    public static ArrayList<GetSetMyEstimate> estimates;

    public AdapterMyEstimate(Context c, ArrayList<GetSetMyEstimate> estimates) {
        this.c = c;
        this.estimates = estimates;
    }

    @Override
    public HolderMyEstimate onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_estimate, parent, false);
        HolderMyEstimate holder = new HolderMyEstimate(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(HolderMyEstimate holder, final int position) {

        // All four fields come from the GetSetMyEstimate at this position, and getCdt supplies the
        // date text.
        holder.date.setText(estimates.get(position).getCdt());
        holder.amount.setText(estimates.get(position).getAmount());
        holder.unit.setText(estimates.get(position).getUnit());
        holder.estimate.setText(estimates.get(position).getCno());

        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Intent details=new Intent(c, ActivityMyEstimateDetails.class);
                // The row's Sl value goes under the key "cno", and its Cno value goes under
                // "title". Keep the keys paired this way when changing either side.
                details.putExtra("cno", estimates.get(pos).getSl());
                details.putExtra("unit", estimates.get(pos).getUnit());
                details.putExtra("title", estimates.get(pos).getCno());
                c.startActivity(details);
            }
        });


    }

    @Override
    public int getItemCount() {
        return estimates.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The position also serves as the view type, so every row gets its own type and a holder
        // is reused only for the same position.
        return position;
    }


}
