/*
 * Inflates item_kuai_main rows for a list of EntityMessage items and keeps an EventHolder as each
 * row's tag. The holder's fields are never looked up or assigned, and no item data is bound, so
 * every row shows the layout exactly as inflated.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.models.EntityMessage;

import java.util.List;

public class KxAdapter extends BaseItemAdapter<EntityMessage> {

    public KxAdapter(List<EntityMessage> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, EntityMessage item, View convertView) {
        EventHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_kuai_main, null);
            holder = new EventHolder();

            convertView.setTag(holder);
        } else {
            holder = (EventHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Holds delete, edit, share and status views; getView creates it but never fills it.
     */
    private static class EventHolder {
        public ImageView delete;
        public ImageView edit;
        public ImageView share;
        public TextView status;
    }

}
