/*
 * String ArrayAdapter that adds no behaviour: each constructor passes its arguments straight to
 * the matching ArrayAdapter constructor. The resource is the row layout and textViewResourceId the
 * TextView inside it. The array and List forms supply the starting items; ArrayAdapter wraps an
 * array in a fixed-size list, so add and remove fail after the array constructors.
 */
package com.hs.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class HSAdapterArrayString extends ArrayAdapter<String>
{
    public  HSAdapterArrayString(Context context, int resource)
    {
        super( context, resource);
    }


    public HSAdapterArrayString(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public HSAdapterArrayString(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    public HSAdapterArrayString(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public HSAdapterArrayString(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    public HSAdapterArrayString(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
