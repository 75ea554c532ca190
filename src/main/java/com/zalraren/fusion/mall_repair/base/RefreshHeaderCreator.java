/*
 * Supplies the app-wide default pull-to-refresh header. Each SmartRefreshLayout that needs a
 * header gets a ClassicsHeader with fixed text sizes and no last-updated time. BaseApplication
 * registers the shared instance at startup.
 */
package com.zalraren.fusion.mall_repair.base;

import android.content.Context;
import android.util.TypedValue;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.zalraren.fusion.mall_repair.R;

import com.scwang.smart.refresh.header.ClassicsHeader;

final class RefreshHeaderCreator implements DefaultRefreshHeaderCreator {
    /**
     * Stateless, so one shared instance serves every refresh layout.
     */
    public static final RefreshHeaderCreator INSTANCE = new RefreshHeaderCreator();


    @Override
    public final RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
        // Also sets the layout's own colours, so each layout that uses this default gets a
        // transparent background and grey accent.
        layout.setPrimaryColorsId(R.color.transparent, R.color.color_666666);
        ClassicsHeader header = new ClassicsHeader(context);
        header.setTextSizeTitle(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        header.setTextSizeTime(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        header.setDrawableSize(15.0F);
        // Hides the last-update timestamp line under the title.
        header.setEnableLastTime(false);
        return header;
    }

}
