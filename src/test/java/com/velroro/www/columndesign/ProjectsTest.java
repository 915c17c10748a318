/*
 * Saves projects from the main screen and reopens them through the saved-project list. enter types
 * one row of LOADS into the six load fields and picks the matching section. save opens the save
 * dialog, types the title and presses its save button. open builds ActivityMain from an optional
 * intent. Each saved project is checked in a preferences file named by its title and in the "urls"
 * list read through EigenUtilities. Reopening goes through the "loadProject" extra on the intent
 * that the list starts.
 */
package com.velroro.www.columndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velroro.www.columndesign.customViews.CanvasView;
import com.velroro.www.columndesign.utilities.EigenUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    /**
     * Preference keys in the same order as MainScreenTest.LOAD_IDS, so KEYS[i] stores the value
     * typed into field i.
     */
    static final String[] KEYS = {"axial_force", "bending_moment_x", "bending_moment_y",
            "torsional_moment_xy", "shear_force_x", "shear_force_y"};
    /**
     * One row per project, in LOAD_IDS order. Row p is saved together with section SECTIONS[p].
     */
    static final String[][] LOADS = {{"1200", "90", "70", "5", "30", "20"},
            {"2500", "300", "150", "20", "120", "80"}};
    static final String[] SECTIONS = {"Section-2", "Section-3"};
    /**
     * Each description lists every load with its unit in field order, then the section name,
     * joined by commas. Row 0 gives 1200kN first and ends with Section-2.
     */
    static final String[] DESCRIPTIONS = {"1200kN,90kNm,70kNm,5kNm,30kN,20kN,Section-2",
            "2500kN,300kNm,150kNm,20kNm,120kN,80kN,Section-3"};

    /**
     * A null intent gives a plain launch with no project to load. A list intent makes the screen
     * load the named project before the looper idles.
     */
    private static ActivityMain open(Intent intent) {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the current text of load field i, in LOAD_IDS order.
     */
    private static String load(ActivityMain main, int i) {
        return ((TextInputLayout) main.findViewById(MainScreenTest.LOAD_IDS[i])).getEditText().getText().toString();
    }

    /**
     * Spinner position project + 1 picks Section-2 for project 0 and Section-3 for project 1,
     * matching SECTIONS.
     */
    private static void enter(ActivityMain main, int project) {
        for (int i = 0; i < 6; i++) {
            ((TextInputLayout) main.findViewById(MainScreenTest.LOAD_IDS[i])).getEditText().setText(LOADS[project][i]);
        }
        ((Spinner) main.findViewById(R.id.section_spinner)).setSelection(project + 1);
    }

    /**
     * Returns the dialog so the caller can tell an accepted save, where the dialog is dismissed,
     * from a refusal, where it is still showing.
     */
    private static Dialog save(ActivityMain main, String title) {
        shadowOf(main).clickMenuItem(R.id.saveProject);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.titleET)).setText(title);
        dialog.findViewById(R.id.save).performClick();
        return dialog;
    }

    // The dialog stores the project under its title; a title that exists is refused.
    @Test
    public void saveStoresTheProjectAndRefusesADuplicateTitle() {
        ActivityMain main = open(null);
        enter(main, 0);
        // A dismissed dialog means the save was accepted.
        assertFalse(save(main, "Tower").isShowing());

        // The project is read back from the preferences file that carries its title as its name.
        SharedPreferences project = main.getSharedPreferences("Tower", Context.MODE_PRIVATE);
        assertEquals("Tower", project.getString("title", null));
        assertEquals(DESCRIPTIONS[0], project.getString("description", null));
        for (int i = 0; i < 6; i++) assertEquals(LOADS[0][i], project.getString(KEYS[i], null));
        assertEquals(SECTIONS[0], project.getString("section", null));
        // The title is also added to the project list kept under "urls", once.
        assertEquals(Collections.singletonList("Tower"), EigenUtilities.getStringArrayPref(main, "urls"));

        enter(main, 1);
        // Saving project 1's loads under the same title is refused with a toast. The stored file
        // keeps project 0's axial force and section, and the list still has a single entry.
        assertTrue(save(main, "Tower").isShowing());
        assertEquals("File name already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(LOADS[0][0], project.getString("axial_force", null));
        assertEquals(SECTIONS[0], project.getString("section", null));
        assertEquals(Collections.singletonList("Tower"), EigenUtilities.getStringArrayPref(main, "urls"));

        // The title names a preferences file, so a path separator is refused too.
        assertTrue(save(main, "Tower/2").isShowing());
        assertEquals("File name cannot contain /.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Tower"), EigenUtilities.getStringArrayPref(main, "urls"));
    }

    // The list shows each project; opening one shows its values at once, and they are designed.
    @Test
    public void eachSavedProjectOpensWithItsOwnValuesAndDesignsThem() {
        ActivityMain main = open(null);
        // Saves two projects, P0 with Section-2 and P1 with Section-3, through the same screen.
        for (int p = 0; p < 2; p++) {
            enter(main, p);
            save(main, "P" + p);
        }

        // The list screen reads the saved projects on creation, so it is built only after both
        // saves.
        ActivitySavedProject list = Robolectric.buildActivity(ActivitySavedProject.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = (ListView) list.findViewById(R.id.project_list);
        // getChildCount counts the rows laid out, so both projects must be shown.
        assertEquals(2, listView.getChildCount());
        for (int p = 0; p < 2; p++) {
            TextView title = (TextView) listView.getChildAt(p).findViewById(android.R.id.text1);
            TextView description = (TextView) listView.getChildAt(p).findViewById(android.R.id.text2);
            assertEquals("P" + p, title.getText().toString());
            assertEquals(DESCRIPTIONS[p], description.getText().toString());

            // Position p chooses the project. The list answers by starting ActivityMain with that
            // project's title as the "loadProject" extra.
            listView.performItemClick(listView.getChildAt(p), p, p);
            Intent intent = shadowOf(list).getNextStartedActivity();
            assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
            assertEquals("P" + p, intent.getStringExtra("loadProject"));

            // Building from that intent must fill every load and the section with no further
            // input.
            ActivityMain opened = open(intent);
            for (int i = 0; i < 6; i++) assertEquals(LOADS[p][i], load(opened, i));
            assertEquals(SECTIONS[p], ((Spinner) opened.findViewById(R.id.section_spinner)).getSelectedItem());
            CanvasView canvas = (CanvasView) opened.findViewById(R.id.canvas_section_detail);
            // 650 and 750 are the drawn depths of Section-2 and Section-3, so the canvas shows the
            // section that was loaded.
            assertEquals(p == 0 ? 650f : 750f, (Float) ReflectionHelpers.getField(canvas, "depth"), 0f);

            // A load changed after opening is the one designed.
            ((TextInputLayout) opened.findViewById(MainScreenTest.LOAD_IDS[0])).getEditText().setText("1300");
            // Opens the calculation from the reopened screen, after the axial force was edited.
            shadowOf(opened).clickMenuItem(R.id.calculation);
            Intent calculation = shadowOf(opened).getNextStartedActivity();
            assertEquals(ActivityCalculation.class.getName(), calculation.getComponent().getClassName());
            String[] output = calculation.getStringArrayExtra("calculation");
            // The typed 1300 comes back as "1300.0" with its unit, so the edited value was used,
            // not the stored 1200.
            assertEquals("1300.0 kN", output[0]);
            // The other five are compared as numbers, taking the text before the first space. For
            // example, an output starting "90.0 " and the stored "90" are both 90.0.
            for (int i = 1; i < 6; i++) {
                assertEquals(Float.parseFloat(LOADS[p][i]), Float.parseFloat(output[i].split(" ")[0]), 0f);
            }
            assertEquals(SECTIONS[p], calculation.getStringExtra("section"));
        }
    }
}
