/*
 * Renders speech-evaluation results: a circle-cropped avatar, name, total score, four score bars
 * and a play button for the recorded audio. Every score arrives as a string and passes through
 * StringUtils.numberStrToInt before display. The labels and data sources of the two middle bars
 * change with isEnglish.
 */
package com.renvenia.clicktoread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvenia.baselib.base.adapter.BaseQuickAdapter;
import com.renvenia.baselib.base.adapter.BaseViewHolder;
import com.renvenia.baselib.custom.views.ScoreView;
import com.renvenia.baselib.helper.MediaPlayHelper;
import com.renvenia.baselib.utils.StringUtils;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.entity.EvaluationItem;

import java.util.List;

public class ScoreAdapter extends BaseQuickAdapter<EvaluationItem> {

    public ScoreAdapter(Context context, List<EvaluationItem> evaluationItems) {
        super(context, evaluationItems);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_evalution_result;
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position, final EvaluationItem item) {
        ImageView ivAvator = holder.itemView.findViewById(R.id.iv_avatar);
        Glide.with(mContext).load(item.getAvatar()).circleCrop().into(ivAvator);
        ScoreView scoreIntegrity = holder.itemView.findViewById(R.id.score_integrity);
        // Integrity and fluency use the same fields whatever the language; only the other two bars
        // switch.
        scoreIntegrity.setScore(StringUtils.numberStrToInt(item.getIntegrity()));
        ScoreView scoreFluency = holder.itemView.findViewById(R.id.score_fluency);
        scoreFluency.setScore(StringUtils.numberStrToInt(item.getFluency()));
        ScoreView scoreStandard = holder.itemView.findViewById(R.id.score_standard);
        ScoreView scoreAccuracy = holder.itemView.findViewById(R.id.score_accuracy);
        // Both branches set both labels, so a recycled row never keeps the other language's
        // captions. English shows accuracy and standard; otherwise phone and tone values feed the
        // same two views.
        if (item.isEnglish()) {
            scoreAccuracy.setName("准确度：");
            scoreStandard.setName("标准度：");
            scoreAccuracy.setScore(StringUtils.numberStrToInt(item.getAccuracy()));
            scoreStandard.setScore(StringUtils.numberStrToInt(item.getStandard()));
        } else {
            scoreAccuracy.setName("声   韵：");
            scoreStandard.setName("调   型：");
            scoreAccuracy.setScore(StringUtils.numberStrToInt(item.getPhone()));
            scoreStandard.setScore(StringUtils.numberStrToInt(item.getTone()));
        }

        // The total is converted to an int and back to text, so it is shown as a whole number.
        holder.setText(R.id.tv_name, item.getUserName())
            .setText(R.id.tv_score, String.valueOf(StringUtils.numberStrToInt(item.getTotal())))
            .setVisible(R.id.iv_play, !TextUtils.isEmpty(item.getAudio()))
            .setOnClickListener(R.id.iv_play, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaPlayHelper.getInstance().playOnlineSound(item.getAudio());
                }
            });
    }

}
