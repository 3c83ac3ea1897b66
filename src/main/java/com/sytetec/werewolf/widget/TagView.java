package com.sytetec.werewolf.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * A number tag of the selection grids; a checked tag is red with white text, an unchecked one grey
 * with black text (CheckedTextView's constructor sets the first state through setChecked).
 */
public class TagView extends CheckedTextView {

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setBackgroundColor(checked ? Color.rgb(198, 40, 40) : Color.rgb(224, 224, 224));
        setTextColor(checked ? Color.WHITE : Color.BLACK);
    }
}
