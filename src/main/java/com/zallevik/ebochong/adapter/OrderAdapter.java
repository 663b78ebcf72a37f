/*
 * Renders one card per Order, picking the card's layout first from whether the order is a long
 * rental, and otherwise from its numeric type and status strings. getView inflates a row and
 * caches its views in OrderViewHolder, resets the views that only some branches change, then fills
 * text, icons and buttons for the chosen branch. Car pictures load asynchronously through a Volley
 * ImageLoader that runs on a queue shared by all instances. Taps on the open, close, more and
 * settle controls go to an OrderActionListener, which must be set before any of them is tapped.
 * Binding long-rent and type 4 rows also sets a boolean flag that callers read through getFlag.
 */
package com.zallevik.ebochong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zallevik.ebochong.Bean.Order;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.BitmapCache;
import com.zallevik.ebochong.utils.CommonUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.utils.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private List<Order> orders;

    private OrderActionListener listener;

    private Context context;

    /**
     * Static, so every OrderAdapter in the process shares one queue.
     */
    private static RequestQueue requestQueue;

    private ImageLoader imageLoader;

    public OrderAdapter(List<Order> orders, Context context) {
        this.orders = orders;
        this.context = context;
        // Adapter instances share one Volley queue, and car images are fetched through this
        // loader backed by BitmapCache.
        if (requestQueue == null) {
            // The application context is used because this static queue outlives any single
            // adapter and the context it was built with.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Each adapter gets a new ImageLoader and BitmapCache object, both running on the shared
        // queue.
        imageLoader = new ImageLoader(requestQueue, new BitmapCache());
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int arg0) {
        return orders.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Ids are positions, so they shift when setOrders supplies a reordered list.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder = null;
        // Any exception during binding, such as a NumberFormatException from a non-numeric type,
        // status or amount, is printed and the view is returned bound only as far as it got.
        try {
            if (convertView != null) {
                holder = (OrderViewHolder) convertView.getTag();
            } else {
                holder = new OrderViewHolder();
                // This final alias lets the handlers below read the holder's position field, which
                // every bind updates, so a recycled row acts on the order it currently shows.
                final OrderViewHolder rowHolder = holder;
                convertView = LayoutInflater.from(context).inflate(R.layout.item_home_order, parent, false);
                holder.carImage = (ImageView) convertView.findViewById(R.id.iv_car);
                holder.plateNo = (TextView) convertView.findViewById(R.id.tv_plate_no);
                holder.carTypeName = (TextView) convertView.findViewById(R.id.tv_cartype_name);
                holder.settleButton = (TextView) convertView.findViewById(R.id.tv_go_settle);
                holder.orderTip = (TextView) convertView.findViewById(R.id.tv_order_tip);
                holder.surplusMileage = (TextView) convertView.findViewById(R.id.tv_surplusMileage);
                holder.electricLayout = (LinearLayout) convertView.findViewById(R.id.ll_ele);
                holder.progressImage = (ImageView) convertView.findViewById(R.id.iv_progress);
                holder.chargePercent = (TextView) convertView.findViewById(R.id.tv_charge_percent);
                holder.orderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
                holder.orderTimeTip = (TextView) convertView.findViewById(R.id.tv_order_time_tip);
                holder.orderPrice = (TextView) convertView.findViewById(R.id.tv_order_price);
                holder.orderPriceTip = (TextView) convertView.findViewById(R.id.tv_order_price_tip);
                holder.subscribeTime = (TextView) convertView.findViewById(R.id.tv_subscribe_time);
                holder.yellowLayout = (LinearLayout) convertView.findViewById(R.id.ll_yellow);
                holder.greenLayout = (LinearLayout) convertView.findViewById(R.id.ll_green);
                holder.tipsLayout = (LinearLayout) convertView.findViewById(R.id.ll_tips);
                holder.operationLayout = (LinearLayout) convertView.findViewById(R.id.ll_car_operation);
                holder.subscribeLayout = (LinearLayout) convertView.findViewById(R.id.ly_subscribe);
                holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
                holder.longRentImage = (ImageView) convertView.findViewById(R.id.iv_long_rent);
                holder.yuanLabel = (TextView) convertView.findViewById(R.id.tv_yuan);
                // These three handlers are attached once per inflated row and call the listener
                // without a null check, so setListener must be called before rows are tapped.
                convertView.findViewById(R.id.ll_open).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onOpenClick(orders.get(rowHolder.position), orders.get(rowHolder.position).isLongRent());
                    }
                });
                convertView.findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCloseClick(orders.get(rowHolder.position), orders.get(rowHolder.position).isLongRent());
                    }
                });
                convertView.findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The more control dispatches on the rental kind of the row's current
                        // order, not the order the row was first built for.
                        if (orders.get(rowHolder.position).isLongRent()) {
                            listener.onLongRentMoreClick();
                        } else {
                            listener.onShortRentMoreClick();
                        }
                    }
                });
                convertView.setTag(holder);
            }

            // Position is recorded before any parsing that might throw, so the handlers target
            // this order even if the rest of the binding fails.
            holder.position = position;
            final Order order = orders.get(position);
            boolean isLongRent = order.isLongRent();
            if (order.getCarImages() != null) {
                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.carImage,
                        R.drawable.moren_cheliangtu, R.drawable.moren_cheliangtu);
                // Only the first of several pipe-separated names is loaded; for example,
                // "a.jpg|b.jpg" fetches Constants.carImageUrl + "a.jpg". The default car drawable
                // is shown while loading and on error.
                imageLoader.get(Constants.carImageUrl + order.getCarImages().split("\\|")[0], imageListener);
            } else {
                holder.carImage.setImageResource(R.drawable.moren_cheliangtu);
            }
            // Recycled rows carry state from the card they last showed, so views that only some
            // branches change are reset here first.
            holder.subscribeLayout.setVisibility(View.GONE);
            holder.carTypeName.setVisibility(View.GONE);
            holder.settleButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shouye_jiesuan));
            holder.orderTip.setText("");
            holder.longRentImage.setVisibility(View.GONE);
            holder.yuanLabel.setVisibility(View.VISIBLE);
            // The long-rent check comes before the type switch, and a long-rent row takes its
            // plate from getCarNum rather than getPlateNo.
            if (isLongRent) {
                holder.longRentImage.setVisibility(View.VISIBLE);
                holder.yuanLabel.setVisibility(View.GONE);
                holder.background.setVisibility(View.VISIBLE);
                holder.yellowLayout.setVisibility(View.VISIBLE);
                holder.electricLayout.setVisibility(View.VISIBLE);
                holder.plateNo.setText(order.getCarNum() != null ? order.getCarNum() : "未知车牌号");
                // Marks the flag for any long-rent row bound; getFlag reports it.
                setFlag(true);
                holder.operationLayout.setVisibility(View.VISIBLE);
                holder.settleButton.setVisibility(View.GONE);
                // Formats the end date as two-digit month-day, two spaces, then 24-hour
                // hour:minute.
                SimpleDateFormat formatter_1 = new SimpleDateFormat("MM-dd  HH:mm");
                holder.carTypeName.setVisibility(View.VISIBLE);
                holder.carTypeName.setText(order.getCarTypeName() != null ? order.getCarTypeName() : "未知车型");
                holder.orderTimeTip.setText("里程");
                holder.orderPriceTip.setText("到期时间");
                holder.orderPrice.setText(order.getUseEndDate() != null ? formatter_1.format(order.getUseEndDate()) : "");
                // A null mileage shows as "0"; the span sizing uses the text size of the tip label
                // above the value.
                CommonUtils.highlightTextSpans(context, order.getMileage() != null ? order.getMileage() + "" : "0", "公里", holder.orderTimeTip.getTextSize(), holder.orderTime);
                // A null remaining charge selects the battery icon for 0; a non-numeric one throws
                // and is caught below.
                holder.progressImage.setImageResource(CommonUtils.getBatteryIconRes(order.getSurplusElectricity() == null ? 0d : Double.parseDouble(order.getSurplusElectricity())));
                // The int cast truncates rather than rounds, so "87.9" shows as "87%"; null shows
                // "0%".
                holder.chargePercent.setText(order.getSurplusElectricity() != null ? (int) Double.parseDouble(order.getSurplusElectricity()) + "%" : "0%");
                holder.surplusMileage.setText(NumberUtils.emptyIfNull(order.getSurplusMileage()) + "公里");
            } else {
                holder.plateNo.setText(order.getPlateNo() != null ? order.getPlateNo() : "未知车牌号");
                // Types 1 to 4 each get their own layout; any other number leaves only the reset
                // defaults applied above.
                switch (Integer.parseInt(order.getType())) {
                    case 1:
                        holder.background.setVisibility(View.VISIBLE);
                        holder.yellowLayout.setVisibility(View.VISIBLE);
                        holder.greenLayout.setVisibility(View.VISIBLE);
                        holder.settleButton.setVisibility(View.GONE);
                        holder.tipsLayout.setVisibility(View.GONE);
                        holder.electricLayout.setVisibility(View.GONE);
                        holder.operationLayout.setVisibility(View.GONE);
                        CommonUtils.formatHourMinute(order.getOrderTime(), order.getEndTime());
                        String tipMessage = "";
                        // Status "1" shows the order amount and any other status shows the paid
                        // amount, so status "2" displays getPaidAmount().
                        if ("1".equals(order.getOrderStatus())) {
                            tipMessage += order.getOrderAmount();
                        } else {
                            tipMessage += order.getPaidAmount();
                        }
                        // With no site name the tip is empty; otherwise the site sentence gets the
                        // suffix from getChargeStatusText, which is empty for statuses outside 1
                        // to 4.
                        String tipMessage_next = order.getSiteName() != null ? "您的爱车停在" + order.getSiteName() + getChargeStatusText(order.getOrderStatus()) : "";
                        holder.orderTip.setText(tipMessage_next);
                        // The displayed duration runs from the order time to the end time.
                        CommonUtils.highlightTimeUnits(order.getOrderTime(), order.getEndTime(), context, holder.orderTimeTip.getTextSize(), holder.orderTime);
                        holder.orderTimeTip.setText("充电时长");
                        holder.orderPriceTip.setText("充电金额");
                        holder.orderPrice.setText(tipMessage);
                        break;
                    case 2:
                        holder.settleButton.setVisibility(View.GONE);
                        holder.yellowLayout.setVisibility(View.VISIBLE);
                        holder.greenLayout.setVisibility(View.VISIBLE);
                        holder.operationLayout.setVisibility(View.GONE);
                        holder.electricLayout.setVisibility(View.GONE);
                        CommonUtils.formatHourMinute(order.getOrderTime(), order.getEndTime());
                        // A null credit amount shows a fixed placeholder; otherwise the amount is
                        // shown with a currency unit appended.
                        String creditAmount = order.getCreditAmount() == null ? "无" : (order.getCreditAmount() + "元");
                        String siteName = order.getSiteName() != null ? "您的爱车停在" + order.getSiteName() : "";
                        // Status "6" shows the credit amount, while status "7" with pay status "0"
                        // shows the settle button instead. Any other combination leaves the tip,
                        // price and tips layout as this branch found them.
                        if ("6".equals(order.getOrderStatus())) {
                            holder.tipsLayout.setVisibility(View.VISIBLE);
                            holder.settleButton.setVisibility(View.GONE);
                            holder.orderTip.setText(siteName);
                            holder.orderPriceTip.setText("授信金额");
                            holder.orderPrice.setText(creditAmount);
                        } else if ("7".equals(order.getOrderStatus()) && "0".equals(order.getPayStatus())) {
                            holder.tipsLayout.setVisibility(View.GONE);
                            holder.settleButton.setVisibility(View.VISIBLE);
                            // The handler is replaced on each bind that shows the button,
                            // capturing this row's order and passing its position as a string.
                            holder.settleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onUnsettledParkingClick(order, position + "");
                                }
                            });
                            holder.orderTip.setText("您上次的停车费用未结算");
                            holder.orderPriceTip.setText("停车费用");
                            // Double.valueOf throws on a null or non-numeric amount, which the
                            // outer catch absorbs.
                            holder.orderPrice.setText(NumberUtils.formatMoney(Double.valueOf(order.getOrderAmount())));
                        }
                        holder.orderTimeTip.setText("停车时长");
                        CommonUtils.highlightTimeUnits(order.getOrderTime(), order.getEndTime(), context, holder.orderTimeTip.getTextSize(), holder.orderTime);
                        break;
                    case 3:
                        // Type 3 hides the charge and card sections and shows only the reservation
                        // block with its end time.
                        holder.settleButton.setVisibility(View.GONE);
                        holder.electricLayout.setVisibility(View.GONE);

                        holder.yellowLayout.setVisibility(View.GONE);
                        holder.greenLayout.setVisibility(View.VISIBLE);
                        holder.tipsLayout.setVisibility(View.GONE);
                        holder.operationLayout.setVisibility(View.GONE);
                        holder.background.setVisibility(View.GONE);

                        holder.subscribeLayout.setVisibility(View.VISIBLE);
                        holder.orderTip.setText(order.getSiteName() != null ? "您已预约" + order.getSiteName() : "");

                        // Only the end time is shown, formatted by DateUtil.formatClock.
                        String endClock = DateUtil.formatClock(order.getEndTime());
                        holder.subscribeTime.setText(endClock);
                        break;
                    case 4:
                        holder.background.setVisibility(View.VISIBLE);
                        holder.yellowLayout.setVisibility(View.VISIBLE);
                        holder.tipsLayout.setVisibility(View.GONE);
                        holder.electricLayout.setVisibility(View.VISIBLE);
                        String useEndTimeText = order.getUseEndTime();
                        String useTimeStartText = order.getUseStartTime();
                        holder.orderTip.setText("");
                        // Status "6" shows the rental controls and live battery data; any other
                        // status shows a settle button instead.
                        if ("6".equals(order.getOrderStatus())) {
                            setFlag(true);
                            holder.operationLayout.setVisibility(View.VISIBLE);
                            holder.settleButton.setVisibility(View.GONE);
                            // The duration is drawn only when both times are non-empty; they are
                            // parsed as long values, and otherwise orderTime keeps whatever text
                            // it had.
                            if (!TextUtils.isEmpty(useTimeStartText) && !TextUtils.isEmpty(useEndTimeText)) {
                                CommonUtils.highlightTimeUnits(Long.parseLong(useTimeStartText), Long.parseLong(useEndTimeText), context, holder.orderTimeTip.getTextSize(), holder.orderTime);
                            }
                            holder.carTypeName.setVisibility(View.VISIBLE);
                            holder.carTypeName.setText(order.getCarTypeName() != null ? order.getCarTypeName() : "未知车型");
                            holder.orderTimeTip.setText("租车时长");
                            holder.orderPriceTip.setText("租车费用");
                            holder.orderPrice.setText(NumberUtils.formatMoney(Double.valueOf(order.getOrderAmount())));
                            holder.progressImage.setImageResource(CommonUtils.getBatteryIconRes(order.getSurplusElectricity() == null ? 0d : Double.parseDouble(order.getSurplusElectricity())));
                            holder.chargePercent.setText(order.getSurplusElectricity() != null ? (int) Double.parseDouble(order.getSurplusElectricity()) + "%" : "0%");
                            holder.surplusMileage.setText(NumberUtils.emptyIfNull(order.getSurplusMileage()) + "公里");
                        } else {
                            // Clears the flag, so getFlag reflects whichever of these rows was
                            // bound last.
                            setFlag(false);
                            holder.operationLayout.setVisibility(View.GONE);
                            holder.settleButton.setVisibility(View.VISIBLE);
                            holder.greenLayout.setVisibility(View.GONE);
                            holder.carTypeName.setVisibility(View.GONE);
                            holder.settleButton.setText("");
                            // The settle background is swapped here; the reset near the top of
                            // getView restores the default on the next bind.
                            holder.settleButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.home_jiesuan));
                            holder.settleButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Settlement is requested by order number only.
                                    listener.onSettleClick(order.getOrderNo());
                                }
                            });
                            holder.orderTip.setText("");
                            if (!TextUtils.isEmpty(useTimeStartText) && !TextUtils.isEmpty(useEndTimeText)) {
                                CommonUtils.highlightTimeUnits(Long.parseLong(useTimeStartText), Long.parseLong(useEndTimeText), context, holder.orderTimeTip.getTextSize(), holder.orderTime);
                            }
                            holder.orderTimeTip.setText("租车时间");
                            holder.orderPrice.setText(NumberUtils.formatMoney(Double.valueOf(order.getOrderAmount())));
                            holder.orderPriceTip.setText("租车费用");
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * All six callbacks run on the thread that handles the row's click events, from handlers
     * attached in getView.
     */
    public interface OrderActionListener {
        public void onLongRentMoreClick();

        public void onShortRentMoreClick();

        public void onSettleClick(String orderNo);

        public void onUnsettledParkingClick(Order order, String position);

        public void onCloseClick(Order order, boolean isLongRent);

        public void onOpenClick(Order order, boolean isLongRent);
    }

    /**
     * Besides cached views, the holder keeps the position it was last bound to, which the per-row
     * handlers read at click time.
     */
    class OrderViewHolder {
        ImageView carImage;
        TextView plateNo;
        TextView carTypeName;
        ImageView progressImage;
        TextView chargePercent;
        TextView surplusMileage;
        TextView orderTime;
        TextView orderTimeTip;
        TextView orderPrice;
        TextView orderPriceTip;
        TextView settleButton;
        LinearLayout tipsLayout;
        TextView orderTip;
        LinearLayout yellowLayout;
        LinearLayout greenLayout;
        LinearLayout operationLayout;
        TextView subscribeTime;
        LinearLayout subscribeLayout;
        LinearLayout electricLayout;
        RelativeLayout background;
        ImageView longRentImage;
        TextView yuanLabel;
        int position;
    }

    public void setListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the value set by the most recently bound long-rent or type 4 row; types 1 to 3 never
     * change it, and the order of getView calls is up to the list view.
     */
    public boolean getFlag() {
        return this.flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    private boolean flag;

    /**
     * Keeps the given list reference and asks the list view to redraw every visible row from it.
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * Statuses 1 to 4 map to suffixes starting with a comma, and any other number gives ""; for
     * example, "3" appends the third suffix to the site sentence. A non-numeric status throws
     * NumberFormatException, which getView catches.
     */
    private String getChargeStatusText(String status) {
        String statusText = "";
        switch (Integer.parseInt(status)) {
            case 1:
                statusText = ",正在充电";
                break;
            case 2:
                statusText = ",已完成";
                break;
            case 3:
                statusText = ",己充满";
                break;
            case 4:
                statusText = ",己中断";
                break;
        }
        return statusText;
    }

}
