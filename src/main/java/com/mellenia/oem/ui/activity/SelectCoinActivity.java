/*
 * Shows the spot coins from LogicGlobal.globalData as a vertical list, leaving out any coin named
 * "BUSD", and returns the tapped coin's name to the caller. onCreate reads the "coin_code", "type"
 * and "type_transfer" extras before initView runs, because initView ends with loadCoins, which
 * hands those three values to the adapter. Tapping a row reaches onCoinClicked through the
 * OnCoinClickedListener interface this activity implements. That method puts the coin name under
 * "coin_code", sets result code 0 and finishes.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.ui.adapter.SelectCoinAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.SpotCoin;

import java.util.ArrayList;
import java.util.List;

public class SelectCoinActivity extends SwipeBaseActivity implements SelectCoinAdapter.OnCoinClickedListener{
    private ImageView backButton;
    private RecyclerView recyclerView;
    private SelectCoinAdapter adapter;
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;
    /**
     * Built once and refilled in place by loadCoins, so the adapter is always given this same list
     * instance.
     */
    private List<SpotCoin> coins = new ArrayList<>();
    private String coinCode;
    /**
     * These defaults match the fallbacks passed to getIntExtra, so a launch without extras still
     * gives type 1 and typeTransfer 0.
     */
    private int type = 1;
    private int typeTransfer = 0;

    /**
     * Needs recyclerView to be assigned already, so it may only run after initView has looked it
     * up. Example: a global list of [BTC, BUSD, ETH] leaves coins as [BTC, ETH].
     */
    private void loadCoins() {
        coins.clear();
        for (SpotCoin coin : LogicGlobal.globalData.getSpot_coins()){
            // Calling equals on the literal means a coin with a null name gives false and is kept,
            // with no exception.
            if ("BUSD".equals(coin.getName())) {
                continue;
            }
            coins.add(coin);
        }

        // The adapter is created only on the first load; later loads reuse it. Both branches pass
        // in the list and the current selection values and then set the adapter on the
        // RecyclerView.
        if (adapter == null){
            adapter = new SelectCoinAdapter(this,this);
            adapter.updateCoins(coins,coinCode,type,typeTransfer);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.updateCoins(coins,coinCode,type,typeTransfer);
            recyclerView.setAdapter(adapter);
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coin);

        try {
            // When an extra is missing, coinCode stays null and the two ints take the same
            // defaults as the field initialisers.
            coinCode = getIntent().getStringExtra("coin_code");
            type = getIntent().getIntExtra("type",1);
            typeTransfer = getIntent().getIntExtra("type_transfer",0);
        }catch (Exception e){

        }

        // Must come after the extras are read, because initView calls loadCoins, which passes
        // coinCode, type and typeTransfer to the adapter.
        initView();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        try {
            // Only the fields are updated here; the list does not reload, so the new values reach
            // the adapter on the next loadCoins call.
            coinCode = intent.getStringExtra("coin_code");
            type = intent.getIntExtra("type",1);
            typeTransfer = intent.getIntExtra("type_transfer",0);
        }catch (Exception e){

        }
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    public void initView(){
        super.initView();

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SelectCoinActivity.this.finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // lastVisiblePosition comes from onScrolled. Example: with 20 coins, a last
                    // visible index of 19 gives 19 + 1 == 20, so the end of the list is detected.
                    if ((lastVisiblePosition + 1) == adapter.getItemCount()) {
                        // End of the list reached; nothing more is loaded.
                        SelectCoinActivity.this.recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing
                // is visible. With an empty adapter, -1 + 1 equals the item count of 0.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        loadCoins();
    }


    @Override
    public void onCoinClicked(SpotCoin coin) {
        Intent intent = new Intent();
        // The caller reads the coin's name back from the "coin_code" extra, the same key this
        // screen reads on launch.
        intent.putExtra("coin_code",coin.getName());
        setResult(0,intent);
        finish();
    }
}
