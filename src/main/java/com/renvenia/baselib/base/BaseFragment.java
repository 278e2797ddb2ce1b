/*
 * Base fragment whose view is inflated from getLayoutId and then passed to initView before
 * onNewCreate runs. It also owns one loading dialog, created on demand and dismissed along with
 * the view.
 */
package com.renvenia.baselib.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvenia.baselib.custom.dialog.ShapeLoadingDialog;

/**
 * Subclasses supply the layout and fill in initView and onNewCreate, which run once the view is
 * created, in that order.
 */
public abstract class BaseFragment extends Fragment {
    private ShapeLoadingDialog mShapeLoadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        onNewCreate();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void onNewCreate();

    protected void showLoadingDialog(String loadingText) {
        // The text is set only when the dialog is created; a second call before dismissal shows
        // the existing dialog with its first text.
        if (mShapeLoadingDialog == null) {
            mShapeLoadingDialog = new ShapeLoadingDialog(getActivity());
            mShapeLoadingDialog.setCancelable(false);
            mShapeLoadingDialog.getLoadingView().setLoadingText(loadingText);
        }
        mShapeLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (mShapeLoadingDialog != null) {
            mShapeLoadingDialog.dismiss();
            // Dropping the dialog lets the next showLoadingDialog build a fresh one with the new
            // text.
            mShapeLoadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the dialog here keeps it from staying on screen after the fragment's view is
        // gone.
        dismissLoadingDialog();
    }
}
