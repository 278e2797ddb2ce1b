/*
 * Shows a terms-and-privacy dialog whose confirm button stays disabled until the agreement row is
 * toggled on. Confirm stores the agreement in SpDataUtils and DeviceUuidFactory and then
 * dismisses; cancel dismisses and exits the app through AtyManager. Both link labels open the same
 * privacy page in CommWebActivity. showServiceTerm makes the dialog non-cancelable, so only these
 * two buttons close it, and each passes through the caller's optional dismiss listener.
 */
package com.renvenia.clicktoread.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.baselib.activity.AtyManager;
import com.renvenia.baselib.utils.DeviceUuidFactory;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.utils.SpDataUtils;
import com.renvenia.clicktoread.utils.SpannableUtils;
import com.renvenia.clicktoread.web.CommWebActivity;

public class ServiceTermDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvProtocolName, tvPrivacyName;
    private View llAgree;
    private TextView tvCancel, tvOk;
    private ImageView ivCheck;
    /**
     * Agreement checkbox state; it starts false, so confirm starts disabled.
     */
    private boolean isCheck = false;

    public ServiceTermDialog(Context context) {
        super(context, R.style.service_dialog);
        // The content view is set in the constructor so initView can find the child views before
        // onCreate runs.
        setContentView(R.layout.service_term_dialog);
        initView();
    }


    public static void showServiceTerm(Activity context, DialogInterface.OnDismissListener onDismissListener) {
        ServiceTermDialog dialog = new ServiceTermDialog(context);
        dialog.setCancelable(false);
        // A null listener is skipped.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvProtocolName = findViewById(R.id.tv_protocol_name);
        tvPrivacyName = findViewById(R.id.tv_privacy_name);
        llAgree = findViewById(R.id.ll_agree);
        tvCancel = findViewById(R.id.tv_cancel);
        tvOk = findViewById(R.id.tv_ok);
        ivCheck = findViewById(R.id.iv_check);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the initial unchecked state, which disables tvOk before any tap.
        toggleCheckStatus();

        tvTitle.setText("拍照点读英语\n                服务协议及隐私政策                ");


        String content = null;
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(SpannableUtils.replaceSeparatorWithLeadingMargin(content, '\t'));
        }
        initListener();
        // Attaches DialogGlobalLayoutObserver to the dialog's root layout, so it runs on each
        // layout pass.
        addOnGlobalLayoutListener(getContext(), findViewById(R.id.ll_dialog_layout));
    }


    private void addOnGlobalLayoutListener(Context context, View rootView) {
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new DialogGlobalLayoutObserver(context, rootView));
    }

    private void initListener() {
        llAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCheck = !isCheck;
                toggleCheckStatus();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreement is stored before dismiss, so a dismiss listener such as the one in
                // SplashActivity runs with the flag already set.
                SpDataUtils.setAgreeTerm(true);
                DeviceUuidFactory.AgreePrivacyPolicy();
                ServiceTermDialog.this.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog window first, then exits the app through AtyManager.
                ServiceTermDialog.this.dismiss();
                AtyManager.instance().exitApp();
            }
        });

        tvProtocolName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommWebActivity.start(view.getContext(), "https://webapi.app-service.example/ReadApp/PrivacyPolicy_APP.html", "");
            }
        });

        tvPrivacyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommWebActivity.start(view.getContext(), "https://webapi.app-service.example/ReadApp/PrivacyPolicy_APP.html", "");
            }
        });
    }


    /**
     * Despite its name it only renders isCheck, as the icon and the enabled state of tvOk; the
     * row's click handler flips isCheck before calling it.
     */
    private void toggleCheckStatus() {
        ivCheck.setImageResource(isCheck ? R.drawable.icon_choose_selected : R.drawable.icon_choose_unselected);
        tvOk.setEnabled(isCheck);
    }

}
