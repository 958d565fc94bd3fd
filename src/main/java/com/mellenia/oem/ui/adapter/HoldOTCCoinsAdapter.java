/*
 * Shows the user's OTC holdings, one row per coin with icon, name, total, available and frozen
 * amounts, and opens a ClickOTCWindow for the tapped coin. setCoins runs first. It writes each
 * coin's total OTC amount into the coin's ratio, can drop coins worth under 1 USDT, and sorts by
 * that total. onBindViewHolder then shows the ratio as the balance and reads the available and
 * frozen amounts again from the account. The adapter keeps and edits the caller's list itself.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.Exchange;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.dialog.ClickOTCWindow;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.seldenix.common.model.SpotCoin;
import com.seldenix.common.model.UserAsset;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HoldOTCCoinsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds whatever list setCoins was last given, already filtered and sorted; the constructor's
     * empty list only covers the time before the first call.
     */
    private List<SpotCoin> coins;
    public HoldOTCCoinsAdapter(Context context) {
        coins = new ArrayList<SpotCoin>();
        this.context = context;
    }

    /**
     * 设置数据
     */
    public void setCoins(List<SpotCoin> coins, boolean isHide ) {
        // A null list keeps the previous coins. Without a logged-in account the list is stored as
        // given: ratios are not refreshed, nothing is hidden and nothing is sorted.
        if (coins == null) return;
        UserAccount user = BTAccount.getInstance().getUserAccount();
        if(user != null) {
            UserAsset asset;
            for (int i = 0; i < coins.size(); i++) {
                SpotCoin coin = coins.get(i);
                // A null entry ends the pass, so coins after it keep their earlier ratio and are
                // not checked against the small-amount rule.
                if(coin == null) {
                    break;
                }
                asset = user.getOTCAsset(coins.get(i).getName());
                if(asset != null) {
                    // The total held is available plus frozen, each rounded to 8 decimals first;
                    // for example, 1.5 available and 0.25 frozen give a ratio of 1.75. A coin with
                    // no OTC asset gets 0.
                    coin.setRatio(MathHelper.round(asset.getAvailableVol(),8) + MathHelper.round(asset.getFreezeVol(), 8));
                } else {
                    coin.setRatio(0);
                }
                double coinPriceUsdt = MathHelper.round(LogicGlobal.globalData.getCoin_price_usdt(coins.get(i).getName()),6);
                double exchangeValueUsdt;
                // A price that rounds to 0 at 6 decimals is treated as unknown. The value then
                // comes from the coin's ETH equivalent multiplied by LogicGlobal.secondaryRate
                // instead of from amount times price.
                if (coinPriceUsdt==0 ) {
                    double eth=Exchange.exchange2Eth(coins.get(i).getName(),
                            NumberUtil.getDecimalFormat(-1).format(coins.get(i).getRatio()),null);

                    //eth 换算 usdt

                    exchangeValueUsdt= LogicGlobal.secondaryRate * eth;
                } else {
                    //数量换算 价格
                    exchangeValueUsdt = MathHelper.multiply(coins.get(i).getRatio(),
                            coinPriceUsdt);
                }

                // At a 0.3 USDT price, a ratio of 2 is worth 0.6 and is removed. Decrementing i
                // makes the next pass read the element that shifted into slot i, so removing A
                // from [A, B, C] still checks B.
                if(isHide && exchangeValueUsdt < 1) {  //如果隐藏小额，那么小于一 usdt的币
                    coins.remove(coin);
                    i--;
                }
            }

            // Orders by amount held, largest first, not by USDT value. Equal amounts keep their
            // relative order because Collections.sort is stable.
            Collections.sort(coins, new Comparator<SpotCoin>() {
                @Override
                public int compare(SpotCoin spotCoin, SpotCoin spotCoin2) {
                    if(spotCoin.getRatio() > spotCoin2.getRatio()) {
                        return -1;
                    } else if (spotCoin.getRatio() < spotCoin2.getRatio()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        this.coins = coins;
    }
    public static class HoldCoinsViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView iconView;
        TextView nameView;
        TextView balanceView;
        TextView availableView;
        TextView blockView;

        public HoldCoinsViewHolder(View v,int viewType) {
            super(v);
            root = v;
            this.iconView = (ImageView) v.findViewById(R.id.iv_coin_icon);
            this.nameView = (TextView) v.findViewById(R.id.tv_coin_name);
            this.balanceView = (TextView) v.findViewById(R.id.tv_balance);
            this.availableView = (TextView) v.findViewById(R.id.tv_available);
            this.blockView = (TextView) v.findViewById(R.id.tv_block);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hold_coins, parent, false);
        return new HoldCoinsViewHolder(view,viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final HoldCoinsViewHolder coinHolder = (HoldCoinsViewHolder) holder;
        // The coin's volume scale drives both the rounding below and the DecimalFormat used for
        // all three amounts.
        DecimalFormat decimalFormat = NumberUtil.getDecimalFormat(
                coins.get(position).getVolScale());
        coinHolder.nameView.setText(coins.get(position).getName());

        if (coinHolder.iconView != null) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.icon_default);
            Glide.with(context).load(coins.get(position).getSmall()).apply(options).into(coinHolder.iconView);
        }

        // The balance is the ratio computed in setCoins, so it reflects the account as it was
        // then. The available and frozen amounts below are read at bind time.
        double radius=MathHelper.round(coins.get(position).getRatio(), coins.get(position).getVolScale());
        coinHolder.balanceView.setText(decimalFormat.format(radius));

        UserAccount user = BTAccount.getInstance().getUserAccount();
        // With no OTC asset for the coin, or no logged-in account, both amounts show as a
        // formatted 0.
        if(user != null) {
            UserAsset asset = user.getOTCAsset(coins.get(position).getName());
            if(asset != null) {
                coinHolder.availableView.setText(decimalFormat.format(MathHelper.toDouble(asset.getAvailableVol())));
                coinHolder.blockView.setText(decimalFormat.format(MathHelper.toDouble(asset.getFreezeVol())));
            } else {
                coinHolder.availableView.setText(decimalFormat.format(0));
                coinHolder.blockView.setText(decimalFormat.format(0));
            }
        } else {
            coinHolder.availableView.setText(decimalFormat.format(0));
            coinHolder.blockView.setText(decimalFormat.format(0));
        }

        coinHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time picks the coin whose code the window
                // receives.
                showWindow(coinHolder.root,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setCoins filters or re-sorts the list.
        return position;
    }

    private void showWindow(View view,int position){
        ClickOTCWindow clickOTCWindow=new ClickOTCWindow(context);
        clickOTCWindow.setCoinCode(coins.get(position).getName());
        clickOTCWindow.showAtLocation(view, Gravity.CENTER,0,0);
    }
}
