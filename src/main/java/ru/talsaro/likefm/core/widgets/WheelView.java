package ru.talsaro.likefm.core.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import ru.talsaro.likefm.core.widgets.adapters.WheelViewAdapter;

/**
 * A vertical picker wheel. It shows the adapter's item views in rows around the current item,
 * which sits in the middle row on a highlighted band; the other rows are dimmed. Dragging up or
 * down moves the current item one row per item height, and a tap on another row selects that row.
 * The item views are not children: they are measured, laid out and drawn by the wheel itself.
 */
public class WheelView extends ViewGroup {

    // Rows shown at once (odd, so the current item has the middle row)
    private static final int VISIBLE_ITEMS = 5;

    // Smallest row height, in dp
    private static final int MIN_ITEM_HEIGHT_DP = 32;

    // Alpha of the rows other than the current one
    private static final int DIMMED_ALPHA = 110;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;

    // Row views by their position among the visible rows; handed back to the adapter as cachedView
    private final View[] rowViews = new View[VISIBLE_ITEMS + 2];

    private int itemHeight = 0;

    // The view used to measure the row height (item 0)
    private View measureView;

    // Drag offset of the rows in pixels, between -itemHeight/2 and +itemHeight/2 while dragging
    private float scrollOffset = 0;
    private float lastTouchY;
    private float downY;
    private boolean isScrolling = false;
    private final int touchSlop;

    private final Paint bandPaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bandPaint.setColor(0x40888888);
        bandPaint.setStyle(Paint.Style.FILL);
    }

    // Возвращает adapter
    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    // Устанавливает adapter; the wheel redraws whenever the adapter reports a change
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        for (int i = 0; i < rowViews.length; i++) rowViews[i] = null;
        measureView = null;
        onDataChanged();
    }

    // Возвращает индекс текущего item
    public int getCurrentItem() {
        return currentItem;
    }

    // Устанавливает текущий item; an index outside the adapter is clamped to the first or last item
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) return;
        if (index < 0) index = 0;
        if (index >= count) index = count - 1;
        if (index == currentItem) return;
        currentItem = index;
        scrollOffset = 0;
        bindRows();
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void onDataChanged() {
        int count = getItemsCount();
        if (currentItem >= count) currentItem = Math.max(0, count - 1);
        scrollOffset = 0;
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    // Row r (0 .. VISIBLE_ITEMS+1) shows item currentItem - VISIBLE_ITEMS/2 - 1 + r
    private int itemIndexOfRow(int row) {
        return currentItem - VISIBLE_ITEMS / 2 - 1 + row;
    }

    // Asks the adapter for the view of every visible row and lays each out to the row size
    private void bindRows() {
        int count = getItemsCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int row = 0; row < rowViews.length; row++) {
            int index = itemIndexOfRow(row);
            if (index < 0 || index >= count) continue;
            View view = viewAdapter.getItem(index, rowViews[row], this);
            rowViews[row] = view;
            if (view != null && width > 0 && itemHeight > 0) {
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, itemHeight);
            }
        }
    }

    // Row height: the natural height of the first item, at least MIN_ITEM_HEIGHT_DP
    private int measureItemHeight(int width) {
        int min = (int) (MIN_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        if (getItemsCount() == 0) return min;
        View view = viewAdapter.getItem(0, measureView, this);
        measureView = view;
        if (view == null) return min;
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return Math.max(min, view.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        itemHeight = measureItemHeight(width - getPaddingLeft() - getPaddingRight());
        int wanted = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        bindRows();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight <= 0 || getItemsCount() == 0) return;

        int left = getPaddingLeft();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centreTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2f;

        // the band behind the current item
        canvas.drawRect(left, centreTop, left + width, centreTop + itemHeight, bandPaint);

        int count = getItemsCount();
        for (int row = 0; row < rowViews.length; row++) {
            int index = itemIndexOfRow(row);
            View view = rowViews[row];
            if (index < 0 || index >= count || view == null) continue;
            float top = centreTop + (index - currentItem) * itemHeight + scrollOffset;
            if (top + itemHeight < 0 || top > getHeight()) continue;
            int saved;
            if (index == currentItem) {
                saved = canvas.save();
            } else {
                saved = canvas.saveLayerAlpha(left, top, left + width, top + itemHeight, DIMMED_ALPHA);
            }
            canvas.translate(left, top);
            view.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0 || itemHeight <= 0) return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // keep the scroll view / pager around the wheel from taking the drag
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                lastTouchY = downY;
                isScrolling = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!isScrolling && Math.abs(event.getY() - downY) > touchSlop) isScrolling = true;
                if (isScrolling) {
                    scrollBy(event.getY() - lastTouchY);
                }
                lastTouchY = event.getY();
                return true;

            case MotionEvent.ACTION_UP:
                if (isScrolling) {
                    finishScrolling();
                } else {
                    // a tap: the tapped row becomes the current item
                    float centreTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2f;
                    int rows = (int) Math.floor((event.getY() - centreTop) / itemHeight);
                    int index = currentItem + rows;
                    if (index >= 0 && index < getItemsCount()) {
                        setCurrentItem(index);
                    }
                    performClick();
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) finishScrolling();
                return true;
        }
        return super.onTouchEvent(event);
    }

    // Moves the rows by dy pixels; each half row passed moves the current item by one
    private void scrollBy(float dy) {
        int count = getItemsCount();
        scrollOffset += dy;
        int newItem = currentItem;
        while (scrollOffset > itemHeight / 2f && newItem > 0) {
            newItem--;
            scrollOffset -= itemHeight;
        }
        while (scrollOffset < -itemHeight / 2f && newItem < count - 1) {
            newItem++;
            scrollOffset += itemHeight;
        }
        // at either end the rows stop half a row past the last item
        if (newItem == 0 && scrollOffset > itemHeight / 2f) scrollOffset = itemHeight / 2f;
        if (newItem == count - 1 && scrollOffset < -itemHeight / 2f) scrollOffset = -itemHeight / 2f;

        if (newItem != currentItem) {
            currentItem = newItem;
            bindRows();
        }
        invalidate();
    }

    // The current item snaps back to the middle row
    private void finishScrolling() {
        isScrolling = false;
        scrollOffset = 0;
        invalidate();
    }
}
