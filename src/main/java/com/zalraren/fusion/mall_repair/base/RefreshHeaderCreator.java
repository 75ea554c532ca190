package com.zalraren.fusion.mall_repair.base;

import android.content.Context;

import com.scwang.smart.refresh.layout.a.d_2;
import com.scwang.smart.refresh.layout.a.f_2;
import com.scwang.smart.refresh.layout.d.c;
import com.zalraren.fusion.mall_repair.R;

import e.h.a.b.b.a;

final class RefreshHeaderCreator implements c {
    public static final RefreshHeaderCreator INSTANCE = new RefreshHeaderCreator();


    @Override
    public final d_2 a(Context context, f_2 layout) {
        layout.a(R.color.transparent, R.color.color_666666);
        a header = new a(context);
        header.v(2, 14.0F);
        header.z(2, 12.0F);
        header.t(15.0F);
        header.x(false);
        return header;
    }

}
