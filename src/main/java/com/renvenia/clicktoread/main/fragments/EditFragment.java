/*
 * Shows the recognised full text from DataCenter and lets the user edit, copy or save it. A
 * read-only TextView and an EditText are swapped by visibility. Entering edit mode copies the
 * TextView text into the EditText. Confirming copies it back, while cancelling leaves the TextView
 * unchanged. Copy and save read whichever view isEditing points at. The input method manager is
 * fetched lazily on the first click, before either mode change needs it.
 */
package com.renvenia.clicktoread.main.fragments;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.baselib.base.BaseFragment;
import com.renvenia.baselib.utils.ToastUtils;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.data.DataCenter;
import com.renvenia.clicktoread.utils.ClipboardHelper;
import com.renvenia.clicktoread.utils.FileUtils;

import java.io.File;

public class EditFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ibtnEdit, ibtnCancel, iBtnSave, iBtnCopy, iBtnSelectAll;
    private EditText etWall;
    private TextView tvWall;
    /**
     * True between enterEditing and exitEditing; copy and save read the EditText only while it is
     * set.
     */
    private boolean isEditing = false;
    /**
     * Null until the first click, when onClick fills it.
     */
    private InputMethodManager imm;

    public EditFragment() {
    }

    public static EditFragment newInstance() {
        return new EditFragment();
    }

    @Override
    protected void initView(View view) {
        ibtnEdit = view.findViewById(R.id.ibtn_edit);
        ibtnCancel = view.findViewById(R.id.ibtn_cancel);
        iBtnSave = view.findViewById(R.id.ibtn_save);
        iBtnCopy = view.findViewById(R.id.ibtn_copy);
        iBtnSelectAll = view.findViewById(R.id.ibtn_selectall);
        etWall = view.findViewById(R.id.et_wall);
        tvWall = view.findViewById(R.id.tv_wall);

        // The select-all button is wired but kept hidden.
        iBtnSelectAll.setVisibility(View.GONE);
        ibtnEdit.setOnClickListener(this);
        ibtnCancel.setOnClickListener(this);
        iBtnSave.setOnClickListener(this);
        iBtnCopy.setOnClickListener(this);
        iBtnSelectAll.setOnClickListener(this);
    }

    @Override
    protected void onNewCreate() {
        updateText();
    }

    @Override
    public void onClick(View v) {
        if (imm == null) {
            // Fetched here rather than in initView. This needs the fragment attached so getContext
            // is non-null.
            imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        int id = v.getId();
        if (id == R.id.ibtn_edit) {
            // A visible TextView means the fragment is not editing, so the press starts editing.
            // Otherwise the same button acts as done and keeps the changes.
            if (tvWall.isShown()) {
                enterEditing();
            } else {
                exitEditing(true);
            }
        } else if (id == R.id.ibtn_cancel) {
            // Cancel discards edits, because exitEditing(false) leaves the TextView's old text in
            // place.
            exitEditing(false);
        } else if (id == R.id.ibtn_save) {
            saveText();
        } else if (id == R.id.ibtn_copy) {
            copyText();
        } else if (id == R.id.ibtn_selectall) {
            selectAllText();
        }
    }

    private void copyText() {
        // While editing, unconfirmed edits in the EditText are what gets copied.
        String text = isEditing ? etWall.getText().toString() : tvWall.getText().toString();
        new ClipboardHelper(getActivity()).setClipText("ocrText", text);
        ToastUtils.show("内容已复制，快去粘贴使用吧~");
    }

    private void saveText() {
        String text = isEditing ? etWall.getText().toString() : tvWall.getText().toString();
        // The public Documents directory is used. A null result stops the save without any
        // message.
        File docPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (docPath == null) return;
        // Every save targets the same file name in that directory.
        File file = new File(docPath, "智能提取.txt");
        FileUtils.writeToFile(text, file.getAbsolutePath());
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The storage root is stripped from the path shown to the user. For example,
        // /storage/emulated/0/Documents/name.txt under root /storage/emulated/0 is shown as
        // /Documents/name.txt.
        ToastUtils.show(String.format("内容已保存到sd卡%s文件~", sdcardPath == null ? file.getAbsolutePath() : file.getAbsolutePath().replace(sdcardPath, "")));
    }

    public void updateText() {
        // Both views get the same text, so either mode starts from the latest DataCenter content.
        tvWall.setText(DataCenter.get().getFullText());
        etWall.setText(DataCenter.get().getFullText());
    }

    private void enterEditing() {
        isEditing = true;
        ibtnCancel.setVisibility(View.VISIBLE);
        ibtnEdit.setImageResource(R.drawable.ic_done);
        // Reloading from the TextView drops any edits left from an earlier cancelled session.
        etWall.setText(tvWall.getText().toString());
        tvWall.setVisibility(View.GONE);
        etWall.setVisibility(View.VISIBLE);
        etWall.requestFocus();
        // Puts the cursor at the start of the text.
        etWall.setSelection(0);
        // The keyboard is requested only after the EditText has focus.
        imm.showSoftInput(etWall, InputMethodManager.SHOW_IMPLICIT);
    }

    private void exitEditing(boolean change) {
        isEditing = false;
        ibtnCancel.setVisibility(View.GONE);
        ibtnEdit.setImageResource(R.drawable.ic_edit);
        if (change) {
            tvWall.setText(etWall.getText().toString());
        }
        tvWall.setVisibility(View.VISIBLE);
        etWall.setVisibility(View.GONE);
        // Uses the EditText's window token to hide the keyboard it opened.
        imm.hideSoftInputFromWindow(etWall.getWindowToken(), 0);
    }

    //TODO 全选
    private void selectAllText() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit;
    }
}
