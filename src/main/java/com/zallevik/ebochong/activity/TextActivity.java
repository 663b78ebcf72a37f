/*
 * Fills a vertical RecyclerView with 50 locally built PushMessage items whose texts are "0" to
 * "49", separated by the item_divider drawable, with the toolbar set as the action bar.
 */
package com.zallevik.ebochong.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.zallevik.ebochong.Bean.PushMessage;
import com.zallevik.ebochong.R;
import com.zallevik.ebochong.adapter.PushMessageAdapter;
import com.zallevik.ebochong.utils.ItemDecorationDivider;

import java.util.ArrayList;
import java.util.List;

public class TextActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private List<PushMessage> messages = new ArrayList<>();
    /**
     * Appends to messages on each call, so two calls would give 100 items; a new
     * PushMessageAdapter is then built over the list and set on the view.
     */
    private void loadMessages(){
        for (int i = 0;i < 50;i++) {
            PushMessage message = new PushMessage();
            message.setText(i+"");
            messages.add(message);
        }
        PushMessageAdapter messageAdapter = new PushMessageAdapter(this,messages);
        recyclerView.setAdapter(messageAdapter);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        recyclerView = (RecyclerView) findViewById(R.id.rv_message_list);
        // Fixed size tells RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDecorationDivider(this,R.drawable.item_divider,LinearLayoutManager.VERTICAL));

        loadMessages();
    }
}
