/*
 * Fills a coin-introduction page from a CoinBrief: the name, a publish date, supply figures, a
 * description in the app's language, and four links. bindBrief saves each brief it receives and
 * writes it into the views once they exist, so the brief may arrive before or after onCreateView.
 * The four link rows read their URL fields only when tapped, so they always open whatever the last
 * bound brief supplied.
 */
package com.mellenia.oem.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.CoinBrief;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.BaseFragment;
import com.seldenix.common.helper.LanguageHelper;
import com.seldenix.common.utils.ToastUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 币种简介
 */
public class CoinIntroduceFragment extends BaseFragment {

    private View rootView;

    private RelativeLayout whitePaperLayout;
    private RelativeLayout websiteLayout;
    private RelativeLayout blockBrowserLayout;
    private RelativeLayout moreLayout;

    private TextView nameView;
    private TextView publishTimeView;
    private TextView publishAmountView;
    private TextView circulationView;
    private TextView briefView;

    private String whitePaperUrl;
    private String websiteUrl;
    private String blockchainUrl;
    private String linkUrl;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coin_introduce, null);

        nameView = (TextView) rootView.findViewById(R.id.tv_title);

        whitePaperLayout = (RelativeLayout) rootView.findViewById(R.id.rl_white_paper);
        whitePaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link row checks its URL at tap time; a null or empty value shows the
                // str_none toast instead of opening anything.
                if(TextUtils.isEmpty(whitePaperUrl)){
                    ToastUtil.showShort(LogicGlobal.appContext,getString(R.string.str_none));
                    return;
                }
                LogicGlobal.openUrl(getActivity(),whitePaperUrl);
            }
        });

        websiteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_website);
        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(websiteUrl)){
                    ToastUtil.showShort(LogicGlobal.appContext,getString(R.string.str_none));
                    return;
                }
                LogicGlobal.openUrl(getActivity(),websiteUrl);
            }
        });

        blockBrowserLayout = (RelativeLayout) rootView.findViewById(R.id.rl_block_browser);
        blockBrowserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(blockchainUrl)){
                    ToastUtil.showShort(LogicGlobal.appContext,getString(R.string.str_none));
                    return;
                }
                LogicGlobal.openUrl(getActivity(),blockchainUrl);
            }
        });

        moreLayout = (RelativeLayout) rootView.findViewById(R.id.rl_more);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(linkUrl)){
                    ToastUtil.showShort(LogicGlobal.appContext,getString(R.string.str_none));
                    return;
                }
                LogicGlobal.openUrl(getActivity(),linkUrl);
            }
        });

        publishTimeView = (TextView) rootView.findViewById(R.id.tv_publish_time_value);
        publishAmountView = (TextView) rootView.findViewById(R.id.tv_publish_amount_value);
        circulationView = (TextView) rootView.findViewById(R.id.tv_total_circulation_value);
        briefView = (TextView) rootView.findViewById(R.id.tv_brief_value);
        // earlyBrief always holds the last brief passed to bindBrief, so a rebuilt view is
        // refilled with the latest data.
        if (earlyBrief != null) bindBrief(earlyBrief);
        return rootView;
    }

    /**
     * This field is assigned before the null checks in bindBrief, so it can also hold null.
     */
    private CoinBrief earlyBrief;

    public void bindBrief(CoinBrief brief){
        // A brief arriving before the view is inflated is kept and bound once the views exist
        // (the screen asks for it only once while the socket is up).
        earlyBrief = brief;
        if(rootView == null)
            return;
        if(brief == null)
            return;
        nameView.setText(brief.getCoin_name());
        // The incoming text is parsed with the letters T and Z as fixed characters and shown as a
        // date only. For example, 2018-03-05T08:00:00Z becomes 2018-03-05.
        SimpleDateFormat oldFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            Date bitDate = oldFmt.parse(brief.getPubed_at());
            DateFormat newFmt = new SimpleDateFormat("yyyy-MM-dd");
            publishTimeView.setText(newFmt.format(bitDate));
        } catch (ParseException e) {}
        publishAmountView.setText(brief.getTotal_supply());
        circulationView.setText(brief.getCirculating_supply());
        // The description follows the app's language: Chinese uses the zh text, and every other
        // language uses the en text.
        if(LanguageHelper.INSTANCE.isChinese(LogicGlobal.appContext))
            briefView.setText(brief.getBrief_zh());
        else
            briefView.setText(brief.getBrief_en());

        // The URLs are stored after the views are filled; the click handlers read these fields
        // when tapped.
        whitePaperUrl = brief.getWhite_paper();
        websiteUrl = brief.getWebsite();
        blockchainUrl = brief.getBlockchain();
        linkUrl = brief.getLink();
    }
}
