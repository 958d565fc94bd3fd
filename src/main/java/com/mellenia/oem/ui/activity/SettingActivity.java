/*
 * Builds the settings screen. It sets row titles and values for account, language, line, trade,
 * help, feedback, contact and version, and shows a logout button only to a logged-in user. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy. Between those calls,
 * a "switch_line" message refreshes the line label, reloads the configuration and rebuilds both
 * web sockets. onActivityResult rewrites the account label as a UID when a REQUEST_ACCOUNT result
 * arrives with code 1. Help and version rows start HtmlActivity and AboutActivity with a title
 * extra; language and line rows start their own activities without waiting for a result.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.UserAccount;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.ConfigHelper;
import com.mellenia.oem.uilogic.LogicSpotWebSocket;
import com.mellenia.oem.uilogic.LogicSwapWebSocket;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.constants.BTConstants;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.helper.LogHelper;
import com.seldenix.common.language.MultiLanguageUtil;
import com.seldenix.common.model.EventMessage;
import com.seldenix.common.ui.activity.HtmlActivity;
import com.seldenix.common.ui.activity.SwitchLineActivity;
import com.seldenix.common.utils.PreferenceManager;
import com.seldenix.common.utils.UtilSystem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends SwipeBaseActivity{
    private RelativeLayout accountLayout;
    private TextView accountValue;

    private RelativeLayout languageLayout;
    private TextView languageValue;

    private RelativeLayout switchLineLayout;
    private TextView switchLineValue;

    private RelativeLayout tradeLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout contactUsLayout;
    private RelativeLayout versionLayout;
    private TextView versionValue;
    private Button logoutButton;

    private ImageView backButton;
    /**
     * Read once in initView from MultiLanguageUtil; the language label is set from this value and
     * is not refreshed afterwards.
     */
    private int languageCode;
    /**
     * Matched against the request code in onActivityResult to decide when to rewrite the account
     * label.
     */
    private static final int REQUEST_ACCOUNT = 101;

    /**
     * Reads "LineType", which defaults to 0 when unset. 0 shows the main line, 1 the first spare
     * line and 2 the second spare line. Any other value leaves the label's text unchanged.
     */
    private void refreshLineValue() {
        int line = PreferenceManager.getInstance(this).getInt("LineType", 0);
        if (line == 0) {
            switchLineValue.setText(R.string.str_main_line);
        } else if (line == 1) {
            switchLineValue.setText(R.string.str_spare_line1);
        } else if (line == 2) {
            switchLineValue.setText(R.string.str_spare_line2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and result code 1 must match. Without a logged-in account the
        // label becomes just "UID : " with nothing after it.
        if (requestCode == REQUEST_ACCOUNT && resultCode == 1) {
            String uid = "UID : ";
            UserAccount account = BTAccount.getInstance().getUserAccount();
            if (account != null) {

                uid += account.getUid();
            }
            accountValue.setText(uid);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registration happens before initView, and the matching unregister in onDestroy stops the
        // bus from delivering to a destroyed activity.
        EventBus.getDefault().register(this);
        initView();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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

        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(R.string.str_settings);

        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setText(R.string.str_log_out);
        // Visibility is decided once, when the view is built. A later login or logout while this
        // screen stays open does not change it.
        logoutButton.setVisibility(BTAccount.getInstance().isLogined() ? View.VISIBLE : View.GONE);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final PromptWindow promptWindow = new PromptWindow(SettingActivity.this);
                promptWindow.setTitle(getString(R.string.str_tips));
                promptWindow.setContent(getString(R.string.str_logout_account));
                promptWindow.centerContent();
                promptWindow.setOkText(getString(R.string.str_confirm));
                promptWindow.setCancelText(getString(R.string.str_cancel));
                promptWindow.showAtLocation(logoutButton, Gravity.CENTER, 0, 0);
                // The confirm and cancel handlers are attached after the prompt is shown. Both of
                // them dismiss the prompt first.
                promptWindow.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        promptWindow.dismiss();
                        // The user is logged out through BTAccount and then the settings screen
                        // closes, so it is never shown without an account.
                        BTAccount.getInstance().logout(true,false);

                        SettingActivity.this.finish();
                    }
                });
                promptWindow.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        promptWindow.dismiss();
                    }
                });
            }
        });

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SettingActivity.this.finish();
            }
        });

       // The textView local is reused to set the title of each row in turn.
       textView = (TextView) findViewById(R.id.tv_account);
       textView.setText(R.string.str_account);
       accountLayout = (RelativeLayout) findViewById(R.id.rl_account);
       accountLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
           }
       });
       accountValue = (TextView) findViewById(R.id.tv_account_value);
       {

           UserAccount account = BTAccount.getInstance().getUserAccount();
           if (account != null) {
               // Account type 2 shows the phone number and every other type shows the email. With
               // no account, the label keeps its layout text.
               if (account.getAccount_type() == 2) {
                   accountValue.setText(account.getPhone());
               } else {
                   accountValue.setText(account.getEmail());
               }
           }
       }

       textView = (TextView) findViewById(R.id.tv_language);
       textView.setText(R.string.str_language);
       languageValue = (TextView) findViewById(R.id.tv_language_value);
       languageCode = MultiLanguageUtil.getInstance().getLanguageType();
       // Codes 0 to 4 each map to a language label. Any other code falls back to simplified
       // Chinese, the same label as code 1.
       if(languageCode == 1){
           languageValue.setText(R.string.str_simplified_chinese);
       }else if(languageCode == 2){
           languageValue.setText(R.string.str_chinese_ft);
       }else  if(languageCode == 3){
           languageValue.setText(R.string.str_japanese_text);
       }else if(languageCode == 4){
           languageValue.setText(R.string.str_korean_text);
       }else  if(languageCode == 0){
           languageValue.setText(R.string.str_english);
       }else {
           languageValue.setText(R.string.str_simplified_chinese);
       }
        languageLayout = (RelativeLayout) findViewById(R.id.rl_language);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without a request code, so the language label here is not updated when
                // that screen returns.
                Intent intent = new Intent(SettingActivity.this,ChangeLanguageActivity.class);
                startActivity(intent);

            }
        });

     switchLineValue = (TextView) findViewById(R.id.tv_switch_line_value);
     // The label is filled from preferences now. Later changes arrive through the "switch_line"
     // event, because SwitchLineActivity is also started without a result.
     refreshLineValue();
     switchLineLayout = (RelativeLayout) findViewById(R.id.rl_switch_line);
     switchLineLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               Intent intent = new Intent(SettingActivity.this, SwitchLineActivity.class);
               startActivity(intent);
           }
       });


     textView = (TextView) findViewById(R.id.tv_trade);
     textView.setText(R.string.str_trade_settings);
     tradeLayout = (RelativeLayout) findViewById(R.id.rl_trade);
     tradeLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

           }
       });


     textView = (TextView) findViewById(R.id.tv_help);
     textView.setText(R.string.str_help_center);
     helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
     helpLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = new Intent(SettingActivity.this, HtmlActivity.class);
               // The help URL comes from BTConstants at click time, so a line switch that changes
               // configuration is reflected on the next tap.
               intent.putExtra("url", BTConstants.instance.getHelpCenterUrl());
               intent.putExtra("title", getString(R.string.str_help_center));
               startActivity(intent);
           }
       });


     textView = (TextView) findViewById(R.id.tv_feedback);
     textView.setText(R.string.str_feedback);
     feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
     feedbackLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               openFeedback();
           }
       });

     textView = (TextView) findViewById(R.id.tv_contact_us);
     textView.setText(R.string.str_contact_us);
     contactUsLayout = (RelativeLayout) findViewById(R.id.rl_contact_us);
     contactUsLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

           }
       });

     textView = (TextView) findViewById(R.id.tv_version);
     textView.setText(R.string.str_version_no);
     versionLayout = (RelativeLayout) findViewById(R.id.rl_version);
     versionLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
               intent.putExtra("title", getString(R.string.str_version_no));
               startActivity(intent);

           }
       });
     versionValue = (TextView) findViewById(R.id.tv_version_value);
     // Shows the installed version name from UtilSystem; the version row itself opens
     // AboutActivity.
     versionValue.setText(UtilSystem.getVersionName(this));
    }

    private void openFeedback() {

    }

    /**
     * Delivered on the main thread, so refreshLineValue can set the TextView directly. Messages
     * with any other key are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage message) {
        LogHelper.log("setting onMessage=" + message.getKey());
        if("switch_line".equals(message.getKey())) {
            refreshLineValue();
            // The configuration is loaded and the line selected before either socket is rebuilt,
            // so the reconnects run after the new line is chosen.
            ConfigHelper.loadConfig(this);
            ConfigHelper.selectLine(this);

            // The swap socket is torn down, re-initialised and connected in that order. The spot
            // socket below follows the same close, init and open sequence with its own method
            // names.
            LogicSwapWebSocket.INSTANCE.disconnect();
            LogicSwapWebSocket.INSTANCE.initSocket();
            LogicSwapWebSocket.INSTANCE.connect();

            LogicSpotWebSocket.INSTANCE.closeSocket();
            LogicSpotWebSocket.INSTANCE.initLogicSpotWebSocket();
            LogicSpotWebSocket.INSTANCE.openSocket();

        }

    }
}
