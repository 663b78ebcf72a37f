/*
 * Backs the car list screen with three row kinds: car rows, one trailing footer row, and an
 * empty-state row that replaces everything when there are no cars. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills only car
 * rows. Car rows send their set-default, delete and modify taps back to the hosting
 * CarInfoActivity by adapter position. The footer and empty rows open CarDetailActivity for a
 * result. The public editMode flag is read on each bind and switches car rows between the sliding
 * edit panel and the set-default link.
 */
package com.zallevik.ebochong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevik.ebochong.Bean.CarInfo;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.CarDetailActivity;
import com.zallevik.ebochong.activity.CarInfoActivity;
import com.zallevik.ebochong.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class CarInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<CarInfo> carList = new ArrayList<>();
    private CarItemClickListener listener;
    /**
     * Number of footer rows appended after the cars. getItemCount adds it, and getItemViewType
     * treats positions at or past getCarCount() as footer only while it is nonzero.
     */
    private int footerCount = 1;//footerView的数量
    /**
     * Read on every bind: 1 shows each row's edit panel and any other value hides it. A change
     * shows only after rows are bound again, for example after notifyDataSetChanged().
     */
    public int editMode = 0;    // 为 1 时显示编辑面板

    /**
     * Keeps the caller's list object itself, so later changes to that list appear once the adapter
     * is notified.
     */
    public CarInfoAdapter(Context context, List<CarInfo> list) {
        carList = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the empty row. With no cars, getItemCount is 0 + footerCount = 1, so the
        // single position 0 gets the empty layout instead of the footer.
        if (carList == null||carList.size()==0) {
            return 2;
        }
        // Type 1 is the footer. Example: with 3 cars the count is 4, so positions 0 to 2 are cars
        // (type 0) and position 3 is the footer.
        if (footerCount != 0 && position >= getCarCount()) {
            return 1;
        }
        return 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2) {
            View emptyView = LayoutInflater.from(context).inflate(R.layout.item_carinfo_list_empty, parent, false);
            EmptyViewHolder better = new EmptyViewHolder(emptyView);
            return better;
        }

        if (viewType == 1) {
            View bottomView = LayoutInflater.from(context).inflate(R.layout.item_carinfo_list_footer, parent, false);
            BottomViewHolder better = new BottomViewHolder(bottomView);
            return better;
        }
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_car_list_info, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder((view));
            return myViewHolder;
        }
        // Reached only for a view type other than 0, 1 or 2, which getItemViewType never returns.
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer and empty rows carry no per-position data; their buttons are wired once in the
        // holder constructors.
        if (!(holder instanceof MyViewHolder))
            return;
        MyViewHolder myHolder = (MyViewHolder) holder;
        myHolder.plateText.setText(carList.get(position).getCarNum());
        if (carList.get(position).isDefault()) {
            myHolder.defaultText.setText(context.getString(R.string.default_car));
            // Binding the default car also writes its plate number into the login_info preference
            // store, so that value is rewritten every time this row is bound.
            PreferenceStore.getInstance("login_info").setPlateNo(carList.get(position).getCarNum());
        } else {
            myHolder.defaultText.setText("");
        }
        if (editMode == 1) {
            // The visibility checks make the panel slide run only when its state really changes,
            // not on every rebind of a panel that is already open or closed.
            if (myHolder.editLayout.getVisibility() != View.VISIBLE) {
                slideIn(myHolder.editLayout);
                myHolder.editLayout.setVisibility(View.VISIBLE);
            }
            // In edit mode the set-default link is hidden for every car, default or not.
            myHolder.setDefaultView.setVisibility(View.INVISIBLE);
        } else {
            if (myHolder.editLayout.getVisibility() != View.INVISIBLE) {
                slideOut(myHolder.editLayout);
                myHolder.editLayout.setVisibility(View.INVISIBLE);
            }
            // Outside edit mode only non-default cars offer the set-default link.
            if (carList.get(position).isDefault()) {
                myHolder.setDefaultView.setVisibility(View.INVISIBLE);
            } else {
                myHolder.setDefaultView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Cars plus footer rows. With the default footerCount of 1, the list never reports zero
        // items.
        return getCarCount() + footerCount;
    }

    /**
     * @return 车辆条目数
     */
    public int getCarCount() {
        return carList.size();
    }

    public class BottomViewHolder extends RecyclerView.ViewHolder {
        public Button addButton;

        public BottomViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add);
            // Opens the car detail screen with the position extra set to the string "0" and
            // request code 1, so the result returns to the activity's onActivityResult. Nothing
            // starts when the context is not an Activity.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CarDetailActivity.class);
                    intent.putExtra("position", "0");
                    if(context instanceof Activity){
                        ((Activity) context).startActivityForResult(intent, 1);
                    }
                }
            });
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public Button addButton;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add);
            // Same add action as the footer button: request code 1 and position extra "0".
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CarDetailActivity.class);
                    intent.putExtra("position", "0");
                    if(context instanceof Activity){
                        ((Activity) context).startActivityForResult(intent, 1);
                    }

                }
            });
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView plateText;
        public TextView defaultText;
        public TextView setDefaultView;
        public LinearLayout editLayout;
        public TextView deleteText;
        public TextView modifyText;

        public MyViewHolder(View itemView) {
            super(itemView);
            plateText = (TextView) itemView.findViewById(R.id.tv_license_plate);
            defaultText = (TextView) itemView.findViewById(R.id.tv_default);
            setDefaultView = (TextView) itemView.findViewById(R.id.tv_set_default_car);
            editLayout = (LinearLayout) itemView.findViewById(R.id.layout_edit);
            deleteText = (TextView) itemView.findViewById(R.id.tv_del);
            modifyText = (TextView) itemView.findViewById(R.id.tv_modify);

            // These three handlers cast the context to CarInfoActivity, so this adapter must be
            // hosted by that activity; the instanceof test only checks for an Activity. Each
            // passes getAdapterPosition(), the row's current position in the list.
            setDefaultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof Activity){
                        ((CarInfoActivity) context).setDefaultCar(getAdapterPosition());
                    }
                }
            });

            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof Activity){
                        ((CarInfoActivity) context).confirmDelete(getAdapterPosition());
                    }
                }
            });
            modifyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof Activity){
                        ((CarInfoActivity) context).openCarDetail(getAdapterPosition());
                    }
                }
            });
            // Whole-row taps reach listener only when one has been set; otherwise they are
            // ignored.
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

    public interface CarItemClickListener {
        void onItemClick(View view, int position);
    }

    private void slideIn(View view) {
        // Starts the panel 500 pixels to the right of its place and moves it back over 500 ms.
        // With fill-after off, the view ends at its layout position.
        TranslateAnimation anim = new TranslateAnimation(500, 0, 0, 0);
        anim.setDuration(500);// 动画持续时间
        anim.setFillAfter(false);
        view.startAnimation(anim);

    }

    private void slideOut(View view) {
        // Mirror of slideIn: moves 500 pixels to the right over 500 ms. The caller hides the panel
        // right after starting this.
        TranslateAnimation anim = new TranslateAnimation(0, 500, 0, 0);
        anim.setDuration(500);// 动画持续时间
        anim.setFillAfter(false);
        view.startAnimation(anim);

    }


}
