/*
 * Fills a Spinner with the given strings through a single-choice list adapter and, when a string
 * is given, selects the first entry equal to it.
 */
package com.hs.util.ui;

import android.content.Context;
import android.widget.Spinner;

import com.hs.ui.HSAdapterArrayString;

public class HSSpinner {

    public static int SetData(Context pContext, final Spinner spinner, final String[] stringArray, String selectString){
        HSAdapterArrayString adapter = new HSAdapterArrayString(pContext, android.R.layout.simple_list_item_single_choice, stringArray);
        spinner.setAdapter(adapter);

        if( selectString == null )
            return 0;

        // Only the first equal entry is selected; with no match the spinner keeps the adapter's
        // default position.
        for ( int i = 0; i < stringArray.length; i++ ){
            if ( selectString.equals(stringArray[i]) ){
                spinner.setSelection(i);
                break;
            }
        }

        return 0;
    }

    public static int SetData(Context pContext, final Spinner spinner, final String[] stringArray){
        return SetData(pContext, spinner, stringArray, null);
    }
}
