/*
 * A LinearLayoutManager that only passes the context to its parent constructor and adds no
 * behaviour.
 */
package com.zalraren.fusion.mall_repair.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public final class MyLinearLayoutManager extends LinearLayoutManager {
    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
