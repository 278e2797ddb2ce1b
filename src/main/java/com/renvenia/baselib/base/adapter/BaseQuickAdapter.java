/*
 * Base for RecyclerView adapters over a private copy of a list. Subclasses give the layout per
 * view type and fill each row in bindData, and onBindViewHolder also wires the row's tap to the
 * item click listener.
 */
package com.renvenia.baselib.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter: subclasses give the row layout and bind one item; a row tap reaches the
 * OnItemClickListener with the row's position.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected Context mContext;
    /**
     * The adapter's own copy: later changes to a list the caller passed in are not seen until
     * setList.
     */
    private final List<T> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public BaseQuickAdapter(Context context, List<T> data) {
        mContext = context;
        if (data != null) {
            mData.addAll(data);
        }
    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract void bindData(BaseViewHolder holder, int position, T item);

    /**
     * Replaces the whole list; null empties it.
     */
    public void setList(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Positions outside 0 to size minus 1 throw IndexOutOfBoundsException from the list.
        return mData.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(getItemLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        // A new click listener is set on each bind; it reads the listener and the holder's adapter
        // position at tap time, so a listener set later still applies, the position follows moves
        // since binding, and it can be RecyclerView.NO_POSITION for a row being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        bindData(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
