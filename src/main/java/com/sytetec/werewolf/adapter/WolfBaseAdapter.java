package com.sytetec.werewolf.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over adapterData, which the subclasses' constructors set together with context.
 */
public abstract class WolfBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> adapterData;

    @Override
    public int getCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Override
    public T getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The child of an item view with the given id, typed as the caller needs it.
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V getAdapterView(View convertView, int id) {
        return (V) convertView.findViewById(id);
    }
}
