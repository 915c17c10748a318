/*
 * Covers defining, editing and deleting column sections, the section list and the rate prompt,
 * each reached through the screens a user would tap. The click helpers press a view, give the main
 * looper a second and return the intent the press started, or null. form builds
 * ActivityDefineSection from such an intent, and openForm gets there through the main screen's
 * define or edit button. Stored results are read through DatabaseHandler, and each test starts
 * from the three seeded sections. The rate tests move the shadow clock and cycle pause and resume
 * on one controller.
 */
package com.velroro.www.columndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velroro.www.columndesign.adapters.SectionListAdapter;
import com.velroro.www.columndesign.customClasses.ColumnDefinition;
import com.velroro.www.columndesign.customClasses.DatabaseHandler;
import com.velroro.www.columndesign.customViews.CanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

// A tall screen shows every row of the section list; the rater's clock follows the shadow clock.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp", instrumentedPackages = "com.velroro.www.columndesign.utilities")
public class SectionsTest {

    /**
     * The test application's context, used for the database reads and colour lookups below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        // One second of main-looper time lets delayed posts, such as dialog and redraw work, run
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns null when the press started no screen, which is how a refused save or delete is
     * asserted.
     */
    private static Intent click(Activity activity, View view) {
        view.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent click(Activity activity, int id) {
        return click(activity, activity.findViewById(id));
    }

    private static ActivityMain main() {
        // A new main screen on each call, so its spinner reflects the sections stored at that
        // moment.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return main;
    }

    private static ActivityDefineSection form(Intent intent) {
        // Fails early if the click opened some other screen.
        assertEquals(ActivityDefineSection.class.getName(), intent.getComponent().getClassName());
        ActivityDefineSection form = Robolectric.buildActivity(ActivityDefineSection.class, intent).setup().get();
        idle();
        return form;
    }

    /** The define form opened from the main screen, for the section at that spinner position (-1: a new one). */
    private static ActivityDefineSection openForm(int position) {
        ActivityMain main = main();
        // -1 uses the define button for a new section. Otherwise the spinner position picks the
        // section the edit button opens, so 1 opens Section-2.
        if (position < 0) {
            return form(click(main, R.id.define_section));
        }
        ((Spinner) main.findViewById(R.id.section_spinner)).setSelection(position);
        return form(click(main, R.id.edit_section));
    }

    private static TextInputLayout field(Activity activity, int id) {
        return (TextInputLayout) activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return field(activity, id).getEditText().getText().toString();
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was already dismissed, so an old dialog cannot pass for a new
        // one.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String message(AlertDialog dialog) {
        // Reads the alert's message through the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private ColumnDefinition stored(String name) {
        // One handler instance opens the readable database and a second one queries it, and the
        // database is closed before returning.
        SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
        ColumnDefinition columnDefinition = new DatabaseHandler(context).getColumnDefinition(db, name);
        db.close();
        return columnDefinition;
    }

    private int sectionCount() {
        SQLiteDatabase db = new DatabaseHandler(context).getReadableDatabase();
        // Counts the stored sections the same way, and is used to prove that a refused or updating
        // save added no row.
        int count = new DatabaseHandler(context).getColumnDefinitionCount(db);
        db.close();
        return count;
    }

    // Define a section.

    @Test
    public void defineSectionSavesTheNewSectionIntoTheMainSpinner() {
        ActivityDefineSection form = openForm(-1);
        // With three seeded sections, a new form proposes the next number.
        assertEquals("Section-4", text(form, R.id.section_name));

        assertStarted(ActivityMain.class, click(form, R.id.save_definition));
        // A fresh main screen is needed because its spinner is filled on creation. It now lists
        // the new section fourth.
        Spinner sections = (Spinner) main().findViewById(R.id.section_spinner);
        assertEquals(4, sections.getCount());
        assertEquals("Section-4", sections.getItemAtPosition(3));
        // The form's default width of 350 is stored as text.
        assertEquals("350", stored("Section-4").getValue("width"));

        // Back on the still open form, a second save updates the row.
        field(form, R.id.width).getEditText().setText("400");
        assertStarted(ActivityMain.class, click(form, R.id.save_definition));
        // Reading back gives the new width, 400.
        assertEquals("400", stored("Section-4").getValue("width"));
    }

    @Test
    public void everyBadFieldShowsItsErrorAndNothingIsSaved() {
        ActivityDefineSection form = openForm(-1);
        // Four bad inputs at once: width 150, depth 1600, cover 10 and an empty name. Each must
        // show its own error.
        field(form, R.id.width).getEditText().setText("150");
        field(form, R.id.depth).getEditText().setText("1600");
        field(form, R.id.clear_cover).getEditText().setText("10");
        field(form, R.id.section_name).getEditText().setText("");

        // No screen starts, and the count stays at the three seeded sections.
        assertNull(click(form, R.id.save_definition));
        for (int id : new int[]{R.id.width, R.id.depth, R.id.clear_cover, R.id.section_name}) {
            assertNotNull(field(form, id).getError());
        }
        assertEquals(3, sectionCount());
    }

    @Test
    public void tooManyBarsForTheWidthShowsTheSpacingWarning() {
        ActivityDefineSection form = openForm(-1);
        // The entries run from "02" upward, so position 0 is "02".
        Spinner bars = (Spinner) form.findViewById(R.id.no_of_bars_width);
        bars.setSelection(7);   // 09 bars in 350 mm
        idle();

        AlertDialog warning = latestDialog();
        assertEquals(form.getString(R.string.clear_spacing_warning_width), message(warning));
        // Accepting the warning sets the width bars back to the first entry, "02".
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("02", bars.getSelectedItem());
    }

    @Test
    public void fabShrinksTheFormThenHidesItForTheCanvas() {
        ActivityDefineSection form = openForm(-1);
        View fields = form.findViewById(R.id.layout_define_section_scroll_view);
        ImageView arrow = (ImageView) form.findViewById(R.id.fab_image);
        // Height of the full form before any tap.
        int height = fields.getHeight();

        // The first tap shrinks the form but leaves it visible, with a drop-down arrow. The second
        // tap hides it completely, with a drop-up arrow. getCreatedFromResId identifies each
        // drawable by its resource id.
        click(form, R.id.fab);
        assertTrue(fields.getHeight() > 0 && fields.getHeight() < height);
        assertEquals(R.drawable.arrow_drop_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        click(form, R.id.fab);
        assertEquals(0, fields.getHeight());
        assertEquals(R.drawable.arrow_drop_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    // Edit and delete a section.

    @Test
    public void editSectionOpensTheStoredValuesAndSaveUpdatesTheRow() {
        // Spinner position 1 opens Section-2, and its stored values fill the form.
        ActivityDefineSection form = openForm(1);
        assertEquals("Section-2", text(form, R.id.section_name));
        assertEquals("450", text(form, R.id.width));
        assertEquals("650", text(form, R.id.depth));
        assertEquals("30", text(form, R.id.clear_cover));
        int[] spinners = {R.id.grade_of_concrete, R.id.grade_of_steel, R.id.main_bar_diameter,
                R.id.stirrup_bar_diameter, R.id.no_of_bars_width, R.id.no_of_bars_depth,
                R.id.no_of_legs_width, R.id.no_of_legs_depth};
        // Counts appear as two-digit strings, so every spinner is compared as text.
        String[] values = {"35", "500", "32", "12", "04", "04", "04", "04"};
        for (int i = 0; i < spinners.length; i++) {
            assertEquals(values[i], ((Spinner) form.findViewById(spinners[i])).getSelectedItem());
        }
        // Four bars allow at most four legs.
        assertEquals(3, ((Spinner) form.findViewById(R.id.no_of_legs_width)).getCount());

        field(form, R.id.width).getEditText().setText("500");
        assertStarted(ActivityMain.class, click(form, R.id.save_definition));
        assertEquals("500", stored("Section-2").getValue("width"));
        // A field left alone keeps its stored value, and the count stays at three, so the save
        // updated Section-2 instead of adding a row.
        assertEquals("04", stored("Section-2").getValue("no_of_legs_depth"));
        assertEquals(3, sectionCount());
    }

    @Test
    public void deleteKeepsAtLeastThreeSections() {
        ActivityDefineSection form = openForm(1);
        // With only three sections the delete is refused: no screen starts, and a dialog states
        // the minimum.
        assertNull(click(form, R.id.delete_definition));
        AlertDialog warning = latestDialog();
        assertEquals("Minimum 3 sections required in database.", message(warning));
        // The dialog's positive button returns to the main screen with the count unchanged.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertStarted(ActivityMain.class, shadowOf(form).getNextStartedActivity());
        assertEquals(3, sectionCount());

        click(openForm(-1), R.id.save_definition);   // adds Section-4
        // With four sections, deleting Section-2 goes straight back to the main screen with no
        // dialog.
        assertStarted(ActivityMain.class, click(openForm(1), R.id.delete_definition));
        assertEquals(3, sectionCount());
        // getColumnDefinition still returns an object for a missing name, and its name value is
        // null once the row is gone.
        assertNull(stored("Section-2").getValue("name"));
        // Three sections remain, but Section-4 is taken, so a new one is not named after it.
        assertEquals("Section-5", text(openForm(-1), R.id.section_name));
    }

    // The section list.

    private static ActivitySectionEditor sectionList() {
        ActivityMain main = main();
        NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
        // The list is reached through the drawer's menu item, so this also checks that route
        // starts ActivitySectionEditor.
        navigation.getMenu().performIdentifierAction(R.id.nav_sections, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertStarted(ActivitySectionEditor.class, intent);
        ActivitySectionEditor editor = Robolectric.buildActivity(ActivitySectionEditor.class, intent).setup().get();
        idle();
        return editor;
    }

    private static SectionListAdapter.MyViewHolder row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Returns null for a row that is not laid out. The tall-screen qualifier keeps all three
        // rows on screen.
        return (SectionListAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private void assertHighlighted(boolean highlighted, SectionListAdapter.MyViewHolder row) {
        // The highlight is the row background's ColorDrawable: dark_grey for the selected row,
        // white for the others.
        int colour = ContextCompat.getColor(context, highlighted ? R.color.dark_grey : R.color.white);
        assertEquals(colour, ((ColorDrawable) row.background.getBackground()).getColor());
    }

    private static float drawnWidth(Activity activity) {
        CanvasView canvas = (CanvasView) activity.findViewById(R.id.canvas_section_detail);
        // Reads the canvas's private width field to see which section is drawn.
        return (Float) ReflectionHelpers.getField(canvas, "width");
    }

    @Test
    public void sectionListShowsEverySectionAndATapMovesTheHighlight() {
        ActivitySectionEditor editor = sectionList();
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals("Section-" + (i + 1), row(editor, i).title.getText().toString());
        }
        // The subtitle is the width X the depth in millimetres, here Section-2's 450 and 650.
        assertEquals("450mm X 650mm", row(editor, 1).sub_title.getText().toString());
        // The first row starts selected, and the canvas draws its width of 350.
        assertHighlighted(true, row(editor, 0));
        assertHighlighted(false, row(editor, 1));
        assertEquals(350f, drawnWidth(editor), 0f);

        // Tapping row 1 moves the highlight off row 0 and redraws the canvas with Section-2's
        // width of 450.
        row(editor, 1).display_selection.performClick();
        assertHighlighted(false, row(editor, 0));
        assertHighlighted(true, row(editor, 1));
        assertEquals(450f, drawnWidth(editor), 0f);
    }

    @Test
    public void sectionListIconsOpenTheFormAndTheCharts() {
        ActivitySectionEditor editor = sectionList();
        // Row 2's chart icon starts the chart screen with the section name and the list's class
        // name as extras. Building that screen from the intent below must not throw.
        Intent chart = click(editor, row(editor, 2).draw_interaction_chart);
        assertStarted(ActivityResultMain.class, chart);
        assertEquals("Section-3", chart.getStringExtra("section_name"));
        assertEquals(ActivitySectionEditor.class.getName(), chart.getStringExtra("class"));
        Robolectric.buildActivity(ActivityResultMain.class, chart).setup();

        // Row 2's edit icon opens Section-3, whose width is 550.
        ActivityDefineSection form = form(click(editor, row(editor, 2).edit_section));
        assertEquals("550", text(form, R.id.width));
        // Saving from the list returns to the list.
        assertStarted(ActivitySectionEditor.class, click(form, R.id.save_definition));
    }

    // The rate prompt.

    @Test
    public void ratePromptAppearsOnceDueAndRateOpensTheStorePage() {
        // A second controller built from the form's intent, so the test can cycle this form's
        // lifecycle. before holds whatever dialog was latest at that point.
        ActivityController<ActivityDefineSection> controller =
                Robolectric.buildActivity(ActivityDefineSection.class, openForm(-1).getIntent()).setup();
        Dialog before = ShadowDialog.getLatestDialog();
        // Ten resumes with no time passing bring no new dialog.
        for (int i = 0; i < 10; i++) {
            controller.pause().resume();
        }
        assertSame("launches alone are not enough", before, ShadowDialog.getLatestDialog());

        // After three days on the shadow clock, the next resume shows the prompt.
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        controller.pause().resume();
        AlertDialog rate = latestDialog();
        // The positive button rates: it starts an ACTION_VIEW intent for this package's store
        // page.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velroro.www.columndesign", store.getDataString());

        // Once the user has rated, a further resume shows nothing new.
        controller.pause().resume();
        assertSame("rated: never asked again", rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterCountsAgainAndNeverStopsAsking() {
        ActivityController<ActivityDefineSection> controller =
                Robolectric.buildActivity(ActivityDefineSection.class, openForm(-1).getIntent()).setup();
        // The time condition is met first. The loop then resumes up to ten times until an
        // AlertDialog appears. If none appears, later stays null and the click below throws.
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        AlertDialog later = null;
        for (int i = 0; i < 10 && later == null; i++) {
            controller.pause().resume();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                later = latestDialog();
            }
        }
        // The neutral button is "later".
        later.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Three more days and one resume bring no prompt, so the launch count started over.
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        controller.pause().resume();
        assertSame("later: counting starts again", later, ShadowDialog.getLatestDialog());

        // Each pass adds one day and one resume, up to ten, until a new dialog replaces later.
        for (int i = 0; i < 10 && ShadowDialog.getLatestDialog() == later; i++) {
            ShadowSystemClock.advanceBy(Duration.ofDays(1));
            controller.pause().resume();
        }
        AlertDialog never = latestDialog();
        // The negative button is "never". After 30 more days and ten resumes no new dialog
        // appears, and the "never" dialog stays dismissed.
        never.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowSystemClock.advanceBy(Duration.ofDays(30));
        for (int i = 0; i < 10; i++) {
            controller.pause().resume();
        }
        assertSame(never, ShadowDialog.getLatestDialog());
        assertFalse(never.isShowing());
    }
}
