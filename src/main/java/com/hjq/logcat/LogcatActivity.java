/*
 * Shows the device log in a list. onCreate runs logcat -d, reads each line of its output into a
 * list and hands that list to a LogcatAdapter bound to the logcat_list view. The read runs
 * synchronously inside onCreate, so the screen is filled only after the whole dump has been read.
 * FloatingLogcatTest opens this screen from the overlay and finds a line logged earlier among the
 * rows.
 */
package com.hjq.logcat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lines that the device's `logcat -d` prints.
 */
public final class LogcatActivity extends Activity {

    /**
     * Called from FloatingLogcatService, a context without a task, hence FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LogcatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logcat_activity);
        LogcatAdapter adapter = new LogcatAdapter();
        adapter.setItems(readLogcat());
        ListView listView = findViewById(R.id.logcat_list);
        listView.setAdapter(adapter);
    }

    /**
     * `logcat -d` dumps the log and exits, so reading to the end returns.
     */
    private static List<String> readLogcat() {
        List<String> lines = new ArrayList<>();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            Log.e("LogcatActivity", "logcat -d failed", e);
        }
        return lines;
    }
}
