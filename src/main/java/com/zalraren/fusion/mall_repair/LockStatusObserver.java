package com.zalraren.fusion.mall_repair;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.q;

import g.a.c.a.k_2;

import java.util.HashMap;

final class LockStatusObserver<T> implements Observer<Object> {
    final k_2.d_2 callback;
    final HashMap<String, String> resultHolder;

    LockStatusObserver(HashMap<String, String> resultHolder, k_2.d_2 callback) {
        this.resultHolder = resultHolder;
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object bean) {
        if (bean==null){
            return;
        }
        q.i("BLUE_LOG返回的鎖狀態------- " + bean.toString());
        resultHolder.put("result", bean.toString());
        callback.a(resultHolder);

    }
}
