/*
 * Shows a list of speaker avatars inside a FrameLayout that inflates view_image_grid and hosts a
 * RecyclerView. A private adapter binds each avatar, and setDatas passes a new list to it. Item
 * clicks from the adapter are turned into OnItemClickListener calls that carry the SpeakerItem and
 * its position, so callers never deal with the adapter directly.
 */
package com.renvenia.clicktoread.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvenia.baselib.base.adapter.BaseQuickAdapter;
import com.renvenia.baselib.base.adapter.BaseViewHolder;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.entity.Speakers;

import java.util.ArrayList;
import java.util.List;

public class ImageGridView extends FrameLayout {
    public interface OnItemClickListener {
        void onItemClick(Speakers.SpeakerItem speakerItem, int position);
    }
    private RecyclerView rvSpeacher;
    private ImageGridAdapter mAdapter;
    private OnItemClickListener mListener;

    public ImageGridView(Context context) {
        this(context, null);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so inflation and initView run once, whichever
     * constructor is used.
     */
    public ImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_image_grid, this);
        initView();
    }

    private void initView() {
        rvSpeacher = findViewById(R.id.imagegrid);
        // Starting with an empty list means the adapter exists, and setDatas can be called as soon
        // as the view is built.
        mAdapter = new ImageGridAdapter(getContext(), new ArrayList<Speakers.SpeakerItem>());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener is read at click time, and getItem looks up the position in the
                // adapter's current list, so clicks follow the latest data.
                if (mListener != null) {
                    mListener.onItemClick(mAdapter.getItem(position), position);
                }
            }
        });
        rvSpeacher.setAdapter(mAdapter);
    }

    public void setDatas(List<Speakers.SpeakerItem> speakerItems) {
        mAdapter.setList(speakerItems);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Binds only the avatar, loading it through Glide and circle-cropping it into the row's icon
     * view.
     */
    private class ImageGridAdapter extends BaseQuickAdapter<Speakers.SpeakerItem> {

        public ImageGridAdapter(Context context, List<Speakers.SpeakerItem> list) {
            super(context, list);
        }

        @Override
        protected int getItemLayoutId(int viewType) {
            return R.layout.item_image_grid;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, Speakers.SpeakerItem item) {
            ImageView icon = holder.itemView.findViewById(R.id.icon);
            Glide.with(mContext)
                .load(item.getAvatar())
                .circleCrop()
                .into(icon);
        }
    }
}
