/*
 * Holds the four text views of one estimate row (date, amount, unit and estimate) and forwards a
 * tap anywhere on the row to the ItemClickListener with the row's layout position.
 */
package com.tordaria.hindusthanglass.Holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hindusthanglass.R;
import com.tordaria.hindusthanglass.UtilHelper.ItemClickListener;

public class HolderMyEstimate extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView date, amount, unit, estimate;
    ItemClickListener itemClickListener;

    public HolderMyEstimate(View itemView) {
        super(itemView);
        date = itemView.findViewById(R.id.date);
        amount = itemView.findViewById(R.id.amount);
        unit = itemView.findViewById(R.id.unit);
        estimate = itemView.findViewById(R.id.estimate);
        // Listens on the whole row view, so a tap on any of the four texts, or between them,
        // reaches onClick.
        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener ic) {
        this.itemClickListener = ic;
    }

    @Override
    public void onClick(View v) {
        // The listener is null until setItemClickListener runs, so it must be set before the first
        // tap. The position passed is the row's index in the latest layout.
        this.itemClickListener.onItemClick(v, getLayoutPosition());
    }
}
