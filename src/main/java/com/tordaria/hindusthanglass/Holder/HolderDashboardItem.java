/*
 * Holds the title and icon views of one dashboard row and turns a tap anywhere on the row into a
 * call to the ItemClickListener, passing the row's layout position. The adapter must call
 * setItemClickListener before the row can be tapped.
 */
package com.tordaria.hindusthanglass.Holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hindusthanglass.R;
import com.tordaria.hindusthanglass.UtilHelper.ItemClickListener;

public class HolderDashboardItem extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView itemTitle;
    public ImageView itemIcon;
    ItemClickListener itemClickListener;

    public HolderDashboardItem(View itemView) {
        super(itemView);
        itemTitle = itemView.findViewById(R.id.itemTitle);
        itemIcon = itemView.findViewById(R.id.itemIcon);
        // Registers the holder on the whole row view, so a tap anywhere in the row reaches
        // onClick.
        itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener ic) {
        this.itemClickListener = ic;
    }

    @Override
    public void onClick(View v) {
        // The listener field is null until setItemClickListener runs, so this call needs it set
        // first. getLayoutPosition gives the row's index in the latest layout pass.
        this.itemClickListener.onItemClick(v, getLayoutPosition());
    }
}
