/*
 * Binds a list of Pipe records to a RecyclerView in the same three row kinds as the park list: one
 * card per pipe, a trailing footer, or one apply row when the list is empty. onBindViewHolder
 * turns the equipment and park status codes into a status text and draws the share state from
 * openType. Tapping the toggle redraws the card and posts the opposite openType through
 * updateOpenType with tag 1, while the commit button opens CostSetActivity for a result. Any
 * non-null response makes the hosting UserAssetsPipeActivity reload, and an error redraws from the
 * unchanged list.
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

import com.android.volley.VolleyError;
import com.zallevik.ebochong.Bean.Pipe;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.activity.ApplyConsPipeActivity;
import com.zallevik.ebochong.activity.CostSetActivity;
import com.zallevik.ebochong.activity.UserAssetsPipeActivity;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserAssetsPipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements JsonVolleyCallback {

    /**
     * Replaced by the constructor's argument; the adapter keeps the caller's list object and reads
     * it on every bind.
     */
    private List<Pipe> pipes = new ArrayList<>();
    /**
     * Counted as one extra row in getItemCount; getItemViewType gives it type 1 only while the
     * list has pipes.
     */
    private int footerCount = 1;    // 布局 控制变量
    private Context context;

    public UserAssetsPipeAdapter(Context context, List<Pipe> pipes) {
        this.pipes = pipes;
        this.context = context;
    }

    // 布局数
    @Override
    public int getItemCount() {
        // Example: 2 pipes give 3 rows, positions 0 and 1 as cards and 2 as the footer; no pipes
        // give one row, the empty view.
        return getPipeCount() + footerCount;
    }

    /**
     * The empty check runs first, so type 1 is never returned for an empty list; the numbers match
     * the branches in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (pipes == null || pipes.size() == 0) {
            return 2;

        } else if (footerCount != 0 && position >= getPipeCount()) {
            return 1;

        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            String status;
            // The status depends on two fields: eqpStatus "0" shows available only when parkStatus
            // is "1" and is blank otherwise. "1" shows charging, "2" shows fault, and any other
            // value, null included, is blank.
            if("0".equals(pipes.get(position).getEqpStatus())) {
                if("1".equals(pipes.get(position).getParkStatus())) {
                    status = context.getString(R.string.available);
                } else {
                    status = "";
                }
            } else if("1".equals(pipes.get(position).getEqpStatus())) {
                status = context.getString(R.string.charging);
            } else if("2".equals(pipes.get(position).getEqpStatus())) {
                status = context.getString(R.string.fault);
            } else {
                status = "";
            }
            ((MyViewHolder) holder).status.setText(status);

            String pipeNum = context.getString(R.string.pipe_num) + " " + pipes.get(position).getEqpCode();
            ((MyViewHolder) holder).pipeNum.setText(pipeNum);

            String address = context.getString(R.string.park_address) + " " + pipes.get(position).getSiteAddress();
            ((MyViewHolder) holder).address.setText(address);

            String shareDate;
            // The date line holds a formatted date only while openType is "1" and openDate is not
            // empty; openDate is read as a decimal long before DateUtil formats it.
            if (!TextUtils.isEmpty(pipes.get(position).getOpenDate()) && TextUtils.equals("1", pipes.get(position).getOpenType())) {
                shareDate = context.getString(R.string.share_date) + " " + DateUtil.formatChineseDate(Long.parseLong(pipes.get(position).getOpenDate()));
                ((MyViewHolder) holder).shareDate.setText(shareDate);
            } else {
                shareDate = context.getString(R.string.share_date) + " " + context.getString(R.string.parking_share_no);
                ((MyViewHolder) holder).shareDate.setText(shareDate);
            }

            // These are the same two looks the openToggle listener sets by hand, so both places
            // must change together.
            if (TextUtils.equals("1", pipes.get(position).getOpenType())) {  // 开放中
                ((MyViewHolder) holder).splitView.setVisibility(View.GONE);
                ((MyViewHolder) holder).commitButton.setVisibility(View.GONE);
                ((MyViewHolder) holder).openToggle.setBackgroundResource(R.drawable.orange_corner_border);
                ((MyViewHolder) holder).openToggle.setText(context.getString(R.string.stop_share));
                ((MyViewHolder) holder).openToggle.setTextColor(ContextCompat.getColor(context, R.color.yellow_ff9640));

            } else {

                ((MyViewHolder) holder).splitView.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).commitButton.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).openToggle.setBackgroundResource(R.drawable.bg_charge_amount);
                ((MyViewHolder) holder).openToggle.setText(context.getString(R.string.share));
                ((MyViewHolder) holder).openToggle.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

        } else if (holder instanceof BottomViewHolder) {
            ((BottomViewHolder) holder).footerText.setText(context.getString(R.string.pipe_assets_foot));

            // Span positions come from the lengths of the hint and the number. With a 12-character
            // hint and an 11-digit number, 0–12 is gray and 12–23 is orange and clickable.
            final String phone = context.getString(R.string.about_us_phone_num);
            String first = context.getString(R.string.pipe_assets_foot1);
            SpannableString spannableStr = new SpannableString(first + phone);

            spannableStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gay_666666)),
                    0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    // 前半段

            spannableStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.yellow_ff9640)),
                    first.length(), phone.length() + first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    // 后半段

            spannableStr.setSpan(new ClickableSpan() { //可以实现点击事件
                @Override
                public void onClick(View widget) {
                    // ACTION_DIAL only opens the dialer with the number, and the resolveActivity
                    // check skips the start when no app can handle it.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The colour is set after super, which would otherwise give the default link
                    // colour over the orange span.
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
     * Returns null for a view type other than 0, 1 or 2, which getItemViewType never produces.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_assets_pipe_empty, parent, false);
            holder = new EmptyViewHolder(itemView);

        } else if (viewType == 1) { // 脚布局

            View itemView;
            itemView = LayoutInflater.from(context).inflate(R.layout.item_user_assets_footer, parent, false);
            holder = new BottomViewHolder(itemView);

        } else if (viewType == 0) {

            View rootView = LayoutInflater.from(context).inflate(R.layout.item_user_assets_pipe, parent, false);
            holder = new MyViewHolder(rootView);
        }
        return holder;
    }

    /**
     * Listeners are set once per holder and look up the row with getAdapterPosition when clicked,
     * so they follow the pipe a recycled holder shows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView status, pipeNum, address, shareDate, openToggle;    // 展示车桩布局
        public Button commitButton;
        public View splitView;  // 是否分享界面

        public MyViewHolder(View itemView) {
            super(itemView);

            status = (TextView) itemView.findViewById(R.id.tv_pipe_status);
            pipeNum = (TextView) itemView.findViewById(R.id.tv_pipe_num);
            address = (TextView) itemView.findViewById(R.id.tv_pipe_address);
            shareDate = (TextView) itemView.findViewById(R.id.tv_share_date);
            openToggle = (TextView) itemView.findViewById(R.id.iv_is_open);
            commitButton = (Button) itemView.findViewById(R.id.btn_commit);
            splitView = itemView.findViewById(R.id.view_split);

            openToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the card at once and sends the opposite openType; the pipe's own
                    // openType is not changed here, so a redraw before the reload brings back the
                    // old look.
                    int position = getAdapterPosition();
                    String openType = pipes.get(position).getOpenType();

                    // Only "1" and "0" are handled; any other openType leaves the click without
                    // effect.
                    if (TextUtils.equals("1", openType)) {  // 开放中

                        splitView.setVisibility(View.VISIBLE);
                        commitButton.setVisibility(View.VISIBLE);
                        openToggle.setBackgroundResource(R.drawable.bg_charge_amount);
                        openToggle.setText(outerAdapter().context.getString(R.string.share));
                        openToggle.setTextColor(ContextCompat.getColor(outerAdapter().context, R.color.white));

                        // 调用设置分享
                        outerAdapter().updateOpenType(getAdapterPosition(), "0");

                    } else if (TextUtils.equals("0", openType)) {

                        splitView.setVisibility(View.GONE);
                        commitButton.setVisibility(View.GONE);
                        openToggle.setBackgroundResource(R.drawable.orange_corner_border);
                        openToggle.setText(outerAdapter().context.getString(R.string.stop_share));
                        openToggle.setTextColor(ContextCompat.getColor(outerAdapter().context, R.color.yellow_ff9640));

                        // 调用设置分享
                        outerAdapter().updateOpenType(getAdapterPosition(), "1");
                    }
                }
            });

            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens CostSetActivity with request code 1, passing siteId, parkCode, the row
                    // position and the pipe's pile fee rule under the key UserParkFeeRule; nothing
                    // starts when the context is not an Activity.
                    Intent intent = new Intent(context, CostSetActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("siteId", pipes.get(getAdapterPosition()).getSiteId());
                    bundle.putString("parkCode", pipes.get(getAdapterPosition()).getParkCode());
                    bundle.putInt("position", getAdapterPosition());
                    bundle.putSerializable("UserParkFeeRule", pipes.get(getAdapterPosition()).getUserPileFeeRule());
                    intent.putExtras(bundle);

                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 1);
                    }

                }
            });

        }

        /**
         * Gives listener code the enclosing adapter, for its context and updateOpenType.
         */
        final UserAssetsPipeAdapter outerAdapter() {
            return UserAssetsPipeAdapter.this;
        }

    }
    /**
     * Filled in onBindViewHolder with the pipe footer text and the clickable phone line.
     */
    public class BottomViewHolder extends RecyclerView.ViewHolder {
        public TextView footerText, mobileText;

        public BottomViewHolder(View view) {
            super(view);

            this.mobileText = (TextView) view.findViewById(R.id.tv_mobile);
            this.footerText = (TextView) view.findViewById(R.id.tv_text);
        }

    }

    /**
     * The only row for an empty list; its button starts ApplyConsPipeActivity without expecting a
     * result.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public Button applyButton;

        public EmptyViewHolder(View itemView) {
            super(itemView);

            applyButton = (Button) itemView.findViewById(R.id.btn_apply_cons_pipe);

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ApplyConsPipeActivity.class);
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Card count only; getItemCount adds the footer.
     */
    public int getPipeCount() {
        return this.pipes.size();
    }

    // 更新分享状态 0：暂停分享; 1：启动分享
    private void updateOpenType(int position, String openType) {

        // The body carries the pipe's siteId and parkCode with the new openType, posted to the
        // same openUserPark URL as the park list under tag 1. If put throws JSONException it is
        // printed and no request goes out.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("siteId", pipes.get(position).getSiteId());
            jsonObject.put("parkCode", pipes.get(position).getParkCode());
            jsonObject.put("openType", openType);


            ApiClient.post(context, ApiUrls.openUserPark, jsonObject, this, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject response, int requestTag) {
        // Unlike the park list, this reads neither the response's code nor the tag, so every
        // non-null response triggers a reload.
        if(response == null) return;

        try {
            // The cast assumes the host is UserAssetsPipeActivity; the reload is what brings the
            // server's openType into the list after a toggle.
            if (context instanceof Activity) {
                ((UserAssetsPipeActivity)context).requestPipeAssets();
            }

        } catch (Exception e) {
            // Anything thrown by the cast or the reload is caught here and only printed.
            e.printStackTrace();
        }
    }

    /**
     * On a failure the rows are redrawn from the unchanged pipes, so a toggle the server never
     * took shows its old state again. There is no dialog to dismiss.
     */
    @Override
    public void onError(VolleyError error, int requestTag) {
        notifyDataSetChanged();
    }
}
