/*
 * Draws grouped-list chrome for a RecyclerView: a thin divider above every row and, over the rows,
 * a dark header band with the group title wherever the title changes. Titles, and which positions
 * get room for a header, come from the callback passed in. getItemOffsets reserves the space,
 * onDraw paints dividers under the rows, and onDrawOver paints headers on top. The top group's
 * header stays pinned, and the next group's header pushes it up.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.utils.UtilSystem;

public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Header band height, 40dp in pixels. It is used both as the gap reserved above sticky items
     * and as the height of the drawn band, so the two always match.
     */
    private int headerHeight;
    private int textSize;

    private Paint headerPaint;
    private Paint dividerPaint;
    private Paint textPaint;

    private ISticky stickyCallback;

    public StickyItemDecoration(Context context, ISticky stickyCallback) {
        this.stickyCallback = stickyCallback;
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);

        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setStyle(Paint.Style.FILL);
        headerPaint.setColor(Color.parseColor("#181a22"));

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(Color.parseColor("#10131c"));
    }

    /**
     * Runs before the children are drawn. It paints a 1px strip just above each visible child's
     * top, which falls in the 1px bottom offset that getItemOffsets gives the row above. The strip
     * spans the parent's width between its left and right padding.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int start = parent.getPaddingLeft();
            int end = parent.getWidth() - parent.getPaddingRight();
            c.drawRect(start, view.getTop() - 1, end, view.getTop(), dividerPaint);
        }
    }

    /**
     * Runs after the children, so headers cover them. It walks the visible children top to bottom
     * and draws a header only where a child's group title differs from the one above it. The first
     * visible child normally starts a run, which keeps a header pinned at the top.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int childCount = parent.getChildCount();
        int itemCount = state.getItemCount();
        String preTag = "";
        int start = parent.getPaddingLeft();
        int end = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);

            String groupTitle = stickyCallback.getGroupTitle(position);
            if (!groupTitle.equals(preTag)) {
                int viewBottom = view.getBottom();
                // Keeps the header's bottom edge at or below headerHeight. A group whose first row
                // has scrolled above the list therefore still shows its header from 0 to
                // headerHeight.
                int top = Math.max(headerHeight, view.getTop());
                String title = stickyCallback.getGroupTitle(position);
                if (position + 1 < itemCount) {
                    //下一个和当前不一样移动当前
                    String nextTitle = stickyCallback.getGroupTitle(position + 1);
                    // Pushes the pinned header up when the next item starts another group. With
                    // headerHeight 40 and a child at top -30, bottom 20, top starts at 40 and then
                    // becomes 20, so the band is drawn from -20 to 20.
                    if (!nextTitle.equals(groupTitle) && viewBottom < top) {
                        top = viewBottom;
                    }
                }
                c.drawRect(start, top - headerHeight, end, top, headerPaint);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // ascent is negative, so |descent + ascent| is the glyph height above the baseline
                // less the part below it. The baseline is placed to centre that height in the
                // band: ascent -14 and descent 4 give 10, and a baseline (40 - 10) / 2 = 15px
                // above the band's bottom.
                int textHeight = (int) Math.abs(fontMetrics.descent + fontMetrics.ascent);
                c.drawText(title,
                        start + UtilSystem.dpToPx(LogicGlobal.appContext, 15.0F),
                        top - (headerHeight - textHeight) / 2,
                        textPaint);

                // A 1dp divider along the band's bottom edge.
                c.drawRect(start, top - UtilSystem.dpToPx(LogicGlobal.appContext, 1.0F), end, top, dividerPaint);
            }
            preTag = groupTitle;
        }
    }

    /**
     * Reserves headerHeight above each position the callback marks sticky, and 1px below every
     * item for the divider onDraw paints. onDrawOver draws a header wherever the title changes, so
     * a header drawn at a position without this gap covers the top of its row.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (stickyCallback.isSticky(position)) {
            outRect.top = headerHeight;
            outRect.bottom = 1;
        } else {
            outRect.bottom = 1;
        }
    }
}
