/*
 * Turns Scanset objects into list rows: each position inflates custome_listview and fills in the
 * batch, SKU, count and date with label prefixes. The list passed to the constructor serves as
 * both the ArrayAdapter's data and item_list, so getCount and getView index the same entries.
 */
package com.galtaren.androscan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ScanAdapter extends ArrayAdapter<Scanset> {

    ArrayList<Scanset> item_list=new ArrayList<Scanset>();
    TextView menu_name, menu_id, b_no,sku, count, skuDate, menu_description;

    public ScanAdapter(Context context, int textViewResourceId, ArrayList<Scanset> objects) {
        super(context, textViewResourceId, objects);

        this.item_list = objects;
    }

    @Override
    public int getCount() {

        return super.getCount();
    }



    /**
     * A new view is inflated on every call and convertView is not reused. The TextView fields are
     * overwritten on each call and hold only the last row built. For example, a count of 3 shows
     * as "Count: 3".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      View v;

        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = li.inflate(R.layout.custome_listview, null);

        b_no =v.findViewById(R.id.tv_batch);
        sku =v.findViewById(R.id.tv_sku);
        count =v.findViewById(R.id.tv_count);
        skuDate =v.findViewById(R.id.tv_date);

        b_no.setText("Batch No: "+ item_list.get(position).getB_no());
        sku.setText("SKU: "+ item_list.get(position).getSku());
        count.setText("Count: " + String.valueOf(item_list.get(position).getCount()));
        skuDate.setText("Date: "+ item_list.get(position).getSkuDate());


        return v;
    }
}
