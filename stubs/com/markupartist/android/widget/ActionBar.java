/*
 * Builds a horizontal bar entirely in code: a white title that takes the free width, an
 * indeterminate spinner that starts hidden, and a row of 48 dp image buttons added through a.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in, written for this project, for an outside action-bar widget whose published build is
 * not used here: only the members the app calls (i, a, b, c), under the same names. A title, a
 * progress indicator and a row of action items, all built in code.
 */
public class ActionBar extends LinearLayout
{
    
    
    private final TextView title;
    
    
    private final ProgressBar progress;
    
    
    private final LinearLayout actions;
    
    
    public ActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF37474F);
        
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        title.setPadding(dp(12), 0, dp(12), 0);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(dp(32), dp(32)));
        
        actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }
    
    
    /**
     * A new action item, not yet on the bar.
     */
    public e i()
    {
        return new e();
    }
    
    
    /**
     * Adds the item as a button at the end of the bar.
     */
    public void a(e item)
    {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(item.icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(item.listener);
        actions.addView(button, new LayoutParams(dp(48), LayoutParams.MATCH_PARENT));
    }
    
    
    /**
     * Sets the title text from a string resource.
     */
    public void b(int resId)
    {
        title.setText(resId);
    }
    
    
    /**
     * Shows or hides the progress indicator (a View visibility constant).
     */
    public void c(int visibility)
    {
        progress.setVisibility(visibility);
    }
    
    
    private int dp(int value)
    {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
