/*
 * Draws a pie-style quota gauge: a full disc in the unused colour, with a wedge of degrees in the
 * used colour drawn over it. setDegrees changes the wedge and triggers a redraw.
 */
package tv.perception.android.pvr.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import tv.perception.android.elshasha.R;

public class QuotaGraph extends View
{
    private Paint unusedPaint;
    private Paint usedPaint;
    private RectF arcBounds;
    /**
     * Sweep of the used wedge, 230 until setDegrees is called.
     */
    private int   degrees = 230;

    public QuotaGraph(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    private void initPaints()
    {
        unusedPaint = new Paint();
        unusedPaint.setAntiAlias(true);
        unusedPaint.setColor(ContextCompat.getColor(getContext(), R.color.pvr_quota_unused));

        usedPaint = new Paint();
        usedPaint.setAntiAlias(true);
        usedPaint.setColor(ContextCompat.getColor(getContext(), R.color.pvr_quota_used));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawArc(arcBounds, 0, 360, true, unusedPaint);
        // The wedge starts at 270 - degrees and always ends at 270, the top of the circle. For
        // example, 90 degrees runs from 180, the left, clockwise to the top.
        canvas.drawArc(arcBounds, 270 - degrees, degrees, true, usedPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc fills the whole view, so a non-square view draws an ellipse.
        arcBounds = new RectF(0, 0, w, h);
    }

    public void setDegrees(int degrees)
    {
        this.degrees = degrees;
        invalidate();
    }
}
