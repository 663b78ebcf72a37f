/*
 * Binds a list of Car objects to item_rent_car rows for a list view, caching each row's child
 * views in a CarViewHolder stored as the row's tag. The list and a filter string are replaced
 * together through updateData, which triggers a redraw, and getView reads the current list every
 * time it binds a row. Each row shows the first car image, a bonus line when the total bonus is
 * positive, a colored battery level with an icon, the remaining mileage and the seat count. Taps
 * on a row's ll_main area are passed to the listener given to setOnCarClickListener, which must be
 * set before any row is tapped because the handler calls it directly.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zallevik.ebochong.Bean.Car;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ImageLoaderUtils;
import com.zallevik.ebochong.utils.NumberUtils;
import com.zallevik.ebochong.view.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter extends BaseAdapter {
    public interface OnCarClickListener {
        void onCarClick(Car car);
    }
    private Context context;
    /**
     * Starts empty so getCount returns 0 until updateData runs, and updateData replaces this
     * reference with the caller's list.
     */
    private List<Car> cars = new ArrayList<>();
    private OnCarClickListener clickListener;
    public CarListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public Object getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Holds the filter string last passed to updateData.
     */
    private String filterValue;

    /**
     * Lets a recycled row reuse its findViewById lookups instead of repeating them on every bind.
     */
    class CarViewHolder {
        TextView tvName, tvPlateNum, tvElectricQuantity, tvSurplusMileage, tvSeating, tvRewardValue;
        ImageView ivProgress;
        NetworkImageView imgContent;
        PercentLinearLayout lyRewards;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarViewHolder holder = null;
        if (convertView == null) {
            holder = new CarViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_rent_car, parent, false);
            // The holder is tagged before its fields are filled, which works because the tag holds
            // the same object that is filled below.
            convertView.setTag(holder);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPlateNum = (TextView) convertView.findViewById(R.id.tv_plate_num);
            holder.tvSurplusMileage = (TextView) convertView.findViewById(R.id.tv_surplusMileage);
            holder.tvSeating = (TextView) convertView.findViewById(R.id.tv_seating);
            holder.ivProgress = (ImageView) convertView.findViewById(R.id.iv_progress);
            holder.tvElectricQuantity = (TextView) convertView.findViewById(R.id.tv_electric_quantity);
            holder.imgContent = (NetworkImageView) convertView.findViewById(R.id.iv_content);
            LinearLayout llArrowRight = (LinearLayout) convertView.findViewById(R.id.ll_arrow_right);
            holder.lyRewards = (PercentLinearLayout) convertView.findViewById(R.id.ly_rewards);
            holder.tvRewardValue = (TextView) convertView.findViewById(R.id.tv_reward_value);
        } else {
            holder = (CarViewHolder) convertView.getTag();
        }

        Car car = cars.get(position);

        if (car.getCarImages() != null) {
            ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(context);
            holder.imgContent.setDefaultImageResId(R.drawable.moren_cheliangtu);

            // only the first of the "|"-separated images is shown
            String[] urls = car.getCarImages().split("\\|");
            if (urls!=null){
                // Only the first "|"-separated entry is used and appended to
                // Constants.carImageUrl, so "a.jpg|b.jpg" loads carImageUrl + "a.jpg".
                holder.imgContent.setImageUrl(Constants.carImageUrl +urls[0], imageLoader);
            }
        } else {
            holder.imgContent.setDefaultImageResId(R.drawable.moren_cheliangtu);
            // A null URL makes the NetworkImageView show its default image, so a recycled row
            // drops the previous car's picture.
            holder.imgContent.setImageUrl(null, ImageLoaderUtils.getImageLoader(context));
        }

        // The bonus line is hidden first so a recycled row that showed a bonus does not keep it
        // when this car has none.
        holder.lyRewards.setVisibility(View.GONE);
        if ("5".equals(filterValue)) {

        }

        try {
            if (car.getTotalBonus() != null) {
                double totalBonus = car.getTotalBonus();
                if(totalBonus>0) {
                    holder.lyRewards.setVisibility(View.VISIBLE);
                    // The bonus is cut to a whole number, so 12.8 shows as 12, and the text
                    // becomes the random_rewards string followed by "12元", with the color and bold
                    // spans on the first occurrence of "12".
                    int v = (int) totalBonus;
                    String str = context.getString(R.string.random_rewards) + v + "元";
                    SpannableStringBuilder builder = new SpannableStringBuilder(str);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_ff9640));
                    builder.setSpan(redSpan, str.indexOf("" + v), str.indexOf("" + v) + ("" + v).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    builder.setSpan(boldSpan, str.indexOf("" + v), str.indexOf("" + v) + ("" + v).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.tvRewardValue.setText(builder);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }


        holder.tvName.setText(NumberUtils.emptyIfNull(car.getCarBrandName()) + NumberUtils.emptyIfNull(car.getCarTypeName()));
        holder.tvPlateNum.setText(car.getCarNum() == null ? "" : car.getCarNum() + "");
        // A null level counts as 0, and only a level above 30 is green, so "30" is yellow and
        // "30.5" is green.
        double percent = car.getSurplusElectricity() != null ? Double.parseDouble(car.getSurplusElectricity()) : 0;
        int bg = percent > 30 ? R.color.green_40D39B : R.color.yellow_FF8125;

        holder.tvElectricQuantity.setTextColor(context.getResources().getColor(bg));

        holder.ivProgress.setImageResource(CommonUtils.getBatteryIconRes(car.getSurplusElectricity()!=null?Double.parseDouble(car.getSurplusElectricity()):0));
        // The level is cut to an integer with a percent sign, so "87.6" shows "87%", while a null
        // level shows "0" with no sign.
        holder.tvElectricQuantity.setText(car.getSurplusElectricity() == null ? "0" : (int)Double.parseDouble(car.getSurplusElectricity()) + "%");
        holder.tvSurplusMileage.setText(NumberUtils.emptyIfNull(car.getSurplusMileage()) + "公里");
        holder.tvSeating.setText(NumberUtils.emptyIfNull(car.getCarLoad()) + "座");
        // A new listener is set on each bind so a recycled row reports the car at its current
        // position.
        convertView.findViewById(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onCarClick(cars.get(position));
            }
        });

        return convertView;
    }


    /**
     * Swaps in the new list and filter, then notifies so the list view calls getView again.
     */
    public void updateData(List<Car> list, String filterValue) {
        this.cars = list;
        this.filterValue = filterValue;
        notifyDataSetChanged();
    }

    public void setOnCarClickListener(OnCarClickListener listener) {
        this.clickListener = listener;
    }

}
