/*
 * Lists five display languages. When the adapter reports a choice, it stores that row's position
 * as the new language type and restarts the app so every screen is rebuilt in that language; the
 * back icon only closes the screen.
 */
package com.mellenia.oem.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.widget.ImageView
import android.widget.ListView

import com.mellenia.oem.MainActivity
import com.mellenia.oem.R
import com.mellenia.oem.ui.adapter.LBaseAdapter
import com.seldenix.common.base.BaseActivity
import com.seldenix.common.language.MultiLanguageUtil

import kotlin.system.exitProcess

/**
 * 修改语言
 */
class ChangeLanguageActivity : BaseActivity() {
private var adapter: LBaseAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_laguage_page)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val util=MultiLanguageUtil.getInstance()
        var languageType = util.languageType
        // The list order matters: the chosen row position is passed straight to setLanguage, so
        // rows 0 (English) through 4 (Korean) must line up with the language type values
        // MultiLanguageUtil uses. The current language type is also handed to the adapter.
        val adapter=LBaseAdapter(listOf(getString(R.string.str_english),getString(R.string.str_simplified_chinese),getString(R.string.str_chinese_ft),getString(R.string.str_japanese_text),getString(R.string.str_korean_text)), this,languageType)
        this.adapter = adapter
        this.adapter?.setLanguageCallback(object : LBaseAdapter.ChangeLanguageCallback {
            override fun onLanguageSelected(position: Int) {
                // 设置新的语言类型
                MultiLanguageUtil.getInstance().setLanguage(position)

 
                // 重启应用
                restartApp()
            }
        })
        val listView = findViewById<ListView>(R.id.listView)
        listView.adapter = this.adapter
        this.adapter?.notifyDataSetChanged()
    }
    // 重启应用的方法
    private fun restartApp() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops the existing back stack so MainActivity starts
        // as the only activity. The process is then killed, so the relaunch begins in a fresh
        // process that reads the newly stored language.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        Process.killProcess(Process.myPid())
        exitProcess(0)
    }
}
