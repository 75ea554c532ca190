/*
 * Answers a pending Flutter lock-status call with the first non-null value posted on "ble_lock",
 * then unregisters itself.
 */
package com.zalraren.fusion.mall_repair;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.LogUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

final class LockStatusObserver implements Observer<Object> {
    final MethodChannel.Result callback;
    final HashMap<String, String> resultHolder;

    LockStatusObserver(HashMap<String, String> resultHolder, MethodChannel.Result callback) {
        this.resultHolder = resultHolder;
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object bean) {
        // Null events are skipped and the observer stays registered, so it keeps waiting for a
        // real value.
        if (bean==null){
            return;
        }
        LogUtils.i("BLUE_LOG返回的鎖狀態------- " + bean.toString());
        // The value's toString goes into the map shared with the handler.
        resultHolder.put("result", bean.toString());
        callback.success(resultHolder);
        // Removing the observer after the reply keeps later events from replying again, since a
        // Flutter Result accepts only one reply.
        LiveEventBus.get("ble_lock").removeObserver(this);

    }
}
