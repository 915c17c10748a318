/*
 * Collects the inputs for a column design: six load values in a table, plus a section chosen from
 * a spinner that is filled with the names of the column definitions in the database. Menu actions
 * first check every value against its bounds; they then either save a named project to its own
 * preferences file, or write the table to "prefMain", run DesignEngine and hand its output Bundle
 * to the result or calculation screen. PREFS_NAME is the shared state: it starts as "prefMain",
 * can be set from the "loadProject" extra, is read once in onResume and then reset. onPause writes
 * the table back to "prefMain", and choosing a spinner item redraws the section on the canvas.
 */
package com.velroro.www.columndesign;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velroro.www.columndesign.customClasses.ColumnDefinition;
import com.velroro.www.columndesign.customClasses.DatabaseHandler;
import com.velroro.www.columndesign.customViews.CanvasView;
import com.velroro.www.columndesign.engines.DesignEngine;
import com.velroro.www.columndesign.utilities.EigenAdLoader;
import com.velroro.www.columndesign.utilities.EigenUtilities;
import com.velroro.www.columndesign.utilities.GoogleAnalyticsTracker;
import com.velroro.www.columndesign.utilities.QueryInventory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends ActivityBase implements AdapterView.OnItemSelectedListener{
    private static final String TAG                                                             = "Activity State Main:";

    /**
     * Rows 0 to 5 of column 1 hold, in this order, axial force, bending moment x, bending moment
     * y, torsional moment, shear force x and shear force y; every read and write through
     * getStringFromTable and putStringToTable uses that row order.
     */
    TableLayout                         inputTable;
    /**
     * Each menu selection runs these six fields through isValueInBounds, and their EditTexts lose
     * focus whenever the spinner is touched.
     */
    TextInputLayout                     bending_moment_x_ET, bending_moment_y_ET, torsional_moment_xy_ET,
            axial_force_ET, shear_force_x_ET, shear_force_y_ET;
    CanvasView                          canvasView;

    Spinner                             section_spinner;
    TextView                            define_section, edit_section;

    /**
     * Reassigned both by the save dialog and by saveToPreferences, so it holds whichever editor
     * was used last.
     */
    SharedPreferences.Editor            editor;

    /**
     * Names the preferences file that the next onResume reads the inputs from; after that read,
     * onResume sets it back to "prefMain".
     */
    public String PREFS_NAME            = "prefMain"; //default value

    SharedPreferences                   preferences;
    QueryInventory                      query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        super.onCreateDrawer(savedInstanceState);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        mActionBarToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        ((GoogleAnalyticsTracker) getApplication()).startTracking();

        // Must run before setLayoutItems, which attaches click listeners to define_section and
        // edit_section; those fields are only assigned here.
        getReferences();
        setLayoutItems();
        query = new QueryInventory(this);
        EigenAdLoader.loadBannerAd(this);

        Bundle b = getIntent().getExtras();

        // getString returns null when the extras lack "loadProject"; onResume turns that null back
        // into "prefMain".
        if (b!=null) {
            PREFS_NAME = b.getString("loadProject");
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_column_design);
        item.setChecked(true);
    }

    private void getReferences (){
        define_section                  =(TextView) findViewById(R.id.define_section);
        edit_section                    =(TextView) findViewById(R.id.edit_section);

        bending_moment_x_ET             =(TextInputLayout) findViewById(R.id.bending_moment_x);
        bending_moment_y_ET             =(TextInputLayout) findViewById(R.id.bending_moment_y);
        torsional_moment_xy_ET          = (TextInputLayout) findViewById(R.id.torsional_moment_xy);
        axial_force_ET                  = (TextInputLayout) findViewById(R.id.axial_force);
        shear_force_x_ET                = (TextInputLayout) findViewById(R.id.shear_force_x);
        shear_force_y_ET                = (TextInputLayout) findViewById(R.id.shear_force_y);
        inputTable                      = (TableLayout) findViewById(R.id.input_table);

    }

    public void setLayoutItems(){
        DrawerLayout layout             = (DrawerLayout) findViewById(R.id.drawer_layout);
        section_spinner                 = (Spinner) findViewById(R.id.section_spinner);
        canvasView                      = (CanvasView) findViewById(R.id.canvas_section_detail);

        DatabaseHandler                 dbHandler = new DatabaseHandler(context);
        SQLiteDatabase                  db = dbHandler.getWritableDatabase();
        // The spinner labels are each definition's "name" value, in the order the database returns
        // them.
        List<ColumnDefinition>          columnDefinitionList= dbHandler.getAllColumnDefinitions(db);
        String[]                        spinner_items = new String[columnDefinitionList.size()];
        for (int i=0; i<columnDefinitionList.size();i++){
            spinner_items[i] =columnDefinitionList.get(i).getValue("name");
        }
        // formatSpinner makes this activity the item listener, then sectionDetailTouchListener
        // replaces it with the listener that redraws the canvas; in the reverse order the empty
        // onItemSelected here would win and the canvas would never update.
        formatSpinner(section_spinner,spinner_items);
        sectionDetailTouchListener();

        define_section.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v){
                Intent intent               = new Intent(context, ActivityDefineSection.class);
                Bundle bundle               = new Bundle();
                bundle.putString("calling_class", "main");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        edit_section.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v){
                Intent intent               = new Intent(context, ActivityDefineSection.class);
                Bundle bundle               = new Bundle();
                // Unlike define_section, this passes the currently selected section name under
                // "name" along with the caller tag.
                bundle.putString("name", section_spinner.getSelectedItem().toString());
                bundle.putString("calling_class", "main");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Safe to close here because neither click listener uses this database handle.
        db.close();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // All six bound checks run for every menu item, before the id is examined; axial force may
        // lie between 0 and 10000, and the other five between 0 and 2000.
        ArrayList<Boolean> isInputOKList = new ArrayList<>();

        isInputOKList.add(EigenUtilities.isValueInBounds(bending_moment_x_ET, 0.0f, 2000f));
        isInputOKList.add(EigenUtilities.isValueInBounds(bending_moment_y_ET, 0.0f, 2000f));
        isInputOKList.add(EigenUtilities.isValueInBounds(torsional_moment_xy_ET, 0.0f, 2000f));
        isInputOKList.add(EigenUtilities.isValueInBounds(axial_force_ET, 0.0f, 10000f));
        isInputOKList.add(EigenUtilities.isValueInBounds(shear_force_x_ET, 0.0f, 2000f));
        isInputOKList.add(EigenUtilities.isValueInBounds(shear_force_y_ET, 0.0f, 2000f));

        if (id == R.id.info) {

            Intent i = new Intent(this, ActivityChapterContent.class);
            Bundle bundle = new Bundle();
            bundle.putString("chapter_name", "Info");
            bundle.putString("chapter_link", "chapter_info");
            i.putExtras(bundle);
            startActivity(i);
        }

        // Defaults to the result screen and is replaced only for the calculation item.
        Intent intent = new Intent(this, ActivityResultMain.class);

        // The save dialog opens only if every one of the six checks passed.
        if (id == R.id.saveProject && EigenUtilities.areAllTrue(isInputOKList)) {
            showSaveDialog(this);
        }

        if ((id == R.id.play || id == R.id.calculation) && EigenUtilities.areAllTrue(isInputOKList)) {
            // Writes the current table into "prefMain" before the engine is given PREFS_NAME,
            // which is "prefMain" after any onResume, so the design uses the values on screen.
            saveToPreferences();
            DesignEngine engine = new DesignEngine();
            engine.setInputData(context, PREFS_NAME);
            engine.design(this);
            Bundle outputData = engine.getOutputData();
            // The output Bundle also carries the section name, which the engine's output does not
            // include.
            outputData.putString                ("section_name", section_spinner.getSelectedItem().toString());

            // Play and calculation run the same design; they differ only in which screen receives
            // the output.
            if (id == R.id.calculation) {
                intent = new Intent(this, ActivityCalculation.class);
                intent.putExtras(outputData);
                startActivity(intent);
            } else {
                intent.putExtras(outputData);
                startActivity(intent);
            }
        }

        if (item.getItemId() == android.R.id.home) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
        }

        // Reports the item as handled for every id, including ones none of the branches matched.
        return true;
    }

    public void showSaveDialog(final Context mContext) {
        // Titles of earlier saved projects, stored as a string array under "urls"; the new title
        // is checked against this list for duplicates.
        final ArrayList<String> savedProjectTitles = EigenUtilities.getStringArrayPref(mContext, "urls");
        final Dialog dialog = new Dialog(mContext);

        dialog.setContentView(R.layout.save_dialog);

        dialog.setTitle("Save");
        //set size
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final EditText title = (EditText) dialog.findViewById(R.id.titleET);
        final EditText description = (EditText) dialog.findViewById(R.id.descriptionET);

        // Uses string concatenation, not addition: with 3 saved titles the default is
        // "Project_31", not "Project_4".
        title.setText("Project_" + savedProjectTitles.size() + "1");

        // The values are joined with their units in table order (axial kN, Mx kNm, My kNm, torsion
        // kNm, Vx kN, Vy kN), followed by the section name, e.g.
        // "100kN,20kNm,15kNm,0kNm,5kN,5kN,C1".
        description.setText( EigenUtilities.getStringFromTable(inputTable,0,1) + "kN,"
                            + EigenUtilities.getStringFromTable(inputTable,1,1) + "kNm,"
                            + EigenUtilities.getStringFromTable(inputTable,2,1) + "kNm,"
                            + EigenUtilities.getStringFromTable(inputTable,3,1) + "kNm,"
                            + EigenUtilities.getStringFromTable(inputTable,4,1) + "kN,"
                            + EigenUtilities.getStringFromTable(inputTable,5,1) + "kN,"
                            +section_spinner.getSelectedItem().toString()
        );

        TextView saveButton = (TextView) dialog.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checkCondition = false;

                // A title is accepted only if no saved project already uses that exact text.
                if (savedProjectTitles.isEmpty() || !savedProjectTitles.contains(title.getText().toString())) {
                    checkCondition = true;
                } else {
                    Toast.makeText(mContext, "File name already exists.", Toast.LENGTH_LONG).show();
                }
                // The title names a preferences file, which cannot hold a path separator.
                if (title.getText().toString().contains(File.separator)) {
                    // This check comes second so a separator rejects the title even when the name
                    // is unique.
                    checkCondition = false;
                    Toast.makeText(mContext, "File name cannot contain " + File.separator + ".", Toast.LENGTH_LONG).show();
                }

                if (checkCondition) {

                    // Each project gets its own preferences file, named exactly by its title.
                    SharedPreferences sharedPref = getSharedPreferences(title.getText().toString(), Context.MODE_PRIVATE);

                    // Added to the local list, which is written back under "urls" only after the
                    // project's values have been committed.
                    savedProjectTitles.add(title.getText().toString());

                    editor = sharedPref.edit();
                    editor.putString("title", title.getText().toString());
                    editor.putString("description", description.getText().toString());
                    editor.putString("axial_force", EigenUtilities.getStringFromTable(inputTable,0,1));
                    editor.putString("bending_moment_x", EigenUtilities.getStringFromTable(inputTable,1,1));
                    editor.putString("bending_moment_y", EigenUtilities.getStringFromTable(inputTable,2,1));
                    editor.putString("torsional_moment_xy", EigenUtilities.getStringFromTable(inputTable,3,1));
                    editor.putString("shear_force_x", EigenUtilities.getStringFromTable(inputTable,4,1));
                    editor.putString("shear_force_y", EigenUtilities.getStringFromTable(inputTable,5,1));
                    editor.putString("section", section_spinner.getSelectedItem().toString())
                    ;
                    editor.commit();

                    EigenUtilities.setStringArrayPref(mContext, "urls", savedProjectTitles);

                    // Dismissed only after a successful save; a rejected title leaves the dialog
                    // open so it can be changed.
                    dialog.dismiss();
                }
            }
        });

        TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The window animation is set before show so that opening the dialog already uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    @Override
    protected void onPause(){
        super.onPause();

        Log.v(TAG,"onPause");

        // Leaving the screen always stores the current inputs in "prefMain", so onResume can
        // restore them.
        saveToPreferences();

    }

    /**
     * Always writes to "prefMain", never to PREFS_NAME, so an opened project's own file is left
     * unchanged by pausing or by running a design.
     */
    private void saveToPreferences(){
        preferences                                 = getSharedPreferences("prefMain", MODE_PRIVATE);
        editor                                      = preferences.edit();

        editor.putString("axial_force",             EigenUtilities.getStringFromTable(inputTable,0,1));
        editor.putString("bending_moment_x",        EigenUtilities.getStringFromTable(inputTable,1,1));
        editor.putString("bending_moment_y",        EigenUtilities.getStringFromTable(inputTable,2,1));
        editor.putString("torsional_moment_xy",     EigenUtilities.getStringFromTable(inputTable,3,1));
        editor.putString("shear_force_x",           EigenUtilities.getStringFromTable(inputTable,4,1));
        editor.putString("shear_force_y",           EigenUtilities.getStringFromTable(inputTable,5,1));
        editor.putString("section",                 section_spinner.getSelectedItem().toString());
        editor.commit();
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.v(TAG,"onResume");

        // PREFS_NAME is null when the launching extras had no "loadProject" value.
        if (PREFS_NAME==null){PREFS_NAME = "prefMain";}
        preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // A missing "firstRun" key reads as true. On the first resume of "prefMain", the flag is
        // set and the table keeps its layout defaults. Later resumes, and an opened project, load
        // the stored values.
        if (preferences.getBoolean("firstRun", true) && PREFS_NAME.equals("prefMain")) {
            preferences.edit().putBoolean("firstRun", false).commit();
        }
        else{
            if(preferences !=null){

                // Any key missing from the file is shown as "0".
                EigenUtilities.putStringToTable(inputTable,0,1,(preferences.getString("axial_force",                "0")));
                EigenUtilities.putStringToTable(inputTable,1,1,(preferences.getString("bending_moment_x",           "0")));
                EigenUtilities.putStringToTable(inputTable,2,1,(preferences.getString("bending_moment_y",           "0")));
                EigenUtilities.putStringToTable(inputTable,3,1,(preferences.getString("torsional_moment_xy",        "0")));
                EigenUtilities.putStringToTable(inputTable,4,1,(preferences.getString("shear_force_x",              "0")));
                EigenUtilities.putStringToTable(inputTable,5,1,(preferences.getString("shear_force_y",              "0")));
                // getIndex turns the stored section name into a spinner position; the default "0"
                // applies when no section was stored.
                section_spinner.setSelection(EigenUtilities.getIndex(section_spinner,(preferences.getString
                        ("section",                                                                                 "0"))));

                // Resetting here means a project file is read only once; later resumes and saves
                // use "prefMain".
                PREFS_NAME = "prefMain";
            }
        }
    }

    /**
     * formatSpinner registers this as the listener, but sectionDetailTouchListener replaces it
     * right away, so it never runs for section_spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the QueryInventory made in onCreate; because onBackPressed does not finish the
        // activity, the Back key does not lead here.
        query.destroy();
        Log.v(TAG,"onDestroy");
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        Log.v(TAG,"onRestart");
    }

    @Override
    protected void onStart(){

        super.onStart();
        Log.v(TAG,"onStart");

    }

    @Override
    protected void onStop(){

        super.onStop();
        Log.v(TAG,"onStop");

    }

    private void clearFocusFromET(EditText editText){

        if(editText.hasFocus()){
            editText.clearFocus();
        }
    }

    /**
     * Clears focus from all six input fields, so none of them keeps focus while the spinner is in
     * use.
     */
    private void clearFocusET(){

        clearFocusFromET(bending_moment_x_ET.getEditText());
        clearFocusFromET(bending_moment_y_ET.getEditText());
        clearFocusFromET(torsional_moment_xy_ET.getEditText());
        clearFocusFromET(axial_force_ET.getEditText());
        clearFocusFromET(shear_force_x_ET.getEditText());
        clearFocusFromET(shear_force_y_ET.getEditText());
    }

    public void sectionDetailTouchListener(){

        if(section_spinner !=null){
            section_spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    clearFocusET();
                    // Returning false leaves the event unconsumed, so the spinner still handles
                    // the touch and opens.
                    return false;
                }
            });

            section_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                    // Every new selection redraws the canvas for the chosen section name.
                    loadCanvasWithData(section_spinner.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        }
    }

    public void formatSpinner(Spinner spinner, String[] stringOfValues){

        spinner.setOnItemSelectedListener(ActivityMain.this);

        // The same spinner_item layout is used for both the closed spinner and its drop-down rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item,stringOfValues);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void loadCanvasWithData(String section_name){

        DatabaseHandler dbHandler               = new DatabaseHandler(context);
        SQLiteDatabase db                       = dbHandler.getReadableDatabase();

        ColumnDefinition columnDefinition       = dbHandler.getColumnDefinition(db,section_name);

        // A name with no matching definition leaves the canvas as it was.
        if (columnDefinition !=null) {
            canvasView.setParameters(columnDefinition);

            canvasView.setColor(R.color.color2);

            clearCanvas(canvasView);
        }
        // Closed on both paths, whether or not a definition was found.
        db.close();
    }

    public void clearCanvas(View v) {
        canvasView.clearCanvas();
    }

    @Override
    public void onBackPressed() {
        //moves task to back instead of finishing activity.

        moveTaskToBack(true);
    }
}
