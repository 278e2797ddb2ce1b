/*
 * Settings screen that shows a fixed version string and the current cache size, and handles every
 * row tap in one onClick switch. The rows clear the cache and refresh the size, open the privacy
 * page, open this app's market page, or jump to the market through JumpUtils. The title bar's left
 * button closes the screen.
 */
package com.renvenia.clicktoread.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.renvenia.baselib.base.BaseActivity;
import com.renvenia.baselib.custom.CustomToast;
import com.renvenia.baselib.custom.views.TitlebarView;
import com.renvenia.baselib.utils.DataCleanManager;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.utils.JumpUtils;
import com.renvenia.clicktoread.web.CommWebActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvVersion, tvCacheSize;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        tvVersion = findViewById(R.id.tv_version);
        tvCacheSize = findViewById(R.id.tv_cache_size);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        findViewById(R.id.ll_praise).setOnClickListener(this);
        findViewById(R.id.ll_version_check).setOnClickListener(this);
        ((TitlebarView) findViewById(R.id.title)).setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
            }
        });
    }

    @Override
    protected void onNewCreate() {
        // The version is a literal string, not read from the package info, so it has to be edited
        // by hand on each release.
        tvVersion.setText("1.0.2.220311");
        tvCacheSize.setText(DataCleanManager.getTotalCacheSize(oThis));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_clear_cache:
                DataCleanManager.clearAllCache(oThis);
                // The size is read again after clearing, so the label shows what remains rather
                // than the old value.
                tvCacheSize.setText(DataCleanManager.getTotalCacheSize(oThis));
                CustomToast.success("清除缓存成功！");
                break;

            case R.id.ll_user_agreement:
                break;
            case R.id.ll_privacy_policy:
                CommWebActivity.start(view.getContext(), "https://webapi.app-service.example/ReadApp/PrivacyPolicy_APP.html", "");
                break;
            case R.id.ll_praise:
                // startActivity throws ActivityNotFoundException when no app handles a market:
                // URI; the catch swallows it, so the tap then does nothing.
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.ll_version_check:
                JumpUtils.jumpToAppMarket(this);
                break;
        }
    }
}
