/*
 * Shows Ads as rows with a title, a creation time and a preview image loaded through Volley's
 * ImageLoader. Each holder keeps the ImageContainer of its last request, so that request can be
 * cancelled when the holder is reused. Only taps on a row's detail area reach the
 * PromotionItemClickListener.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zallevik.ebochong.Bean.Ads;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.BitmapCache;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.view.RoundIconTopView;

import java.util.ArrayList;
import java.util.List;

public class BusinessPromotionAdapter extends RecyclerView.Adapter<BusinessPromotionAdapter.MyViewHolder> {
	
	private PromotionItemClickListener itemClickListener;
	private Context context;
	private List<Ads> ads = new ArrayList<Ads>();
    private ImageLoader imageLoader;
    /**
     * static, so the Volley queue is created once, from the application context, and shared by all
     * instances.
     */
    private static RequestQueue requestQueue;
	public BusinessPromotionAdapter(Context context, List<Ads> ads){
		this.ads = ads;
		this.context = context;
        // Each adapter builds its own ImageLoader and BitmapCache on one shared Volley queue, so the
        // image cache is not shared between adapter instances.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
	}
	
	@Override
	public int getItemCount() {
		return ads.size();
	}
	public void setOnItemClickListener(PromotionItemClickListener listener){
		itemClickListener = listener;
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.item_business_promotion, parent, false);

		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		holder.titleText.setText(ads.get(position).getTitle());
		// createDate must hold a decimal number string. Long.parseLong throws otherwise, and
		// nothing here catches it. The formatted time goes through NumberUtils.emptyIfNull before
		// it is shown.
		holder.dateText.setText(NumberUtils
				.emptyIfNull(DateUtil.formatClockHm(Long.parseLong(ads.get(position).getCreateDate()))));

		// A default image id of 0 means Volley sets no placeholder while loading.
		// bg_activity_error_default is shown if the load fails.
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.imageView,
				0, R.drawable.bg_activity_error_default);
		// Cancels the request still attached to a recycled holder, so a late response for an
		// earlier ad cannot overwrite this row's image.
		if (holder.imageContainer != null) {
			holder.imageContainer.cancelRequest();
		}
		// The new container is kept on the holder so the next bind can cancel it.
		holder.imageContainer = imageLoader.get(ads.get(position).getPreImg(), imageListener);
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder{
		public TextView titleText;
		public TextView dateText;
		public RoundIconTopView imageView;
		public RelativeLayout detailLayout;
		public ImageLoader.ImageContainer imageContainer;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			
			titleText = (TextView) itemView.findViewById(R.id.tv_text);
			dateText = (TextView) itemView.findViewById(R.id.tv_date);
			imageView = (RoundIconTopView) itemView.findViewById(R.id.iv_content);
			detailLayout = (RelativeLayout) itemView.findViewById(R.id.rl_detail);
			// Clicks are handled on detailLayout only, not on the whole item view.
			detailLayout.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, getAdapterPosition());
					}
				}
			});
		}
	}
	
	public interface PromotionItemClickListener{
		public void onItemClick(View view, int position);
	}

}
