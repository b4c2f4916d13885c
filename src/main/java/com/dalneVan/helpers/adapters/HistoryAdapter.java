/*
 * Supplies history records, held as ParseObject items, to a list view, showing each one as a word
 * and its meaning in the shared word row layout. Records build up through setHistoryList, which
 * must run before getCount or any row lookup, because the backing list starts out null.
 */
package com.dalneVan.helpers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter is extended from {@link BaseAdapter} class
 * It provides data to HistoryFragment
 */
public class HistoryAdapter extends BaseAdapter {

    private List<ParseObject> historyList;
    private Context context;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * This method save history records
     *
     * @param historyList
     */
    public void setHistoryList(List<ParseObject> historyList) {
        // The backing list is created on the first call only. Later calls append, so passing the
        // same records twice shows them twice, and nothing here clears old entries.
        if (this.historyList == null) {
            this.historyList = new ArrayList<>();
        }
        this.historyList.addAll(historyList);
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Reads the record's "id" field, which must hold an Integer, and widens it to a long. For
        // example, id 42 gives 42L.
        return new Long((Integer) historyList.get(position).get("id"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //holder is used to show result in fast way (in optimised fashion)

        ParseObject singleWord = historyList.get(position);

        ViewHolder holder;

        // Views are inflated and given their typefaces only once. Recycled rows reuse the holder
        // stored in the view's tag, so only the text is rebound below.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.word_row_layout, null);

            holder.txtMeaning = (TextView) convertView.findViewById(R.id.txtMeaning);
            holder.txtMeaning.setTypeface(KozaApplication.getNativeTypeFace());
            holder.txtWord = (TextView) convertView.findViewById(R.id.txtWord);
            holder.txtWord.setTypeface(KozaApplication.getAvenirMediumTypeFace());

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both fields go through toString, so each record needs non-null "word" and "meaning"
        // values.
        holder.txtWord.setText(singleWord.get("word").toString());
        holder.txtMeaning.setText(singleWord.get("meaning").toString());

        return convertView;

    }

    public class ViewHolder {

        TextView txtWord;
        TextView txtMeaning;
    }

}
