/*
 * Builds an axial force and moment interaction curve for a rectangular column about one axis.
 * setInputData parses the section; performCalculation then sweeps the neutral-axis depth and, at
 * each step, sums the concrete block and every bar layer into one force (kN) and moment (kNm)
 * point, ending with the squash load as the last point. The getters return the filled arrays
 * themselves, not copies, along with the peak values.
 */
package com.velroro.www.columndesign.engines;

import android.content.Context;

import com.velroro.www.columndesign.customClasses.ColumnDefinition;

public class InteractionChartEngine {

    private static final String KEY_GRADE_CONCRETE = "grade_of_concrete";
    private static final String KEY_GRADE_STEEL = "grade_of_steel";
    ColumnDefinition columnDefinition;

    int fy, fck;
    private float depth, width, clear_cover, main_bar_dia, stirrup_dia, no_of_layers_depth, no_of_layers_width, no_of_legs_depth, no_of_legs_width, effective_cover, spacing_depth;

    float[] strain;
    float[] stress;

    /**
     * 101 slots: the sweep from 0.005 to 4 times depth in steps of 0.04 gives 100 rows, which
     * leaves the last index for the squash load. Entries that are not written stay 0.
     */
    float[] moment = new float[101];
    float[] force = new float[101];
    /**
     * Piecewise-linear stress (MPa) and strain points; the two leading zeros make the first
     * segment start at the origin.
     */
    float[] stress415 = new float[]{0, 0, 288.7f, 306.7f, 324.8f, 342.8f, 351.8f, 360.9f};
    float[] strain415 = new float[]{0, 0, 0.00144f, 0.00163f, 0.00192f, 0.00241f, 0.00276f, 0.00380f};
    float[] stress500 = new float[]{0, 0, 347.8f, 369.6f, 391.3f, 413.0f, 423.9f, 434.8f};
    float[] strain500 = new float[]{0, 0, 0.00174f, 0.00195f, 0.00226f, 0.00277f, 0.00312f, 0.00417f};
    float max_moment = 0;
    float max_force = 0;


    /**
     * Must precede performCalculation. The grades are read with parseInt on their first two or
     * three characters, so they must start with digits.
     */
    public void setInputData(ColumnDefinition _columnDefinition){

        columnDefinition = _columnDefinition;

        fck =  Integer.parseInt(columnDefinition.getValue(KEY_GRADE_CONCRETE).substring(0, 2));
        fy =  Integer.parseInt(columnDefinition.getValue(KEY_GRADE_STEEL).substring(0, 3));

        width =  Float.parseFloat(columnDefinition.getValue("width"));
        depth =  Float.parseFloat(columnDefinition.getValue("depth"));
        clear_cover =  Float.parseFloat(columnDefinition.getValue("clear_cover"));
        main_bar_dia =  Float.parseFloat(columnDefinition.getValue("main_bar_dia"));
        stirrup_dia =  Float.parseFloat(columnDefinition.getValue("stirrup_dia"));
        no_of_layers_width =  Float.parseFloat(columnDefinition.getValue("no_of_layers_width"));
        no_of_layers_depth =  Float.parseFloat(columnDefinition.getValue("no_of_layers_depth"));
        no_of_legs_width =  Float.parseFloat(columnDefinition.getValue("no_of_legs_width"));
        no_of_legs_depth =  Float.parseFloat(columnDefinition.getValue("no_of_legs_depth"));

        effective_cover = clear_cover + stirrup_dia + main_bar_dia/2;
        spacing_depth = (depth - 2*clear_cover - 2*stirrup_dia - main_bar_dia)/(no_of_layers_depth - 1);

    }

    public float[] getForce(){
        return force;
    }

    public float[] getMoment(){
        return moment;
    }

    public float getMaxMoment(){
        return max_moment;
    }

    public float getMaxForce(){
        return max_force;
    }


    public void performCalculation(Context appContext) {

        //select stress and strain
        if (fy == 500) {
            // Any fy other than 500 falls back to the 415 table.
            stress = stress500;
            strain = strain500;
        } else {
            stress = stress415;
            strain = strain415;
        }

        float area_sc, cs, ms, delta_y, xu, area_eff_conc_block, x_bar, cc, mc, pu, mu;
        // Top and bottom rows hold a bar at every position across the width; middle rows hold bars
        // only at their two ends.
        float[][] bar_layout = new float[(int) no_of_layers_depth][(int) no_of_layers_width];



        //find sc and area_of_ith_layer
        float area_of_ith_layer[] = new float[(int) no_of_layers_depth];
        int row_no = -1;
        area_sc = 0;
        // Example: 4 by 3 layers of 20 mm bars give 3 bars (942.5 mm²) in each outer row and 2
        // bars (628.3 mm²) in each middle row, so area_sc is 3141.6 mm².
        for (int i = 0; i < (int) no_of_layers_depth; i++) {
            for (int j = 0; j < (int) no_of_layers_width; j++) {
                if (i == 0 || i == (int) no_of_layers_depth - 1) {
                    bar_layout[i][j] = main_bar_dia;
                } else {
                    bar_layout[i][0] = main_bar_dia;
                    bar_layout[i][(int) no_of_layers_width - 1] = main_bar_dia;
                }

                float bar_dia = bar_layout[i][j];
                area_of_ith_layer[i] = area_of_ith_layer[i] + 0.7854f * bar_dia * bar_dia;
            }
            area_sc = area_sc + area_of_ith_layer[i];
        }

        float[] y = new float[(int) no_of_layers_depth];
        float[] Es = new float[(int) no_of_layers_depth];
        float[] fs = new float[(int) no_of_layers_depth];
        float[] Fc = new float[(int) no_of_layers_depth];


        for (xu = 0.005f * depth; xu <= 4 * depth; xu = xu + 0.04f * depth) {
            cs = 0;
            ms = 0;
            delta_y = 0;
            // Snapping xu to three decimals also resets the loop variable, so rounding error from
            // repeated addition does not build up.
            xu = round(xu, 3);

            row_no = row_no + 1;
            for (int i = 0; i < no_of_layers_depth; i++) {
                // Layer heights are measured from the centre, positive toward the compression
                // face: depth 450, cover 58 and spacing 111.33 give -167, -55.7, 55.7 and 167.
                y[i] = depth/2 - (depth - effective_cover) + delta_y;
                delta_y = delta_y + spacing_depth;
                if (xu <= depth) {
                    // Strain is 0.0035 at the compression face and 0 at depth xu, with compression
                    // positive. Example: for xu 225 the top layer gets 0.0035 * 167 / 225 =
                    // 0.0026.
                    Es[i] = 0.0035f * (xu - depth / 2 + y[i]) / xu;
                } else {
                    // With the neutral axis outside the section, the profile pivots about the
                    // point D/14 above the centre (3D/7 from the compression face), where the
                    // strain stays 0.002.
                    Es[i] = 0.002f * (1 + (y[i] - depth / 14) / (xu - 3 * depth / 7));
                }

                for (int j = 1; j <= 7; j++) {
                    // Beyond the last table strain, the stress stays at the last table stress.
                    if (Math.abs(Es[i]) > strain[7]) {
                        fs[i] = Es[i] / Math.abs(Es[i]) * stress[7];
                        break;
                    } else if (Math.abs(Es[i]) > strain[j - 1] && Math.abs(Es[i]) < strain[j]) {
                        // Interpolates within the segment and restores the sign: strain 0.001 with
                        // fy 415 gives 288.7 / 0.00144 * 0.001 = 200.5 MPa.
                        fs[i] = Es[i] / Math.abs(Es[i]) * (stress[j - 1] + (stress[j] - stress[j - 1]) / (strain[j] - strain[j - 1]) * (Math.abs(Es[i]) - strain[j - 1]));
                        break;

                    }
                }

                // Concrete stress at bar level, subtracted below so the bar area is not also
                // counted as concrete: zero in tension, parabolic up to 0.002, then flat at 0.447
                // fck.
                if (Es[i] <= 0) {
                    Fc[i] = 0;
                } else if (Es[i] >= 0.002f) {
                    Fc[i] = 0.447f * fck;
                } else {
                    // Example: strain 0.001 with fck 25 gives 11.175 * 0.75 = 8.38 MPa.
                    Fc[i] = 0.447f * fck * (2 * (Es[i] / 0.002f) - (float) Math.pow((Es[i] / 0.002f), 2));
                }


                // ms takes each layer's net force about the centre, with y as the lever arm.
                cs = cs + ((fs[i] - Fc[i]) * area_of_ith_layer[i]);
                ms = ms + ((fs[i] - Fc[i]) * area_of_ith_layer[i] * y[i]);

            }


            if (xu <= depth) {
                // Force of the stress block as a share of fck * width * depth, acting 0.416 xu
                // from the compression face.
                area_eff_conc_block = (float) 0.362 * xu / depth;
                x_bar = (float) 0.416 * xu;
            } else {
                // With g = 16 / (7 xu/D - 3)², the share is 0.447 (1 - 4g/21). As xu grows, g
                // falls to 0, the share rises to 0.447 and x_bar moves to D/2, so the concrete
                // moment tends to zero.
                area_eff_conc_block = 0.447f * (1 - 0.1904762f * (16 / (float) Math.pow((7 * xu / depth - 3), 2)));
                x_bar = (0.5f - 8 * (16 / (float) Math.pow((7 * xu / depth - 3), 2)) / 49f) * (depth / (1 - 4 * (16 / (float) Math.pow((7 * xu / depth - 3), 2)) / 21f));
            }
            cc = area_eff_conc_block * fck * width * depth;
            mc = cc * (depth / 2 - x_bar);
            pu = cc + cs;
            mu = mc + ms;


            // The sweep ends at the first negative moment.
            if (mu < 0) {
                break;
            } else {
                // Converts N mm to kNm and N to kN.
                moment[row_no] = mu / 1000000;
                force[row_no] = pu / 1000;
                if (max_moment < moment[row_no]) {
                    max_moment = moment[row_no];
                }
            }

        }

        // Fixes the first point at zero moment, which interpolate in DesignEngine returns for
        // loads outside the curve.
        moment[0] = 0;
        float k;
        // fy 415 uses 0.79; any other grade uses 0.746.
        if (fy == 415) k = 0.79f; else k = 0.746f;
        moment[row_no + 1] = 0;
        // Example: fck 25, 300 x 450, area_sc 3141.6 and fy 415 give (11.175 * 131858.4 + 327.85 *
        // 3141.6) / 1000 = 2503.5 kN.
        force[row_no + 1] = (0.447f * fck * (width * depth - area_sc) + fy * k * area_sc) / 1000; //max axial load
        max_force = force[row_no + 1];

    }

    /**
     * Same scale, round and scale-back helper as in DesignEngine.
     */
    private float round(float number, float numOfDigits){
        return (float) Math.round((float) Math.pow(10, numOfDigits) * number) / (float) Math.pow(10, numOfDigits);
    }
}
