package com.MelbeZa.PosterPhotoMaker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows stay pinned at the top while their items scroll under them. The
 * adapter names which view types are sections; the next section pushes the pinned one up and out.
 */
public class PinnedSectionListView extends ListView {

    /**
     * An adapter that tells which of its view types are section rows to pin.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedOffset = 0;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ListView also calls onScroll after each layout, so a changed or filtered list updates the pin.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinned(firstVisibleItem, visibleItemCount);
            }
        });
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int first, int visibleCount) {
        ListAdapter adapter = getAdapter();
        int section = -1;
        if (adapter instanceof PinnedSectionListAdapter && visibleCount > 0) {
            for (int p = Math.min(first, adapter.getCount() - 1); p >= 0; p--) {
                if (isPinned(adapter, p)) {
                    section = p;
                    break;
                }
            }
        }
        if (section < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (section != pinnedPosition || pinnedView == null || pinnedView.getWidth() != width) {
            pinnedView = adapter.getView(section, null, this);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // The first visible section row below the pinned one pushes it up.
        pinnedOffset = 0;
        for (int i = 1; i < visibleCount && first + i < adapter.getCount(); i++) {
            if (isPinned(adapter, first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < pinnedView.getHeight()) pinnedOffset = top - pinnedView.getHeight();
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
