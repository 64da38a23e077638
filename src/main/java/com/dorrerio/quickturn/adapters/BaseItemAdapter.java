package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list the caller owns: the caller changes the list and calls
 * notifyDataSetChanged. Subclasses build each row in getView(position, item, convertView).
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;
    protected List<T> datas;

    public BaseItemAdapter(List<T> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, getItem(position), convertView);
    }

    /**
     * Removes the item from the list; the caller refreshes the view.
     */
    public void removeItem(T item) {
        datas.remove(item);
    }

    public abstract View getView(int position, T item, View convertView);
}
