/*
 * Base screen that locks portrait orientation, inflates the layout id given by the subclass, then
 * runs initView followed by onNewCreate. It owns one loading dialog that is built lazily on first
 * show and released in onDestroy, and offers register and unregister helpers for the default
 * EventBus, which subclasses must call in pairs.
 */
package com.renvenia.baselib.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.renvenia.baselib.custom.dialog.ShapeLoadingDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    protected Activity oThis;
    private ShapeLoadingDialog mShapeLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //设置禁止横竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        oThis = this;
        super.onCreate(savedInstanceState);

        // The layout is set before onActCreat, so initView can find the inflated views.
        setContentView(getLayoutId());

        onActCreat();
    }

    protected void onActCreat() {
        initView();
        onNewCreate();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(); //加载view

    protected abstract void onNewCreate(); //页面初始值,数据加载,注册事件

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissLoadingDialog();
    }

    protected void registerEventBus() {
        EventBus.getDefault().register(this);
    }
    protected void unRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    protected void showLoadingDialog(@NonNull String loadingText) {
        // The text is applied only when the dialog is built, so a later call with different text
        // shows the old text until dismissLoadingDialog clears the dialog.
        if (mShapeLoadingDialog == null) {
            mShapeLoadingDialog = new ShapeLoadingDialog(this);
            mShapeLoadingDialog.setCancelable(false);
            mShapeLoadingDialog.getLoadingView().setLoadingText(loadingText);
        }
        mShapeLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (mShapeLoadingDialog != null) {
            mShapeLoadingDialog.dismiss();
            mShapeLoadingDialog = null;
        }
    }

}
