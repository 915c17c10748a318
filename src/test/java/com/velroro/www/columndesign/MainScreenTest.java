/*
 * Drives the main design screen through Robolectric, building ActivityMain afresh before each test
 * and checking what it shows, what it refuses and which screen it starts. Loads are reached
 * through their TextInputLayout wrappers in LOAD_IDS order. The drawn section is read from
 * CanvasView's private depth field by reflection. Started screens are taken one at a time from the
 * shadow's started-activity queue, so a null there means nothing was launched.
 */
package com.velroro.www.columndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.velroro.www.columndesign.customViews.CanvasView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Order matters: index i here matches defaults[i] in the first test, with axial force 1500
     * first. ProjectsTest also indexes this array alongside its KEYS and LOADS rows.
     */
    static final int[] LOAD_IDS = {R.id.axial_force, R.id.bending_moment_x, R.id.bending_moment_y,
            R.id.torsional_moment_xy, R.id.shear_force_x, R.id.shear_force_y};

    /**
     * Rebuilt by openMainScreen before every test, so no test sees another's edits.
     */
    private ActivityMain main;

    @Before
    public void openMainScreen() {
        // setup() runs create, start and resume and makes the window visible. Idling the main
        // looper then runs whatever the screen posted, such as a spinner's first selection
        // callback, before any view is read.
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextInputLayout field(int id) {
        return (TextInputLayout) main.findViewById(id);
    }

    /**
     * Reads CanvasView's private depth field by name, so renaming that field breaks this helper
     * rather than the assertion.
     */
    private static float drawnDepth(CanvasView canvas) {
        return (Float) ReflectionHelpers.getField(canvas, "depth");
    }

    // Six loads with their defaults, the seeded sections, the picked one drawn.
    @Test
    public void showsDefaultLoadsAndDrawsThePickedSection() {
        // Expected text of each load field at start, in LOAD_IDS order.
        String[] defaults = {"1500", "100", "80", "10", "50", "40"};
        for (int i = 0; i < 6; i++) {
            assertEquals(defaults[i], field(LOAD_IDS[i]).getEditText().getText().toString());
        }
        Spinner spinner = (Spinner) main.findViewById(R.id.section_spinner);
        // Robolectric starts each test with fresh app data, so the spinner always holds just the
        // three seeded sections.
        assertEquals(3, spinner.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("Section-" + (i + 1), spinner.getItemAtPosition(i));
        }
        CanvasView canvas = (CanvasView) main.findViewById(R.id.canvas_section_detail);
        // Section-1 is selected at start and is drawn with a depth of 450.
        assertEquals(450f, drawnDepth(canvas), 0f);

        // Clearing the flag first means wasInvalidated below can only pass from a redraw caused by
        // the new selection.
        shadowOf(canvas).clearWasInvalidated();
        // Position 2 is Section-3, which is drawn with a depth of 750.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(750f, drawnDepth(canvas), 0f);
        assertTrue(shadowOf(canvas).wasInvalidated());
    }

    // An empty and an out-of-bounds load each show their error; nothing is saved or designed.
    @Test
    public void emptyOrOutOfBoundsLoadIsRefused() {
        TextInputLayout axial = field(R.id.axial_force);
        TextInputLayout mx = field(R.id.bending_moment_x);

        // An empty axial force marks the field with an error and keeps the save dialog from
        // opening, so the latest dialog stays null.
        axial.getEditText().setText("");
        shadowOf(main).clickMenuItem(R.id.saveProject);
        assertNotNull(axial.getError());
        assertNull(ShadowDialog.getLatestDialog());

        // An axial force of 10000 is accepted and its earlier error clears. An x moment of 2000.5
        // is refused, so neither the calculation item nor the play item starts a screen.
        axial.getEditText().setText("10000");
        mx.getEditText().setText("2000.5");
        shadowOf(main).clickMenuItem(R.id.calculation);
        shadowOf(main).clickMenuItem(R.id.play);
        assertNull(axial.getError());
        assertNotNull(mx.getError());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // The toolbar's home button opens the drawer; its items open their screens.
    @Test
    public void homeButtonOpensDrawerWhoseItemsOpenTheScreens() {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the toolbar, the navigation button among them.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Robolectric draws no frames: one software draw lets the drawer's slide settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Draws the whole window once into a 320 by 480 bitmap so the drawer's pending layout and
        // slide can complete.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The main screen's own drawer item is the checked one.
        assertTrue(menu.findItem(R.id.nav_column_design).isChecked());
        int[] items = {R.id.nav_sections, R.id.nav_theory, R.id.nav_saved_projects};
        Class<?>[] screens = {ActivitySectionEditor.class, ActivityTheory.class, ActivitySavedProject.class};
        for (int i = 0; i < 3; i++) {
            // Each item must start exactly one screen. getNextStartedActivity removes the intent
            // it returns, so each pass sees only its own start.
            menu.performIdentifierAction(items[i], 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // Picking the item for the screen already shown starts nothing.
        menu.performIdentifierAction(R.id.nav_column_design, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
