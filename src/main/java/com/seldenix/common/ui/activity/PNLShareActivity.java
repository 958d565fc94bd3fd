/*
 * initView wires the back and share buttons, then looks up the position in the BTContract per-coin
 * cache and fills the card from it and its contract. If the position is not cached, the card keeps
 * its layout defaults. The PnL setting picks latest-price or fair-price ROE and earnings. share
 * renders the card at its laid-out size into a bitmap for ShareDialog.
 */
package com.seldenix.common.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldenix.common.R;
import com.seldenix.common.base.BaseActivity;
import com.seldenix.common.dialog.ShareDialog;
import com.seldenix.common.helper.BTContract;
import com.seldenix.common.model.Contract;
import com.seldenix.common.model.ContractPosition;
import com.seldenix.common.uilogic.LogicContractSetting;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.MathHelper;
import com.seldenix.common.utils.NumberUtil;

import java.util.List;

/**
 * A share card of one position's profit: the position is looked up by the "position_id" extra
 * among the held positions of the "coin_code" extra. The share button hands a picture of the card
 * to the share dialog.
 */
public class PNLShareActivity extends BaseActivity {

    /**
     * The card that share draws into the picture.
     */
    private View cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pnl_share);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        cardView = findViewById(R.id.rl_share_content);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both buttons are wired before the lookup, so back and share still work when no position
        // is found.
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        ContractPosition position = findPosition(getIntent().getStringExtra("coin_code"),
                getIntent().getLongExtra("position_id", 0));
        if (position == null) {
            return;
        }
        // When the contract is not in the SwapLogicGlobal list, the name falls back to the
        // position's own name and the coin suffixes stay empty.
        Contract contract = SwapLogicGlobal.findContract(position.getContract_id());
        ((TextView) findViewById(R.id.tv_contract_name)).setText(contract != null ? contract.getLocalizedName(this) : position.getContractName());
        ((TextView) findViewById(R.id.tv_position_type)).setText(position.getPositionType() == ContractPosition.POSITION_TYPE_LONG ? R.string.str_long_position : R.string.str_short_position);
        // Value 0 means latest price, matching button 0 of the PnL group in
        // ContractSettingActivity. Any other value uses the fair price.
        boolean latest = LogicContractSetting.getPnlCalculate(this) == 0;
        // ROE arrives as a fraction and shows as the positions row shows it: "0.0525" as 5.25%.
        String roe = latest ? position.getCurrentRoe() : position.getFairRoe();
        ((TextView) findViewById(R.id.tv_roe)).setText(NumberUtil.createFormat(-1).format(100 * MathHelper.toDecimal(roe, 4)) + "%");
        ((TextView) findViewById(R.id.tv_earnings)).setText((latest ? position.getCurrentUnEarnings() : position.getFairUnEarnings()) + (contract != null ? contract.getSettleCoin() : ""));
        ((TextView) findViewById(R.id.tv_hold_avg_price)).setText(position.getHoldAvgPrice() + (contract != null ? contract.getQuoteCoin() : ""));
    }

    private static ContractPosition findPosition(String coinCode, long positionId) {
        // Reads the list cached for that coin. A null or uncached coin code gives null, and then
        // nothing is shown.
        List<ContractPosition> positions = BTContract.getInstance().getPositions(coinCode);
        if (positions == null) {
            return null;
        }
        for (ContractPosition position : positions) {
            // The first entry with that id wins.
            if (position != null && position.getPositionId() == positionId) {
                return position;
            }
        }
        return null;
    }

    private void share() {
        // Before the first layout the card has zero size, and Bitmap.createBitmap throws on a zero
        // dimension, so the tap does nothing until then.
        if (cardView.getWidth() <= 0 || cardView.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.ARGB_8888);
        // Paints the card and its children into the bitmap off screen, at the card's current size.
        cardView.draw(new Canvas(bitmap));
        ShareDialog dialog = new ShareDialog(this, "");
        dialog.setShareImage(bitmap);
        dialog.show();
    }
}
