/*
 * Lets the user pick how long the asset password stays effective, from four fixed choices that are
 * built in code and not fetched. Tapping a choice opens a PopEnterPassword keypad. When input
 * finishes, the encrypted password and the chosen time go to
 * BTAccount.resetAssetPasswordEffectiveTime. The screen closes only when the response has code
 * "OK" and message "Success". In that case the cached UserAccount gets the new time and result
 * code 3 goes back to the caller. Any other response only shows its message as a toast and leaves
 * the screen open.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.ui.adapter.FundPwdEffectTimeAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.model.AssetPasswordData;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.ToastUtil;
import com.seldenix.common.utils.UtilSystem;
import com.seldenix.common.views.pswkeyboard.OnPasswordInputFinish;
import com.seldenix.common.views.pswkeyboard.widget.PopEnterPassword;

import java.util.ArrayList;
import java.util.List;

public class SetFundPwdEffectTimeActivity extends SwipeBaseActivity implements FundPwdEffectTimeAdapter.OnTimeClickedListener {
    private ImageView backButton;
    private RecyclerView recyclerView;
    private FundPwdEffectTimeAdapter adapter;
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;
    /**
     * Each entry carries only an effective-time value; the password is never stored in these list
     * items.
     */
    private List<AssetPasswordData> passwords = new ArrayList<>();

    /**
     * The list order is the display order: 7200, 900, 0, then -1. The adapter receives exactly
     * these four values every time.
     */
    private void loadEffectTimes() {
        passwords.clear();

        AssetPasswordData effectimes = new AssetPasswordData();
        effectimes.setAsset_password_effective_time(7200L);
        AssetPasswordData effectimes1 = new AssetPasswordData();
        effectimes1.setAsset_password_effective_time(900L);
        AssetPasswordData effectimes2 = new AssetPasswordData();
        effectimes2.setAsset_password_effective_time(0L);
        AssetPasswordData effectimes3 = new AssetPasswordData();
        effectimes3.setAsset_password_effective_time(-1L);

        passwords.add(effectimes);
        passwords.add(effectimes1);
        passwords.add(effectimes2);
        passwords.add(effectimes3);


        // The adapter is created once, with this activity passed for both constructor arguments.
        // The activity also serves as the OnTimeClickedListener that the adapter calls back.
        if (adapter == null){
            adapter = new FundPwdEffectTimeAdapter(this,this);
            adapter.setItems(passwords);
            recyclerView.setAdapter(adapter);
        }else {
            adapter.setItems(passwords);
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_fundpwd_effect_time);

        // initView ends with loadEffectTimes, so the list is filled before the first frame is
        // drawn.
        initView();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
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
                SetFundPwdEffectTimeActivity.this.finish();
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
                    // Same end-of-list test as in the coin list: the last visible index plus one
                    // equals the item count when the final row is showing.
                    if ((lastVisiblePosition + 1) == adapter.getItemCount()) {
                        // End of the list reached; nothing more is loaded.
                        SetFundPwdEffectTimeActivity.this.recyclerView.postDelayed(new Runnable() {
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
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        loadEffectTimes();
    }

    @Override
    public void onTimeClicked(final AssetPasswordData passwordData) {
        final PopEnterPassword popEnterPassword = new PopEnterPassword(this);
        popEnterPassword.setCancelable(false);
        // The keypad is anchored to the RecyclerView's window and shown at the bottom centre of
        // the screen.
        popEnterPassword.showAtLocation(recyclerView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popEnterPassword.setOnPasswordInputFinish(new OnPasswordInputFinish() {
            @Override
            public void inputFinish(String psw) {

                // A new request object is built, so the list item that was tapped never receives
                // the password.
                AssetPasswordData assetPasswordData = new AssetPasswordData();
                // The typed password goes through UtilSystem.encrypt before it is placed in the
                // request.
                assetPasswordData.setAssetPassword(UtilSystem.encrypt(psw));
                assetPasswordData.setAsset_password_effective_time(passwordData.getAsset_password_effective_time());

                // The request carries both the password and the new time, so the server change and
                // the local cache update below use the same value.
                BTAccount.getInstance().resetAssetPasswordEffectiveTime(assetPasswordData, new IResponse<Void>() {
                    @Override
                    public void onResponse(String code, String msg, Void data) {
                        // Both strings must match exactly. For example, code "OK" with message
                        // "Done" takes the else branch and only shows "Done" as a toast.
                        if (TextUtils.equals(code, "OK") && TextUtils.equals(msg, "Success")) {
                            ToastUtil.show(LogicGlobal.appContext, msg);
                            UserAccount userAccount = BTAccount.getInstance().getUserAccount();
                            // The cached account is updated only when one exists. Otherwise the
                            // new time is kept only on the server side of this call.
                            if (userAccount != null) {

                                userAccount.setAsset_password_effective_time(passwordData.getAsset_password_effective_time());
                            }

                            Intent intent = new Intent();
                            // Result code 3 with an empty intent tells the caller that the time
                            // changed; no extra carries the new value.
                            SetFundPwdEffectTimeActivity.this.setResult(3,intent);
                            SetFundPwdEffectTimeActivity.this.finish();
                        } else {
                            ToastUtil.show(LogicGlobal.appContext, msg);
                        }
                    }
                });

                // The keypad is dismissed as soon as the request call returns, whatever the
                // response turns out to be.
                popEnterPassword.dismiss();
            }
        });
    }
}
