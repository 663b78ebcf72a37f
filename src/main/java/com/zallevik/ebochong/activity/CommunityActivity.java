/*
 * Lets the user search for a community by name and pick one. onCreate builds the views and sends a
 * list request for the community name stored in "login_info". requestCommunities tags each list
 * request with 1, and each text change in the search box sends a new one. selectCommunity posts
 * the chosen row with tag 2. onSuccess branches on that tag: tag 1 rebuilds the list or shows the
 * empty view. Tag 2 saves the returned community into "login_info", sets RESULT_OK and ends
 * through the toast helper. The communities list and selectedIndex link the list response to the
 * later selection request.
 */
package com.zallevik.ebochong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.zallevik.ebochong.Bean.Community;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.CommunityListAdapter;
import com.zallevik.ebochong.net.ApiClient;
import com.zallevik.ebochong.net.ApiUrls;
import com.zallevik.ebochong.net.JsonVolleyCallback;
import com.zallevik.ebochong.base.BaseActivity;
import com.zallevik.ebochong.utils.ItemDecorationDivider;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.utils.JsonUtils;
import com.zallevik.ebochong.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 搜索小区界面<br>
 */
public class CommunityActivity extends BaseActivity implements JsonVolleyCallback {

    /**
     * Shown only while the search box has text; afterTextChanged toggles it on every edit.
     */
    private ImageView clearButton;
    private RecyclerView communityList;
    private RelativeLayout bodyLayout;
    private EditText searchEdit;
    private InputMethodManager inputMethodManager;
    /**
     * Holds the rows of the latest tag-1 response. onSuccess replaces the whole list rather than
     * filling it, and selectCommunity indexes into it with selectedIndex.
     */
    private ArrayList<Community> communities = new ArrayList<>();
    /**
     * Inflated on the first empty result and then reused for later empty results.
     */
    private View emptyView3;
    /**
     * Adapter position of the tapped row; the item listener sets it just before selectCommunity
     * reads it.
     */
    private int selectedIndex;

    /**
     * 单击事件
     */
    public void bindClickListeners() {
        findViewById(R.id.iv_return).setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Clearing the text fires the TextWatcher. A delete tap therefore also hides this button
        // and runs a new search with an empty keyword.
        switch (view.getId()) {
            case R.id.iv_delete:
                searchEdit.setText("");
                break;
            case R.id.iv_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true);
        // initViews must run before bindClickListeners, because clearButton is only assigned
        // inside initViews.
        initViews();
        bindClickListeners();
        // The first list uses the name stored in "login_info", not the intent extra that initViews
        // puts in the search box.
        loadCommunities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getCurrentFocus returns null when no view has focus, so the check avoids dereferencing
        // null before the keyboard is hidden.
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void reload(View view) {
        // Retry hook from the base status views: it removes them from bodyLayout and repeats the
        // first load.
        hideStatusViews(bodyLayout);
        loadCommunities();
    }

    /**
     * 根据词条搜索小区
     */
    private void requestCommunities(String condition) {
        try {
            JSONObject requestParams;
            // Coordinates come from the "map_info" store and are sent with the name. lat is read
            // with getStoredText and lng with getStoredValue.
            PreferenceStore preferences = PreferenceStore.getInstance("map_info");
            requestParams = new JSONObject();
            requestParams.put("communityName", condition);
            requestParams.put("lat", preferences.getStoredText("lat"));
            requestParams.put("lng", preferences.getStoredValue("lng"));
            // Tag 1 sends the reply to the list branch of onSuccess; any exception while building
            // the body is only printed.
            ApiClient.post(this, ApiUrls.communityListByName, requestParams, this, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载小区列表
     */
    public void loadCommunities() {
        try {
            // The loading dialog opened here is dismissed in onSuccess or onError.
            LoadingDialog.showDelayed(this);
            PreferenceStore preferences = PreferenceStore.getInstance("login_info");
            requestCommunities(preferences.getCommunityName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        bodyLayout = (RelativeLayout) findViewById(R.id.layout_body);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        searchEdit = (EditText) findViewById(R.id.et_select_condition);
        // This text is set before the TextWatcher is added below, so the prefilled value does not
        // trigger a search.
        searchEdit.setText(getIntent().getStringExtra("communityName"));
        communityList = (RecyclerView) findViewById(R.id.rv_community_list);
        communityList.setHasFixedSize(true);
        communityList.setLayoutManager(new LinearLayoutManager(this));
        communityList.addItemDecoration(new ItemDecorationDivider(this, R.drawable.item_divider, 1));
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends a request. Each tag-1 reply replaces the list, so
                // whichever reply arrives last decides what is shown.
                searchCommunities();
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides the clear button; any text shows it.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void searchCommunities() {
        // Only the empty-keyword path shows the loading dialog before it sends "". The
        // typed-keyword path sends without it, although onSuccess dismisses the dialog in both
        // cases.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            LoadingDialog.showDelayed(this);
            requestCommunities("");
            return;
        }
        // The keyword is trimmed and sent as typed.
        requestCommunities(searchEdit.getText().toString().trim());
    }

    @Override
    public void onSuccess(JSONObject response, int i) {
        LoadingDialog.dismissLoading(this);
        try {
            // Any code other than 1, for either tag, only shows the server msg as a toast.
            if (response.getInt("code") == 1) {
                switch (i) {
                    case 1:
                        if (communities != null) {
                            communities.clear();
                        }
                        // The parsed list becomes the new field value; the check below covers both
                        // a null result and an empty one.
                        communities = JsonUtils.parseList(response, Community.class);
                        if (communities == null || communities.size() == 0) {
                            if (emptyView3 == null)
                                emptyView3 = LayoutInflater.from(this).inflate(R.layout.nearby_site_search_empty, null);
                            setSEmptyView(emptyView3);
                            showSearchEmptyView(bodyLayout);
                        } else {
                            hideStatusViews(bodyLayout);
                            // Each non-empty reply gets a new adapter. A row tap records its
                            // position and then posts that community as the selection.
                            CommunityListAdapter adapter = new CommunityListAdapter(this, communities);
                            adapter.setOnItemClickListener(new CommunityListAdapter.CommunityItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    selectedIndex = position;
                                    selectCommunity();
                                }
                            });
                            communityList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        // All three values are read from the "data" object, so a later
                        // loadCommunities searches with the newly chosen name.
                        PreferenceStore preferences = PreferenceStore.getInstance("login_info");
                        preferences.setCommunityName(((JSONObject) response.get("data")).getString("communityName"));
                        preferences.setCommunityId(((JSONObject) response.get("data")).getString("communityId"));
                        preferences.setCommunityFunction(((JSONObject) response.get("data")).getString("communityFunction"));
                        // The result is set before the toast-and-finish helper runs, because
                        // setResult has to come before finish to reach the caller.
                        setResult(Activity.RESULT_OK);
                        ToastUtil.showToastAndFinish(this, response.getString("msg"));
                        break;
                }
            } else {
                ToastUtil.showToast(this, response.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError volleyError, int i) {
        // Both tags show the load-failure view. A failed selection therefore also hides the list,
        // and reload then repeats the first list request.
        LoadingDialog.dismissLoading(this);
        showLoadFailView(bodyLayout);
    }

    //选择小区
    private void selectCommunity() {
        LoadingDialog.showDelayed(this);
        try {
            JSONObject requestBody = new JSONObject();
            // The id and name are taken from the row at selectedIndex in the current list; tag 2
            // sends the reply to the branch that saves preferences.
            requestBody.put("communityId", communities.get(selectedIndex).getCommunityId());
            requestBody.put("communityName", communities.get(selectedIndex).getCommunityName());
            ApiClient.post(this, ApiUrls.updateUserPreferenceByCommunity, requestBody, this, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
