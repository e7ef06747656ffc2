/*
 * Stand-in for the merge adapter library (com.commonsware.cwac.merge), which no registry serves: one ListAdapter
 * over pieces in order, each a single view or another adapter's rows. Single views are not
 * recycled, and each adapter keeps its own view types, so no row gets another piece's view.
 */
package com.commonsware.cwac.merge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
    private final List<Object> pieces = new ArrayList<Object>();

    /**
     * The row stays enabled here, while the library's addView(View) adds a disabled row.
     */
    public void addView(View view) {
        pieces.add(view);
    }

    /**
     * Unlike the library, changes in this adapter are not passed on to the list.
     */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
    }

    private static int sizeOf(Object piece) {
        return piece instanceof View ? 1 : ((ListAdapter) piece).getCount();
    }

    private static int typesOf(Object piece) {
        return piece instanceof View ? 0 : ((ListAdapter) piece).getViewTypeCount();
    }

    /** The piece that holds the position, and the position within it. */
    private Object[] find(int position) {
        for (Object piece : pieces) {
            if (position < sizeOf(piece)) {
                return new Object[] {piece, position};
            }
            position -= sizeOf(piece);
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += sizeOf(piece);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object[] at = find(position);
        return at[0] instanceof View ? at[0] : ((ListAdapter) at[0]).getItem((Integer) at[1]);
    }

    @Override
    public long getItemId(int position) {
        Object[] at = find(position);
        return at[0] instanceof View ? position : ((ListAdapter) at[0]).getItemId((Integer) at[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] at = find(position);
        return at[0] instanceof View ? (View) at[0] : ((ListAdapter) at[0]).getView((Integer) at[1], convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (Object piece : pieces) {
            types += typesOf(piece);
        }
        return Math.max(types, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (Object piece : pieces) {
            if (position < sizeOf(piece)) {
                return piece instanceof View ? AdapterView.ITEM_VIEW_TYPE_IGNORE
                        : offset + ((ListAdapter) piece).getItemViewType(position);
            }
            position -= sizeOf(piece);
            offset += typesOf(piece);
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }
}
