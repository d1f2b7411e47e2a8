/*
 * Shows keyword suggestions whose row count and positions come from a cursor but whose text comes
 * from the items list at the same position, so items must line up with the cursor's rows. Tapping
 * a suggestion opens KeywordActivity with the shown text as the "keyword" extra.
 */
package com.syrotra.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.syrotra.entity.Keyword;
import com.syrotra.ui.KeywordActivity;
import com.zueiraswhatsapp.R;

import java.util.ArrayList;

public class SuggestAdapter extends CursorAdapter implements View.OnClickListener {

    private ArrayList<Keyword> items;
    private Context context;

    public SuggestAdapter(
            Context context,
            Cursor cursor,
            ArrayList<Keyword> items
    ) {
        // false turns off automatic requery when content changes.
        super(context, cursor, false);
        this.items = items;
        setContext(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // An items list shorter than the cursor throws IndexOutOfBoundsException here.
        String str = items.get(cursor.getPosition()).getKeyword();
        ((TextView) view.findViewById(R.id.suggest)).setText(str);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.suggest, parent, false);
        // The listener is attached once per new view; onClick reads the text currently shown, so
        // it stays correct when the view is rebound to another row.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String keyword = ((TextView) v.findViewById(R.id.suggest)).getText().toString();
        Intent intent = new Intent(getContext(), KeywordActivity.class);
        intent.putExtra("keyword", keyword);
        getContext().startActivity(intent);

    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
