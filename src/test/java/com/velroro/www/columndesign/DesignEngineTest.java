package com.velroro.www.columndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.velroro.www.columndesign.customClasses.ColumnDefinition;
import com.velroro.www.columndesign.customClasses.DatabaseHandler;
import com.velroro.www.columndesign.engines.DesignEngine;
import com.velroro.www.columndesign.engines.InteractionChartEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DesignEngine's rules, run as the screens run it: loads in a preferences file, section from the seeded database. */
@RunWith(RobolectricTestRunner.class)
public class DesignEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Bundle design(String section, String axial, String mx, String my, String torsion, String vx, String vy) {
        context.getSharedPreferences("prefTest", Context.MODE_PRIVATE).edit()
                .putString("axial_force", axial).putString("bending_moment_x", mx)
                .putString("bending_moment_y", my).putString("torsional_moment_xy", torsion)
                .putString("shear_force_x", vx).putString("shear_force_y", vy)
                .putString("section", section).commit();
        DesignEngine engine = new DesignEngine();
        engine.setInputData(context, "prefTest");
        engine.design(context);
        return engine.getOutputData();
    }

    /** The whole part of a formatted value, as the ratios use it: "166.46 kNm" gives 166. */
    private static float whole(String formatted) {
        return Float.parseFloat(formatted.substring(0, formatted.indexOf('.')));
    }

    @Test
    public void passingDesignRatiosAreDemandOverCapacityFromTheShownValues() {
        Bundle out = design("Section-1", "1000", "100", "156", "10", "20", "30");
        String[] c = out.getStringArray("calculation");

        // Torsion 10 on 350 x 450 adds 10(1+450/350)/1.7 = 13.45 and 10(1+350/450)/1.7 = 10.46,
        // and in shear 1.6 * 10 / 0.35 = 45.71 and 1.6 * 10 / 0.45 = 35.56.
        assertEquals("113.45 kNm", c[11]);
        assertEquals("166.46 kNm", c[12]);
        assertEquals("65.71 kN", c[13]);
        assertEquals("65.56 kN", c[14]);
        // Puz = 0.447 fck (Ag - As) + 0.746 fy As with twelve 32 mm bars.
        assertEquals("5913.0 kN", c[15]);
        assertEquals("0.17", c[20]);
        // 166 / 410 gives 0.40, where 166.46 / 410 would give 0.41.
        assertEquals("410.0 kNm", c[17]);
        assertEquals("0.4", c[22]);

        int[][] pairs = {{20, 10, 15}, {21, 11, 16}, {22, 12, 17}, {23, 13, 18}, {24, 14, 19}};
        for (int[] p : pairs) {
            float ratio = Math.round(100f * whole(c[p[1]]) / whole(c[p[2]])) / 100f;
            assertEquals("slot " + p[0], String.valueOf(ratio), c[p[0]]);
        }
        // P / Puz = 0.17 is under 0.2, so the bi-axial ratio is the plain sum 0.19 + 0.4.
        assertEquals("0.59", c[25]);
        assertEquals("Interaction Ratios are less than one. The design is OK. \n", out.getString("interactionRatioNote"));
        assertTrue(out.getBoolean("isIRLessThanOne"));
    }

    @Test
    public void failingDesignNamesEachRatioOverOne() {
        Bundle out = design("Section-1", "1000", "1500", "50", "0", "20", "30");
        assertEquals("2.56", out.getStringArray("calculation")[21]);
        assertEquals("Interaction Ratio for bending moment-Y is more than one. "
                        + "Interaction Ratio for bi-axial bending is more than one. Kindly revise the section. \n",
                out.getString("interactionRatioNote"));
        assertFalse(out.getBoolean("isIRLessThanOne"));

        // Above the squash load the charts give no moment capacity, so both moments fail too.
        out = design("Section-1", "10000", "100", "50", "0", "20", "30");
        String[] c = out.getStringArray("calculation");
        assertEquals("0.0 kNm", c[16]);
        assertEquals("0.0 kNm", c[17]);
        assertEquals("Interaction Ratio for axial load is more than one. "
                        + "Interaction Ratio for bending moment-Y is more than one. "
                        + "Interaction Ratio for bending moment-Z is more than one. "
                        + "Interaction Ratio for bi-axial bending is more than one. Kindly revise the section. \n",
                out.getString("interactionRatioNote"));
        assertFalse(out.getBoolean("isIRLessThanOne"));

        // Each moment passes alone, but at P / Puz = 0.51 the exponent is 1 + 0.31 / 0.6, and
        // 2 * 0.76^1.52 = 1.32.
        out = design("Section-1", "3000", "330", "230", "0", "20", "30");
        c = out.getStringArray("calculation");
        assertEquals("0.76", c[21]);
        assertEquals("0.76", c[22]);
        assertEquals("1.32", c[25]);
        assertEquals("Interaction Ratio for bi-axial bending is more than one. Kindly revise the section. \n",
                out.getString("interactionRatioNote"));
    }

    /** Linear interpolation between the two chart points around the force. */
    private static float capacityAt(float p, InteractionChartEngine chart) {
        float[] f = chart.getForce();
        float[] m = chart.getMoment();
        int k = 1;
        while (f[k] < p) k++;
        return m[k - 1] + (m[k] - m[k - 1]) / (f[k] - f[k - 1]) * (p - f[k - 1]);
    }

    @Test
    public void momentCapacitiesAreReadOffBothChartsAtTheAxialForce() {
        DatabaseHandler handler = new DatabaseHandler(context);
        SQLiteDatabase db = handler.getReadableDatabase();
        ColumnDefinition section = handler.getColumnDefinition(db, "Section-1");
        db.close();
        DesignEngine engine = new DesignEngine();
        InteractionChartEngine chartX = new InteractionChartEngine();
        chartX.setInputData(section);
        chartX.performCalculation(context);
        InteractionChartEngine chartY = new InteractionChartEngine();
        chartY.setInputData(engine.swapDirection(section));
        chartY.performCalculation(context);

        // 1500 and 2000 kN cross the chart some points before the tenth point where the scan
        // stops; 0 and 5000 kN cross right at it; 5845 kN lies past the last tenth point (90).
        for (String p : new String[]{"0", "1500", "2000", "5000", "5845"}) {
            String[] c = design("Section-1", p, "100", "80", "0", "20", "30").getStringArray("calculation");
            float force = Float.parseFloat(p);
            assertEquals(p, (float) Math.round(capacityAt(force, chartX)) + " kNm", c[16]);
            assertEquals(p, (float) Math.round(capacityAt(force, chartY)) + " kNm", c[17]);
        }
    }
}
