/*
 * Draws the bars supplied by a BaseKChartAdapter in two passes per frame. The first pass finds the
 * price and indicator ranges of the bars on screen, and the second maps each bar to pixels inside
 * the main and lower areas. The adapter's DataSetObserver, every setter and scrolling all call
 * invalidate, so each change shows on the next onDraw. Touches go through a GestureDetector: drags
 * change scrollOffset through scrollBy, and single taps hit-test the name rows, which are laid out
 * the same way drawNames draws them. The height splits at mainRatio, and each chart is topped by a
 * text row of labelHeight.
 */
package com.seldenix.common.views.kchart.chart;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.seldenix.common.views.kchart.chart.EntityImpl.KLineImpl;
import com.seldenix.common.views.kchart.chart.draw.Status;
import com.seldenix.common.views.kchart.chart.formatter.IDateTimeFormatter;
import com.seldenix.common.views.kchart.chart.formatter.IValueFormatter;
import com.seldenix.common.views.kchart.chart.formatter.TimeFormatter;
import com.seldenix.common.views.kchart.chart.formatter.Value6Formatter;

/**
 * K-line view: the main chart (candles with the MA/EMA/BOLL/SAR overlay, or the close-price line)
 * over a lower chart (VOL, MACD, KDJ, RSI, MTM, WR or CCI), on a grid, with price and time labels.
 * Bars are laid out from the right edge; scrollX counts pixels scrolled back from the newest bar
 * (0 shows the newest). Tapping an overlay name (row 0) or a lower-chart name (row 1) draws that
 * overlay or lower chart and reports its row and column.
 */
public class BaseKChartView extends View {

    /**
     * Receives the tapped label's row (0 for overlay names, 1 for lower-chart names) and its
     * column within MAIN_NAMES or CHILD_NAMES.
     */
    public interface OnClickViewListener {
        void onClickView(int row, int col);
    }

    /**
     * Tapping column col of row 0 selects Status.values()[col], so this order must match the
     * Status enum's order.
     */
    static final String[] MAIN_NAMES = {"MA", "EMA", "BOLL", "SAR"};
    /**
     * A column index here is the childDraw value that childValues switches on.
     */
    static final String[] CHILD_NAMES = {"VOL", "MACD", "KDJ", "RSI", "MTM", "WR", "CCI"};
    /**
     * Holds one colour per line index k; at most three overlay or lower-chart lines are drawn,
     * matching the three Paths in onDraw.
     */
    private static final int[] LINE_COLORS = {0xFFF6DC93, 0xFF61D1C0, 0xFFCB92FE};

    protected BaseKChartAdapter adapter;
    protected final float density;
    /**
     * The share of the height above the lower chart's name row; with a height of 600, that row
     * starts at 420.
     */
    protected float mainRatio = 0.7f;
    /**
     * Redraws when the adapter reports a change; setAdapter registers and unregisters it.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint candlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private IValueFormatter valueFormatter = new Value6Formatter(2);
    private IDateTimeFormatter dateTimeFormatter = new TimeFormatter();
    private Status mainStatus = Status.MA;
    private int childDraw = 0;
    private boolean mainDrawLine = false;
    private int gridRows = 4;
    private int gridColumns = 4;
    /**
     * Kept instead of View's own scroll position, since setScrollX here does not call super; after
     * setScrollX it lies between getMinScrollX and getMaxScrollX.
     */
    private int scrollOffset = 0;
    private OnClickViewListener onClickViewListener;

    public BaseKChartView(Context context) {
        this(context, null);
    }

    public BaseKChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are pixels scaled by density, so with density 2 the text is 18 px and a bar is 14
        // px wide.
        density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(0xFF2A3140);
        gridPaint.setStrokeWidth(1);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(0xFF8A93A6);
        textPaint.setTextSize(9 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so dragging right gives a
                // negative value; negated, it scrolls toward older bars.
                scrollBy(-distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return clickLabels(e.getX(), e.getY());
            }
        });
    }

    public void setAdapter(BaseKChartAdapter newAdapter) {
        // Unregistering first stops the old adapter from invalidating this view after it is
        // replaced.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        invalidate();
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
        invalidate();
    }

    public void setDateTimeFormatter(IDateTimeFormatter formatter) {
        dateTimeFormatter = formatter;
        invalidate();
    }

    public void setMainStatus(Status status) {
        mainStatus = status;
        invalidate();
    }

    /**
     * 0 VOL, 1 MACD, 2 KDJ, 3 RSI, 4 MTM, 5 WR, 6 CCI.
     */
    public void setChildDraw(int index) {
        // The index is not range-checked; childValues treats any value outside 1 to 6 as VOL.
        childDraw = index;
        invalidate();
    }

    /**
     * true draws the close prices as one line (the time-sharing view) instead of candles.
     */
    public void setMainDrawLine(boolean drawLine) {
        mainDrawLine = drawLine;
        invalidate();
    }

    public void setGridRows(int rows) {
        // Rows are kept at one or more, so onDraw never divides by zero.
        gridRows = Math.max(1, rows);
        invalidate();
    }

    public void setGridColumns(int columns) {
        gridColumns = Math.max(1, columns);
        invalidate();
    }

    public void setOnClickViewListener(OnClickViewListener listener) {
        onClickViewListener = listener;
    }

    /**
     * The scroll position that shows the newest bar at the right edge.
     */
    public int getMinScrollX() {
        return 0;
    }

    public int getMaxScrollX() {
        // Total bar width minus the view width: 100 bars of 14 px in a 700 px view give 700, and
        // fewer bars than fit give 0.
        int count = adapter == null ? 0 : adapter.getCount();
        return (int) Math.max(0, count * barWidth() - getWidth());
    }

    @Override
    public void setScrollX(int value) {
        scrollOffset = Math.max(getMinScrollX(), Math.min(getMaxScrollX(), value));
        invalidate();
    }

    /**
     * Moves the bars by dx pixels (positive shows older bars). Returns the part that did not fit
     * before the oldest bar.
     */
    protected float scrollBy(float dx) {
        // With a maximum of 700, an offset of 690 and dx 30 want 720, which is clamped to 700, and
        // the method returns 20. A positive result means the drag passed the oldest bar, which
        // KChartView uses to ask for older bars.
        float wanted = scrollOffset + dx;
        setScrollX((int) wanted);
        return wanted - getMaxScrollX();
    }

    protected float barWidth() {
        return 7 * density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Stops the parent from taking over the touch stream once a drag moves, so horizontal
            // drags keep scrolling the chart.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Falls back to View's handling when the detector does not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private float labelHeight() {
        // One text row is 1.6 times the text size, which is 28.8 px for 18 px text.
        return textPaint.getTextSize() * 1.6f;
    }

    private float childTop() {
        return getHeight() * mainRatio;
    }

    private boolean clickLabels(float x, float y) {
        int row;
        String[] names;
        // Row 0 is the top text row; row 1 is the text row just below childTop, where drawNames
        // writes CHILD_NAMES.
        if (y <= labelHeight()) {
            row = 0;
            names = MAIN_NAMES;
        } else if (y >= childTop() && y <= childTop() + labelHeight()) {
            row = 1;
            names = CHILD_NAMES;
        } else {
            return false;
        }
        // The hit boxes step exactly as drawNames advances: each name spans its text width plus
        // 8*density, starting at 4*density, so with density 2 the first box starts at x 8.
        float left = 4 * density;
        for (int col = 0; col < names.length; col++) {
            float right = left + textPaint.measureText(names[col]) + 8 * density;
            if (x >= left && x < right) {
                if (row == 0) {
                    // Selecting through the setters also redraws, so the highlight moves to the
                    // tapped name.
                    setMainStatus(Status.values()[col]);
                } else {
                    setChildDraw(col);
                }
                if (onClickViewListener != null) {
                    onClickViewListener.onClickView(row, col);
                }
                return true;
            }
            left = right;
        }
        return false;
    }

    private KLineImpl bar(int index) {
        // Items that are not KLineImpl give null, and onDraw skips those bars in both passes.
        Object item = adapter.getItem(index);
        return item instanceof KLineImpl ? (KLineImpl) item : null;
    }

    /**
     * The lower-chart values drawn as lines for the selected indicator.
     */
    private float[] childValues(KLineImpl b) {
        // Each case returns at most three values, matching the three child Paths; for VOL, the
        // first value is the volume drawn as a bar.
        switch (childDraw) {
            case 1:
                return new float[]{b.getDif(), b.getDea(), b.getMacd()};
            case 2:
                return new float[]{b.getKdjK(), b.getKdjD(), b.getKdjJ()};
            case 3:
                return new float[]{b.getRsi6(), b.getRsi12(), b.getRsi24()};
            case 4:
                return new float[]{b.getMtm6(), b.getMtm12()};
            case 5:
                return new float[]{b.getWr()};
            case 6:
                return new float[]{b.getCci()};
            default:
                return new float[]{b.getVolume(), b.getVolumeMa5(), b.getVolumeMa10()};
        }
    }

    private float[] overlayValues(KLineImpl b) {
        switch (mainStatus) {
            case EMA:
                return new float[]{b.getEma5(), b.getEma10(), b.getEma20()};
            case BOLL:
                return new float[]{b.getBollUp(), b.getBollMid(), b.getBollDown()};
            case SAR:
                return new float[]{b.getSar()};
            default:
                // The MA overlay uses the 5, 10 and 30 averages.
                return new float[]{b.getMa5(), b.getMa10(), b.getMa30()};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        // The main plot ends one text row above childTop, and the lower chart runs from one row
        // below childTop to one row above the bottom, where the time labels go. With height 600
        // and a row of 28.8, these are 391.2, 448.8 and 571.2.
        float mainBottom = childTop() - labelHeight();
        float childTop = childTop() + labelHeight();
        float bottom = getHeight() - labelHeight();
        for (int r = 0; r <= gridRows; r++) {
            // These lines split the main plot, from the top text row down to mainBottom, into
            // gridRows bands.
            float y = labelHeight() + (mainBottom - labelHeight()) * r / gridRows;
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        for (int c = 1; c < gridColumns; c++) {
            // Only inner vertical lines are drawn; the outer edges get none.
            canvas.drawLine(width * c / gridColumns, labelHeight(), width * c / gridColumns, bottom, gridPaint);
        }
        canvas.drawLine(0, bottom, width, bottom, gridPaint);
        // The names are drawn before the empty check, so they can be tapped even without data.
        drawNames(canvas, MAIN_NAMES, labelHeight() * 0.75f, mainStatus.ordinal());
        drawNames(canvas, CHILD_NAMES, childTop() + labelHeight() * 0.75f, childDraw);

        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        float bw = barWidth();
        // scrollOffset counts whole bars back from the newest: an offset of 30 with 14 px bars
        // gives last = count-3, and the 2 px remainder does not shift the bars. first then adds as
        // many bars as fit, 700/14 = 50, clamped at 0.
        int last = Math.min(count - 1, count - 1 - (int) (scrollOffset / bw));
        int first = Math.max(0, last - (int) (width / bw));
        float mainMax = -Float.MAX_VALUE, mainMin = Float.MAX_VALUE;
        float childMax = -Float.MAX_VALUE, childMin = Float.MAX_VALUE;
        for (int i = first; i <= last; i++) {
            KLineImpl b = bar(i);
            if (b == null) {
                continue;
            }
            // The main range comes from highs and lows, or only from closes in line mode; overlay
            // values are drawn with this same scale.
            mainMax = Math.max(mainMax, mainDrawLine ? b.getClose() : b.getHigh());
            mainMin = Math.min(mainMin, mainDrawLine ? b.getClose() : b.getLow());
            for (float v : childValues(b)) {
                childMax = Math.max(childMax, v);
                childMin = Math.min(childMin, v);
            }
        }
        // No KLineImpl bar was seen, so min and max keep their starting values and only the grid
        // and names are drawn.
        if (mainMax < mainMin) {
            return;
        }
        // A flat range becomes 1 to avoid dividing by zero, which puts every value at the bottom
        // of its area.
        float mainRange = mainMax - mainMin == 0 ? 1 : mainMax - mainMin;
        float childRange = childMax - childMin == 0 ? 1 : childMax - childMin;
        // Prices are scaled into the space from mainTop to mainBottom, leaving half a text row
        // below the overlay names.
        float mainTop = labelHeight() * 1.5f;
        float mainH = mainBottom - mainTop;
        float childH = bottom - childTop;
        Path close = new Path();
        Path[] overlays = new Path[3];
        Path[] childLines = new Path[3];
        for (int i = first; i <= last; i++) {
            KLineImpl b = bar(i);
            if (b == null) {
                continue;
            }
            // Bars are centred in slots counted from the right edge: bar last sits at width -
            // 0.5*bw, and each earlier bar sits one bar width further left.
            float x = width - (last - i + 0.5f) * bw;
            if (mainDrawLine) {
                float y = mainBottom - (b.getClose() - mainMin) / mainRange * mainH;
                if (close.isEmpty()) {
                    close.moveTo(x, y);
                } else {
                    close.lineTo(x, y);
                }
            } else {
                // Rising or unchanged bars take the first colour and falling bars the second; the
                // VOL bars below use the same rule.
                candlePaint.setColor(b.getClose() >= b.getOpen() ? 0xFF03C087 : 0xFFFF5442);
                float high = mainBottom - (b.getHigh() - mainMin) / mainRange * mainH;
                float low = mainBottom - (b.getLow() - mainMin) / mainRange * mainH;
                float open = mainBottom - (b.getOpen() - mainMin) / mainRange * mainH;
                float closeY = mainBottom - (b.getClose() - mainMin) / mainRange * mainH;
                canvas.drawLine(x, high, x, low, candlePaint);
                // The body is 0.7 of a bar wide, and the extra pixel keeps a bar whose open equals
                // its close visible as a thin line.
                canvas.drawRect(x - bw * 0.35f, Math.min(open, closeY), x + bw * 0.35f, Math.max(open, closeY) + 1, candlePaint);
                float[] overlay = overlayValues(b);
                for (int k = 0; k < overlay.length; k++) {
                    // A zero overlay value adds no point, so that overlay line joins the nearest
                    // bars that have non-zero values.
                    if (overlay[k] != 0) {
                        addPoint(overlays, k, x, mainBottom - (overlay[k] - mainMin) / mainRange * mainH);
                    }
                }
            }
            float[] child = childValues(b);
            // VOL draws its first value as a bar rising from the bottom, and its two averages only
            // widen the range; other indicators draw every value as a line.
            if (childDraw == 0) {
                candlePaint.setColor(b.getClose() >= b.getOpen() ? 0xFF03C087 : 0xFFFF5442);
                canvas.drawRect(x - bw * 0.35f, bottom - (child[0] - childMin) / childRange * childH, x + bw * 0.35f, bottom, candlePaint);
            } else {
                for (int k = 0; k < child.length; k++) {
                    addPoint(childLines, k, x, bottom - (child[k] - childMin) / childRange * childH);
                }
            }
        }
        linePaint.setColor(0xFF3D7EFF);
        // This path is empty unless line mode added points to it.
        canvas.drawPath(close, linePaint);
        for (int k = 0; k < 3; k++) {
            linePaint.setColor(LINE_COLORS[k]);
            if (overlays[k] != null) {
                canvas.drawPath(overlays[k], linePaint);
            }
            if (childLines[k] != null) {
                canvas.drawPath(childLines[k], linePaint);
            }
        }
        for (int r = 0; r <= gridRows; r++) {
            // Labels step from mainMax down to mainMin: a range of 100 to 110 with four rows gives
            // 110, 107.5, 105, 102.5 and 100.
            float value = mainMax - (mainMax - mainMin) * r / gridRows;
            float y = mainTop + mainH * r / gridRows;
            canvas.drawText(valueFormatter.format(value), 2 * density, y - 2 * density, textPaint);
        }
        for (int c = 0; c < gridColumns; c++) {
            // Each column's label names the bar under the column's centre. With width 700 and four
            // columns, column 0's centre is at 87.5, which is 612.5 px from the right, or 43 whole
            // bars back, so the index is last-43.
            int index = last - (int) ((width - width * (c + 0.5f) / gridColumns) / bw);
            // Columns beyond the oldest drawn bar, and bars without a date, get no label.
            if (index >= first && adapter.getDate(index) != null) {
                String text = dateTimeFormatter.format(adapter.getDate(index));
                canvas.drawText(text, width * (c + 0.5f) / gridColumns - textPaint.measureText(text) / 2,
                        getHeight() - labelHeight() * 0.3f, textPaint);
            }
        }
    }

    private static void addPoint(Path[] paths, int k, float x, float y) {
        // A path is created on its first point, so lines with no points stay null and are not
        // drawn.
        if (paths[k] == null) {
            paths[k] = new Path();
            paths[k].moveTo(x, y);
        } else {
            paths[k].lineTo(x, y);
        }
    }

    private void drawNames(Canvas canvas, String[] names, float y, int selected) {
        float left = 4 * density;
        for (int i = 0; i < names.length; i++) {
            // Highlights the selected index; textPaint is shared, so its colour is reset to grey
            // after the loop for the price and time labels.
            textPaint.setColor(i == selected ? 0xFF3D7EFF : 0xFF8A93A6);
            canvas.drawText(names[i], left + 4 * density, y, textPaint);
            left += textPaint.measureText(names[i]) + 8 * density;
        }
        textPaint.setColor(0xFF8A93A6);
    }
}
