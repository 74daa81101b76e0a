/*
 * Renders each string as a single-line black TextView with its text size in pixels, reusing
 * convertView when the list recycles a row. The padding is derived from the text size, so rows
 * scale with it.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 下拉列表 rows (saved accounts, countries): one TextView per entry, text size in pixels.
 */
public class AccountListArrayAdapter extends ArrayAdapter<String> {

    private float mTextSize;

    public AccountListArrayAdapter(Context context, float textSizePx, ArrayList<String> list) {
        // getView builds its own TextView, so it does not use the layout resource passed to super.
        super(context, 0, list);
        mTextSize = textSizePx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled rows coming from this getView, which only returns TextViews.
        TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
        row.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        row.setTextColor(Color.BLACK);
        row.setSingleLine(true);
        // Horizontal padding is half the text size and vertical padding a third, so 30 px text
        // gives 15 px left and right and 10 px top and bottom.
        row.setPadding((int) (mTextSize / 2), (int) (mTextSize / 3), (int) (mTextSize / 2), (int) (mTextSize / 3));
        row.setText(getItem(position));
        return row;
    }
}
