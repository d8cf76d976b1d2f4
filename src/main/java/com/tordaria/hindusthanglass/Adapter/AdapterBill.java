/*
 * Binds bill records to rows, copying eight text fields of each into matching views; the row count
 * is the size of the list passed in, which the adapter holds by reference.
 */
package com.tordaria.hindusthanglass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hindusthanglass.GetSet.GetSetBill;
import com.tordaria.hindusthanglass.R;

import java.util.ArrayList;

/**
 * One row a bill: date, taxable amount, taxes, round-off and invoice amount. pno is the project
 * the bills belong to ("0" for all) and mode the screen: 1 a project's bills, 2 a customer's.
 */
public class AdapterBill extends RecyclerView.Adapter<AdapterBill.BillViewHolder> {
    Context c;
    ArrayList<GetSetBill> bills;
    String pno;
    int mode;

    public AdapterBill(Context c, ArrayList<GetSetBill> bills, String pno, int mode) {
        this.c = c;
        // The caller's list itself is held, so a change to it shows only after a notify call on
        // this adapter.
        this.bills = bills;
        this.pno = pno;
        this.mode = mode;
    }

    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the parent supplies only layout parameters, and RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill, parent, false);
        return new BillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BillViewHolder holder, int position) {
        // Values are shown as stored text, with no number formatting and no totals worked out
        // here.
        GetSetBill bill = bills.get(position);
        holder.invdt.setText(bill.getInvcdt());
        holder.taxam.setText(bill.getTaxam());
        holder.cgst.setText(bill.getCgst());
        holder.sgst.setText(bill.getSgst());
        holder.igst.setText(bill.getIgst());
        holder.gst.setText(bill.getGst());
        holder.round.setText(bill.getRound());
        holder.invcam.setText(bill.getInvcam());
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    /**
     * Static, so a holder keeps no link to the adapter; it caches the eight views looked up once
     * per inflated row.
     */
    static class BillViewHolder extends RecyclerView.ViewHolder {
        TextView invdt, taxam, cgst, sgst, igst, gst, round, invcam;

        BillViewHolder(View v) {
            super(v);
            invdt = v.findViewById(R.id.invdt);
            taxam = v.findViewById(R.id.taxam);
            cgst = v.findViewById(R.id.cgst);
            sgst = v.findViewById(R.id.sgst);
            igst = v.findViewById(R.id.igst);
            gst = v.findViewById(R.id.gst);
            round = v.findViewById(R.id.round);
            invcam = v.findViewById(R.id.invcam);
        }
    }
}
