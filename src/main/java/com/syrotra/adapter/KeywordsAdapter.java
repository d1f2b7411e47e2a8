/*
 * Shows keywords with their hit counts in both list and drop-down views, and opens KeywordActivity
 * with a "keyword" extra when a row is tapped. Each row carries its Keyword as a tag, so the one
 * shared click listener can tell which row was tapped.
 */
package com.syrotra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrotra.entity.Keyword;
import com.syrotra.ui.KeywordActivity;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;

public class KeywordsAdapter extends ArrayAdapter<Keyword> implements View.OnClickListener {
    ArrayList<Keyword> list;
    Context context;

    public KeywordsAdapter(Context c, int res, ArrayList<Keyword> items) {
        super(c, res, items);
        this.context = c;
        this.list = items;

    }

    /**
     * Reads the list given to the constructor, which ArrayAdapter also uses as its backing store,
     * so super.clear() and other base-class changes show up here too.
     */
    public Keyword getItem(int position) {
        return list.get(position);
    }

    public void clear() {
        super.clear();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    class ViewHolder {
        TextView txtKeyword;
        TextView txtKeywordCount;
    }


    @Override
    public void onClick(View v) {
        Keyword keyword = (Keyword) v.getTag();
        Intent intent = new Intent(getContext(), KeywordActivity.class);
        intent.putExtra("keyword", keyword.getKeyword());
        getContext().startActivity(intent);

    }

    /**
     * Inflates a new row on every call instead of reusing convertView; context must be an Activity
     * for the cast to reach its layout inflater.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        Keyword keyword = getItem(position);
        View row = ((Activity) context).getLayoutInflater().inflate(R.layout.keyword_row, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.txtKeyword = (TextView) row.findViewById(R.id.txtKeyword);
        holder.txtKeywordCount = (TextView) row.findViewById(R.id.txtKeywordCount);


        holder.txtKeyword.setText(keyword.getKeyword());
        holder.txtKeywordCount.setText(String.valueOf(keyword.getHits()));
        // onClick reads this tag back, so it must be set on every row.
        row.setTag(keyword);
        row.setOnClickListener(this);
        return row;
    }


}
