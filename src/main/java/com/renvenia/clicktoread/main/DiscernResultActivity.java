/*
 * Shows the result of an image recognition as four tabbed pages (image click-to-read, sentence
 * list, text extraction and scan download) in a ViewPager2 whose tabs carry custom icon-and-title
 * views. The page fragments are built once in initTabLayout, and the tabs are bound to the pager
 * 300 ms later. While MediaPlayHelper plays audio, an animated floating button is shown, and
 * tapping it stops playback. The playback listener is registered in onResume and removed in
 * onPause, and its stop callback tells the image page that playback ended.
 */
package com.renvenia.clicktoread.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.mivatec.base.AppUtils;
import com.bumptech.glide.Glide;
import com.renvenia.baselib.base.BaseActivity;
import com.renvenia.baselib.custom.views.TitlebarView;
import com.renvenia.baselib.helper.MediaPlayHelper;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.main.fragments.DiscernListFragment;
import com.renvenia.clicktoread.main.fragments.DownLoadFragment;
import com.renvenia.clicktoread.main.fragments.EditFragment;
import com.renvenia.clicktoread.main.fragments.ImageFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class DiscernResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Titles and icons are read by tab position, so their order must match the order in which
     * fragments are added in initTabLayout.
     */
    private String[] mTitles = {"图片点读", "句子列表", "文字提取", "扫描下载"};
    private int[] mIcons = {
            R.drawable.icon_image,
            R.drawable.icon_list,
            R.drawable.icon_text,
            R.drawable.icon_download
    };
    /**
     * Filled once in initTabLayout; the pager adapter hands out these very instances rather than
     * creating new ones.
     */
    private List<Fragment> mFragments;

    private TabLayout mTabs;
    private ViewPager2 mVp;

    /**
     * Kept so the playback stop callback can reach the image page directly.
     */
    private ImageFragment mImageFragment;
    private FloatingActionButton fbtnPlay;

    public DiscernResultActivity() {
        mFragments = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discern_result;
    }

    @Override
    protected void initView() {
        mTabs = findViewById(R.id.tab);
        mVp = findViewById(R.id.vp);
        fbtnPlay = findViewById(R.id.fbtn_play);
        Glide.with(oThis).asGif().load(R.raw.gif_play).into(fbtnPlay);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initTitleView();
        initTabLayout();
        initListener();
    }

    @Override
    protected void onNewCreate() {
    }

    private void initTitleView() {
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
    }

    private void initTabLayout() {
        mImageFragment = ImageFragment.newInstance();
        mFragments.add(mImageFragment);
        mFragments.add(DiscernListFragment.newInstance());
        mFragments.add(EditFragment.newInstance());
        mFragments.add(DownLoadFragment.newInstance());
        // Pages change only through tab taps.
        mVp.setUserInputEnabled(false); // 禁止手动滑动
        mVp.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return mFragments.size();
            }

            @NonNull
            @Override
            public Fragment createFragment(int i) {
                return mFragments.get(i);
            }
        });
        // Keeps every page in the list alive off screen, so switching tabs does not recreate them.
        mVp.setOffscreenPageLimit(mFragments.size());
        // Tabs are only created and linked to the pager when setupTabs runs, 300 ms after this
        // call on the UI thread.
        AppUtils.runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
                setupTabs();
            }
        }, 300);
    }

    private void setupTabs() {
        new TabLayoutMediator(mTabs, mVp, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int i) {
                // Inflated once per tab position i, which indexes both mTitles and mIcons; a page
                // added to mFragments needs an entry in each array.
                View tabView = LayoutInflater.from(oThis).inflate(R.layout.tab_item, mTabs, false);
                TextView tex = tabView.findViewById(R.id.tvText);
                ImageView icon = tabView.findViewById(R.id.ivIcon);
                tex.setText(mTitles[i]);
                icon.setImageResource(mIcons[i]);
                tab.setCustomView(tabView);
            }
        }).attach();
    }


    private void initListener() {
        fbtnPlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fbtn_play) {
            MediaPlayHelper.getInstance().stopPlay();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A fresh listener is registered on each resume; onPause stops playback and removes it.
        MediaPlayHelper.getInstance().addOnSoundPlayListener(new MediaPlayHelper.OnSoundPlayListener() {
            @Override
            public void onStart() {
                fbtnPlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                fbtnPlay.setVisibility(View.GONE);
                mImageFragment.onDialoguePlayStop();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaPlayHelper.getInstance().stopPlay();
        MediaPlayHelper.getInstance().removeOnSoundPlayListener();
    }
}
