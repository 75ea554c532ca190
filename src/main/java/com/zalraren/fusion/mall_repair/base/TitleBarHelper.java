/*
 * Fluent helper over the toolbar view for setting the title and the left-menu click listener. Each
 * setter looks its view up by id and quietly does nothing while no root is set or the id is
 * missing. BaseActivity sets the root in setupToolbar.
 */
package com.zalraren.fusion.mall_repair.base;

import android.view.View;
import android.widget.TextView;

import com.zalraren.fusion.mall_repair.R;

public class TitleBarHelper {
    private View rootView;

    public TitleBarHelper setRootView(View rootView) {
        this.rootView = rootView;
        return this;
    }

    public TitleBarHelper setLeftMenuClickListener(View.OnClickListener listener) {
        if (rootView == null) {
            return this;
        }
        // The left_menu id must belong to a TextView in the toolbar; if the layout lacks it, the
        // call is a no-op.
        TextView leftMenu = rootView.findViewById(R.id.left_menu);
        if (leftMenu == null) {
            return this;
        }
        leftMenu.setOnClickListener(listener);
        return this;
    }

    public TitleBarHelper setTitle(String title) {
        if (rootView == null) {
            return this;
        }
        TextView titleText = rootView.findViewById(R.id.tv_title);
        if (titleText == null) {
            return this;
        }
        titleText.setText(title);
        return this;
    }
}
