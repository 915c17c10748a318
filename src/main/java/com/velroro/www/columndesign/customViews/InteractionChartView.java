/*
 * Draws a force–moment interaction chart on a SurfaceView and lets the user drag along the force
 * axis to read the moment on the curve at that force. setParameters supplies the curve samples,
 * background color and moment range, and setLoad supplies an optional column load. surfaceCreated
 * then starts an InteractionThread that calls drawOnCanvas, drawGrids, plotInteractionChart and
 * plotColumnLoad on every frame. onTouchEvent runs on the UI thread, writes the touch position
 * into the shared Constants.touched_x/touched_y and toggles the drawButtonOnTouch and playSound
 * flags, which the drawing thread reads each frame. Layout uses 16ths of the width and 14ths of
 * the height: moments 0 to maxMoment map to 3/16..13/16 of the width, and force[last] down to
 * force[0] maps to 3/14..11/14 of the height.
 */
package com.velroro.www.columndesign.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velroro.www.columndesign.R;
import com.velroro.www.columndesign.utilities.Constants;

public class InteractionChartView extends SurfaceView implements SurfaceHolder.Callback {

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint, gridLinePaint, axisLinePaint, textPaint,
                    textPaintBlue, mPaintFill, opaqueFill, opaqueFillBlue, dashedLinePaint;
    private SurfaceHolder mSurfaceHolder;
    private InteractionThread interactionThread;
    /**
     * View size in pixels, set in onSizeChanged; every layout coordinate below is a fraction of
     * these two values.
     */
    private int w, h;

    /**
     * Chart samples from setParameters: force[i] pairs with moment[i], so both arrays must be the
     * same length, and force is read as ascending, with force[0] at the bottom and force[last] at
     * the top.
     */
    float[] force, moment;
    /**
     * Pixels per kNm and per kN, recomputed at the start of each drawOnCanvas call and reused by
     * the other draw methods in the same frame.
     */
    float scaleX, scaleY;
    int canvasColor;
    Context context;

    private SoundPool soundPool;
    /**
     * Written by onTouchEvent on the UI thread and read by the drawing thread: drawButtonOnTouch
     * is true while a finger moves, and playSound is true from touch-down until the click has
     * played once.
     */
    boolean drawButtonOnTouch = false, playSound= false;
    int clickSound = -1;
    private final Rect textBounds = new Rect();
    /**
     * actualForce/actualMoment hold the picked point in chart units and persist between frames, so
     * the marker stays where the drag ended; screenForce/screenMoment are the same point in
     * pixels.
     */
    float actualForce, actualMoment, density, screenForce, screenMoment;
    float columnForce, maxMoment;
    /**
     * Stays negative until setLoad supplies a positive moment, and plotColumnLoad draws nothing
     * while it is not above zero.
     */
    float columnMoment = -1;


    public InteractionChartView(Context context) {
        super(context);
        initializeView(context);
    }

    public InteractionChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public InteractionChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context);
    }

    public void initializeView(Context viewContext) {


        context = viewContext;
        // Converts dp sizes to pixels; for example, the 13.33 dp handle radius becomes about 26.7
        // px at density 2.
        density = context.getResources().getDisplayMetrics().density;
        mSurfaceHolder = getHolder();
        // Registers surfaceCreated/surfaceDestroyed, which start and stop the drawing thread.
        mSurfaceHolder.addCallback(this);
        setFocusable(true);

        // 1st argument, maxStreams - the maximum number of simultaneous streams for this SoundPool object;
        //2nd, streamType - the audio stream type
        //3rd, srcQuality - the sample-rate converter quality; This has no effect and is reserved
        //for future use. Currently the default is used

        soundPool = new SoundPool(3,AudioManager.STREAM_MUSIC,0);

        // 1st parameter, id of the resource you wish to load
        // 2nd parameter, priority value. Currently has no effect and is reserved for future use
        clickSound = soundPool.load(context, R.raw.click, 1);

        setPathAndPaint();
    }

    /**
     * Must run before the surface is created, because surfaceCreated and every draw method read
     * force and moment. maxMoment is the divisor of scaleX, so it must be nonzero.
     */
    public void setParameters(Bundle inputData) {
        force = inputData.getFloatArray("force");
        moment = inputData.getFloatArray("moment");
        canvasColor = inputData.getInt("color");
        maxMoment = inputData.getFloat("max_moment");
    }

    /**
     * Sets the load that plotColumnLoad marks and that drawOnCanvas snaps the drag to.
     */
    public void setLoad(float force, float moment) {
        columnForce = force;
        columnMoment = moment;
    }

    /**
     * Clears to canvasColor and sets the scales. It then clamps the touch to the curve's force
     * band and may snap it to the column load. While dragging, it converts the touch to a force
     * and an interpolated moment. Finally it draws the picked point with its dashed guides and
     * value label.
     */
    protected void drawOnCanvas(Canvas canvas) {

        float dimTextSize = 12*density;
        textPaint.setTextSize(dimTextSize);
        textPaintBlue.setTextSize(dimTextSize);

        canvas.drawColor(canvasColor);
        // For example, w = 1600 and maxMoment = 400 give scaleX = 1000/400 = 2.5 px per kNm, so
        // maxMoment lands at 13/16 of the width.
        scaleX = w*0.625f/maxMoment;
        // 0.5714286 is 8/14, so the force range spans from 3/14 to 11/14 of the height.
        scaleY = h*0.5714286f/(force[force.length-1]-force[0]);
        float left = w/8f*1.5f;
        // Clamp to the same 3/14..11/14 band so the handle cannot leave the curve's force range.
        screenForce = Constants.touched_y;
        if (Constants.touched_y < h/14f*3) {
            screenForce = h/14f*3;
        }

        if (Constants.touched_y > h/14f*11) {
            screenForce = h/14f*11;
        }

        // Check for touch and lock onto column load
        float screenColumnForce = h/14f*3 +(force[force.length-1]-0)*scaleY - columnForce*scaleY;
        // The snap window is ±5% of force[last], e.g. ±100 kN when force[last] is 2000 kN. Writing
        // back to Constants.touched_y holds the lock until the next touch event. Without a setLoad
        // call, columnForce is 0 and the snap targets the zero-force row.
        if (Constants.touched_y < screenColumnForce + force[force.length-1]*0.05f*scaleY && Constants.touched_y > screenColumnForce - force[force.length-1]*0.05f*scaleY) {
            Constants.touched_y = screenColumnForce;
            screenForce = Constants.touched_y;

            if(playSound) {
                // 1st parameter, channel for the resource
                // 2nd parameter, left volume between 0.0 and 1.0
                // 3rd parameter, right volume between 0.0 and 1.0
                // 4th parameter, priority value. Currently has no effect and is reserved for future use
                // 5th parameter, loop. 0 is no loop and -1 is loop forever
                // 6th parameter, rate between 0.5 and 2.0
                soundPool.play(clickSound,
                        1.0f,
                        1.0f,
                        1,
                        0,
                        1.0f);
                // Clearing the flag here limits the click to one per touch-down; the next
                // ACTION_DOWN re-arms it.
                playSound = false;
            }
        }

        if(drawButtonOnTouch) {
            // Draw touch handle and pick the load at the touched force
            canvas.drawCircle(left, screenForce, 13.33f*density, mPaintFill);
            // Inverse of the mapping below: screenForce = 3/14 h gives force[last], and 11/14 h
            // gives force[0].
            actualForce = force[force.length-1] - (screenForce-h/14f*3)/scaleY;
            actualMoment = findActualMoment(actualForce);
        }

        // Recomputed from actualForce so that, when not dragging, the marker stays at the last
        // picked force under the current scale.
        screenForce = h/14f*3 +(force[force.length-1]-actualForce)*scaleY;
        screenMoment = w/8f*1.5f + actualMoment*scaleX;

        // Draw design load coordinates
        canvas.drawCircle(left, screenForce, 6*density, opaqueFill);
        canvas.drawLine(left, screenForce, screenMoment, screenForce, dashedLinePaint);
        // The vertical guide rises to 1.5/14 of the height, where drawOnChartValues places the
        // label box.
        canvas.drawLine(screenMoment, screenForce, screenMoment, h/14f*1.5f, dashedLinePaint);
        drawOnChartValues(opaqueFill, canvas, screenMoment, screenForce, screenMoment, h/14f*1.5f, actualForce, actualMoment);
        canvas.drawCircle(screenMoment, screenForce, 6*density, opaqueFill);
        // Painting the inner dot in the background color makes the marker a ring. opaqueFillBlue
        // keeps this color afterwards, so later divider bars in drawOnChartValues use it too.
        opaqueFillBlue.setColor(canvasColor);
        canvas.drawCircle(screenMoment, screenForce, 3*density, opaqueFillBlue);
    }

    /**
     * Marks the column load at (columnMoment, columnForce) using the scales set by drawOnCanvas in
     * the same frame. It draws dashed guides to the mid-width vertical and a value label at 3/14
     * of the height.
     */
    public void plotColumnLoad(Canvas canvas) {

        if(columnMoment > 0) {

            float screenColumnForce = h/14f*3 +(force[force.length-1]-0)*scaleY - columnForce*scaleY;
            float screenColumnMoment = w/8f*1.5f + columnMoment*scaleX;

            // Draw column load
            canvas.drawCircle(screenColumnMoment, screenColumnForce, 3*density, opaqueFill );
            canvas.drawLine(screenColumnMoment, screenColumnForce, w/2f, screenColumnForce, dashedLinePaint);
            canvas.drawLine(w/2f, h/14f*2.7f, w/2f, screenColumnForce, dashedLinePaint);
            drawOnChartValues( opaqueFill, canvas, w/2f, screenColumnForce, w/2f, h/14f*3, columnForce, columnMoment);
    }
    }

    // Linear interpolation of the moment on the chart at the given force
    private float findActualMoment(float forceI) {

        float momentI = moment[0];
        int j=0;

        // The pass past the end samples the last point, so a force beyond the last tenth point is
        // still found.
        for (int i=0; i<force.length+9; i+=10) {
            if(force[Math.min(i, force.length-1)] >= forceI ) {
                // Step back one block, because the crossing lies between the previous coarse
                // sample and this one.
                if (i>=10) {
                    i -= 10;
                }
                for (j=0; j<=10; j++) {
                    if(force[i+j] >= forceI) {
                        j += i;
                        break;
                    }
                }
                // j is 0 only when forceI is at or below force[0]; there is no earlier sample to
                // interpolate from, so moment[0] is returned.
                if(j > 0) {
                    momentI = moment[j-1]+((moment[j]-moment[j-1])/(force[j]-force[j-1]))*(forceI-force[j-1]);
                }
                break;
            }
        }
        return momentI;
    }

    /**
     * Draws horizontal grid lines with force labels at each 14th of the height from 2/14 to 12/14,
     * moment ticks from 3/16 to 14/16 of the width, the axis captions and both axes. All labels
     * use the scales set by drawOnCanvas.
     */
    public void drawGrids(Canvas canvas) {

        int gridLinesY = 12, gridLinesX =14;
        float heightDivision = h /14f;
        float widthDivision = w/16f;
        float left = w/8f*1.5f;
        float right = w*0.875f;
        float top = h /14f*12.1f;
        float bottom = h /14f*12.5f;
        float startY = 2f;

        // Draw Y grid
        for (int i=2; i<=gridLinesY; i++) {
            // Draw horizontal grid line with force label
            canvas.drawLine(left, startY*heightDivision, right, startY*heightDivision, gridLinePaint);

            // Inverts the force mapping: the line at 3/14 h reads force[last], and each step down
            // subtracts (h/14)/scaleY, rounded to a whole number.
            float yLabel = Math.round(force[force.length-1]-(startY-3f)*heightDivision/scaleY);
            drawTextRight(canvas, textPaint, Float.toString(yLabel), left, startY*heightDivision);
            startY++;
        }

        drawTextRight(canvas, textPaint, "P (kN)", left, 1.6f*heightDivision);
        drawTextCentred(canvas, textPaint, "M (kNm)", 8f*widthDivision, 13.3f*heightDivision);


        // Draw X grid
        startY = 3f;
        for (int i=3; i<=gridLinesX; i++) {

            // Draw X axis ticks, every other one with a moment label
            if(i%2 == 0) {
                bottom = h /14f*12.25f;
            } else {
                bottom = h /14f*12.4f;
                float xLabel = Math.round((startY-3f)*widthDivision/scaleX);
                drawTextBottom(canvas, textPaint, Float.toString(xLabel),startY*widthDivision, bottom );
            }
            canvas.drawLine(startY*widthDivision, top, startY*widthDivision, bottom, axisLinePaint);
            startY++;
        }

        // Draw x and y axis
        canvas.drawLine(left, 12f*heightDivision, right, 12f*heightDivision, axisLinePaint);
        canvas.drawLine(left, 2f*heightDivision, left, 12f*heightDivision, axisLinePaint);
    }

    /**
     * Joins consecutive (moment, force) samples with straight segments, then draws the zero-force
     * line across the grid.
     */
    public void plotInteractionChart(Canvas canvas) {

        float left = w/8f*1.5f;
        float top = h /14f*3;
        float right = w*0.875f;

        for (int i=0; i<force.length-1; i++) {

            float startX = left+moment[i]*scaleX;
            float stopX = left+moment[i+1]*scaleX;
            float startY = top+(force[force.length-1]-force[i])*scaleY;
            float stopY = top+(force[force.length-1]-force[i+1])*scaleY;
            canvas.drawLine(startX, startY, stopX, stopY, axisLinePaint);
        }

        // top + force[last]*scaleY is where force 0 falls; it lies inside the plot only when
        // force[0] <= 0 <= force[last].
        canvas.drawLine(left, top+(force[force.length-1]-0)*scaleY, right, top+(force[force.length-1]-0)*scaleY, axisLinePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stores the size that every layout fraction reads.
        this.w = w;
        this.h = h;
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    public void clearCanvas() {
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The click sound cannot be played after this release.
        soundPool.release();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Draws a 100 dp wide rounded box above (stopX, stopY), with the rounded moment on the left
     * and the force on the right, split by a thin bar. It also draws a triangular pointer whose
     * tip is at (stopX, stopY).
     */
    private void drawOnChartValues(Paint paint, Canvas canvas, float startX, float startY, float stopX, float stopY, float force, float moment) {

        float radius =13.33f*density;
        float angle = 65;
        float anglerad = (float)(Math.PI * angle / 180.0);

        // The triangle's base corners sit 13.33 dp back from the tip toward (startX, startY), 65°
        // apart. Rotating 180° about the tip swings them to the far side, so for the upward guides
        // used here the base sits about 11 dp above the tip, just inside the box's lower edge at
        // 10 dp.
        float lineangle = (float)Math.atan2(stopY - startY, stopX - startX);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(stopX, stopY);
        path.lineTo((float)(stopX - radius * Math.cos(lineangle - (anglerad / 2.0))),
                (float)(stopY - radius * Math.sin(lineangle - (anglerad / 2.0))));
        path.lineTo((float)(stopX - radius * Math.cos(lineangle + (anglerad / 2.0))),
                (float)(stopY - radius * Math.sin(lineangle + (anglerad / 2.0))));
        Matrix mat = new Matrix();
        mat.postRotate(180, stopX, stopY);
        path.transform(mat);
        path.close();

        // Rounded to whole units before printing, so Float.toString shows values such as 253.0.
        force = Math.round(force);
        moment = Math.round(moment);
        canvas.drawRoundRect(new RectF(stopX-50*density, stopY-33.33f*density, stopX+50*density, stopY-10*density), 2*density, 2*density, paint);
        canvas.drawRoundRect(new RectF(stopX-1*density, stopY-31.66f*density, stopX+1*density, stopY-11.66f*density), 2*density, 2*density, opaqueFillBlue);

        drawTextCentred(canvas, textPaintBlue, Float.toString(moment), stopX-25*density, stopY-21.66f*density);
        drawTextCentred(canvas, textPaintBlue, Float.toString(force), stopX+25*density, stopY-21.66f*density);

        canvas.drawPath(path, paint);
    }

    /**
     * exactCenterY is negative for text above the baseline, so subtracting it lowers the baseline
     * until the text's middle is at cy. Horizontal centering comes from the paints' CENTER
     * alignment.
     */
    public void drawTextCentred(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx, cy - textBounds.exactCenterY(), paint);
    }

    /**
     * With center alignment, shifting left by half the text width plus 10 dp puts the text's right
     * edge 10 dp left of cx, clear of the y axis.
     */
    public void drawTextRight(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx-textBounds.exactCenterX()-10f*density, cy - textBounds.exactCenterY(), paint);
    }

    /**
     * Subtracting four times exactCenterY moves the text about two text heights below cy.
     */
    public void drawTextBottom(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx, cy - 4f*textBounds.exactCenterY(), paint);
    }

    /**
     * Mirrors drawTextRight, but its 30 px gap is not scaled by density.
     */
    public void drawTextLeft(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx+textBounds.exactCenterX()+30, cy - textBounds.exactCenterY(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Constants.touched_x = event.getX();
        Constants.touched_y = event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                playSound = true;
                break;

            case MotionEvent.ACTION_UP:
                // Stops picking; actualForce keeps its last value, so the marker stays put.
                drawButtonOnTouch = false;
                break;

            case MotionEvent.ACTION_MOVE:
                drawButtonOnTouch = true;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Creates each Paint once, with sizes in dp times density, so it must run after density is
     * set.
     */
    private void setPathAndPaint() {

        mPath = new Path();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(13.33f*density);

        gridLinePaint = new Paint();
        gridLinePaint.setAntiAlias(true);
        gridLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.grey_background));
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeJoin(Paint.Join.ROUND);
        gridLinePaint.setStrokeWidth(1f*density);
        gridLinePaint.setAlpha(100);

        axisLinePaint = new Paint();
        axisLinePaint.setAntiAlias(true);
        axisLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        axisLinePaint.setStyle(Paint.Style.STROKE);
        axisLinePaint.setStrokeJoin(Paint.Join.ROUND);
        axisLinePaint.setStrokeWidth(2f*density);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaintBlue = new Paint();
        textPaintBlue.setColor(ContextCompat.getColor(getContext(), R.color.blue));
        textPaintBlue.setAntiAlias(true);
        textPaintBlue.setTextAlign(Paint.Align.CENTER);

        mPaintFill = new Paint();
        mPaintFill.setAntiAlias(true);
        mPaintFill.setColor(Color.WHITE);
        mPaintFill.setAlpha(120);
        mPaintFill.setStyle(Paint.Style.FILL);

        opaqueFill = new Paint();
        opaqueFill.setAntiAlias(true);
        opaqueFill.setColor(Color.WHITE);
        opaqueFill.setStyle(Paint.Style.FILL);

        opaqueFillBlue = new Paint();
        opaqueFillBlue.setAntiAlias(true);
        opaqueFillBlue.setColor(ContextCompat.getColor(getContext(), R.color.blue));
        opaqueFillBlue.setStyle(Paint.Style.FILL);

        dashedLinePaint = new Paint();
        dashedLinePaint.setAntiAlias(true);
        dashedLinePaint.setColor(ContextCompat.getColor(context, R.color.white));
        dashedLinePaint.setStyle(Paint.Style.STROKE);
        dashedLinePaint.setStrokeJoin(Paint.Join.ROUND);
        dashedLinePaint.setStrokeWidth(1.33f*density);
        // Dashes are 5 dp long with 2 dp gaps.
        dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{5f * density, 2f * density}, 0));
    }

    /**
     * Only valid from surfaceCreated until surfaceDestroyed clears interactionThread.
     */
    public void setThreadRunning(boolean threadRunning) {
        interactionThread.setRunning(threadRunning);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        actualForce = force[0];
        actualMoment = moment[0];
        screenForce = h/14f*11;
        screenMoment = w/8f*1.5f;
        Constants.touched_y = screenForce;

        interactionThread = new InteractionThread(mSurfaceHolder,this);

        // The start is posted to run 10 ms later on this thread's Looper instead of inline.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        interactionThread.setRunning(true);
                        interactionThread.start();
                    }
                },
                10);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d("", "surfaceDestroyed");
        boolean retry = true;
        interactionThread.setRunning(false);
        while (retry) {
            try {
                interactionThread.interrupt();
                interactionThread.join();
                retry = false;
            } catch (InterruptedException e) {
                //we will try it again and again...
            }
        }

        interactionThread = null;
        Log.d("", "surfaceDestroyedEND");
    }
}
