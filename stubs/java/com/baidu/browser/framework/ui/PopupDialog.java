// Stand-in for the host browser's pop-up dialog: a message, a checkbox list and a positive button.
package com.baidu.browser.framework.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupDialog extends Dialog {
    private final TextView mMessageView;
    private String[] mItems;
    private boolean[] mChecked;
    private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener;
    private int mPositiveTextId;
    private DialogInterface.OnClickListener mPositiveListener;

    public PopupDialog(Context aContext) {
        super(aContext);
        mMessageView = new TextView(aContext);
    }

    public void setMessage(String aMessage) {
        mMessageView.setText(aMessage);
    }

    public void setMultiChoiceItems(String[] aItems, boolean[] aChecked,
            DialogInterface.OnMultiChoiceClickListener aListener) {
        mItems = aItems;
        mChecked = aChecked;
        mMultiChoiceListener = aListener;
    }

    public void setPositiveBtn(int aTextResId, DialogInterface.OnClickListener aListener) {
        mPositiveTextId = aTextResId;
        mPositiveListener = aListener;
    }

    /** Builds the content from the settings; call before show(). */
    public void apply() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mMessageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mItems != null) {
            for (int i = 0; i < mItems.length; i++) {
                final int which = i;
                CheckBox box = new CheckBox(getContext());
                box.setText(mItems[i]);
                box.setChecked(mChecked != null && mChecked[i]);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton aButton, boolean aIsChecked) {
                        if (mMultiChoiceListener != null) {
                            mMultiChoiceListener.onClick(PopupDialog.this, which, aIsChecked);
                        }
                    }
                });
                root.addView(box);
            }
        }
        if (mPositiveListener != null) {
            Button button = new Button(getContext());
            button.setText(mPositiveTextId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    mPositiveListener.onClick(PopupDialog.this, DialogInterface.BUTTON_POSITIVE);
                    dismiss();
                }
            });
            root.addView(button);
        }
        setContentView(root);
    }

    /** Height of the message area in px, or ViewGroup.LayoutParams.WRAP_CONTENT. */
    public void setTextHeight(int aHeight) {
        ViewGroup.LayoutParams params = mMessageView.getLayoutParams();
        params.height = aHeight;
        mMessageView.setLayoutParams(params);
    }
}
