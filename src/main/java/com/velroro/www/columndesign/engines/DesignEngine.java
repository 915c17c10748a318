/*
 * Checks a column section against user loads. setInputData reads the loads from shared preferences
 * and the section's geometry and grades from the database. design turns torsion into extra moment
 * and shear, reads moment capacities off two interaction charts (one per bending direction),
 * computes concrete shear capacity and builds interaction ratios. Results pass between these steps
 * as unit-suffixed strings in output, which getIR and getNoteString parse back, so the calls must
 * run in the order setInputData, design, getOutputData; getNoteString also sets isOutputOK, which
 * getOutputData reads.
 */
package com.velroro.www.columndesign.engines;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.velroro.www.columndesign.customClasses.ColumnDefinition;
import com.velroro.www.columndesign.customClasses.DatabaseHandler;

public class DesignEngine {

    /**
     * One Bundle per engine; each getOutputData call overwrites the same keys in it.
     */
    Bundle outputData = new Bundle();
    private float axial_force, design_moment_x, design_moment_y;
    private String section;
    /**
     * Replaced by the name passed to setInputData before the preferences are opened.
     */
    public String PREFS_NAME = "prefMain";
    /**
     * Boxed and null until getNoteString runs; getOutputData calls getNoteString before putBoolean
     * reads it, so null is never unboxed there.
     */
    private Boolean isOutputOK;

    SharedPreferences preferences;

    /**
     * Loaded in setInputData and reused by design for both interaction charts.
     */
    private ColumnDefinition columnDefinition;
    //inputs from user
    private float bending_moment_x, bending_moment_y, torsional_moment_xy, shear_force_x, shear_force_y;

    //inputs from database
    private float fy, fck, depth, width, clear_cover, main_bar_dia, stirrup_dia, no_of_layers_depth, no_of_layers_width, no_of_legs_depth, no_of_legs_width, effective_cover, spacing_depth;


    /**
     * Display strings, each a number with its unit, filled by design: 0 to 14 hold loads,
     * materials and torsion-adjusted actions, 15 to 19 capacities, and 20 to 25 interaction
     * ratios. Later steps parse earlier entries back, so their text format matters.
     */
    private String[] output = new String[28];

    /**
     * Must run before design. Every load is stored as text; a missing key reads as zero, and text
     * that is not a number makes Float.parseFloat throw NumberFormatException.
     */
    public void setInputData(Context appContext, String _PREFS_NAME){

        PREFS_NAME = _PREFS_NAME;

        preferences =  appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        bending_moment_x = Float.parseFloat(preferences.getString( "bending_moment_x", "0"));
        bending_moment_y = Float.parseFloat(preferences.getString( "bending_moment_y", "0"));
        torsional_moment_xy = Float.parseFloat(preferences.getString( "torsional_moment_xy", "0"));
        axial_force = Float.parseFloat(preferences.getString( "axial_force", "0"));
        shear_force_x = Float.parseFloat(preferences.getString( "shear_force_x", "0"));
        shear_force_y = Float.parseFloat(preferences.getString( "shear_force_y", "0"));
        section = preferences.getString("section", "0");

        //database connection and variable filling
        DatabaseHandler dba = new DatabaseHandler(appContext);
        SQLiteDatabase db = dba.getWritableDatabase();

        columnDefinition = dba.getColumnDefinition(db, section);
        // Only the first two characters of the concrete grade and the first three of the steel
        // grade are parsed, so both stored grades must start with their numeric strength.
        fck =  Float.parseFloat(columnDefinition.getValue("grade_of_concrete").substring(0, 2));
        fy =  Float.parseFloat(columnDefinition.getValue("grade_of_steel").substring(0, 3));

        width =  Float.parseFloat(columnDefinition.getValue("width"));
        depth =  Float.parseFloat(columnDefinition.getValue("depth"));
        clear_cover =  Float.parseFloat(columnDefinition.getValue("clear_cover"));
        main_bar_dia =  Float.parseFloat(columnDefinition.getValue("main_bar_dia"));
        stirrup_dia =  Float.parseFloat(columnDefinition.getValue("stirrup_dia"));
        no_of_layers_width =  Float.parseFloat(columnDefinition.getValue("no_of_layers_width"));
        no_of_layers_depth =  Float.parseFloat(columnDefinition.getValue("no_of_layers_depth"));
        no_of_legs_width =  Float.parseFloat(columnDefinition.getValue("no_of_legs_width"));
        no_of_legs_depth =  Float.parseFloat(columnDefinition.getValue("no_of_legs_depth"));

        // Distance from the face to the centre of the main bars. Example: cover 40, stirrup 8 and
        // bar 20 give 40 + 8 + 10 = 58 mm.
        effective_cover = clear_cover + stirrup_dia + main_bar_dia/2;
        // Centre-to-centre gap between bar layers along the depth. Example: depth 450 with the
        // values above and 4 layers gives (450 - 80 - 16 - 20) / 3 = 111.33 mm.
        spacing_depth = (depth - 2*clear_cover - 2*stirrup_dia - main_bar_dia)/(no_of_layers_depth - 1);

        // Closed once every value has been read.
        db.close();


    }

    /**
     * Valid only after design: getNoteString parses output[20] to output[25] and throws on the
     * null entries left before design has run.
     */
    public Bundle getOutputData() {

        outputData.putFloat("bending_moment_x", design_moment_x);
        outputData.putFloat("bending_moment_y", design_moment_y);
        outputData.putFloat("axial_force", axial_force);
        outputData.putStringArray("calculation", output);
        outputData.putString("section", section);
        outputData.putString("interactionRatioNote", getNoteString());
        outputData.putBoolean("isIRLessThanOne", isOutputOK);

        return outputData;
    }

    /**
     * Fills output in index order, because the ratios read back earlier entries; appContext is
     * only passed on to the chart engines.
     */
    public void design(Context appContext) {


        output[0] = String.valueOf(axial_force) + " kN";
        output[1] = String.valueOf(bending_moment_x) + " kNm";
        output[2] = String.valueOf(bending_moment_y) + " kNm";
        output[3] = String.valueOf(torsional_moment_xy) + " kNm";
        output[4] = String.valueOf(shear_force_x) + " kN";
        output[5] = String.valueOf(shear_force_y) + " kN";
        output[6] = String.valueOf(fck) + " MPa";
        output[7] = String.valueOf(fy) + " MPa";
        output[8] = String.valueOf(main_bar_dia) + " mm";
        output[9] = String.valueOf(stirrup_dia) + " mm";
        // Axial load repeated so the first ratio can pair it with the squash load in output[15].
        output[10] = String.valueOf(axial_force) + " kN";

        // Torsion is turned into extra bending and shear. Example: T = 10, depth 450, width 300
        // gives 10 * 2.5 / 1.7 = 14.706, which rounds to 14.71. The shear adds 1.6 T / b with b in
        // metres, hence the 1000 for mm: T = 10 and width 300 give 53.33 kN.
        float effectiveBM_x = torsional_moment_xy * (1 + depth/width) / 1.7f;
        // Same torsion terms for the other direction: T = 10 with width 300 and depth 450 gives 10
        // * 1.667 / 1.7 = 9.80 kNm, and the shear along the depth gives 10 * 1000 / 450 * 1.6 =
        // 35.56 kN.
        float effectiveBM_y = torsional_moment_xy * (1 + width/depth) / 1.7f;
        float effectiveShear_x = torsional_moment_xy * 1000f / width * 1.6f;
        float effectiveShear_y = torsional_moment_xy * 1000f / depth * 1.6f;

        // Only the rounded torsion term is added: a moment of 50 with the example's 14.71 gives
        // 64.71 kNm.
        output[11] = String.valueOf(bending_moment_x + round(effectiveBM_x, 2)) + " kNm";
        output[12] = String.valueOf(bending_moment_y + round(effectiveBM_y, 2)) + " kNm";
        output[13] = String.valueOf(shear_force_x + round(effectiveShear_x, 2)) + " kN";
        output[14] = String.valueOf(shear_force_y + round(effectiveShear_y, 2)) + " kN";

        // Same sums as output[11] and output[12], kept as floats for getOutputData.
        design_moment_x = bending_moment_x + round(effectiveBM_x, 2);
        design_moment_y = bending_moment_y + round(effectiveBM_y, 2);


        //make a chart and calculate the axial force and biaxial force
        InteractionChartEngine ice = new InteractionChartEngine();
        // setInputData must come before performCalculation, which fills the force and moment
        // arrays read next.
        ice.setInputData(columnDefinition);
        ice.performCalculation(appContext);
        float[] force = ice.getForce();
        float[] moment = ice.getMoment();
        float MaxMoment = ice.getMaxMoment();
        float MaxForce = ice.getMaxForce();

        //here ice2 is defined just to swap the direction of the column definition
        InteractionChartEngine ice2 = new InteractionChartEngine();
        // The second chart is built from the reordered definition, so its curve supplies the
        // capacity for the other bending direction in output[17].
        ColumnDefinition swappedColumnDefinition = swapDirection(columnDefinition);
        ice2.setInputData(swappedColumnDefinition);
        ice2.performCalculation(appContext);
        float[] force2 = ice2.getForce();
        float[] moment2 = ice2.getMoment();
         MaxMoment = ice2.getMaxMoment();
         MaxForce = ice.getMaxForce();

        // round with 0 digits still returns a float, so the text ends in .0, which getIR needs in
        // order to find its dot.
        output[15] = round(MaxForce, 0) + " kN";
        // Moment capacity at the given axial load, read off each chart; loads outside a chart give
        // moment[0], which the chart engine sets to 0.
        output[16] = round(interpolate(axial_force, force, moment), 0) + " kNm";
        output[17] = round(interpolate(axial_force, force2, moment2), 0) + " kNm";



        //shear strength of concrete
        float beta_width = 0.8f*fck/6.89f/(0.7854f*(float)Math.pow(main_bar_dia,2)*no_of_layers_depth/width/depth*100f);
        // k and pt both hold this ratio clamped to at least 1, one computed in double and the
        // other in float.
        float k = (float)Math.max(1.0, 0.8*fck/6.89/(0.7854*(float)Math.pow(main_bar_dia,2)*no_of_layers_depth/width/depth*100.0));
        float pt = Math.max(1f, beta_width);
        // Example continued: 0.85 * 4.472 * (sqrt(16.59) - 1) / (6 * 3.12) = 0.62 MPa.
        float tau_c_width = 0.85f*(float)Math.pow(0.8f*fck,0.5) * ((float)Math.pow(1+5*k,0.5)-1) / (6*pt);

        // Same steps with no_of_layers_width bars for the other direction.
        float beta_depth = 0.8f*fck/6.89f/(0.7854f*(float)Math.pow(main_bar_dia,2)*no_of_layers_width/width/depth*100f);
        k = (float)Math.max(1.0, 0.8*fck/6.89/(0.7854*(float)Math.pow(main_bar_dia,2)*no_of_layers_width/width/depth*100.0));
        pt = Math.max(1f, beta_depth);
        float tau_c_depth = 0.85f*(float)Math.pow(0.8f*fck,0.5) * ((float)Math.pow(1+5*k,0.5)-1) / (6*pt);


        switch (String.valueOf(fck)) {
            case "20.0":
            case "25.0":
            case "30.0":
            case "35.0":
            case "40.0":
            default:
                break;
        }

        // MPa times mm² gives N, divided by 1000 for kN: 300 * 450 * 0.624 / 1000 = 84.3, rounded
        // to 84.0.
        float sv_width = round(width*depth*tau_c_width/1000f, 0);
        float sv_depth =  round(width*depth*tau_c_depth/1000f, 0);

        output[18] = sv_width + " kN";
        output[19] = sv_depth + " kN";

        //interaction ratios
        output[20] = String.valueOf(getIR(output[10], output[15]));
        output[21] = String.valueOf(getIR(output[11], output[16]));
        output[22] = String.valueOf(getIR(output[12], output[17]));
        output[23] = String.valueOf(getIR(output[13], output[18]));
        output[24] = String.valueOf(getIR(output[14], output[19]));
        // Bi-axial bending: (Mx / Mx1)^an + (My / My1)^an, where an runs from 1 at P / Puz = 0.2
        // to 2 at 0.8.
        float alpha_n = Math.min(2f, Math.max(1f, 1f + (Float.valueOf(output[20]) - 0.2f) / 0.6f));
        // Example: moment ratios 0.6 and 0.5 with exponent 1.5 give 0.465 + 0.354 = 0.82.
        output[25] = String.valueOf(round((float) (Math.pow(Float.valueOf(output[21]), alpha_n) + Math.pow(Float.valueOf(output[22]), alpha_n)), 2));



        // SET INTERACTION RATIO NOTE. DONT DELETE THIS LINE
        getNoteString();
    }


    /**
     * Reads only the digits before the first dot of each string, so fractions are dropped before
     * dividing: 64.71 kNm against 120.0 kNm gives 64 / 120 = 0.53. Each string must contain a dot,
     * or substring throws.
     */
    private float getIR(String valueString, String capacity){
        float value = Float.parseFloat(valueString.substring(0, valueString.indexOf(".")));
        float IR = value / Float.parseFloat(capacity.substring(0, capacity.indexOf(".")));
        return round(IR, 2);
    }

    /**
     * Scales by 10^n, rounds to the nearest int and scales back: round(14.7059, 2) is 1471 / 100 =
     * 14.71. Math.round(float) returns an int, so the scaled value must fit in int range.
     */
    private float round(float number, float numOfDigits){
        return (float) Math.round((float) Math.pow(10, numOfDigits) * number) / (float) Math.pow(10, numOfDigits);
    }

    private double[] round(double[] array, Double numOfDigits){
        int length = array.length;
        double[] answer = new double[length];
        for (int i=0; i<length; i++){
            answer[i] = Math.round(array[i] * Math.pow(10, numOfDigits)) / Math.pow(10, numOfDigits);
        }
        return answer;
    }

    /**
     * Builds a new definition from the same values, passing the dimensions, layer counts and leg
     * counts each in depth-then-width order; design draws the second chart from it.
     */
    public ColumnDefinition swapDirection(ColumnDefinition columnDefinition) {

        return new ColumnDefinition(

                columnDefinition.getID(),
                columnDefinition.getValue("name"),
                columnDefinition.getValue("depth"),
                columnDefinition.getValue("width"),
                columnDefinition.getValue("clear_cover"),
                columnDefinition.getValue("grade_of_concrete"),
                columnDefinition.getValue("grade_of_steel"),
                columnDefinition.getValue("main_bar_dia"),
                columnDefinition.getValue("stirrup_dia"),
                columnDefinition.getValue("no_of_layers_depth"),
                columnDefinition.getValue("no_of_layers_width"),
                columnDefinition.getValue("no_of_legs_depth"),
                columnDefinition.getValue("no_of_legs_width")
                );
    }

    /**
     * Scans force in steps of 10 for the first point at or above _force. It then steps back one
     * block, finds the exact crossing, and interpolates linearly between that point and the one
     * before. Example: forces 800 and 900 with moments 120 and 100 give 110 at 850. The pass past
     * the end samples the last point, so a target beyond the last tenth point is still found. If
     * the target is at or below force[0], or is never reached, moment[0] is returned.
     */
    private float interpolate(float _force, float[] force, float[] moment){
        float _moment = moment[0];
        int cursor = 0;

        // Checks every tenth index; the min clamps the final pass to the last element.
        for (int i=0; i<force.length+9; i+=10){
            if (force[Math.min(i, force.length-1)] >= _force) {
                if (i >= 10) {
                    // Stepping back lets the inner scan cover the block that holds the first
                    // crossing.
                    i -= 10;
                }
                for (int j = 0; j <= 10; j++) {
                    if (force[i + j] >= _force) {
                        cursor = i + j;
                        break;
                    }
                }

                // A cursor of 0 means the target is at or below force[0], so there is no earlier
                // point to interpolate from.
                if (cursor > 0){
                    _moment = moment[cursor - 1] + (moment[cursor] - moment[cursor - 1]) / (force[cursor] - force[cursor - 1]) * (_force - force[cursor - 1]);

                }

                break;

            }
        }

        return _moment;
    }


    /**
     * Reads output[20] to output[25], so design must have run first. Each ratio above 1 adds its
     * sentence and clears isOutputOK; only when none does is the text replaced by the OK message.
     * The Y labels belong to output[21] and output[23], and the Z labels to output[22] and
     * output[24].
     */
    public String getNoteString(){

        String noteString = "";
        isOutputOK = true;

        if (Float.valueOf(output[20]) > 1){
            noteString = noteString + "Interaction Ratio for axial load is more than one. ";
            isOutputOK = false;
        }

        if (Float.valueOf(output[21]) > 1){
            noteString = noteString + "Interaction Ratio for bending moment-Y is more than one. ";
            isOutputOK = false;
        }

        if (Float.valueOf(output[22]) > 1){
            noteString = noteString + "Interaction Ratio for bending moment-Z is more than one. ";
            isOutputOK = false;
        }

        if (Float.valueOf(output[23]) > 1){
            noteString = noteString + "Interaction Ratio for shear force-Y is more than one. ";
            isOutputOK = false;
        }

        if (Float.valueOf(output[24]) > 1){
            noteString = noteString + "Interaction Ratio for shear force-Z is more than one. ";
            isOutputOK = false;
        }

        if (Float.valueOf(output[25]) > 1){
            noteString = noteString + "Interaction Ratio for bi-axial bending is more than one. ";
            isOutputOK = false;
        }

        if (isOutputOK) noteString = "Interaction Ratios are less than one. The design is OK. ";
        else noteString = noteString + "Kindly revise the section. ";


        return noteString + "\n";

    }

}
