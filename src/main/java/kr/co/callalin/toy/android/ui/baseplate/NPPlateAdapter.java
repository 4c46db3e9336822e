/*
 * Lays out a list of titles as buttons inside the dialog's plate_list container and reports taps
 * by index. The caller creates it with the titles, may set a listener and a button color, then
 * calls showItem with the current orientation. showItem clears the container first, so it can be
 * called again, for example after a rotation. The index reported is the title's position in the
 * list, whatever its row and column on screen.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * Fills the plate_list container of the plate layouts with one button per title: one column in
 * portrait, two in landscape. A tap reports the title's index to the ItemClickListener.
 */
public class NPPlateAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private static final int ROW_HEIGHT_DP = 48;
    private static final int MARGIN_DP = 4;

    private final Activity activity;
    private final Dialog dialog;
    private final ArrayList<String> titles;
    /**
     * May stay null, in which case taps do nothing.
     */
    private ItemClickListener itemClickListener;
    /**
     * Boxed so that null means no color was set and the default Button look is kept.
     */
    private Integer background;

    public NPPlateAdapter(Activity activity, Dialog dialog, ArrayList<String> titles) {
        this.activity = activity;
        this.dialog = dialog;
        this.titles = titles;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The buttons' color (the terms list's black); their text is then white.
     */
    public void setBackground(int color) {
        this.background = color;
    }

    /**
     * The background is read while the buttons are built, so setBackground must come before this
     * call. The listener is read only at tap time, so it may be set later.
     */
    public void showItem(int orientation) {
        LinearLayout list = (LinearLayout) dialog.findViewById(R.id.plate_list);
        list.removeAllViews();

        // Any orientation other than landscape, including an undefined one, gets a single column.
        int columns = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        int margin = NXGraphicUtil.dipToPix(activity, MARGIN_DP);

        LinearLayout row = null;
        for (int i = 0; i < titles.size(); i++) {
            // A row starts at every multiple of columns. With 5 titles in landscape the rows hold
            // indices 0-1, 2-3 and 4, and the last button takes half the width because weightSum
            // stays 2.
            if (i % columns == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(columns);
                list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // Width 0 with weight 1 splits a row evenly among its buttons. The height is a fixed
            // 48dp converted to the device's pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    NXGraphicUtil.dipToPix(activity, ROW_HEIGHT_DP), 1);
            params.setMargins(margin, margin, margin, margin);
            row.addView(newItem(i), params);
        }
    }

    private Button newItem(final int position) {
        Button item = new Button(activity);
        item.setText(titles.get(position));
        item.setAllCaps(false);
        if (background != null) {
            item.setBackgroundColor(background);
            item.setTextColor(Color.WHITE);
        }
        item.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return item;
    }
}
