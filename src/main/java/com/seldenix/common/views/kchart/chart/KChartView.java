package com.seldenix.common.views.kchart.chart;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The k-line view with loading and pull-to-refresh: dragging past the oldest bar asks the refresh
 * listener for older bars once, until refreshComplete (or refreshLineComplete for the line view).
 * showLoading shows the progress dialog given through setProgressDlg.
 */
public class KChartView extends BaseKChartView {

    public interface KChartRefreshListener {
        void onRefresh(KChartView chart);
    }

    private KChartRefreshListener refreshListener;
    private boolean refreshing = false;
    private Dialog progressDialog;
    private int progressDelay;
    private final Runnable showDialog = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    };

    public KChartView(Context context) {
        this(context, null);
    }

    public KChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(KChartRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The dialog appears delayMillis after showLoading unless loading ended first.
     */
    public void setProgressDlg(Dialog dialog, int delayMillis) {
        progressDialog = dialog;
        progressDelay = delayMillis;
    }

    public void showLoading() {
        removeCallbacks(showDialog);
        postDelayed(showDialog, progressDelay);
    }

    private void hideLoading() {
        removeCallbacks(showDialog);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        hideLoading();
        invalidate();
    }

    public void refreshLineComplete() {
        refreshComplete();
    }

    @Override
    protected float scrollBy(float dx) {
        float beyond = super.scrollBy(dx);
        if (beyond > 0 && !refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh(this);
        }
        return beyond;
    }

    /**
     * Full-screen charts give the main chart more room.
     */
    public void setLandscapeMode() {
        mainRatio = 0.75f;
        requestLayout();
        invalidate();
    }

    public void setPortraitMode() {
        mainRatio = 0.7f;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        hideLoading();
        super.onDetachedFromWindow();
    }
}
