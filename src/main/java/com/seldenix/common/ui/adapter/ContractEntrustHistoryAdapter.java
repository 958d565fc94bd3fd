/*
 * Fills a RecyclerView with past contract orders, one row per ContractOrder, and turns taps on a
 * row's detail controls into pop-up explanations. onBindViewHolder looks up each order's Contract
 * through SwapLogicGlobal, then writes direction, volumes, prices, value, time, final status and
 * order kind into the ContractEntrustHistoryHolder views. Flags in the order's category reveal
 * force-close, bankruptcy or reduce-position details, fetched through ReqHelper by loadLiqRecords
 * and shown by showLiqRecords; a system-cancelled status reveals an icon that opens
 * showSystemCancelReason instead. The order list given to setOrders is shared by binding, item
 * counting and every click handler.
 */
package com.seldenix.common.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldenix.common.R;
import com.seldenix.common.constants.BTConstants;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.dialog.WipedOutIntroduceWindow;
import com.seldenix.common.helper.ReqHelper;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractCalculate;
import com.seldenix.common.model.ContractLiqRecord;
import com.seldenix.common.model.ContractOrder;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.ui.activity.HtmlActivity;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;
import com.seldenix.common.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ContractEntrustHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows to show; starts empty so getItemCount returns 0 before setOrders is called, and may
     * later be the caller's own list object.
     */
    private List<ContractOrder> orders = new ArrayList<>();
    /**
     * Used for strings, colours, pop-up windows and starting HtmlActivity from click handlers, so
     * it must stay valid while the list is on screen.
     */
    private Context context;

    public ContractEntrustHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the order at a row index; an index outside 0 to getItemCount() minus 1 throws as
     * List.get does.
     */
    public ContractOrder getItem(int position) {
        return orders.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates
        // ContractEntrustHistoryHolder.
        ContractEntrustHistoryHolder h = (ContractEntrustHistoryHolder) holder;

        // Rows whose contract id SwapLogicGlobal cannot resolve return here without setting any
        // view, since every later field needs the contract's decimals and coin names.
        Contract contract = SwapLogicGlobal.findContract(orders.get(position).getContract_id());
        if (contract == null) {
            return;
        }
        // priceFormat is used for prices and the entrust value, with rounding to the contract's
        // own decimals done before formatting by MathHelper; volumes use volFormat, built from the
        // contract's volume precision.
        DecimalFormat priceFormat = NumberUtil.getDecimal(-1);
        NumberUtil.getDecimal(contract.getPriceDecimals());
        NumberUtil.getDecimal(contract.getValueDecimals());
        DecimalFormat volFormat = NumberUtil.getDecimal(contract.getVolPrecision());
        // way selects the direction label and colour: 1 and 4 open a position, 2 and 3 close one,
        // buy sides in green and sell sides in red.
        int way = orders.get(position).getWay();
        if (way == 1) {//买开
            h.typeView.setText(R.string.str_buy_open);
            h.typeView.setTextColor(context.getResources().getColor(R.color.colorGreen));
            h.typeView.setBackgroundResource(R.drawable.border_green);
        } else if (way == 4) {//卖开
            h.typeView.setText(R.string.str_sell_open);
            h.typeView.setTextColor(context.getResources().getColor(R.color.colorRed));
            h.typeView.setBackgroundResource(R.drawable.border_red);
        } else if (way == 2) {
            h.typeView.setText(R.string.str_buy_close);
            h.typeView.setTextColor(context.getResources().getColor(R.color.colorGreen));
            h.typeView.setBackgroundResource(R.drawable.border_green);
        } else if (way == 3) {
            h.typeView.setText(R.string.str_sell_close);
            h.typeView.setTextColor(context.getResources().getColor(R.color.colorRed));
            h.typeView.setBackgroundResource(R.drawable.border_red);
        }
        h.contractNameView.setText(contract.getName());
        // Order volume and filled volume arrive as strings, are converted to double, formatted,
        // and followed by the contracts unit.
        h.entrustVolumeView.setText(volFormat.format(MathHelper.toDouble(orders.get(position).getVol())) + context.getString(R.string.str_contracts_unit));
        h.volumeView.setText(volFormat.format(MathHelper.toDouble(orders.get(position).getDoneVol())) + context.getString(R.string.str_contracts_unit));

        // Prices are rounded to the contract's price decimals and followed by the quote coin; a
        // market order overwrites the entrust price text further down.
        h.entrustPriceView.setText(priceFormat.format(MathHelper.roundString(orders.get(position).getPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin());
        h.dealPriceView.setText(priceFormat.format(MathHelper.roundString(orders.get(position).getDoneAvgPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin());

        // Entrust value comes from ContractCalculate using volume, limit price and contract, then
        // is rounded to the contract's value decimals and shown in the settle coin.
        double amount = ContractCalculate.calcTradeValue(orders.get(position).getVol(), orders.get(position).getPrice(), contract);
        h.entrustValueView.setText(priceFormat.format(MathHelper.round(amount, contract.getValueDecimals())) + contract.getSettleCoin());


        // The server time is read as GMT in the pattern yyyy-MM-dd'T'HH:mm:ss'Z'; fractional
        // seconds would break that pattern, so everything from the last dot on is replaced by a
        // bare Z before parsing.
        SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        inSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            String timeStr0 = orders.get(position).getCreated_at();
            int sIndex = timeStr0.lastIndexOf(".");
            timeStr0 = sIndex < 0 ? timeStr0 : timeStr0.substring(0, sIndex) + "Z";
            Date time = inSdf.parse(timeStr0);
            // No time zone is set on the output formatter, so the row shows the time in the
            // device's default zone.
            SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStr = outSdf.format(time);
            h.timeView.setText(timeStr);
        } catch (ParseException e) {

        }

        // Filled volume rounded to 8 places decides, for errno 1, whether a cancelled order counts
        // as partly filled.
        double dealVol = MathHelper.roundString(orders.get(position).getDoneVol(), 8);
        // errno 0 is shown as complete, 1 as either partly filled (some volume done) or cancelled
        // by the user (none done), and every other value as cancelled by the system.
        int errno = orders.get(position).getErrno();
        if (errno == 0) {
            h.openTypeView.setText(R.string.str_order_complete);
            h.openTypeView.setTextColor(context.getResources().getColor(R.color.colorTextSelector));
        } else if (errno == 1) {
            if (dealVol > 0) {
                h.openTypeView.setText(R.string.str_order_part_filled);
                h.openTypeView.setTextColor(context.getResources().getColor(R.color.colorYellowNormal));
            } else {
                h.openTypeView.setText(R.string.str_user_canceled);
                h.openTypeView.setTextColor(context.getResources().getColor(R.color.colorRed));
            }
        } else {
            h.openTypeView.setText(R.string.str_system_canceled);
            h.openTypeView.setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        // Only system cancellations get the info icon, whose tap opens showSystemCancelReason with
        // the same errno.
        if (errno >= 2) {
            h.detailIconView.setVisibility(View.VISIBLE);
        } else {
            h.detailIconView.setVisibility(View.GONE);
        }

        // category packs the order kind in its low seven bits and flags in higher bits; for
        // example 129 gives cat0 1, a limit order, with bit 128 set, so force-close details are
        // also offered.
        int category = orders.get(position).getCategory();
        int cat0 = category & 127;
        if (cat0 == 1) {
            h.categoryView.setText(R.string.str_limit_entrust);
        } else if (cat0 == 2) {
            h.categoryView.setText(R.string.str_market_entrust);

            // A market order has no fixed price, so the entrust price and value set above are
            // replaced with the market-price label; this must stay after those lines.
            h.entrustPriceView.setText(R.string.str_market_price_simple);
            h.entrustValueView.setText(R.string.str_market_price_simple);
        } else if (cat0 == 3) {
            h.categoryView.setText(R.string.str_stop_loss_entrust);
        } else if (cat0 == 4) {
            h.categoryView.setText(R.string.str_stop_surplus_entrust);
        } else if (cat0 == 5) {
            h.categoryView.setText(R.string.str_hide_entrust);
        } else if (cat0 == 6) {
            h.categoryView.setText(R.string.str_iceberg_entrust);
        } else if (cat0 == 7) {
            h.categoryView.setText(R.string.str_passive_entrust);
        } else if (cat0 == 8) {
            h.categoryView.setText(R.string.str_trigger_entrust);
        }

        // Only the first matching flag applies, checked in the order 128, 256, 512; each visible
        // case shows both the detail text and its icon, and both open loadLiqRecords.
        if ((category & 128) > 0) {
            h.detailView.setText(R.string.str_force_close_details);
            h.detailView.setVisibility(View.VISIBLE);
            h.detailIcon2View.setVisibility(View.VISIBLE);
        } else if ((category & 256) > 0) {
            h.detailView.setText(R.string.str_bankruptcy_details);
            h.detailView.setVisibility(View.VISIBLE);
            h.detailIcon2View.setVisibility(View.VISIBLE);
        } else if ((category & 512) > 0) {
            // With bit 512, a positive taker fee is labelled as force-close details and anything
            // else as reduce-position details.
            double takeFee = MathHelper.toDouble(orders.get(position).getTakeFee());
            if (takeFee > 0) {
                h.detailView.setText(R.string.str_force_close_details);
                h.detailView.setVisibility(View.VISIBLE);
                h.detailIcon2View.setVisibility(View.VISIBLE);
            } else {
                h.detailView.setText(R.string.str_reduce_position_details);
                h.detailView.setVisibility(View.VISIBLE);
                h.detailIcon2View.setVisibility(View.VISIBLE);
            }
        } else {
            h.detailView.setVisibility(View.GONE);
            h.detailIcon2View.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind and read orders at the bound position when tapped,
        // so they act on whatever order the list holds at that index at tap time.
        h.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLiqRecords(view, orders.get(position));
            }
        });
        h.detailIcon2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLiqRecords(view, orders.get(position));
            }
        });
        h.detailIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSystemCancelReason(view, orders.get(position));
            }
        });
    }

    /**
     * A null argument empties the held list; otherwise the list is kept by reference, not copied.
     * No change notification is sent here, so the caller has to refresh the adapter.
     */
    public void setOrders(List<ContractOrder> orders) {
        if (orders == null) {
            this.orders.clear();
            return;
        }
        this.orders = orders;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Asks the server for the order's liquidation records by order id; the response callback hands
     * rc, msg and data to showLiqRecords together with the tapped view, which anchors the window.
     */
    private void loadLiqRecords(final View view, final ContractOrder order) {
        ReqHelper.instance.liqRecord(order.getOrder_id(), new IResponse<List<ContractLiqRecord>>() {
            @Override
            public void onResponse(String rc, String msg, List<ContractLiqRecord> data) {
                showLiqRecords(view, order, rc, msg, data);
            }
        });
    }

    private void showLiqRecords(View view, final ContractOrder order, String rc, String msg, List<ContractLiqRecord> data) {
        // Both rc OK and msg Success are needed; any other answer shows msg as a toast through the
        // application context. A successful answer with no records shows nothing.
        if (TextUtils.equals(rc, "OK") && TextUtils.equals(msg, "Success")) {
            if (data != null && data.size() > 0) {
                // Only the first record is used.
                ContractLiqRecord record = data.get(0);


                // Same time conversion as in onBindViewHolder; if parsing fails, date stays empty
                // and the message is built without it.
                SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                inSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                String date = "";
                try {
                    String timeStr0 = record.getCreated_at();
                    int sIndex = timeStr0.lastIndexOf(".");
                    timeStr0 = sIndex < 0 ? timeStr0 : timeStr0.substring(0, sIndex) + "Z";
                    Date time = inSdf.parse(timeStr0);
                    SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    date = outSdf.format(time);
                } catch (ParseException e) {

                }

                // The contract comes from the record, not the order; an unknown contract ends here
                // without a window.
                Contract contract = SwapLogicGlobal.findContract(record.getContract_id());
                if (contract == null) {
                    return;
                }

                String contractName = contract.getName();
                DecimalFormat priceFormat = NumberUtil.getDecimal(-1);
                NumberUtil.getDecimal(contract.getPriceDecimals());

                // Direction word and position name are filled only for closing orders, way 2
                // (rose) and way 3 (fell); other ways leave both empty in the message.
                String upDown = "";
                String posName = "";
                if (order.getWay() == 2) {
                    upDown = context.getString(R.string.str_rose);
                    posName = contractName + "-" + context.getString(R.string.str_buy_close);
                } else if (order.getWay() == 3) {
                    upDown = context.getString(R.string.str_fall);
                    posName = contractName + "-" + context.getString(R.string.str_sell_close);
                }

                // Record type picks the window: 1 force close, 2 and 3 bankruptcy, 4 automatic
                // reduction; other types show nothing.
                int t = record.getType();
                if (t == 1) {
                    // The maintenance margin ratio is multiplied by 100 and rounded to 2 places
                    // before the percent sign, so 0.005 becomes 0.5 percent. The second text
                    // appends the order price string as received, without priceFormat.
                    String tips0 = String.format(context.getString(R.string.str_wiped_out_tips0
                    ), date, contractName, upDown
                            + priceFormat.format(MathHelper.roundString(record.getTriggerPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin()
                            , posName, MathHelper.round(MathHelper.multiply(record.getMmr(), "100"), 2) + "%");
                    String tips1 = String.format(context.getString(R.string.str_wiped_out_tips2
                    ), record.getOrderPrice() + contract.getQuoteCoin());
                    final WipedOutIntroduceWindow window = new WipedOutIntroduceWindow(context);
                    window.setTitle(context.getString(R.string.str_force_close_details));
                    window.setContent(tips0, tips1);
                    window.showAtLocation(view, Gravity.CENTER, 0, 0);
                    // Confirming closes the window and opens HtmlActivity on the default home url
                    // with the force-close mechanism title; FLAG_ACTIVITY_NEW_TASK lets
                    // startActivity work when context is not an Activity.
                    window.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            window.dismiss();
                            Intent intent = new Intent(context, HtmlActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("url", BTConstants.instance.getDefaultHomeUrl());
                            intent.putExtra("title", context.getString(R.string.str_force_close_mechanism));
                            context.startActivity(intent);
                        }
                    });
                } else if (t == 2 || t == 3) {
                    // Same layout as type 1 but with the bankruptcy text and title; the confirm
                    // action is identical.
                    String tips0 = String.format(context.getString(R.string.str_wiped_out_tips1
                    ), date, contractName, upDown
                            + priceFormat.format(MathHelper.roundString(record.getTriggerPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin()
                            , posName, MathHelper.round(MathHelper.multiply(record.getMmr(), "100"), 2) + "%");
                    String tips1 = String.format(context.getString(R.string.str_wiped_out_tips2
                    ), record.getOrderPrice() + contract.getQuoteCoin());
                    final WipedOutIntroduceWindow window = new WipedOutIntroduceWindow(context);
                    window.setTitle(context.getString(R.string.str_bankruptcy_details));
                    window.setContent(tips0, tips1);
                    window.showAtLocation(view, Gravity.CENTER, 0, 0);
                    window.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            window.dismiss();
                            Intent intent = new Intent(context, HtmlActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("url", BTConstants.instance.getDefaultHomeUrl());
                            intent.putExtra("title", context.getString(R.string.str_force_close_mechanism));
                            context.startActivity(intent);
                        }
                    });
                } else if (t == 4) {
                    // Here both trigger price and order price go through the contract's price
                    // decimals and priceFormat.
                    String tips0 = String.format(context.getString(R.string.str_reduce_position_tips
                    ), date
                            , priceFormat.format(MathHelper.roundString(record.getTriggerPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin()
                            , priceFormat.format(MathHelper.roundString(record.getOrderPrice(), contract.getPriceDecimals())) + contract.getQuoteCoin()
                    );
                    final PromptWindow window = new PromptWindow(context);
                    window.setTitle(context.getString(R.string.str_reduce_position_details));
                    window.setContent(tips0);
                    window.setOkText(context.getString(R.string.str_automatically_reduce));
                    // The close text is set empty, while the close button still gets a listener
                    // that only dismisses.
                    window.setCloseText("");
                    window.showAtLocation(view, Gravity.CENTER, 0, 0);
                    // Ok closes the prompt and opens HtmlActivity on a fixed help page, titled
                    // with the automatic-reduction label.
                    window.getOkButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            window.dismiss();
                            Intent intent = new Intent(context, HtmlActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("url", "https://support.exchange.example/hc/zh-cn");
                            intent.putExtra("title", context.getString(R.string.str_automatically_reduce));
                            context.startActivity(intent);
                        }
                    });
                    window.getCloseButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            window.dismiss();
                        }
                    });
                }
            }
        } else {
            ToastUtil.showToast(SwapLogicGlobal.appContext, msg);
        }
    }

    /**
     * errno 2 to 9 map to system-cancel reasons and 10 and 11 to trigger-failure reasons; any
     * other value falls back to the generic system-cancelled text, though the icon that leads here
     * is visible only for errno 2 and up.
     */
    private void showSystemCancelReason(View view, ContractOrder order) {
        String reason;
        int errno = order.getErrno();
        switch (errno) {
            case 2:
                reason = context.getString(R.string.str_system_cancel_reason2);
                break;
            case 3:
                reason = context.getString(R.string.str_system_cancel_reason3);
                break;
            case 4:
                reason = context.getString(R.string.str_system_cancel_reason4);
                break;
            case 5:
                reason = context.getString(R.string.str_system_cancel_reason5);
                break;
            case 6:
                reason = context.getString(R.string.str_system_cancel_reason6);
                break;
            case 7:
                reason = context.getString(R.string.str_system_cancel_reason7);
                break;
            case 8:
                reason = context.getString(R.string.str_system_cancel_reason8);
                break;
            case 9:
                reason = context.getString(R.string.str_system_cancel_reason9);
                break;
            case 10:
                reason = context.getString(R.string.str_trigger_failed_reason10);
                break;
            case 11:
                reason = context.getString(R.string.str_trigger_failed_reason11);
                break;
            default:
                reason = context.getString(R.string.str_system_canceled);
                break;
        }

        // A single-button prompt whose button only dismisses it.
        final PromptWindow window = new PromptWindow(context);
        window.setTitle(context.getString(R.string.str_system_canceled));

        window.setContent(reason);
        window.setOkText(context.getString(R.string.str_confirm));
        window.showAtLocation(view, Gravity.CENTER, 0, 0);

        window.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row layout's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contract_entrust_history, parent, false);
        return new ContractEntrustHistoryHolder(view, viewType);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they identify slots, not particular orders.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single holder type serves all positions.
        return 0;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so binding does not search
     * the layout again.
     */
    public static class ContractEntrustHistoryHolder extends RecyclerView.ViewHolder {
        TextView typeView;
        TextView contractNameView;
        /**
         * Receives the order's final status text and colour.
         */
        TextView openTypeView;
        ImageView detailIconView;//系统撤单的理由
        ImageView detailIcon2View;//爆仓的详情
        TextView detailView;//爆仓的详情
        TextView categoryView;
        TextView timeView;
        TextView entrustVolumeView;
        TextView volumeView;
        TextView entrustPriceView;
        TextView dealPriceView;
        TextView entrustValueView;

        public ContractEntrustHistoryHolder(View view, int viewType) {
            super(view);
            typeView = view.findViewById(R.id.tv_type);
            contractNameView = view.findViewById(R.id.tv_contract_name);
            openTypeView = view.findViewById(R.id.tv_open_type);
            detailIconView = view.findViewById(R.id.iv_detail);
            detailIcon2View = view.findViewById(R.id.iv_detail2);
            detailView = view.findViewById(R.id.tv_detail);
            categoryView = view.findViewById(R.id.tv_category);
            timeView = view.findViewById(R.id.tv_time);
            entrustVolumeView = view.findViewById(R.id.tv_entrust_volume_value);
            volumeView = view.findViewById(R.id.tv_volume_value);
            entrustPriceView = view.findViewById(R.id.tv_entrust_price_value);
            dealPriceView = view.findViewById(R.id.tv_deal_price_value);
            entrustValueView = view.findViewById(R.id.tv_entrust_value_value);
        }
    }
}
