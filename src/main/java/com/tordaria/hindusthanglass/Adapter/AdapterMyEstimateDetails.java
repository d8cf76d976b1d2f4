/*
 * Lays out estimate details as a list of line-item rows followed by one footer row of totals.
 * getItemCount adds the footer slot only once the footer list has data, and getItemViewType marks
 * the last position as the footer. onCreateViewHolder and onBindViewHolder then pick the layout
 * and the data source by that type. Item rows index item directly by position, which works because
 * the footer always comes after them. Both lists are static fields, replaced by each constructor
 * call.
 */
package com.tordaria.hindusthanglass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.hindusthanglass.GetSet.GetSetMyEstimateDetailsFooter;
import com.tordaria.hindusthanglass.GetSet.GetSetMyEstimateDetailsItem;
import com.tordaria.hindusthanglass.R;
import com.tordaria.hindusthanglass.UtilHelper.DBController;

import java.util.ArrayList;

public class AdapterMyEstimateDetails extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context c;
    public static ArrayList<GetSetMyEstimateDetailsFooter> footer;
    public static ArrayList<GetSetMyEstimateDetailsItem> item;
    DBController controller;


    public AdapterMyEstimateDetails(Context c, ArrayList<GetSetMyEstimateDetailsItem> item, ArrayList<GetSetMyEstimateDetailsFooter> footer) {
        this.c = c;
        this.item = item;
        this.footer = footer;
        this.controller = new DBController(c);

    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType yields only TYPE_ITEM or TYPE_FOOTER, so one of these two branches is
        // taken.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estimate_details_item, parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estimate_details_footer, parent, false);
            return new FooterViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder class rather than the position; the holder was created for this
        // position's view type.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;

            // Only footer.get(0) is shown and any later elements are ignored.
            footerHolder.tabt.setText(footer.get(0).getTabt());
            footerHolder.cgst.setText(footer.get(0).getCgst());
            footerHolder.sgst.setText(footer.get(0).getSgst());
            footerHolder.igst.setText(footer.get(0).getIgst());
            footerHolder.gst.setText(footer.get(0).getGst());
            footerHolder.total.setText(footer.get(0).getTotal());
            footerHolder.round.setText(footer.get(0).getRound());
            footerHolder.net.setText(footer.get(0).getNet());


        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // The position equals the index into item. For example, with 3 items, positions 0 to 2
            // read items 0 to 2 and position 3 is the footer.
            itemHolder.description.setText(item.get(position).getDes());
            itemHolder.hsn.setText(item.get(position).getHsn());
            itemHolder.t.setText(item.get(position).getT());
            itemHolder.l.setText(item.get(position).getL());
            itemHolder.w.setText(item.get(position).getW());
            itemHolder.q.setText(item.get(position).getQty());
            itemHolder.area.setText(item.get(position).getArea());
            itemHolder.rate.setText(item.get(position).getRate());
            itemHolder.total.setText(item.get(position).getTotal());
            itemHolder.unit.setText(item.get(position).getUnit());



        }

    }

    @Override
    public int getItemViewType(int position) {
        // With 2 items and a footer, getItemCount is 3, so positions 0 and 1 are items and
        // position 2 is the footer. With an empty item list, the only row, position 0, is the
        // footer.
        if (isPositionItem(position))
            return TYPE_ITEM;

        return TYPE_FOOTER;
    }

    // The last position holds the footer row
    private boolean isPositionItem(int position) {
        return position != getItemCount() - 1;

    }


    @Override
    public int getItemCount() {
        // One extra row is added for the footer, even when item is empty; until the footer has
        // arrived there are no rows.
        return footer.isEmpty() ? 0 : item.size() + 1;
    }

    /**
     * Holds the ten text views of one line item, looked up once when the holder is created.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView description, unit, hsn, t, l, w, q, area, rate, total;

        public ItemViewHolder(View v) {
            super(v);

            description = v.findViewById(R.id.description);
            unit = v.findViewById(R.id.unit);
            hsn = v.findViewById(R.id.hsn);
            t = v.findViewById(R.id.t);
            l = v.findViewById(R.id.l);
            w = v.findViewById(R.id.w);
            q = v.findViewById(R.id.q);
            area = v.findViewById(R.id.area);
            rate = v.findViewById(R.id.rate);
            total = v.findViewById(R.id.total);


        }
    }

    /**
     * Holds the eight total fields. This layout has its own total id, separate from the one in the
     * item row layout.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView tabt, cgst, sgst, igst, gst, total, round, net;

        public FooterViewHolder(View v) {
            super(v);


            tabt = v.findViewById(R.id.tabt);
            cgst = v.findViewById(R.id.cgst);
            sgst = v.findViewById(R.id.sgst);
            igst = v.findViewById(R.id.igst);
            gst = v.findViewById(R.id.gst);
            total = v.findViewById(R.id.total);
            round = v.findViewById(R.id.round);
            net = v.findViewById(R.id.net);


        }
    }
}
