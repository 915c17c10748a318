/*
 * Reaches the calculation sheet and the interaction charts from the main screen and from the
 * section list. A shadow lets SurfaceView frames really draw. fromMainMenu builds ActivityMain,
 * optionally sets the axial force, picks a menu item and returns the started intent, and each test
 * builds the target activity from that intent. For the charts, shownChart waits for the fragment
 * to add its chart. touchAtColumnLoad fires the surface callbacks, sends a drag at the column
 * load's height and polls the chart's fields until a frame reports that force. Readings are
 * compared with capacities parsed from the calculation strings.
 */
package com.velroro.www.columndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import com.velroro.www.columndesign.customViews.InteractionChartView;
import com.velroro.www.columndesign.fragments.ResultOneFragment;
import com.velroro.www.columndesign.fragments.ResultTwoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The calculation sheet and the interaction charts, reached as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResultsTest.ShadowDrawingSurfaceView.class)
public class ResultsTest {

    /**
     * The phone's part of a SurfaceView: Robolectric's holder never hands out a canvas, so this one
     * gives a bitmap canvas and InteractionThread really draws its frames.
     */
    @Implements(SurfaceView.class)
    public static class ShadowDrawingSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadowed view. getHolder and getFakeSurfaceHolder both return it, so the
         * callbacks the view registers are the ones touchAtColumnLoad later fires.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // A single 480 by 800 bitmap canvas is returned by every lockCanvas call, so frames
            // draw over one another. That is enough here because the tests read fields, not
            // pixels.
            private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

            @Override
            public Canvas lockCanvas() {
                return canvas;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        /**
         * Overridden so shadowOf(chart).getFakeSurfaceHolder() hands back the same holder rather
         * than a second one.
         */
        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, delayed posts
     * included.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts ActivityMain with its default loads (or this axial force) and Section-1 and picks a menu item. */
    private static Intent fromMainMenu(int itemId, String axialForce) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Section-1 is the start selection, so every intent from here is computed for Section-1.
        assertEquals("Section-1", ((Spinner) main.findViewById(R.id.section_spinner)).getSelectedItem());
        // null keeps the screen's default axial force.
        if (axialForce != null) {
            ((TextInputLayout) main.findViewById(R.id.axial_force)).getEditText().setText(axialForce);
        }
        shadowOf(main).clickMenuItem(itemId);
        // The result is null if the item started nothing, and callers use it at once.
        return shadowOf(main).getNextStartedActivity();
    }

    private static float number(String formatted) {
        // Parses the text before the first space, so "1500.0 kN" gives 1500.0. A string with no
        // space makes substring throw.
        return Float.parseFloat(formatted.substring(0, formatted.indexOf(' ')));
    }

    @Test
    public void calculationShowsEveryEngineValueInOrderAndTheNote() {
        Intent intent = fromMainMenu(R.id.calculation, null);
        assertEquals(ActivityCalculation.class.getName(), intent.getComponent().getClassName());
        String[] calculation = intent.getStringArrayExtra("calculation");

        ActivityCalculation activity = Robolectric.buildActivity(ActivityCalculation.class, intent).setup().get();

        TableLayout table = (TableLayout) activity.findViewById(R.id.table);
        // The table has 27 rows. The loop compares the first 26 with the calculation array in
        // order and leaves the last row unchecked.
        assertEquals(27, table.getChildCount());
        for (int i = 0; i < 26; i++) {
            TextView cell = (TextView) ((TableRow) table.getChildAt(i)).getChildAt(1);
            // Each row's second cell must not read "detail". It must equal its slot with the HTML
            // markup removed by Html.fromHtml, so markup is not compared literally.
            assertNotEquals("detail", cell.getText().toString());
            assertEquals("slot " + i, Html.fromHtml(calculation[i]).toString(), cell.getText().toString());
        }
        // The engine ran on the screen's default loads and on Section-1.
        assertEquals("Section-1", intent.getStringExtra("section"));
        // Slot 0 is the float extra plus " kN". With the default load of 1500 this is "1500.0 kN".
        assertEquals(intent.getFloatExtra("axial_force", -1) + " kN", calculation[0]);
        String note = intent.getStringExtra("interactionRatioNote");
        // The boolean extra and the note's opening sentence must agree either way: true comes with
        // that sentence, false without it.
        assertEquals(intent.getBooleanExtra("isIRLessThanOne", false),
                note.startsWith("Interaction Ratios are less than one."));
        assertEquals(note, ((TextView) activity.findViewById(R.id.IR_note)).getText().toString());
    }

    private static InteractionChartView shownChart(ActivityResultMain activity, Class<? extends Fragment> type) {
        idle(200);      // the fragment adds its chart view 150 ms after it is created
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.result_container);
        // The container must hold exactly this fragment class, which is how the switch to the y
        // chart is detected.
        assertEquals(type, fragment.getClass());
        // The chart is expected as the first child of the fragment's contentFrame.
        return (InteractionChartView) ((FrameLayout) fragment.getView().findViewById(R.id.contentFrame)).getChildAt(0);
    }

    /**
     * The host creates the surface (so InteractionThread starts), then the user drags on the chart
     * at the height of the column load; the handle snaps onto it and the frame reads the moment.
     */
    private static float touchAtColumnLoad(InteractionChartView chart) throws InterruptedException {
        // A zero height would put every y at 0 and make the force scale 0.
        assertTrue(chart.getHeight() > 0);
        // Robolectric creates no real surface, so surfaceCreated is called by hand on each
        // callback registered with the shadow's holder.
        for (SurfaceHolder.Callback callback : shadowOf(chart).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(chart.getHolder());
        }
        // Lets 20 ms of main-looper time pass before the chart's fields are read.
        idle(20);
        float[] force = ReflectionHelpers.getField(chart, "force");
        float columnForce = ReflectionHelpers.getField(chart, "columnForce");
        // The last force point is taken as the top of the range and the first as the bottom, so
        // the array is treated as rising.
        float top = force[force.length - 1];
        float scaleY = chart.getHeight() * 0.5714286f / (top - force[0]);
        // Maps the force linearly onto the height. For a height of 700, the span from force[0] to
        // top is 700 × 0.5714286 = 400 px, starting 700 / 14 × 3 = 150 px down. A columnForce
        // equal to top then gives y = 150, and one equal to force[0] gives y = 550.
        float y = chart.getHeight() / 14f * 3 + (top - columnForce) * scaleY;
        long now = SystemClock.uptimeMillis();
        // A DOWN followed by a MOVE at the same spot forms the drag, with x at the chart's
        // horizontal centre.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, chart.getWidth() / 2f, y, 0));
        // Frames are drawn off the test thread, so the loop polls up to 500 times at 10 ms, about
        // five seconds. It stops once actualForce is within 0.5 of columnForce and returns the
        // moment read with it.
        for (int i = 0; i < 500; i++) {
            float actualForce = ReflectionHelpers.getField(chart, "actualForce");
            if (Math.abs(actualForce - columnForce) < 0.5f) {
                return ReflectionHelpers.getField(chart, "actualMoment");
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no frame read the touch");
    }

    @Test
    public void playShowsTheXChartThenTheYChartAndATouchReadsTheCapacity() throws Exception {
        Intent intent = fromMainMenu(R.id.play, null);
        // Slots 16 and 17 of this array hold the x and y moment capacities that the two touches
        // are checked against.
        String[] calculation = intent.getStringArrayExtra("calculation");
        ActivityController<ActivityResultMain> controller =
                Robolectric.buildActivity(ActivityResultMain.class, intent).setup();
        ActivityResultMain activity = controller.get();

        InteractionChartView chart = shownChart(activity, ResultOneFragment.class);
        // The x chart takes the column's force and x moment straight from the intent extras.
        assertEquals(intent.getFloatExtra("axial_force", -1), (float) ReflectionHelpers.getField(chart, "columnForce"), 0);
        assertEquals(intent.getFloatExtra("bending_moment_x", -1), (float) ReflectionHelpers.getField(chart, "columnMoment"), 0);
        // At the column's axial force the chart reads the moment capacity the calculation shows.
        assertEquals(number(calculation[16]), touchAtColumnLoad(chart), 0.6f);

        // The chart_y item swaps the fragment in the container, and shownChart then expects
        // ResultTwoFragment.
        shadowOf(activity).clickMenuItem(R.id.chart_y);
        chart = shownChart(activity, ResultTwoFragment.class);
        // The y chart's column moment is the y moment extra.
        assertEquals(intent.getFloatExtra("bending_moment_y", -1), (float) ReflectionHelpers.getField(chart, "columnMoment"), 0);
        assertEquals(number(calculation[17]), touchAtColumnLoad(chart), 0.6f);

        // pause runs the host's onPause before the test ends.
        controller.pause();
    }

    @Test
    public void aForcePastTheLastTenthChartPointStillReadsItsCapacity() throws Exception {
        // Section-1's x chart has 5834.8 kN at point 90 and its squash load 5912.9 kN at point 100.
        Intent intent = fromMainMenu(R.id.play, "5845");
        // The capacity is required to be positive first, so the touch reading is matched against a
        // real value.
        float capacity = number(intent.getStringArrayExtra("calculation")[16]);
        assertTrue(capacity > 0);
        ActivityController<ActivityResultMain> controller =
                Robolectric.buildActivity(ActivityResultMain.class, intent).setup();
        assertEquals(capacity, touchAtColumnLoad(shownChart(controller.get(), ResultOneFragment.class)), 0.6f);
        controller.pause();
    }

    @Test
    public void sectionListChartIconShowsTheChartAndUpReturnsToTheList() throws Exception {
        ActivitySectionEditor editor = Robolectric.buildActivity(ActivitySectionEditor.class).setup().get();
        // 100 ms lets the list bind its rows. findViewById returns the first match in the tree,
        // and the Section-1 title below confirms it was the first row's icon.
        idle(100);
        editor.findViewById(R.id.draw_interaction_chart).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        ActivityController<ActivityResultMain> controller =
                Robolectric.buildActivity(ActivityResultMain.class, intent).setup();
        ActivityResultMain activity = controller.get();

        // The chart screen's title is the section name carried by the list's intent.
        assertEquals("Section-1", activity.getSupportActionBar().getTitle());
        // No load is passed, so the touch reads the pure bending capacity at zero force.
        assertTrue(touchAtColumnLoad(shownChart(activity, ResultOneFragment.class)) > 0);

        // Up starts the section list again and finishes the chart screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(ActivitySectionEditor.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        controller.pause();
    }
}
