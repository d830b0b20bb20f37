/*
 * Shows a modal dialog holding one single-line text field. Confirming with non-empty text passes
 * it to the callback's onFinish, whose return value is ignored. Empty text or Cancel just closes
 * the dialog. Input returns 0 straight away, before the user answers, so any result arrives only
 * through the callback.
 */
package com.hs.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hs.hsframework.R;

public class CtrlInputText {

    public static int Input(final Activity pActivity, final IEventInput event){
        // 创建View显示
        final EditText editText = new EditText(pActivity);
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundColor(0xeeeeeeee);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setMaxLines( 1 );
        editText.setHint("（最长10个字符）");
        // setMaxEms limits the field's width to 10 ems; it does not limit how many characters can
        // be typed.
        editText.setMaxEms( 10 );

        int nPadding = ViewUtils.getPXbyDP(pActivity, 10);
        editText.setPadding(nPadding, nPadding, nPadding, nPadding);


        // 创建要显示的Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(pActivity, R.style.HsRadioSelectDialog);
        builder.setTitle( "输入名称..." ).setView(editText) // 设置显示的view
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击确定
                        String string = editText.getText().toString();
                        // The positive button dismisses the dialog in any case, so empty input
                        // closes it without calling onFinish.
                        if ( string.equals("") ){
                            return;
                        }

                        event.onFinish(string);
                    }
                }).setNegativeButton("取消", null).show();


        return 0;
    }

    public static abstract class IEventInput {
        public abstract int onFinish(String strMessage);
	}
}
