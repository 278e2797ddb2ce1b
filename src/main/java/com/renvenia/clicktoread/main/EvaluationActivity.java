/*
 * Lets the user practise one dialogue line passed in the intent extra "data". The user can play
 * the speakers' audio, record their own reading by holding a button, and send the recording to the
 * presenter for scoring. Scores come back through onEvaluationAudio and fill the score panel,
 * while onGetEvaluationList fills the ranking list requested in onNewCreate. Recording requires a
 * one-time consent notice and the record permission. A press starts recording, and a release or
 * cancel stops and submits it. A floating button shown during playback stops the current sound.
 */
package com.renvenia.clicktoread.main;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peltanor.SinglePermissionApplyHelper;
import com.renvenia.baselib.base.BaseMvpActivity;
import com.renvenia.baselib.base.adapter.decoration.SpaceItemDecoration;
import com.renvenia.baselib.custom.CustomToast;
import com.renvenia.baselib.custom.dialog.CustomDialog;
import com.renvenia.baselib.custom.views.ScoreView;
import com.renvenia.baselib.custom.views.TitlebarView;
import com.renvenia.baselib.helper.AudioRecorderHelper;
import com.renvenia.baselib.helper.MediaPlayHelper;
import com.renvenia.baselib.helper.RecognitionDialogManager;
import com.renvenia.baselib.utils.AudioRecorderFileUtil;
import com.renvenia.baselib.utils.StringUtils;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.adapter.ScoreAdapter;
import com.renvenia.clicktoread.custom.ImageGridView;
import com.renvenia.clicktoread.entity.DialogueInfo;
import com.renvenia.clicktoread.entity.EvaluationItem;
import com.renvenia.clicktoread.entity.Speakers;
import com.renvenia.clicktoread.mvp.EvaluationContract;
import com.renvenia.clicktoread.mvp.EvaluationPresenterImpl;
import com.renvenia.clicktoread.utils.RecordPermissionHelper;
import com.renvenia.clicktoread.utils.SpDataUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EvaluationActivity extends BaseMvpActivity<EvaluationContract.Presenter> implements EvaluationContract.View, View.OnClickListener, View.OnTouchListener {

    private RecognitionDialogManager recognitionDialogManager;
    private DialogueInfo dialogueInfo;
    /**
     * Holds the latest scoring result; it stays null until onEvaluationAudio runs, so the replay
     * button does nothing before then.
     */
    private EvaluationItem evaResult;
    private FloatingActionButton fbtnPlay;

    private ImageGridView igvSpeackers;
    private TextView tvDialogue;
    private TextView tvScore;
    private RecyclerView rvRanking;
    private View icEvaluation;

    private ScoreView scoreAccuracy;
    private ScoreView scoreFluency;
    private ScoreView scoreIntegrity;
    private ScoreView scoreStandard;
    private ImageView ibtnEvaPlay;
    private ImageView ibtnEvaClear;

    private ScoreAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluation;
    }

    @Override
    public EvaluationContract.Presenter createPresenter() {
        return new EvaluationPresenterImpl();
    }

    @Override
    protected void initView() {
        findViews();
        initListener();
        initRvEvalution();
    }

    @Override
    protected void onNewCreate() {
        // Uses igvSpeackers and tvDialogue, so findViews must already have run.
        recognitionDialogManager = new RecognitionDialogManager(oThis);
        dialogueInfo = (DialogueInfo) getIntent().getSerializableExtra("data");
        // Without the extra there is nothing to evaluate, so the screen closes; the click and
        // touch handlers all read dialogueInfo.
        if (dialogueInfo == null) {
            finish();
            return;
        }
        igvSpeackers.setDatas(dialogueInfo.getSpeaker().getItems());
        tvDialogue.setText(dialogueInfo.getText());
        getPresenter().querySpeackList(dialogueInfo.getId());
    }

    private void findViews() {
        igvSpeackers = findViewById(R.id.igv_speacker);
        tvDialogue = findViewById(R.id.tv_dialogue);
        tvScore = findViewById(R.id.tv_score);
        rvRanking = findViewById(R.id.rv_ranking);
        icEvaluation = findViewById(R.id.ic_evalution_result);
        scoreAccuracy = findViewById(R.id.score_accuracy);//准确度
        scoreFluency = findViewById(R.id.score_fluency);//流利度
        scoreIntegrity = findViewById(R.id.score_integrity);//分数1
        scoreStandard = findViewById(R.id.score_standard);//分数2
        ibtnEvaPlay = findViewById(R.id.ibtn_evalution_paly);
        ibtnEvaClear = findViewById(R.id.ibtn_evalution_clear);
        fbtnPlay = findViewById(R.id.fbtn_play);
        Glide.with(oThis).asGif().load(R.raw.gif_play).into(fbtnPlay);
    }

    private void initListener() {
        TitlebarView title = findViewById(R.id.title);
        title.setOnViewClick(new TitlebarView.onViewClick() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        findViewById(R.id.ibtn_paly).setOnClickListener(this);
        ibtnEvaPlay.setOnClickListener(this);
        ibtnEvaClear.setOnClickListener(this);
        // Recording is driven by raw touch events on this view rather than by clicks, so holding
        // the view down is what records.
        findViewById(R.id.tv_speak).setOnTouchListener(this);
        igvSpeackers.setOnItemClickListener(new ImageGridView.OnItemClickListener() {
            @Override
            public void onItemClick(Speakers.SpeakerItem item, int pos) {
                MediaPlayHelper.getInstance().playOnlineSound(item.getAudio());
            }
        });
        fbtnPlay.setOnClickListener(this);
    }

    private void initRvEvalution() {
        mAdapter = new ScoreAdapter(oThis, new ArrayList<>());
        rvRanking.addItemDecoration(new SpaceItemDecoration(3, 1));
        rvRanking.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_paly) {
            // Plays the first speaker's audio as the reference reading; an empty or null list does
            // nothing.
            List<Speakers.SpeakerItem> speakerArray = dialogueInfo.getSpeaker().getItems();
            if (speakerArray != null && speakerArray.size() > 0) {
                MediaPlayHelper.getInstance().playOnlineSound(speakerArray.get(0).getAudio());
            }
        } else if (id == R.id.ibtn_evalution_paly) {
            if (evaResult != null) {
                MediaPlayHelper.getInstance().playOnlineSound(evaResult.getAudio());
            }
        } else if (id == R.id.ibtn_evalution_clear) {
            CustomToast.success("清除成功");
        } else if (id == R.id.fbtn_play) {
            MediaPlayHelper.getInstance().stopPlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed in onPause, so the stop button is shown only while
        // a sound is playing.
        MediaPlayHelper.getInstance().addOnSoundPlayListener(new MediaPlayHelper.OnSoundPlayListener() {
            @Override
            public void onStart() {
                fbtnPlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                fbtnPlay.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaPlayHelper.getInstance().stopPlay();
        MediaPlayHelper.getInstance().removeOnSoundPlayListener();
    }

    @Override
    public void onEvaluationAudio(EvaluationItem result) {
        evaResult = result;
        // Scores arrive as strings and are converted with StringUtils.numberStrToInt before
        // display; total, fluency and integrity are shown for every language.
        tvScore.setText(String.valueOf(StringUtils.numberStrToInt(result.getTotal())));
        scoreFluency.setScore(StringUtils.numberStrToInt(result.getFluency()));
        scoreIntegrity.setScore(StringUtils.numberStrToInt(result.getIntegrity()));
        // The other two score views are relabelled by language: English results show accuracy and
        // standard, while other results show initials-and-finals and tone-pattern scores from
        // getPhone and getTone.
        if (result.isEnglish()) {
            scoreAccuracy.setName("准确度：");
            scoreStandard.setName("标准度：");
            scoreAccuracy.setScore(StringUtils.numberStrToInt(result.getAccuracy()));
            scoreStandard.setScore(StringUtils.numberStrToInt(result.getStandard()));
        } else {
            scoreAccuracy.setName("声   韵：");
            scoreStandard.setName("调   型：");
            scoreAccuracy.setScore(StringUtils.numberStrToInt(result.getPhone()));
            scoreStandard.setScore(StringUtils.numberStrToInt(result.getTone()));
        }
        // Reveals the result panel and its replay button once a result exists.
        icEvaluation.setVisibility(View.VISIBLE);
        ibtnEvaPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onGetEvaluationList(List<EvaluationItem> results) {
        mAdapter.setList(results);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onRecordBtnDown();
                break;
            // A gesture taken over by a parent or interrupted ends the recording like a release.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release only acts if a recording actually started; a press that ended in the
                // notice or permission flow goes straight to dismissing the dialog.
                if (AudioRecorderHelper.getInstance().isRecording()) {
                    AudioRecorderHelper.getInstance().stopRecord();
                    // Recordings of 800 ms or less are rejected with a too-short toast, so 500 ms
                    // is rejected and 1200 ms is submitted. The wav path is built from the same
                    // dialogue id that createDefaultAudio used in startRecord.
                    if (AudioRecorderHelper.getInstance().getRecordMills() > 800) {
                        String audioWavFile = AudioRecorderFileUtil.getWavFileAbsolutePath(dialogueInfo.getId());
                        getPresenter().evaluationAudio(dialogueInfo.getId(), audioWavFile);
                    } else {
                        ToastUtils.s(this, "录音时间太短");
                    }
                }
                // Dismissed on every release or cancel, whether or not a recording was running.
                recognitionDialogManager.dismissDialog();
                break;
        }
        return false;
    }

    private void onRecordBtnDown() {
        // The first press only shows the consent notice. Agreeing marks it as shown and asks for
        // permission if it is missing, but does not start recording, so the user must press again.
        // Refusing or cancelling leaves the flag unset, so the notice returns on the next press.
        if (!SpDataUtils.hasShowNotice()) {
            showNoticeDialog(() -> {
                SpDataUtils.setHasShowNotice(true);
                if (!RecordPermissionHelper.hasPermission()) {
                    requestPermission();
                }
            });
        } else {
            if (RecordPermissionHelper.hasPermission()) {
                startRecord();
            } else {
                requestPermission();
            }
        }
    }

    private void requestPermission() {
        // Both callbacks are empty, so granting permission does not start recording; the next
        // press does.
        RecordPermissionHelper.requestPermission(this, new SinglePermissionApplyHelper.OnPermissionApplyResult() {
            @Override
            public void onPermissionFail() {

            }

            @Override
            public void onPermissionGranted() {

            }
        });
    }

    private void startRecord() {
        recognitionDialogManager.showRecordingDialog();
        // Prepares the output file keyed by the dialogue id; the release handler later turns that
        // id into the wav path it submits.
        AudioRecorderHelper.getInstance().createDefaultAudio(dialogueInfo.getId());
        AudioRecorderHelper.getInstance().startRecord(new AudioRecorderHelper.RecordStreamListener() {
            @Override
            public void recordOfByte(byte[] data, int begin, int end) {
                // Each recorded chunk's volume is truncated to an int and drives the recording
                // dialog's level meter.
                double sumVolume = AudioRecorderHelper.getInstance().calculateVolume(data);
                recognitionDialogManager.updateVoiceLevel((int) sumVolume);
            }
        });
    }


    /**
     * callback runs only from the positive button; the negative button and cancelling the dialog
     * do nothing.
     */
    private void showNoticeDialog(Runnable callback) {
        new CustomDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您的评测语音将放入系统库，并参与排名，如果分数比较靠前，其他用户也可以听到。您是否同意？")
                .setPositiveButton("同意后继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.run();
                    }
                })
                .setNegativeButton("拒绝并返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(true)
                .show();
    }
}
