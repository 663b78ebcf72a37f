/*
 * Binds PropertyPost items to rows showing a network-loaded preview image, a title, preview text
 * and a creation date. The image is loaded with the Volley ImageLoader from ImageLoaderUtils. The
 * same fallback drawable is shown both for an empty URL and for a failed load. Row clicks reach
 * the listener set through setListener, with the holder's adapter position at click time.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zallevik.ebochong.Bean.PropertyPost;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProperPostAdapter extends RecyclerView.Adapter<ProperPostAdapter.MyViewHolder> {
    
    private Context context;
    /**
     * Replaced by the caller's list in the constructor and read by reference. It must be non-null,
     * since getItemCount calls size() on it.
     */
    private List<PropertyPost> items = new ArrayList<>();
    private ProperPostClickListener listener;
    
    public ProperPostAdapter(Context context, List<PropertyPost> items) {
        this.context = context;
        this.items = items;
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    public void setListener(ProperPostClickListener listener) {
        this.listener = listener;
    }

    public interface ProperPostClickListener {
        void onItemClick(View view, int position);
    }
    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_property_post_list, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }
    
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(context);
        // Set before the URL so that a failed request shows the fallback image instead of an empty
        // view.
        holder.postImage.setErrorImageResId(R.drawable.image_proper_post_fail);
        // A null or empty preview URL skips the network request and shows the fallback directly.
        if (!TextUtils.isEmpty(items.get(position).getPreImg())) {
            holder.postImage.setImageUrl(items.get(position).getPreImg(), imageLoader);//设置图片地址和ImageLoader对象
        } else {
            holder.postImage.setImageResource(R.drawable.image_proper_post_fail);
        }
        holder.postTitle.setText(items.get(position).getTitle());
        holder.content.setText(items.get(position).getPreComment());
        // A new formatter is built on each bind. The US locale keeps the digits in ASCII whatever
        // the device language, giving a four-digit year, two-digit month and two-digit day joined
        // by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("US"));
        String dateString = sdf.format((items.get(position).getCreateDate()));
        holder.date.setText(dateString);
    }
    
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public NetworkImageView postImage;
        public TextView postTitle;
        public TextView content;
        public TextView date;

        public MyViewHolder(final View itemView) {
            super(itemView);
            postImage = (NetworkImageView) itemView.findViewById(R.id.iv_post_image);
            postTitle = (TextView) itemView.findViewById(R.id.tv_post_title);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            // The listener is read at click time, so clicks before setListener do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
