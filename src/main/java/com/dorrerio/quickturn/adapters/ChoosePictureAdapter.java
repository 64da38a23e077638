/*
 * Shows a list of image URLs as thumbnails, each with a delete icon that removes its URL from the
 * adapter's data and redraws the list. getView binds each row through a holder kept in the row's
 * tag. The three resource getters return the same drawable for the loading, empty and failed
 * states.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;

import java.util.List;

/**
 * 图片
 *
 */
public class ChoosePictureAdapter extends BaseImageAdapter<String> {

    public ChoosePictureAdapter(List<String> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, final String item, View convertView) {
        EventHolder holder;
        // A new row is inflated and its views looked up once; a recycled row gets them back from
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chooce_picture, null);
            holder = new EventHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image_select);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete_pic);
            convertView.setTag(holder);
        } else {
            holder = (EventHolder) convertView.getTag();
        }
        imageLoader.displayImage(item, holder.image);
        // Only the last position hides the delete icon: with three URLs, positions 0 and 1 show it
        // and position 2 does not.
        if(getCount()-1==position){
            holder.delete.setVisibility(View.GONE);
        }else{
            holder.delete.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind, so a recycled icon deletes the URL shown now rather
        // than the one it held first.
        holder.delete.setOnClickListener(new MyClickListener(item));

        return convertView;
    }

    private class MyClickListener implements View.OnClickListener {

        private String mItem;

        public MyClickListener(String item) {
            this.mItem = item;
        }

        @Override
        public void onClick(View arg0) {
            // Removing alone would leave the list stale; notifyDataSetChanged makes it call
            // getView again over the shorter data.
            removeItem(mItem);
            notifyDataSetChanged();
        }
    }

    private static class EventHolder {
        public ImageView image;
        public TextView status;
        public ImageView share;
        public ImageView delete;
    }

    @Override
    public int getLoadingResouce() {
        return R.drawable.touxiang;
    }

    @Override
    public int getEmptyResouce() {
        return R.drawable.touxiang;
    }

    @Override
    public int getFailResouce() {
        return R.drawable.touxiang;
    }

}
