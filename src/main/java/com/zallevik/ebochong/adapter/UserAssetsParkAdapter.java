/*
 * Binds a list of Park records to a RecyclerView. It shows one card per park plus a trailing
 * footer row, or a single apply-for-sharing row when the list is empty. onBindViewHolder fills
 * each card from the park's fields, and the holders' click listeners change the card at once and
 * then call updateOpenType or requestOpenLock, which send requests through ApiClient with this
 * adapter as the callback. onSuccess and onError tell the two requests apart by tag: 1 for the
 * share toggle and 2 for the lock. On a code of 1, a toggle asks the hosting
 * UserAssetsParkActivity to reload; otherwise the rows are redrawn from the unchanged list.
 */
package com.zallevik.ebochong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zallevik.ebochong.Bean.Park;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.ApplyShareParkActivity;
import com.zallevik.ebochong.activity.ParkCostSetActivity;
import com.zallevik.ebochong.activity.UserAssetsParkActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.DateUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>Description: 车位列表 适配器</p>
 */
public class UserAssetsParkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements JsonVolleyCallback {

    /**
     * Replaced by the constructor's argument, so the adapter keeps the caller's list object itself
     * and reads it on every bind.
     */
    private List<Park> parks = new ArrayList<>();
    /**
     * Added to the park count in getItemCount; with 1, a list of 3 parks gives 4 rows, the last
     * one being the footer.
     */
    private int footerCount = 1;    // 脚布局控制变量 1为展示
    private Context context;

    public UserAssetsParkAdapter(Context context, List<Park> parks) {
        this.parks = parks;
        this.context = context;
    }

    // 布局数
    @Override
    public int getItemCount() {
        // With an empty list this is 0 + 1 = 1, and getItemViewType turns that one row into the
        // empty view rather than the footer.
        return getParkCount() + footerCount;
    }

    /**
     * Types are 2 for the empty view, 1 for the footer and 0 for a park card, matching the
     * branches of onCreateViewHolder. The empty test comes first, so an empty list never shows the
     * footer. With 3 parks, positions 0 to 2 give 0 and position 3 gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (parks == null || parks.size() == 0) {
            return 2;
        } else if (footerCount != 0 && position >= getParkCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Chooses the binding by holder class rather than view type; EmptyViewHolder gets none here
     * because its only button is wired in its constructor.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            String shareDate, statusStr;

            // A share date is shown only when openDate is non-empty and openType is "1"; the
            // string is read with Long.parseLong before DateUtil formats it, so it must be a
            // decimal number.
            if (!TextUtils.isEmpty(parks.get(position).getOpenDate()) && TextUtils.equals("1", parks.get(position).getOpenType())) {
                shareDate = context.getString(R.string.parking_share_date) + " " + DateUtil.formatChineseDate(Long.parseLong(parks.get(position).getOpenDate()));
                ((MyViewHolder) holder).shareDate.setText(shareDate);
            } else {
                shareDate = context.getString(R.string.parking_share_date) + " " + context.getString(R.string.parking_share_no);
                ((MyViewHolder) holder).shareDate.setText(shareDate);
            }

            // parkStatus "1", "2" and "3" pick the strings available, park_no_available and
            // park_book; any other value, null included, leaves the status blank.
            if ("1".equals(parks.get(position).getParkStatus())) {
                statusStr = context.getString(R.string.available);
            } else if ("2".equals(parks.get(position).getParkStatus())) {
                statusStr = context.getString(R.string.park_no_available);
            } else if ("3".equals(parks.get(position).getParkStatus())) {
                statusStr = context.getString(R.string.park_book);
            } else {
                statusStr = "";
            }

            ((MyViewHolder) holder).status.setText(statusStr);

            String lockNum = context.getString(R.string.lock_num) + " " + parks.get(position).getParkCode();
            ((MyViewHolder) holder).lockNum.setText(lockNum);

            String address = context.getString(R.string.park_address) + " " + parks.get(position).getSiteAddress();
            ((MyViewHolder) holder).address.setText(address);

            // openType "1" hides the split view and commit button and shows the stop_share toggle
            // in orange; any other value shows them with a white share toggle. The shareToggle
            // listener sets the same two looks by hand, so a change to one must be made in both.
            if (TextUtils.equals("1", parks.get(position).getOpenType())) {  // 开放中

                ((MyViewHolder) holder).splitView.setVisibility(View.GONE);
                ((MyViewHolder) holder).commitButton.setVisibility(View.GONE);
                ((MyViewHolder) holder).shareToggle.setText(context.getString(R.string.stop_share));
                ((MyViewHolder) holder).shareToggle.setTextColor(ContextCompat.getColor(context, R.color.yellow_ff9640));
                ((MyViewHolder) holder).shareToggle.setBackgroundResource(R.drawable.orange_corner_border);

            } else {    // 非开放中
                ((MyViewHolder) holder).splitView.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).commitButton.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).shareToggle.setText(context.getString(R.string.share));
                ((MyViewHolder) holder).shareToggle.setTextColor(ContextCompat.getColor(context, R.color.white));
                ((MyViewHolder) holder).shareToggle.setBackgroundResource(R.drawable.bg_charge_amount);
            }

        } else if (holder instanceof BottomViewHolder) {
            ((BottomViewHolder) holder).footerText.setText(context.getString(R.string.park_assets_foot));

            // The footer line is the hint text followed by the phone number; the span ranges below
            // are measured from the lengths of these two strings.
            final String phone = context.getString(R.string.about_us_phone_num);
            String first = context.getString(R.string.park_assets_foot1);
            SpannableString spannableStr = new SpannableString(first + phone);

            // Example: a 10-character hint and an 11-digit number give gray over 0–10 and orange
            // over 10–21.
            spannableStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gay_666666)),
                    0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    // 前半段

            spannableStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow_ff9640)),
                    first.length(), phone.length() + first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    // 后半段

            // The clickable span covers the same range as the orange one, so only the number
            // reacts to taps.
            spannableStr.setSpan(new ClickableSpan() { //可以实现点击事件
                @Override
                public void onClick(View widget) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    // When no app handles the intent, resolveActivity returns null and the tap
                    // does nothing, instead of startActivity throwing ActivityNotFoundException.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the default link colour and underline; the colour is set again
                    // after it so the link keeps the orange of the colour span.
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.yellow_ff9640));
                    ds.setUnderlineText(true);
                }

            }, first.length(), phone.length() + first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ((BottomViewHolder) holder).mobileText.setMovementMethod(LinkMovementMethod.getInstance());
            ((BottomViewHolder) holder).mobileText.setText(spannableStr);
        }
    }

    /**
     * A view type other than 0, 1 or 2 would leave holder null; getItemViewType yields only those
     * three.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_assets_park_empty, parent, false);
            holder = new EmptyViewHolder(itemView);

        } else if (viewType == 1) { // 脚布局
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_user_assets_footer, parent, false);
            holder = new BottomViewHolder(itemView);

        } else if (viewType == 0) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_user_assets_park1, parent, false);
            holder = new MyViewHolder(rootView);
        }
        return holder;
    }

    /**
     * Listeners are attached once per holder and find their row through getAdapterPosition at
     * click time, so a recycled holder acts on whichever park it currently shows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView shareDate, status, lockNum, address, shareToggle, openLockView;
        public Button commitButton;
        public View splitView;  // 是否分享界面

        public MyViewHolder(View itemView) {
            super(itemView);

            shareDate = (TextView) itemView.findViewById(R.id.tv_parking_share_date);
            status = (TextView) itemView.findViewById(R.id.tv_park_status);
            commitButton = (Button) itemView.findViewById(R.id.btn_commit);
            lockNum = (TextView) itemView.findViewById(R.id.tv_park_num);
            address = (TextView) itemView.findViewById(R.id.tv_park_address);
            shareToggle = (TextView) itemView.findViewById(R.id.tv_share_park);
            openLockView = (TextView) itemView.findViewById(R.id.tv_open_lock);
            splitView = itemView.findViewById(R.id.view_split);

            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ParkCostSetActivity for a result with request code 2, passing siteId,
                    // parkCode, the row position and the fee rule; nothing starts when the context
                    // is not an Activity, since startActivityForResult belongs to Activity.
                    Intent intent = new Intent(context, ParkCostSetActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("siteId", parks.get(getAdapterPosition()).getSiteId());
                    bundle.putString("parkCode", parks.get(getAdapterPosition()).getParkCode());
                    bundle.putInt("position", getAdapterPosition());
                    bundle.putSerializable("UserParkFeeRule", parks.get(getAdapterPosition()).getUserParkFeeRule());
                    intent.putExtras(bundle);

                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 2);
                    }
                }
            });

            // Redraws the card first and only then sends the request, without changing the park's
            // own openType; the list keeps the old value until a reload or a redraw replaces it.
            shareToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    String openType = parks.get(position).getOpenType();

                    // "1" is switched off by sending "0" and "0" is switched on by sending "1";
                    // any other value, null included, makes the tap do nothing, though
                    // onBindViewHolder draws it as not shared.
                    if (TextUtils.equals("1", openType)) {  // 开放中
                        splitView.setVisibility(View.VISIBLE);
                        commitButton.setVisibility(View.VISIBLE);
                        shareToggle.setBackgroundResource(R.drawable.bg_charge_amount);
                        shareToggle.setText(outerAdapter().context.getString(R.string.share));
                        shareToggle.setTextColor(ContextCompat.getColor(outerAdapter().context, R.color.white));

                        // 调用设置分享
                        outerAdapter().updateOpenType(getAdapterPosition(), "0");

                    } else if (TextUtils.equals("0", openType)) {

                        splitView.setVisibility(View.GONE);
                        commitButton.setVisibility(View.GONE);
                        shareToggle.setBackgroundResource(R.drawable.orange_corner_border);
                        shareToggle.setText(outerAdapter().context.getString(R.string.stop_share));
                        shareToggle.setTextColor(ContextCompat.getColor(outerAdapter().context, R.color.yellow_ff9640));

                        // 调用设置分享
                        outerAdapter().updateOpenType(getAdapterPosition(), "1");
                    }
                }
            });

            // Sends the open-lock request for this row; the loading dialog it shows is closed in
            // onSuccess or onError.
            openLockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outerAdapter().requestOpenLock(getAdapterPosition());
                }
            });
        }

        /**
         * Returns the enclosing adapter, so listener code reaches its context and private request
         * methods.
         */
        final UserAssetsParkAdapter outerAdapter() {
            return UserAssetsParkAdapter.this;
        }
    }

    /**
     * The only row shown for an empty list; its button starts ApplyShareParkActivity without
     * asking for a result.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public Button applyButton;

        public EmptyViewHolder(View itemView) {
            super(itemView);

            applyButton = (Button) itemView.findViewById(R.id.btn_apply_park_share);

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ApplyShareParkActivity.class);
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Views are only looked up here; onBindViewHolder sets the footer text and builds the
     * clickable phone line.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        public TextView footerText;
        public TextView mobileText;

        public BottomViewHolder(View view) {
            super(view);
            this.mobileText = (TextView) view.findViewById(R.id.tv_mobile);
            this.footerText = (TextView) view.findViewById(R.id.tv_text);
        }

    }

    /**
     * Counts park cards only; getItemCount adds the footer on top.
     */
    public int getParkCount() {
        return this.parks.size();
    }

    // 更新分享状态 0：暂停分享; 1：启动分享
    private void updateOpenType(int position, String openType) {

        // Posts the row's siteId and parkCode with the new openType under tag 1, which onSuccess
        // answers with a reload. JSONObject.put declares JSONException; it is caught and printed,
        // and then nothing is sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("siteId", parks.get(position).getSiteId());
            jsonObject.put("parkCode", parks.get(position).getParkCode());
            jsonObject.put("openType", openType);

            ApiClient.post(context, ApiUrls.openUserPark, jsonObject, this, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 请求开启车锁
    private void requestOpenLock(int position) {

        // The parkCode is appended straight to the openLock URL and sent as a GET with no body,
        // tagged 2.
        LoadingDialog.showDelayed(context);
        ApiClient.get(context, ApiUrls.openLock + parks.get(position).getParkCode(), null, this, 2);
    }

    @Override
    public void onSuccess(JSONObject response, int requestTag) {
        // Closed before any other step, so it goes away for both tags even when the response is
        // null or unreadable.
        LoadingDialog.dismissLoading(context);

        if (response == null) return;

        try {
            // A code of 1 means success; any other code shows the server's msg and redraws.
            if (response.getInt("code") == 1) {

                if (requestTag == 1) {
                    // The cast assumes the host is UserAssetsParkActivity; requestParkAssets
                    // reloads the list, which is how a toggle's new openType reaches the data.
                    if (context instanceof Activity) {
                        ((UserAssetsParkActivity) context).requestParkAssets();
                    }

                } else if (requestTag == 2) {
                    Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                // A refused toggle shows its old state again.
                notifyDataSetChanged();
            }

        } catch (Exception e) {
            // A missing code or msg key makes getInt or getString throw JSONException, which lands
            // here, so no toast or redraw happens.
            e.printStackTrace();
        }

    }

    @Override
    public void onError(VolleyError error, int requestTag) {
        // The rows are redrawn from the unchanged parks, so a failed toggle shows its old state.
        LoadingDialog.dismissLoading(context);
        notifyDataSetChanged();
    }


}
