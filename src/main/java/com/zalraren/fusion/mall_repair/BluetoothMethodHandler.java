package com.zalraren.fusion.mall_repair;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.q;
import com.zalraren.fusion.mall_repair.base.BluetoothUtils;
import com.zalraren.fusion.mall_repair.ble.BleLockController;
import com.zalraren.fusion.mall_repair.ble.BleLockManager;

import g.a.c.a.c;
import g.a.c.a.j_2;
import g.a.c.a.k_2;

import java.util.HashMap;

public final class BluetoothMethodHandler implements k_2.c {
    private Activity activity;
    private k_2 channel;

    public BluetoothMethodHandler(Activity activity, c messenger) {
        this.channel = new k_2(messenger, "flutter_native");
        this.channel.e(this);
        this.activity = activity;
    }


    @Override
    public void f(j_2 call, k_2.d_2 result) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (call.a.equals("toBleToolsVC")) {
            q.i("toBleToolsVC");
            Intent intent = new Intent(activity, ScanDeviceActivity.class);
            activity.startActivity(intent);
            return;
        } else if (call.a.equals("getBleLockStatus")) {
            String lockName = (String) call.a("lockname");
            String fullLockName = "TK-" + lockName;
            q.i("BLUE_LOG  得到數據----lockName--- " + fullLockName);
            BleLockManager.Companion.getInstance().requestBle(fullLockName);
            e.g.a.a.a("ble_lock").b(new LockStatusObserver<Object>(hashMap, result));
        } else if (call.a.equals("openBuleTooth")) {
            boolean blueOpen = BluetoothUtils.isBluetoothEnabled();
            hashMap.put("result", blueOpen ? "1" : "0");

            result.a(hashMap);


        } else if (call.a.equals("openLocation")) {
            boolean locationOpen = BluetoothUtils.isLocationEnabled(activity);
            q.i("BLUE_LOG    locationOpen "+ locationOpen);
            hashMap.put("result", locationOpen ? "1" : "0");

            result.a(hashMap);
        }else if (call.a.equals("openBlueLock")) {
            String lockName = (String) call.a("lockname");
            String fullLockName = "TK-" + lockName;
            q.i("BLUE_LOG 蓝牙开锁  得到數據----lockName--- " + fullLockName);
            BleLockController.Companion.getInstance().requestBle(fullLockName);
            e.g.a.a.a("ble_open_lock").b(new OpenLockObserver<Object>(hashMap, result));
        }else if (call.a.equals("resetBLE")) {
            String resetType = (String) call.a("resetType");
            q.i("BLUE_LOG--------resetBLE-- resetType "+resetType);
            if("0".equals(resetType)){
                BleLockManager.Companion.getInstance().resetBle();
            }else if("1".equals(resetType)){
                BleLockController.Companion.getInstance().resetBle();
            }

        }else {
            result.c();
        }

    }

}
