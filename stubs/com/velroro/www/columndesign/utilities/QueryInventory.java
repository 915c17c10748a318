package com.velroro.www.columndesign.utilities;

import android.app.Activity;

/**
 * Stand-in for the billing inventory query, whose store service can't be had here: it asks no
 * store and the user counts as unpaid.
 */
public class QueryInventory {

    public QueryInventory(Activity activity) {
    }

    public void destroy() {
    }
}
