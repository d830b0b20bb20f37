/*
 * Sets HTML text on a TextView, using compact mode on API 24+ and the older fromHtml call below
 * it.
 */
package com.hs.util.ui;

import android.os.Build;
import android.text.Html;
import android.widget.TextView;

public class HSHtmlTextView {
    public static int SetHtmlText(TextView textView, String htmlText){
        // Compares the displayed plain text with the raw HTML string, so this early return (value
        // 1) only triggers when the markup renders to itself, such as text with no tags.
        if(textView.getText().toString().equals(htmlText)) {
            return 1;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(htmlText));
        }

        return 0;
    }

}
