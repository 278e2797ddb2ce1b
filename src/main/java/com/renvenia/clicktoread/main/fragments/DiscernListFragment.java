/*
 * A list screen showing every dialogue entry held by DataCenter, where pressing an entry's talk
 * button opens EvaluationActivity for that entry. The adapter is built with an empty list in
 * initView and filled once in onNewCreate, so initView must run first.
 */
package com.renvenia.clicktoread.main.fragments;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.baselib.base.BaseFragment;
import com.renvenia.baselib.base.adapter.decoration.SpaceItemDecoration;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.adapter.DialogueAdapter;
import com.renvenia.clicktoread.data.DataCenter;
import com.renvenia.clicktoread.entity.DialogueInfo;
import com.renvenia.clicktoread.main.EvaluationActivity;

import java.util.ArrayList;

/**
 * Keeps no list of its own; the adapter owns the displayed items.
 */
public class DiscernListFragment extends BaseFragment {
    private RecyclerView mRv;
    private DialogueAdapter mAdapter;

    public DiscernListFragment() {
    }

    public static DiscernListFragment newInstance() {
        return new DiscernListFragment();
    }

    @Override
    protected void initView(View view) {
        mRv = view.findViewById(R.id.rv);
        // Starts empty; updateList replaces the contents later.
        mAdapter = new DialogueAdapter(getContext(), new ArrayList<>());
        mAdapter.setOnItemChildClickListener(new DialogueAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(int id, int position) {
                // Only the talk button starts an evaluation; clicks on any other child view are
                // ignored.
                if (id == R.id.ibtn_talk){
                    // The position comes from the adapter callback and is turned back into the
                    // DialogueInfo the adapter currently holds.
                    goToEvaluation(mAdapter.getItem(position));
                }
            }
        });
        mRv.addItemDecoration(new SpaceItemDecoration(5,1));
        mRv.setAdapter(mAdapter);
    }

    @Override
    protected void onNewCreate() {
        updateList();
    }

    private void updateList(){
        // Replaces the adapter's whole list with DataCenter's current dialogue list. It needs
        // mAdapter from initView.
        mAdapter.setList(DataCenter.get().getDialogueInfoList());
    }

    private void goToEvaluation(DialogueInfo info){
        Intent toEvaluationIntent = new Intent(getActivity(), EvaluationActivity.class);
        // The entry travels as an Intent extra under the key "data", so EvaluationActivity must
        // read that same key.
        toEvaluationIntent.putExtra("data",info);
        startActivity(toEvaluationIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discern_list;
    }
}
