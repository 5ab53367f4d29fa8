/*
 * Shows text in a Khmer Battambang font chosen by API level, with one font file for Lollipop and
 * newer and another for older releases. Before Lollipop, setText also passes the text through
 * KhmerRender. The raw string given to any setter is kept and returned by getText, so it can
 * differ from the trimmed or rendered text on screen.
 */
package com.sylator.khmermusic.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class KHBattambangTextView extends AppCompatTextView {
    String text;
    KhmerRender kr = null;

    public KHBattambangTextView(Context context) {
        super(context);
        // This constructor loads the font from assets directly, while the other two go through
        // FontCache.
        setTypeface();
        kr = new KhmerRender();
    }

    public KHBattambangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
        kr = new KhmerRender();
    }

    public KHBattambangTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
        kr = new KhmerRender();
    }

    private void applyCustomFont(Context ctx) {
       Typeface customFont;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            customFont = FontCache.getTypeface("font/Kh-BattambangNewAPI.ttf", ctx);
        }else{
            customFont = FontCache.getTypeface("font/Kh-Battambang.ttf", ctx);
        }
        setTypeface(customFont);
    }

    /**
     * Shows the text as given, with no trimming or rendering.
     */
    public void setTextWithRenderedText(String text) {
        super.setText(text);
        this.text = text;
    }
    /**
     * An overload for String, not an override of setText(CharSequence). text must be non-null
     * because trim is called on it.
     */
    public void setText(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setText(text.trim());
        } else {
            super.setText(kr.renderKhmer(text.trim()));
        }
        this.text = text;
    }

    public void setTextNoRendered(String text) {
        super.setText(text.trim());
        this.text = text;
    }

    /**
     * Returns the untrimmed string last passed to a setter here, or null if none was.
     */
    @Override
    public String getText() {
        return this.text;
    }

    public void setTypeface() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Kh-BattambangNewAPI.ttf"));
        } else {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/Kh-Battambang.ttf"));
        }

    }
}
