/*
 * Binds each dialogue line to an item_dialogue row. The row shows the text, the translation when
 * one exists, and a play button for the first speaker's audio. A talk button appears when
 * assessment is "YES", and its clicks go to the listener set through setOnItemChildClickListener.
 * Speaker avatars go into an ImageGridView, where tapping one plays that speaker's audio through
 * the shared MediaPlayHelper.
 */
package com.renvenia.clicktoread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.renvenia.baselib.base.adapter.BaseQuickAdapter;
import com.renvenia.baselib.base.adapter.BaseViewHolder;
import com.renvenia.baselib.helper.MediaPlayHelper;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.custom.ImageGridView;
import com.renvenia.clicktoread.entity.DialogueInfo;
import com.renvenia.clicktoread.entity.Speakers;

import java.util.List;

/**
 * 教材对话adapter
 */
public class DialogueAdapter extends BaseQuickAdapter<DialogueInfo> {
    /**
     * Receives the clicked view's id with the row position, so one listener can tell which child
     * button was pressed.
     */
    public interface OnItemChildClickListener {
        void onItemChildClick(int id, int position);
    }

    private OnItemChildClickListener mListener;

    public DialogueAdapter(Context context, List<DialogueInfo> dialogueItems) {
        super(context, dialogueItems);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_dialogue;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position, final DialogueInfo item) {
        // The list is held in a final local so that both click handlers below can capture it.
        final List<Speakers.SpeakerItem> speakerItems = item.getSpeaker().getItems();
        // The talk button is shown only for the exact, case-sensitive value "YES"; the translation
        // is hidden when explicate is null or empty.
        holder.setText(R.id.tv_original, item.getText())
            .setVisible(R.id.tv_translation, !TextUtils.isEmpty(item.getExplicate()))
            .setVisible(R.id.ibtn_talk, !TextUtils.isEmpty(item.getAssessment())
                    && item.getAssessment().equals("YES"))
            .setText(R.id.tv_translation, item.getExplicate())
            .setOnClickListener(R.id.ibtn_paly, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // Guards against a row without speakers; only the first speaker's audio is
                     // played.
                     if (speakerItems != null && speakerItems.size() > 0) {
                         //播放第一个角色的音频
                         MediaPlayHelper.getInstance().playOnlineSound(speakerItems.get(0).getAudio());
                    }
                }
            })
            .setOnClickListener(R.id.ibtn_talk, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set after binding still
                    // receives clicks.
                    if (mListener != null) {
                        mListener.onItemChildClick(v.getId(), position);
                    }
                }
            });
        // Each bind sets the grid's data and listener again, because rows are recycled and may
        // still hold an earlier line's speakers.
        ImageGridView imagegrid = holder.itemView.findViewById(R.id.igv_speacker);
        imagegrid.setDatas(speakerItems);
        //角色发音
        imagegrid.setOnItemClickListener(new ImageGridView.OnItemClickListener() {
            @Override
            public void onItemClick(Speakers.SpeakerItem speakerItem, int position) {
                MediaPlayHelper.getInstance().playOnlineSound(speakerItem.getAudio());
            }
        });
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.mListener = listener;
    }

}
