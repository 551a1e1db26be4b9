/*
 * Draws a countdown as a row of equal-weight image segments, one per tick, with the last
 * TIME_LIMIT_WARNING segments painted in a warning style. updateProgress marks each elapsed tick
 * and records it in lastTick. addTime appends segments and repaints the older ones using lastTick.
 * reset returns to the attribute-given count, rebuilding the views only when addTime has changed
 * it. Each method that changes numSegments also resizes segments and adds the matching child
 * views.
 */
package com.pelralin.quiz.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelralin.quiz.R;
import com.pelralin.quiz.utils.Constants;
import com.pelralin.quiz.utils.ViewUtils;

public class SegmentedProgressBar extends LinearLayout {

    private int numSegments;
    private int defaultSegments;
    private ImageView[] segments;
    /**
     * Tick last passed to updateProgress; addTime paints the segments below it as elapsed.
     */
    private int lastTick;

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SegmentedProgressBar,
                0, 0
        );
        // The segment count comes from the numSegments XML attribute, falling back to
        // Constants.DEFAULT_SECONDS; defaultSegments keeps it so reset can tell whether addTime
        // has grown the bar.
        this.numSegments = attributes.getInt(R.styleable.SegmentedProgressBar_numSegments, Constants.DEFAULT_SECONDS);
        this.defaultSegments = this.numSegments;
        this.segments = new ImageView[this.numSegments];
        attributes.recycle();

        init();
    }

    private void init() {
        for (int i = 0; i < this.numSegments; i++) {
            ImageView segment = new ImageView(getContext());
            segment.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
            segment.setScaleType(ImageView.ScaleType.FIT_XY);

            // With 10 segments and a warning of 3, indices 0 to 6 get time_bar_b and indices 7 to
            // 9 get time_bar_c.
            if (i < this.numSegments - Constants.TIME_LIMIT_WARNING) {
                segment.setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_b));
            } else {
                segment.setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_c));
            }

            segment.setVisibility(VISIBLE);
            segments[i] = segment;

            addView(segments[i]);
        }
    }

    public void addTime(int time) {
        ImageView[] newSegments = new ImageView[this.numSegments + time];
        // Only the first numSegments entries are copied; the new slots stay null until the loop
        // below fills them, and numSegments grows only at the end.
        System.arraycopy(segments, 0, newSegments, 0, this.numSegments);
        segments = newSegments;

        // Redraw everything to the left of the new added segments back to their base
        for (int i = 0; i < this.lastTick; i++) {
            segments[i].setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_a));
        }
        for (int i = this.lastTick; i < this.numSegments; i++) {
            segments[i].setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_b));
        }

        // Initialize new segments
        for (int i = this.numSegments; i < this.numSegments + time; i++) {
            ImageView segment = new ImageView(getContext());
            segment.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
            segment.setScaleType(ImageView.ScaleType.FIT_XY);

            // The threshold uses the grown count: with 10 segments, lastTick 4, a warning of 3 and
            // time 5, indices 0 to 3 show time_bar_a, indices 4 to 11 show time_bar_b, and indices
            // 12 to 14 show time_bar_c.
            if (i < this.numSegments + time  - Constants.TIME_LIMIT_WARNING) {
                segment.setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_b));
            } else {
                segment.setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_c));
            }

            segment.setVisibility(VISIBLE);
            segments[i] = segment;

            addView(segments[i]);
        }

        this.numSegments +=  time;
        invalidate();
    }

    /**
     * tick is 1-based and must lie between 1 and the current segment count. Only segment tick - 1
     * changes, so earlier segments keep the look set by earlier calls. The warning is judged from
     * the passed total: with total 20 and a warning of 5, tick 16 leaves 4 and paints time_bar_d,
     * while tick 15 leaves 5 and paints time_bar_a.
     */
    public void updateProgress(int tick, int total) {
        lastTick = tick;
        if (total - tick < Constants.TIME_LIMIT_WARNING) {
            segments[tick - 1].setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_d));
        } else {
            segments[tick - 1].setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_a));
        }
    }

    public void reset() {
        // No tick of the fresh bar has passed yet, so addTime paints none as elapsed.
        lastTick = 0;
        // When the count is unchanged, the existing views are only repainted; otherwise the old
        // children and array are dropped and defaultSegments fresh segments are built.
        if (this.numSegments != this.defaultSegments) {
            // Reset everything
            this.removeAllViews();
            numSegments = this.defaultSegments;
            segments = new ImageView[this.numSegments];

            for (int i = 0; i < this.numSegments; i++) {
                ImageView segment = new ImageView(getContext());
                segment.setScaleType(ImageView.ScaleType.FIT_XY);
                segment.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));

                if (i < this.numSegments - Constants.TIME_LIMIT_WARNING) {
                    segment.setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_b));
                } else {
                    segment.setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_c));
                }

                segment.setVisibility(VISIBLE);
                segments[i] = segment;

                addView(segment);
            }
        } else {
            // Reset the "looks"
            for (int i = 0; i < this.numSegments; i++) {
                if (i < this.numSegments - Constants.TIME_LIMIT_WARNING) {
                    segments[i].setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_b));
                } else {
                    segments[i].setImageDrawable(ViewUtils.getDrawable(getContext(), R.drawable.time_bar_c));
                }
            }
        }
    }
}
