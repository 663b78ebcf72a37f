/*
 * Shows one page of a car-type list, mapping each local position to the global index position +
 * page * pageSize in getCount, getItem, getItemId and getView. Each cell shows brand and type
 * name, a selection background and a Glide-loaded image. Tapping a cell flips the entity's select
 * flag in the list and redraws this adapter, so the selection is stored in the entities, not in
 * the adapter.
 */
package com.zallevik.ebochong.adapter.cartype;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.zallevik.ebochong.Bean.CarTypeEntity;
import com.zallevik.ebochong.R;

import java.util.List;

public class CarTypeAdapter extends BaseAdapter{

    private List<CarTypeEntity> carTypes;
    private int page;
    private int pageSize;
    private Context context;

    public CarTypeAdapter(Context context, List<CarTypeEntity> carTypes, int page, int pageSize) {
        this.context = context;
        this.carTypes = carTypes;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // With 10 items and pageSize 8, page 0 has 8 cells, since 10 is more than 8, and page 1
        // has 10 - 8 = 2.
        return carTypes.size() <= (page + 1) * pageSize ? carTypes.size() - page * pageSize : pageSize;
    }

    @Override
    public CarTypeEntity getItem(int position) {
        // Local position 3 on page 1 with pageSize 8 reads list index 11.
        return carTypes.get(position + page * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + page * pageSize;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CarTypeViewHolder carTypeViewHolder;
        if (convertView == null) {
            carTypeViewHolder = new CarTypeViewHolder();
            // Inflated without a parent, so the layout's root layout parameters are not applied
            // from a parent.
            convertView = View.inflate(context, R.layout.item_select_cartype_info, null);
            carTypeViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_cartype_name);
            carTypeViewHolder.lySelect = (RelativeLayout) convertView.findViewById(R.id.ly_select);
            carTypeViewHolder.ivCarIcon = (ImageView) convertView.findViewById(R.id.iv_car_icon);
            convertView.setTag(carTypeViewHolder);
        } else {
            carTypeViewHolder = (CarTypeViewHolder) convertView.getTag();
        }
        final int index = position + page * pageSize;

        // The name is the brand name followed by the type name, and a car type with no brand shows
        // an empty name.
        if (carTypes.get(index).getCarBrand() != null) {
            carTypeViewHolder.tvName.setText(carTypes.get(index).getCarBrand().getCarBrandName() + carTypes.get(index).getCarTypeName());
        } else {
            carTypeViewHolder.tvName.setText("");
        }

        // The background follows the entity's select flag, so it stays right after a cell is
        // recycled.
        carTypeViewHolder.lySelect.setBackgroundResource(carTypes.get(index).isSelect() ? R.drawable.icon_map_sel : R.drawable.icon_map_n);

        if (carTypes.get(index).getCarImages() != null) {
            // Glide shows moren_cheliangtu while the image loads and car_type_default if loading
            // fails.
            DrawableTypeRequest<String> request = Glide.with(context).load(carTypes.get(index).getCarImages());
            request.error(R.drawable.car_type_default);
            request.placeholder(R.drawable.moren_cheliangtu);
            request.crossFade();
            request.into(carTypeViewHolder.ivCarIcon);
        } else {
            carTypeViewHolder.ivCarIcon.setImageResource(R.drawable.car_type_default);
        }

        // The flag is changed on the list entity itself, and only this adapter is told to redraw.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = carTypes.get(index).isSelect();
                carTypes.get(index).setSelect(!isSelected);
                CarTypeAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class CarTypeViewHolder {
        private TextView tvName;
        private RelativeLayout lySelect;
        private ImageView ivCarIcon;
    }
}
