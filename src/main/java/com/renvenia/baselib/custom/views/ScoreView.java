/*
 * A compound view showing a name, a progress bar and the score as text, inflated from view_score
 * into this LinearLayout. The constructor finds the children first, then applies the scoreName and
 * score XML attributes. setScore updates the bar and text together, the same way the score
 * attribute does.
 */
package com.renvenia.baselib.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvenia.baselib.R;

public class ScoreView extends LinearLayout {

    private TextView tvName;
    private ProgressBar pbScore;
    private TextView tvScore;

    public ScoreView(@NonNull Context context) {
        this(context,null);
    }

    public ScoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ScoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children must exist before initView, and initView must run before attributes are
        // applied.
        inflate(context, R.layout.view_score, this);
        initView();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScoreView, defStyleAttr, 0);
        int n = a.getIndexCount();
        // getIndexCount covers only attributes actually given, so absent ones keep the layout
        // defaults.
        for (int i = 0;i < n;i ++){
            int attr = a.getIndex(i);
            if (attr == R.styleable.ScoreView_scoreName){
                tvName.setText(a.getString(attr));
            }else if (attr == R.styleable.ScoreView_score){
                int score = a.getInt(attr, 0);
                pbScore.setProgress(score);
                tvScore.setText(String.valueOf(score));
            }
        }
        // Returns the TypedArray to the pool; it must not be used afterward.
        a.recycle();
    }

    private void initView(){
        tvName = findViewById(R.id.tv_name);
        pbScore = findViewById(R.id.pb_score);
        tvScore = findViewById(R.id.tv_score);
    }

    public void setName(String name){
        tvName.setText(name);
    }

    public void setScore(int score){
        // The bar keeps the value within its own range, while the text shows the raw number.
        pbScore.setProgress(score);
        tvScore.setText(String.valueOf(score));
    }


}
