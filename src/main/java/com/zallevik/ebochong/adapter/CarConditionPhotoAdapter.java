/*
 * Feeds an adapter view with car-condition photo slots. Each slot shows the decoded image at the
 * pick's url, or the pick's default drawable when it has no image yet. Rows are inflated once and
 * then reused through a holder kept in the view tag. Each bind attaches a click handler that
 * reports the row's position to the listener given to setOnPhotoClickListener. That listener is
 * called without a null check, so it must be set before any photo can be tapped. setPickList
 * replaces the backing list.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallevik.ebochong.Bean.CarConditionImagePick;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class CarConditionPhotoAdapter extends BaseAdapter {
    private ArrayList<CarConditionImagePick> pickList;
    private Context context;
    private OnPhotoClickListener listener;

    public CarConditionPhotoAdapter(ArrayList<CarConditionImagePick> pickList, Context context) {
        this.pickList = pickList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return pickList.size();
    }

    @Override
    public Object getItem(int position) {
        return pickList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final PhotoHolder photoHolder;
        //如果convertView为空，加载布局，获取控件
        if (convertView == null) {
            photoHolder = new PhotoHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_car_condition_feed_back, parent, false);
            photoHolder.photo = (ImageView) view.findViewById(R.id.iv_photo);
            view.setTag(photoHolder);
        } else {
            //convertView不为空，复用convertView
            view = convertView;
            photoHolder = (PhotoHolder) view.getTag();
        }
        // This is bound on every call, not only when the row is inflated, because a reused row
        // still holds the handler for the position it showed before. The new handler captures this
        // row's position.
        photoHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPhotoClick(view, position);
            }
        });
        CarConditionImagePick pick = pickList.get(position);
        // getHasImage picks the source. True decodes the file at getUrl through ImageUtils; false
        // decodes the drawable resource id from getDefaultImage.
        if (pick.getHasImage()){
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(pick.getUrl());
            photoHolder.photo.setImageBitmap(bitmap);
        }else {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), pick.getDefaultImage());
            photoHolder.photo.setImageBitmap(bitmap);
        }
        return view;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener){
        this.listener = listener;
    }

    public void setPickList(List<CarConditionImagePick> pickList){
        // The argument is cast to ArrayList, so any other List implementation throws
        // ClassCastException here.
        this.pickList = (ArrayList<CarConditionImagePick>) pickList;
    }

    class PhotoHolder{
        ImageView photo;
    }

    public interface OnPhotoClickListener{
        void onPhotoClick(View view, int position);
    }
}
