/*
 * Runs the render loop for InteractionChartView. Each pass locks the surface canvas, draws one
 * full frame through the view's four draw methods, posts the canvas and sleeps 10 ms. The view
 * starts the thread in surfaceCreated and stops it in surfaceDestroyed by clearing isRunning and
 * joining.
 */
package com.velroro.www.columndesign.customViews;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.velroro.www.columndesign.utilities.Constants;

public class InteractionThread extends Thread{

    private final SurfaceHolder mSurfaceHolder;
    private final InteractionChartView interactionChartView;
    Canvas canvas;
    /**
     * Volatile so that setRunning(false) from the UI thread is seen at the loop's next check.
     */
    private volatile boolean isRunning;

    public InteractionThread(SurfaceHolder surfaceHolder, InteractionChartView interactionChartView) {
        mSurfaceHolder = surfaceHolder;
        this.interactionChartView = interactionChartView;
        isRunning = false;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    @Override
    public final void run() {

        while (isRunning) {

            canvas = null;

            try {

                // lockCanvas returns null while the surface is not ready, and the frame is then
                // skipped.
                canvas = mSurfaceHolder.lockCanvas();

                synchronized (mSurfaceHolder)
                {

                    if (canvas != null) {

                        if(Constants.animation) {

                        }

                        // Order matters: drawOnCanvas clears the background and sets the
                        // scaleX/scaleY that the later calls read.
                        interactionChartView.drawOnCanvas(canvas);
                        interactionChartView.drawGrids(canvas);
                        interactionChartView.plotInteractionChart(canvas);
                        interactionChartView.plotColumnLoad(canvas);
                    }
                }

                if (canvas != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            catch (Exception e) {
                // An error during a frame still posts the canvas, so the surface is not left
                // locked.
                if (canvas != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            catch (Throwable e) {
                if (canvas != null) {
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            try {
                // Limits the loop to about 100 frames a second; an interrupt from surfaceDestroyed
                // ends the sleep early, and the loop then exits on isRunning.
                sleep(10);
            }
            catch (Exception e) {

            }
        }
    }
}
