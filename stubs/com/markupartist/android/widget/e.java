/*
 * Holds the icon and listener that ActionBar.a turns into a button.
 */
package com.markupartist.android.widget;

import android.view.View;

/**
 * Stand-in (see ActionBar) for the outside widget's action item: an icon and a click listener.
 */
public class e
{
    
    
    int icon;
    
    
    View.OnClickListener listener;
    
    
    e()
    {
    }
    
    
    /**
     * Sets the icon (a drawable resource) and returns this item.
     */
    public e a(int drawableResId)
    {
        icon = drawableResId;
        return this;
    }
    
    
    /**
     * Sets what a tap on the item does.
     */
    public void a(View.OnClickListener clickListener)
    {
        listener = clickListener;
    }
}
