/*
 * Forwards a click on a view to the activity's options-menu handler with a fixed menu item, so a
 * custom action view behaves like selecting that item.
 */
package com.ixnotec.chat.components;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

public class ActionViewClickListener implements View.OnClickListener {
    private final Activity activity;
    private final MenuItem menuItem;

    public ActionViewClickListener(Activity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        activity.onOptionsItemSelected(menuItem);
    }
}
