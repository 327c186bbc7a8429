/*
 * Calls onLoadMore with the next page number once scrolling reaches the last items. A loading flag
 * blocks repeated requests. It clears only after the item count grows past the last recorded
 * total, and it is set again after each onLoadMore. The page counter starts at 1 and only rises,
 * so the subclass must check that the page exists.
 */
package com.lanvano.health.android.dial;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 滚动监听
 */

public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {
    // 当前页数
    private int currentPage = 1;
    //当前条目
    private int visibleItemCount;
    //总条目
    private int totalItemCount;
    private int pageSize = 10;
    private boolean loading = true;
    //第一个可见的条目
    private int firstVisibleItem;

    private LinearLayoutManager mLinearLayoutManager ;
    private int previousTotal=0;//总条目数,初始为零

    public EndLessOnScrollListener(int pageSize,LinearLayoutManager mLinearLayoutManager ) {
        this.pageSize = pageSize;
        this.mLinearLayoutManager = mLinearLayoutManager;
    }
    public EndLessOnScrollListener(LinearLayoutManager mLinearLayoutManager ) {
        this.mLinearLayoutManager = mLinearLayoutManager;
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        //当前条目
        visibleItemCount = recyclerView.getChildCount();
        //所有条目
        totalItemCount = mLinearLayoutManager.getItemCount();
        //第一个可见的条目
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading) {
            //总条目大于之前记录（加载成功）
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        //滑动到底部且没有正在加载时，加载下一页
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem && totalItemCount>=pageSize) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
