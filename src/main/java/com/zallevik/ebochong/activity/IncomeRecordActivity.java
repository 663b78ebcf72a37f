/*
 * Lists the wallet's income records. onCreate sets up the RecyclerView and requests the
 * walletIncomeDetail endpoint, and onSuccess parses the reply into IncomeRecord items shown
 * through IncomeRecordAdapter. A loading dialog covers the request. An empty list shows an
 * empty-state message in bodyLayout, a network error shows a load-failure view, and reload hides
 * those status views and asks again.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.IncomeRecord;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.IncomeRecordAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.ItemDecorationDivider;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class IncomeRecordActivity extends BaseActivity implements JsonVolleyCallback {

    private RecyclerView recyclerView;
    /**
     * Container that showEmptyView, showLoadFailView and hideStatusViews draw their status views
     * into.
     */
    private LinearLayout bodyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_income_record);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white),true);
        initTitleBar(this, getString(R.string.income_record));
        initViews();
        requestIncomeRecords();
    }

    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_income_record);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemDecorationDivider(this, R.drawable.item_divider, 1));

        bodyLayout = (LinearLayout) findViewById(R.id.layout_body);
    }


    public void requestIncomeRecords() {
        LoadingDialog.showDelayed(this);
        // GET with no parameters. onSuccess ignores the request code, since this is the only
        // request the screen sends.
        ApiClient.get(this, ApiUrls.walletIncomeDetail, null, this, 1);

    }



    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        LoadingDialog.dismissLoading(this);
        // A null reply only closes the loading dialog and leaves the screen unchanged.
        if (response == null) {
            return;
        }
        try {
            int code = response.getInt("code");
            if (code == 1) {
                ArrayList<IncomeRecord> list = JsonUtils.parseList(response, IncomeRecord.class);
                // A null result and an empty list are treated alike and show the empty-state text.
                if (list == null || list.size() == 0) {
                    showEmptyView(bodyLayout, getString(R.string.empty_income_record));
                    return;
                }
                // Each successful load builds a new adapter, replacing any earlier one on the
                // list.
                final IncomeRecordAdapter adapter = new IncomeRecordAdapter(this, list);
                adapter.setOnItemClickListener(new IncomeRecordAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                    }
                });
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // Any code other than 1 shows the server's message from msgKey as a toast.
                ToastUtil.showToast(this, response.getString(Constants.msgKey));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onError(VolleyError error, int requestCode) {
        LoadingDialog.dismissLoading(this);
        showLoadFailView(bodyLayout);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void reload(View view) {
        // Hides the previous empty or failure view first, so it does not stay over the new result.
        hideStatusViews(bodyLayout);
        requestIncomeRecords();
    }
}
