/*
 * Token input that turns typed text into Keyword chips and reports them as one string. The base
 * view calls defaultObject to wrap typed text and getViewForObject to draw each chip, while
 * getString returns the query.
 */
package com.syrotra.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;
import com.syrotra.entity.Keyword;
import com.zueiraswhatsapp.R;

import java.util.List;

public class KeywordCompletionView extends TokenCompleteTextView {

    public KeywordCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(Object object) {

        // Tokens are always created by defaultObject, so each object here is a Keyword.
        Keyword keyword = (Keyword) object;

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.keyword_token, (ViewGroup)getParent(), false);

        ((TextView)view.findViewById(R.id.txtKeyword)).setText(keyword.getKeyword());

        return view;

    }

    @Override
    protected Object defaultObject(String completionText) {

        return new Keyword(completionText);

    }

    public String getString() {

        String data = getText().toString();

        // Text without a comma is returned as typed; otherwise the token objects are joined, so
        // chips "cat" and "dog" give "cat, dog".
        if(data.indexOf(",")==-1){

            return data;

        } else {

            List<Object> objects = getObjects();

            if (objects.size()==0){
                // Text with a comma but no tokens yields an empty query.
                return "";
            }

            String[] keywords = new String[objects.size()];

            int x = 0;

            for(Object object : objects) {

                keywords[x] = ((Keyword)object).getKeyword();

                x++;

            }

            return TextUtils.join(", ", keywords);
        }
    }

}
