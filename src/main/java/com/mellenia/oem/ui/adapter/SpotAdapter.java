/*
 * Binds spot-market tickers into list rows and opens the ticker detail screen when a row is
 * tapped. Each row shows the pair name, volume, last price, a fiat value of that price and the
 * percent change. The owner supplies the list through setTickers or setTickersWithHighlight. The
 * highlight setter also records a row position and a direction, so binding that row flashes its
 * background green or red. Each bind reads the pair's Stock from LogicGlobal for decimal scales,
 * both coins' USD prices from LogicGlobal.globalData and the favourite entry from LogicCollects;
 * neither setter notifies the RecyclerView, so callers must.
 */
package com.mellenia.oem.ui.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.ui.activity.SpotTickerOneActivity;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.utils.ListRemoveUtils;
import com.seldenix.common.helper.LanguageHelper;
import com.seldenix.common.model.Collect;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.Stock;
import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.utils.DeviceUtil;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SpotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Replaced as a whole by the setters and never edited in place; bind-time and click-time
     * positions both index into whichever list is current.
     */
    private List<SpotTicker> tickers = new ArrayList<>();
    private OnSpotClickedListener listener;
    /**
     * Used for resources and to start the detail screen; onBindViewHolder swaps a null value for
     * LogicGlobal.appContext and keeps it, so later clicks use that context too.
     */
    private Context context;

    /**
     * Read only while binding highlightPosition; any value other than 1 or 2 binds the row with no
     * flash.
     */
    private int changeType = 0;// 0 - 不变色； 1 - 绿； 2 - 红
    /**
     * Stays set until the next setTickersWithHighlight, so every later bind of this row, for
     * example after scrolling back to it, replays the flash.
     */
    private int highlightPosition = 0;


    public SpotAdapter(Context context, OnSpotClickedListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types inflate the same item_spot layout.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_spot, parent, false);
        return new SpotViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 @SuppressLint("RecyclerView") int position) {
        SpotViewHolder viewHolder = (SpotViewHolder) holder;
        if (context == null){
            context = LogicGlobal.appContext;
        }
        if (highlightPosition == position){
            if (changeType == 1){
                // Fades the row background from translucent green to transparent once over 1000
                // ms.
                ValueAnimator colorAnim = ObjectAnimator.ofInt(viewHolder.rlContent,
                        "backgroundColor", context.getResources().getColor(R.color.colorGreenTrans), context.getResources().getColor(R.color.transparent));
                colorAnim.setDuration(1000);
                // ArgbEvaluator blends each colour channel separately; interpolating the two ints
                // as plain numbers would pass through unrelated colours.
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.setRepeatCount(0);
                colorAnim.start();
            }else if (changeType == 2){
                ValueAnimator colorAnim = ObjectAnimator.ofInt(viewHolder.rlContent,
                        "backgroundColor", context.getResources().getColor(R.color.colorRedTrans), context.getResources().getColor(R.color.transparent));
                colorAnim.setDuration(1000);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.setRepeatCount(0);
                colorAnim.start();
            }
        }


        // An unknown pair formats volume and price with scale 0 but rounds them with 6 places
        // below.
        Stock stock = LogicGlobal.getStockByCode(tickers.get(position).getStockCode());
        DecimalFormat df = stock == null ? NumberUtil.getDecimalFormat(0) : NumberUtil.getDecimalFormat(stock.getVolScale());
        DecimalFormat df2 = stock == null ? NumberUtil.getDecimalFormat(0) : NumberUtil.getDecimalFormat(stock.getPriceScale());
        DecimalFormat df3 = NumberUtil.getDecimalFormat(2);

        Collect collect =
                LogicCollects.getInstance().getCollect(tickers.get(position).getStockCode());
        // The star shows only when LogicCollects has an entry for this pair's code.
        viewHolder.ivCollect.setVisibility(collect == null ? View.GONE : View.VISIBLE);

        //币种名
        String coinName = tickers.get(position).getStockCode();
        // Spacing the slash makes "BTC/USDT" into "BTC / USDT" (length 10), so the spans below
        // split at index 4: "BTC " is white and larger, "/ USDT" is smaller.
        coinName = coinName.replace("/", " / ");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(coinName);
        // AbsoluteSizeSpan with one int argument takes pixels, so the 18 and 14 sizes are scaled
        // by screen density to stay the same physical size across devices.
        float densityFont = DeviceUtil.INSTANCE.getDensity(context);
        int length = coinName.length();
        ForegroundColorSpan span;
        span = new ForegroundColorSpan(context.getResources().getColor(R.color.whiteText));
        // The split treats the last six characters as the quote part, which fits a four-letter
        // quote coin after the spaced slash.
        stringBuilder.setSpan(span, 0, length - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new AbsoluteSizeSpan((int)(18 * densityFont)), 0, length - 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new AbsoluteSizeSpan((int)(14 * densityFont)), length - 6, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.tvSpotName.setText(stringBuilder);

        //Vol
        double volume = MathHelper.round(tickers.get(position).getTotalVolume(),
                stock == null ? 6 : stock.getVolScale());
        // The volume is rounded to the pair's volume scale first, then passed with df to
        // NumberUtil.formatVolume.
        viewHolder.tvSpotVol.setText(context.getString(R.string.str_vol) + " " +
                NumberUtil.formatVolume(context, df, volume));

        //current
        double chg = Double.parseDouble(tickers.get(position).getRise_fall_rate()) * 100;
        // rise_fall_rate holds a fraction as text: "0.0123" becomes 1.23 here and is shown as
        // "+1.23%".
        chg = MathHelper.round(chg, 2);
        double current = MathHelper.round(tickers.get(position).getLast_price(),
                stock == null ? 6 : stock.getPriceScale());

        // Stock codes need a slash, since coins[1] is read just below.
        String[] coins = tickers.get(position).getStockCode().split("/");

        // USD price of the base coin, rounded to 6 places; it is used only when the quote coin has
        // no price.
        double usdCurrent1 =  MathHelper.round(LogicGlobal.globalData.getCoin_price_usd(coins[0]), 6);
        double cnyCurrent1 = usdCurrent1 * LogicGlobal.primaryRate;

        double usdCurrent2 = MathHelper.round(LogicGlobal.globalData.getCoin_price_usd(coins[1]), 6);
        double cnyCurrent2 = usdCurrent2 * LogicGlobal.primaryRate;

        double usdCurrent = 0;
        double cnyCurrent = 0;

        // The fiat value is the quote coin's USD price times the last price: 30000 on a pair whose
        // quote coin is priced at 1.0 gives $30000.00, and the CNY figure uses the quote price
        // already multiplied by primaryRate. A quote price of 0 falls back to the base coin's own
        // price.
        if (usdCurrent2 != 0){
            usdCurrent = MathHelper.multiply(usdCurrent2, current);
            cnyCurrent = MathHelper.multiply(cnyCurrent2, current);
        }else {
            usdCurrent = usdCurrent1;
            cnyCurrent = cnyCurrent1;
        }

        usdCurrent = MathHelper.round(usdCurrent, 2);
        cnyCurrent = MathHelper.round(cnyCurrent, 2);

        String strUsdCurrent = "$" + df3.format(usdCurrent);
        String strCnyCurrent = "\uffe5" + df3.format(cnyCurrent);

        viewHolder.tvSpotCurrent.setText(df2.format(current));
        // A change of exactly 0 counts as rising and gets green text, a green badge and a leading
        // "+".
        viewHolder.tvSpotCurrent.setTextColor(chg >= 0 ?
                context.getResources().getColor(R.color.colorGreen) : context.getResources().getColor(R.color.colorRed));
        // Chinese-language devices see the CNY value and all others the USD value.
        viewHolder.tvSpotCurrentUsd.setText(LanguageHelper.INSTANCE.isChinese(context) ? strCnyCurrent : strUsdCurrent);

        viewHolder.tvSpotChg.setBackgroundResource(chg >= 0 ?
                R.drawable.bg_corner_green : R.drawable.bg_corner_red);
        viewHolder.tvSpotChg.setText((chg >= 0 ? "+" : "") + df3.format(chg) + "%");

        // All six click targets open the same detail screen. Each listener reads the ticker at the
        // position captured when the row was bound, from whatever list the adapter holds when the
        // tap happens.
        viewHolder.tvSpotName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stockCode = tickers.get(position).getStockCode();
                openSpotDetail(stockCode);
            }
        });
        viewHolder.tvSpotVol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stockCode = tickers.get(position).getStockCode();
                openSpotDetail(stockCode);
            }
        });
        viewHolder.tvSpotCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stockCode = tickers.get(position).getStockCode();
                openSpotDetail(stockCode);
            }
        });
        viewHolder.tvSpotCurrentUsd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stockCode = tickers.get(position).getStockCode();
                openSpotDetail(stockCode);
            }
        });
        viewHolder.tvSpotChg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stockCode = tickers.get(position).getStockCode();
                openSpotDetail(stockCode);
            }
        });

        viewHolder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stockCode = tickers.get(position).getStockCode();
                openSpotDetail(stockCode);
            }
        });
    }

    public SpotTicker getItem(int position){
        return tickers.get(position);
    }

    public void setTickers(List<SpotTicker> tickers){
        // Keeps the list that ListRemoveUtils.removeTickers returns for these two fixed codes;
        // nothing is redrawn until the caller notifies the adapter.
        this.tickers = ListRemoveUtils.getInstance().removeTickers(tickers, "JBC/USDT", "LSQ/USDT");
    }


    public void setTickersWithHighlight(List<SpotTicker> tickers, int changeType, int position){
        // Takes the same list path as setTickers, then arms the one-off flash for the given
        // position; changeType 1 is green and 2 is red.
        this.tickers = ListRemoveUtils.getInstance().removeTickers(tickers, "JBC/USDT", "LSQ/USDT");
        this.changeType = changeType;
        this.highlightPosition = position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The first row gets type 0 and every other row type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return tickers.size();
    }

    private void openSpotDetail(String stockCode){
        Intent intent = new Intent();
        // Starting an activity from a non-Activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK; the detail screen reads the pair from the "stock_code"
        // extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("stock_code", stockCode);
        intent.setClass(context, SpotTickerOneActivity.class);
        context.startActivity(intent);
    }

    /**
     * Looks up the row's views once per inflation so binds don't repeat findViewById.
     */
    public static class SpotViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlContent;
        ImageView ivCollect;
        TextView tvSpotName;
        TextView tvSpotVol;
        TextView tvSpotCurrent;
        TextView tvSpotCurrentUsd;
        TextView tvSpotChg;

        public SpotViewHolder(View itemView, int viewType) {
            super(itemView);

            rlContent = itemView.findViewById(R.id.rl_content);
            ivCollect = itemView.findViewById(R.id.iv_collect);
            tvSpotName = itemView.findViewById(R.id.tv_spot_name);
            tvSpotVol = itemView.findViewById(R.id.tv_spot_vol);
            tvSpotCurrent = itemView.findViewById(R.id.tv_spot_current);
            tvSpotCurrentUsd = itemView.findViewById(R.id.tv_spot_current_usd);
            tvSpotChg = itemView.findViewById(R.id.tv_spot_chg);

        }
    }

    /**
     * Position-based click callback supplied to the constructor.
     */
    public interface OnSpotClickedListener{
        void onSpotClicked(int position);
    }
}
