/*
 * Keeps a draggable overlay window on screen while the service runs; tapping the overlay removes
 * it and opens LogcatActivity. Each start call reaches onStartCommand, which inflates the layout
 * only when no view is attached and then has showWindow size the view and add it through the
 * WindowManager. The touch listener moves the window during a one-finger drag past the touch slop
 * and turns a touch with no drag into a click. The windowManager and floatingView fields are
 * shared by the listeners, onStartCommand and onDestroy.
 */
package com.hjq.logcat;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class FloatingLogcatService extends Service {

    /**
     * Each call goes through startService, so every call runs onStartCommand again; a new floating
     * view is inflated only when none is shown.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FloatingLogcatService.class);
        context.startService(intent);
    }

    private WindowManager windowManager;
    private View floatingView;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // A tap may have removed the view already.
        if (manager != null && floatingView.getParent() != null) {
            manager.removeView(floatingView);
        }
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showWindow() {
        Log.d("SS", "111111");
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            Log.d("SS", "2222");
            return;
        }
        Log.d("SS", "33333");
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int screenWidth = size.x;
        final int screenHeight = size.y;
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath, and FLAG_NOT_TOUCH_MODAL
        // passes touches outside the overlay to the windows behind it.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        layoutParams.alpha = 1f;
        layoutParams.dimAmount = 0f;
        // With END gravity, layoutParams.x counts from the right edge, which is why the drag code
        // subtracts the horizontal movement.
        layoutParams.gravity = Gravity.END;
        layoutParams.setTitle("Logcat Viewer");
        // On a 1080x1920 screen the portrait branch gives an 864x960 window; on 1920x1080 the
        // landscape branch gives 192x864.
        if (screenHeight > screenWidth) {
            // 竖屏
            layoutParams.width = (int)(screenWidth * 0.8d);
            layoutParams.height = (int)(screenHeight * 0.5d);
        } else {
            // 横屏
            layoutParams.width = (int)(screenWidth * 0.1d);
            layoutParams.height = (int)(screenHeight * 0.8d);
        }
        windowManager.addView(floatingView, layoutParams);
        floatingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removing the view leaves getParent null, so the next start inflates a new view
                // and onDestroy skips removal.
                windowManager.removeView(floatingView);
                LogcatActivity.start(FloatingLogcatService.this);

            }
        });
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            final int touchSlop = ViewConfiguration.get(FloatingLogcatService.this.getApplicationContext()).getScaledTouchSlop();
            int lastX;
            int lastY;
            int downX;
            int downY;
            boolean isDrag = false;
            public boolean onTouch(View v, MotionEvent event) {
                // These use positions from the previous event, so the slop test sees movement only
                // up to the last MOVE. With slop 8 and a down at x=100, moves to 105, 110 and 115
                // give sx of 0, 5 and 10, so only the third move drags the window, by 5.
                final int sx = lastX - downX;
                final int sy = lastY - downY;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        isDrag = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        final int x = (int) event.getRawX() - lastX;
                        final int y = (int) event.getRawY() - lastY;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        if (Math.abs(sx) >= touchSlop || Math.abs(sy) >= touchSlop) {
                            // A second finger stops the drag, and the window stays put.
                            if (event.getPointerCount() == 1) {
                                isDrag = true;
                                layoutParams.x += -x;
                                layoutParams.y += y;
                                windowManager.updateViewLayout(floatingView, layoutParams);
                            } else {
                                isDrag = false;
                            }
                        } else {
                            isDrag = false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // 没有拖动则视为点击
                        if (!isDrag) {
                            // performClick runs the click listener, so removal and the activity
                            // launch go through one path.
                            v.performClick();
                        }
                        break;
                    }
                }
                // The framework reads the return value as whether the listener consumed the event:
                // true only while dragging.
                return isDrag;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (floatingView == null || floatingView.getParent() == null) {
            // The theme wrapper gives the inflated layout the LogcatTheme attributes, since a
            // service context carries no activity theme.
            floatingView = View.inflate(new ContextThemeWrapper(this, R.style.LogcatTheme), R.layout.logcat_floating_window, null);
            showWindow();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
