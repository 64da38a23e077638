/*
 * Picks one of four row layouts for each news item and passes row building to a matching factory.
 * getItemViewType sorts an item into text, image, gif or video, getView sends it to the factory of
 * that type, and hideTitle pushes one flag to all four factories. The video factory also acts as
 * the list's scroll listener through getOnScrollListener.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.dorrerio.quickturn.models.NewInfo;

import java.util.List;

public class AllNewsAdapter extends BaseItemAdapter<NewInfo> {

    public static final int news_type_text=0;
    public static final int news_type_img=1;
    public static final int news_type_gif=2;
    public static final int news_type_video=3;
    /**
     * Field initializers run after super(dataList, context) returns, so each factory receives the
     * inherited mContext as the base constructor left it.
     */
    private  BaseFactory textFactory=new NewsTextFactory(mContext,this);
    private  BaseFactory imageFactory=new NewsImageFactory(mContext,this);
    public  NewsVideoFactory videoFactory=new NewsVideoFactory(mContext,this);
    private  BaseFactory gifFactory=new NewsGifFactory(mContext,this);
    public AllNewsAdapter(List<NewInfo> dataList, Context context) {
        super(dataList, context);
    }

    /**
     * Only stores the flag in each factory; nothing here rebuilds rows already on screen.
     */
    public void hideTitle(boolean isHide){
        textFactory.setHideTitle(isHide);
        imageFactory.setHideTitle(isHide);
        videoFactory.setHideTitle(isHide);
        gifFactory.setHideTitle(isHide);
    }
    @Override
    public int getViewTypeCount() {
        // Must cover every type getItemViewType returns, 0 through 3, because the list keeps a
        // separate pool of recycled views per type.
        return 4;
    }
    @Override
    public int getItemViewType(int position) {
        int type=news_type_text;
        NewInfo newInfo=getItem(position);
        // Videos take precedence over images, so an item with both is a video row. For images only
        // the first URL is checked, case-sensitively: [a.gif, b.jpg] gives gif, and [a.jpg, b.gif]
        // gives image.
        if(newInfo.getVideos()!=null&&newInfo.getVideos().size()>0){
                type=news_type_video;
        }else if(newInfo.getImages()!=null&&newInfo.getImages().size()>0){
            if(newInfo.getImages().get(0).getImage_url().endsWith(".gif")){//gif类型
                type=news_type_gif;
            }else{
                type=news_type_img;
            }
        }
        return type;
    }
    @Override
    public View getView(final int position,NewInfo item, View convertView) {
       final int type=getItemViewType(position);
            switch (type) {
                case news_type_text:
                    convertView = textFactory.createView(position,item,convertView);
                    break;
                case news_type_img:
                    convertView = imageFactory.createView(position,item,convertView);
                    break;
                case news_type_gif:
                    convertView = gifFactory.createView(position,item,convertView);
                    break;
                case news_type_video:
                    convertView = videoFactory.createView(position,item,convertView);
                    break;
            }

        return convertView;
    }
    public AbsListView.OnScrollListener getOnScrollListener(){
        return videoFactory;
    }
}
