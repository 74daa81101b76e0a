/*
 * An EditText that shows a clear icon as its right compound drawable only while it has focus and
 * holds text, and empties itself when a touch is released over that icon. updateClearIcon
 * recomputes the icon after every text change and focus change, keeping the other three compound
 * drawables as they were. The touch handler checks that the right slot holds this exact drawable,
 * so a tap on the right edge clears the text only while the icon is shown.
 */
package com.belnedor.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belnedor.sdk.center.MResource;

/** An EditText with a clear button (game_sdk_clear) on the right while it has focus and text. */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform EditText look when the view is built from code.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = context.getResources().getDrawable(MResource.getIdByDrawable(context, "game_sdk_clear"));
        // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set once
        // here.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state, which with no focus or no text means no right drawable.
        updateClearIcon();
    }

    private void updateClearIcon() {
        // If a callback reaches this before the constructor assigns clearDrawable, the field is
        // still null and nothing changes.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        Drawable right = hasFocus() && length() > 0 ? clearDrawable : null;
        setCompoundDrawables(d[0], d[1], right, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, and the hit area runs from the width minus the total right
        // padding to the inner edge of the plain padding, which covers the drawable and its gap.
        // With width 400, total right padding 60 and padding 12, a release at x from 340 to 388
        // clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
