/*
 * Forwards a horizontal translation to View.setTranslationX.
 */
package com.sytetec.werewolf.widget.pullviewpager;

import android.view.View;

class ViewHelper {

    static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }
}
