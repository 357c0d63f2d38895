/*
 * Draws one stroked curve from an array of values, scaled against the shared peak in
 * AudioService.peakSpectrum. setSpectrumData averages the values, sizes the plot area from the
 * current view size, builds a Path and requests a redraw, and onDraw strokes that path. The view
 * has to be laid out before setSpectrumData gives a usable curve, so the first onLayout sets the
 * shared peak to 1000 and plots the sample data. onMeasure keeps a 7:1 width-to-height ratio, and
 * touch events record position and time before asking for a redraw.
 */
package sytador.app.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import sytador.app.R;
import sytador.app.services.AudioService;

public class SpectrumView extends View {

    /**
     * Static, so every instance shares these values. Each setSpectrumData call overwrites them:
     * average becomes the mean of the input and maxValue becomes 1.05 times the service peak.
     */
    public static double maxValue, average = 0;
     /**
      * setSpectrumData resets baseline to 0 on each call, so baselineRounded is 0 as well.
      * scaledMax is the rounded top of the vertical range.
      */
     public static double scaledMax, scaledMin, baseline, baselineRounded;

    /**
     * The plot geometry is recomputed from getWidth and getHeight on every setSpectrumData call.
     * touchX and touchY hold the last position from onTouchEvent.
     */
    float touchX, touchY, plotWidth, marginLeft, graphTop, graphBottom;

    Paint linePaint = null, gridPaint = null, guidePaint = null,labelPaint = null,
            smallTextPaint = null, leftLabelPaint = null, rightLabelPaint = null, centerLabelPaint = null,
            blackTextPaint = null, dotPaint = null, tinyTextPaint = null;
    Path curvePath = null, markerPath = null;

    /**
     * The three duration formats use UTC, so a millisecond count formats as elapsed hours, minutes
     * and seconds with no local offset added.
     */
    SimpleDateFormat durationMinSecFormat = null, durationHmsFormat = null, durationHmFormat = null, clockFormat = null, clockSecFormat = null;

    /**
     * Scale factor from dp to pixels, set in initPaints. Every stroke width and text size is
     * multiplied by it.
     */
    float density = 0;


    /**
     * Width divided by height, used by every branch of onMeasure.
     */
    private double aspectRatio = 7.0;

    /**
     * Placeholder curve drawn on the first layout: alternating 0 and 1 values, whose first entry is
     * forced to the baseline before drawing.
     */
    double[] sampleData = {0, 1.0, 0, 1, 0, 1, 0, 1, 0, 1, 0};
    /**
     * Incremented on each ACTION_DOWN in onTouchEvent.
     */
    int touchCount = 0;
    ArrayList<Float> floatValues = new ArrayList<>();
    int frameCount = 0;
    boolean touched = false;
    float lastScale = 0.0f;
    int pendingIndex = -1;

    private int selectedIndex = -1;
    ArrayList<Double> doubleValues = new ArrayList<>();
    int sampleCount = 0;

    long lastTouchTime = 0;


    /**
     * The two-argument constructor is the one used when the view is inflated from an XML layout.
     */
    public SpectrumView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }



    /**
     * Each paint is built only while its field is null, so a repeated call keeps the existing
     * paints but rebuilds the formats and density. On API 23 and above colors come from
     * ContextCompat, and below that from Resources.getColor.
     */
    private void initPaints()
    {
        durationHmFormat = new SimpleDateFormat("H' h 'm' min'");
        durationHmFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        durationHmsFormat = new SimpleDateFormat("H' h 'm' min 's' sec'");
        durationHmsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        durationMinSecFormat = new SimpleDateFormat("m' min 's' sec'");
        durationMinSecFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Follows the user's 24-hour system setting, and the clock formats use the default locale.
        if (DateFormat.is24HourFormat(getContext()))
        {
            clockFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            clockSecFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        }
        else
        {
            clockFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            clockSecFormat = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault());
        }

        // 240 dpi gives 1.5, 120 dpi gives 0.75.
        density = getContext().getResources().getDisplayMetrics().densityDpi / 160f;


        if (linePaint == null)
        {
            linePaint = new Paint();
            linePaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.myred) :
                    getContext().getResources().getColor(R.color.myred));
            linePaint.setStrokeWidth(1.0f * density);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setDither(true);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            // Rounds the joints between curve segments with a 5 pixel radius, which is not scaled
            // by density.
            linePaint.setPathEffect(new CornerPathEffect(5));
            linePaint.setAntiAlias(true);
        }

        if (gridPaint == null)
        {
            gridPaint = new Paint();
            gridPaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.darkerGray) :
                    getContext().getResources().getColor(R.color.darkerGray));
            gridPaint.setStrokeWidth(2.0f * density);
            gridPaint.setStyle(Paint.Style.STROKE);
        }

        if (guidePaint == null)
        {
            guidePaint = new Paint();
            guidePaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.lighterGray) :
                    getContext().getResources().getColor(R.color.lighterGray));
            guidePaint.setStrokeWidth(1.0f * density);
            guidePaint.setStyle(Paint.Style.STROKE);
        }

        if (labelPaint == null)
        {
            labelPaint = new Paint();
            labelPaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.darkerGray) :
                    getContext().getResources().getColor(R.color.darkerGray));
            labelPaint.setTextSize(18 * density);
            labelPaint.setAntiAlias(true);
            labelPaint.setTextAlign(Paint.Align.LEFT);
        }

        if (smallTextPaint == null)
        {
            smallTextPaint = new Paint();
            smallTextPaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.darkerGray) :
                    getContext().getResources().getColor(R.color.darkerGray));
            smallTextPaint.setTextSize(10 * density);
            smallTextPaint.setAntiAlias(true);
            smallTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        if (leftLabelPaint == null)
        {
            leftLabelPaint = new Paint();
            leftLabelPaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.darkerGray) :
                    getContext().getResources().getColor(R.color.darkerGray));
            leftLabelPaint.setTextSize(18.0f * density);
            leftLabelPaint.setAntiAlias(true);
            leftLabelPaint.setTextAlign(Paint.Align.LEFT);
        }

        if (rightLabelPaint == null)
        {
            rightLabelPaint = new Paint();
            rightLabelPaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.darkerGray) :
                    getContext().getResources().getColor(R.color.darkerGray));
            rightLabelPaint.setTextSize(18.0f * density);
            rightLabelPaint.setAntiAlias(true);
            rightLabelPaint.setTextAlign(Paint.Align.RIGHT);
        }

        if(centerLabelPaint == null)
        {
            centerLabelPaint = new Paint();
            centerLabelPaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.darkerGray):
                    getContext().getResources().getColor(R.color.darkerGray));
            centerLabelPaint.setTextSize(18.0f * density);
            centerLabelPaint.setAntiAlias(true);
            centerLabelPaint.setTextAlign(Paint.Align.CENTER);
        }

        if (blackTextPaint == null)
        {
            blackTextPaint = new Paint();
            blackTextPaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.black) :
                    getContext().getResources().getColor(R.color.black));
            blackTextPaint.setTextSize(18.0f * density);
            blackTextPaint.setAntiAlias(true);
            blackTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        if (dotPaint == null)
        {
            dotPaint = new Paint();
            dotPaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.lighterGray):
                            getContext().getResources().getColor(R.color.lighterGray));
        }

        if (tinyTextPaint == null)
        {
            tinyTextPaint = new Paint();
            tinyTextPaint.setColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.getColor(getContext(), R.color.darkerGray):
                    getContext().getResources().getColor(R.color.darkerGray));
            tinyTextPaint.setTextSize(9.0f * density);
            tinyTextPaint.setAntiAlias(true);
            tinyTextPaint.setTextAlign(Paint.Align.CENTER);
        }


    }

    /**
     * Null or empty input returns early and leaves the previous curve in place. The max argument
     * is stored and then replaced by the service peak times 1.05. Example: peak 100 gives maxValue
     * 105 and scaledMax round(105 × 1.05f) = 110. With a height of 100 px, graphBottom is 75, and
     * a value of 55 maps to y = 75 − 75 × 55 / 110 = 37.5.
     */
    public void setSpectrumData(double data[], double max)
    {
        if (data == null || data.length == 0)
            return;

        maxValue = max;

            baseline = 0;
            average = 0;
            for (int i=0;i<data.length;i++)
                average += data[i];
            average /= data.length;

            curvePath = new Path();
            graphTop = 0 * density;
            // The curve occupies the top three quarters of the view height.
            graphBottom = getHeight() * 0.75f + graphTop;
            marginLeft = 10 * density;
            // Leaves a 10 dp margin on each side.
            plotWidth = getWidth() - marginLeft - 10 * density;

            // The caller's array is changed: its first entry is overwritten with baselineRounded.
            int pointCount = data.length;
            // The vertical range follows the service's current peak
            maxValue = (AudioService.peakSpectrum) * 1.05;
            scaledMin = 0.00;
            scaledMax = Math.round(maxValue*1.05f);
            baselineRounded = Math.round(baseline);
            // Math.max keeps a single point from dividing by zero. Example: 11 points across 300
            // px gives a 30 px step, so the last point lands at marginLeft + plotWidth.
            float stepSize = plotWidth / Math.max(1, (pointCount - 1));
            // The curve always starts on the baseline
            data[0] = baselineRounded;

                for (int i = 0; i < pointCount; i++)
                {
                    // Maps baselineRounded to graphBottom and scaledMax to graphTop. A zero peak
                    // counts as 1 above the baseline, so the curve stays on the bottom.
                    float y = (float) (graphBottom - ((graphBottom - graphTop) * (data[i] - baselineRounded) / Math.max(1, scaledMax - baselineRounded)));
                    float x = marginLeft + (i * stepSize);

                    if (i == 0)
                    {
                        curvePath.moveTo(x, y);
                    }
                    else
                    {
                        // -1 marks a missing sample
                        if (data[i] != -1)
                        {
                            // lineTo continues from the last point added, so a skipped sample is
                            // bridged by a straight segment to the next valid one. Values above
                            // scaledMax are not clamped and go above graphTop.
                            curvePath.lineTo(x, y);
                        }
                    }
                }
        // Schedules onDraw, which strokes the new path.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The path stays null until the first setSpectrumData call, which onLayout triggers.
        if (curvePath != null)
        {
            canvas.drawPath(curvePath, linePaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout pass sets the shared peak to 1000 and draws the sample data; a
        // later pass keeps the curve that was set.
        if (curvePath == null) {
            // This writes the static field in AudioService, so other code that reads the peak sees
            // 1000 from this point on.
            AudioService.peakSpectrum = 1000;
            setSpectrumData(sampleData, 1000);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Used only for a dimension whose mode is UNSPECIFIED.
        int desiredWidth = Integer.MAX_VALUE;
        int desiredHeight = Integer.MAX_VALUE;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == View.MeasureSpec.UNSPECIFIED)
        {
            widthSize = desiredWidth;
        }

        if (heightMode == View.MeasureSpec.UNSPECIFIED)
        {
            heightSize = desiredHeight;
        }

        if (heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY)
        {
            //Must be this size
        }
        else if (heightMode == View.MeasureSpec.EXACTLY)
        {
            //Must be this size
            widthSize = (int) Math.min(widthSize, heightSize * aspectRatio);
            // The width is capped at height × 7 and the height is then recomputed from it, so even
            // an exact height can shrink. Example: exact height 50 with width limit 280 gives a
            // width of 280 and a height of 40.
            heightSize = (int) (widthSize / aspectRatio);
        }
        else if (widthMode == View.MeasureSpec.EXACTLY)
        {
            //Must be this size
            heightSize = (int) Math.min(heightSize, widthSize / aspectRatio);
            // Example: exact width 700 with height limit 200 gives a height of min(200, 100) = 100
            // and a width of 700. A height limit of 80 shrinks the width to 560.
            widthSize = (int) (heightSize * aspectRatio);
        }
        else
        {
            //Be whatever you want
            if (widthSize > heightSize * aspectRatio)
            {
                // Example: an available 1000 × 100 becomes 700 × 100. An available 500 × 100 takes
                // the other branch and becomes 500 × 71.
                widthSize = (int) (heightSize * aspectRatio);
            }
            else
            {
                heightSize = (int) (widthSize / aspectRatio);
            }
        }

        //MUST CALL THIS
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // getAction is not masked, so pointer-down and pointer-up events reach the default branch
        // and return without being recorded. Returning true for every event keeps the gesture
        // stream coming to this view.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchCount++;

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                break;

            default:
                return true;
        }

        touchX = event.getX();
        touchY = event.getY();
            lastTouchTime = System.currentTimeMillis();

            invalidate();


        return true;
    }
}
