/*
 * Shows the about screen: logo, app name, version, a button that opens the home page in
 * HtmlActivity, and a button that checks for an update. The update check needs the two
 * external-storage permissions. checkForUpdate starts it at once when both are held and otherwise
 * requests them under requestCode; EasyPermissions then calls the method annotated with that code
 * once they are granted. A denial that is not permanent asks again, and onDestroy releases the
 * shared MelleniaUpdater.
 */
package com.mellenia.oem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.oem.R;
import com.mellenia.oem.helper.MelleniaUpdater;
import com.seldenix.common.base.SwipeBaseActivity;
import com.seldenix.common.constants.BTConstants;
import com.seldenix.common.helper.LanguageHelper;
import com.seldenix.common.ui.activity.HtmlActivity;
import com.seldenix.common.utils.UtilSystem;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AboutActivity extends SwipeBaseActivity implements EasyPermissions.PermissionCallbacks {
    private final int requestCode = 0x64;

    private ImageView backButton;
    private TextView versionText;
    private TextView logoText;
    private Button checkUpdateButton;
    private Button introduceButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);


        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released on every destroy, whether or not an update check was started from this screen.
        MelleniaUpdater.INSTANCE.release();
    }

    @Override
    public void initView() {
        super.initView();

        checkUpdateButton = findViewById(R.id.btn_check_update);
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForUpdate();
            }
        });
        introduceButton = findViewById(R.id.btn_function_introduce);
        introduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page opens in the common HtmlActivity, not AHtmlActivity, with the home URL
                // from BTConstants and a localized title.
                Intent intent = new Intent(AboutActivity.this, HtmlActivity.class);
                if (LanguageHelper.INSTANCE.isChinese(AboutActivity.this)) { // 中文界面
                    intent.putExtra("url", BTConstants.INSTANCE.getHomeUrl());
                } else {
                    intent.putExtra("url", BTConstants.INSTANCE.getHomeUrl());

                }
                intent.putExtra("title", getString(R.string.str_function_introduce));
                startActivity(intent);
            }
        });
        versionText = findViewById(R.id.tv_version);
        versionText.setText(UtilSystem.getVersionName(this));

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imgLogo = findViewById(R.id.iv_logo);
        TextView tvLogo = findViewById(R.id.tv_logo);

        // The logo and name come from the launcher icon and app_name resources, so they follow the
        // app's build and are not fixed in the layout.
        imgLogo.setImageResource(R.mipmap.ic_launcher);
        tvLogo.setText(R.string.app_name);
    }


    private void checkForUpdate() {
        String[] perms = getPermissions();
        // hasPermissions is true only when every listed permission is held; otherwise the request
        // below leads back here through the annotated method.
        if (EasyPermissions.hasPermissions(this, perms)) {
            MelleniaUpdater.INSTANCE.checkUpdate(this, checkUpdateButton, true);
        } else {
            EasyPermissions.requestPermissions(this, "程序运行需要存储权限", requestCode, perms);
        }
    }

    public String[] getPermissions() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        return perms;
    }

    @AfterPermissionGranted(requestCode)
    private void requestStoreAndCameraPermission() {
        String[] perms = getPermissions();
        if (EasyPermissions.hasPermissions(this, perms)) {
            MelleniaUpdater.INSTANCE.checkUpdate(this, checkUpdateButton, true);
        } else {
            EasyPermissions.requestPermissions(this, "程序运行需要存储权限", requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Asks again while the user can still be prompted; once any permission is permanently
        // denied, no further request is made and the update check does not run.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            EasyPermissions.requestPermissions(this, "程序运行需要存储权限", this.requestCode, getPermissions());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The annotated method starts the update check once both permissions are granted.
    }
}
