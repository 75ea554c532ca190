/*
 * Shows a list of strings as rows in a list view, hiding the divider under the last row. Rows are
 * recycled, and a ViewHolder kept as each row's tag holds its text and divider views.
 */
package com.hjq.logcat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class LogcatAdapter extends BaseAdapter {

    /**
     * Looks up the row's child views once at inflation instead of on each bind.
     */
    private static class ViewHolder {

        private final TextView textView;
        private final View divider;

        private ViewHolder(View convertView) {
            textView = convertView.findViewById(R.id.logcat_item_text);
            divider = convertView.findViewById(R.id.logcat_item_divider);
        }

        private void bind(String str, boolean endItem) {
            textView.setText(str);
            divider.setVisibility(endItem ? View.GONE : View.VISIBLE);
        }
    }

    private List<String> items;

    void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.logcat_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With 3 items, only position 2 equals getCount() - 1, so only that row hides its divider.
        holder.bind(getItem(position), position == getCount() - 1);
        return convertView;
    }
}
