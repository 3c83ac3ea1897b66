/*
 * A RadioGroup whose enabled state carries down to its buttons and dims the whole group to half
 * opacity while disabled.
 */
package com.sytetec.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class EnableRadioGroup extends RadioGroup {

    public EnableRadioGroup(Context context) {
        super(context);
    }

    public EnableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setEnabled(true);
            }
            setAlpha(1f);
        } else {
            // Only the children present at call time are changed; buttons added later keep their
            // own enabled state.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setEnabled(false);
            }
            setAlpha(0.5f);
        }
    }

}
