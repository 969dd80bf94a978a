// Stand-in for the host browser's picture viewer toolbar: back, share and menu buttons under the pictures.
package com.baidu.browser.pictureviewer.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BdPictureToolBar extends LinearLayout implements View.OnClickListener {

    /** Receives the toolbar's button taps. */
    public interface IBdPicToolBarListener {
        void onBackButtonClicked();

        void onShareButtonClicked();

        void onMenuButtonClicked();
    }

    private IBdPicToolBarListener mListener;
    private TextView mBack;
    private TextView mShare;
    private TextView mMenu;

    public BdPictureToolBar(Context aContext) {
        super(aContext);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xCC000000);
        mBack = addButton("Back");
        mShare = addButton("Share");
        mMenu = addButton("Menu");
    }

    private TextView addButton(String aText) {
        TextView button = new TextView(getContext());
        button.setText(aText);
        button.setTextColor(Color.WHITE);
        button.setTextSize(14);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    public void setListener(IBdPicToolBarListener aListener) {
        mListener = aListener;
    }

    @Override
    public void onClick(View aView) {
        if (mListener == null) {
            return;
        }
        if (aView == mBack) {
            mListener.onBackButtonClicked();
        } else if (aView == mShare) {
            mListener.onShareButtonClicked();
        } else if (aView == mMenu) {
            mListener.onMenuButtonClicked();
        }
    }
}
