/*
 * Sets up process-wide state once, before any screen runs. The two static appContext fields and
 * the database, account, contract and quote helpers are given this Application first. The market
 * helper and the collect list follow, then the swap hosts are loaded. Language setup comes last,
 * so the saved locale is applied after everything else has its context.
 */
package com.mellenia.oem;

import android.app.Application;

import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.helper.BTContract;
import com.mellenia.oem.helper.BTMarket;
import com.mellenia.oem.helper.BTQuotes;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.mellenia.oem.uilogic.db.DBCenter;
import com.seldenix.common.helper.SwapConfigHelper;
import com.seldenix.common.language.MultiLanguageUtil;
import com.seldenix.common.uilogic.LogicCollects;
import com.seldenix.common.uilogic.SwapLogicGlobal;
import com.seldenix.common.utils.UtilSystem;

/**
 * Gives the app's singletons the application context before any screen starts, and loads the
 * contract module's hosts (assets/swap_config.properties) and the saved language.
 */
public class MelleniaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UtilSystem.init(this);
        // Both static fields hold the Application rather than an Activity, so keeping them for the
        // whole process keeps no screen in memory.
        LogicGlobal.appContext = this;
        SwapLogicGlobal.appContext = this;
        DBCenter.getInstance().init(this);
        BTAccount.getInstance().init(this);
        BTContract.getInstance().init(this);
        BTQuotes.getInstance().init(this);
        BTMarket.getInstance().setContext(this);
        LogicCollects.getInstance().init(this);
        SwapConfigHelper.loadConfig(this);
        MultiLanguageUtil.init(this);
        // applyLocale is reached through getInstance, so it runs only after init has been given
        // this context.
        MultiLanguageUtil.getInstance().applyLocale();
    }
}
