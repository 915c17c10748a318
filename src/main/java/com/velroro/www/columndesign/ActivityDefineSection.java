/*
 * Screen for creating, editing and deleting one rectangular column section, stored through
 * DatabaseHandler and drawn live on a CanvasView. onCreate finds the views, then defineVariables
 * wires listeners, fills the spinners, opens the database and sets up the save and delete buttons.
 * Every text or spinner change writes into the shared columnDefinition and redraws the canvas.
 * getValuesFromUI copies the current inputs into the String fields and spacings that save, delete
 * and the bar-count checks read. The intent extra "calling_class" decides whether leaving goes to
 * ActivityMain or ActivitySectionEditor.
 */
package com.velroro.www.columndesign;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velroro.www.columndesign.customClasses.ColumnDefinition;
import com.velroro.www.columndesign.customClasses.DatabaseHandler;
import com.velroro.www.columndesign.customViews.CanvasView;
import com.velroro.www.columndesign.utilities.EigenAdLoader;
import com.velroro.www.columndesign.utilities.EigenAppRater;
import com.velroro.www.columndesign.utilities.EigenUtilities;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityDefineSection extends AppCompatActivity {

    /**
     * Created here but not read or written anywhere in this class.
     */
    final Bundle sectionDetails = new Bundle();

    Context context;

    TextInputLayout section_name, width, depth, cover;
    CanvasView canvasView;
    Spinner main_bar_dia, stirrup_bar_dia, fck, fy;
    Spinner no_of_bars_depth, no_of_bars_width, no_of_legs_depth, no_of_legs_width;
    /**
     * Live definition shared by all change listeners and the canvas; it is edited in place and
     * passed again to the canvas after each change.
     */
    ColumnDefinition columnDefinition;
    DatabaseHandler dbHandler;

    TextView save_definition, delete_definition;

    /**
     * Gap between adjacent main bars along the width, in the same units as the inputs; set by
     * getValuesFromUI and checked against 40 when the bar count changes.
     */
    float clear_spacing_width;
    float clear_spacing_depth;

    /**
     * True while the layout is in the state the fab's else branch sets; each fab tap flips it.
     */
    boolean isCanvasFull = false;

    /**
     * Snapshot of the inputs as text, refreshed only by getValuesFromUI, so code must call that
     * method before reading these.
     */
    String section_name_value, width_value, depth_value, cover_value, main_bar_dia_value, stirrup_bar_dia_value,
            fck_value, fy_value, no_of_bars_width_value, no_of_bars_depth_value, no_of_legs_width_value, no_of_legs_depth_value;

    /**
     * Pool for the leg-count spinners: a bar count of n offers the first n-1 entries, from "02" up
     * to n written with two digits.
     */
    String[] number = new String[]{"02", "03", "04", "05", "06", "07", "08", "09"};

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_define_section);

        final Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // Alpha 0 makes the app bar background fully transparent while its content stays visible.
        appBarLayout.getBackground().setAlpha(0);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters: defineVariables and setFabClickListener use the view fields that
        // getVariableReferences fills.
        getVariableReferences();
        defineVariables();
        setFabClickListener();

        EigenAdLoader.loadBannerAd(this);
        EigenAdLoader.loadInterstitialAd(this);

    }

    private void getVariableReferences() {
        context = ActivityDefineSection.this;
        section_name = (TextInputLayout) findViewById(R.id.section_name);

        width = (TextInputLayout) findViewById(R.id.width);
        depth = (TextInputLayout) findViewById(R.id.depth);
        cover = (TextInputLayout) findViewById(R.id.clear_cover);

        canvasView = (CanvasView)findViewById(R.id.section_view);

        main_bar_dia = (Spinner)findViewById(R.id.main_bar_diameter);
        stirrup_bar_dia = (Spinner)findViewById(R.id.stirrup_bar_diameter);
        fck = (Spinner)findViewById(R.id.grade_of_concrete);
        fy = (Spinner)findViewById(R.id.grade_of_steel);
        no_of_bars_width = (Spinner)findViewById(R.id.no_of_bars_width);
        no_of_bars_depth = (Spinner)findViewById(R.id.no_of_bars_depth);
        no_of_legs_width = (Spinner)findViewById(R.id.no_of_legs_width);
        no_of_legs_depth = (Spinner)findViewById(R.id.no_of_legs_depth);
        save_definition = (TextView) findViewById(R.id.save_definition);
        delete_definition = (TextView) findViewById(R.id.delete_definition);

    }

    /**
     * Sets up every input and both buttons. Listeners are attached before the adapters, so the
     * selection events that follow setAdapter reach them and rebuild the leg spinners from the
     * default bar counts.
     */
    private void defineVariables() {

        setEditTextChangeListener(width.getEditText(),"width");
        setEditTextChangeListener(depth.getEditText(),"depth");
        setEditTextChangeListener(cover.getEditText(),"clear_cover");

        setSpinnerChangeListener(main_bar_dia,"main_bar_dia");
        setSpinnerChangeListener(stirrup_bar_dia, "stirrup_dia");
        setSpinnerChangeListener(fck,"grade_of_concrete");
        setSpinnerChangeListener(fy,"grade_of_steel");
        setSpinnerChangeListener(no_of_bars_depth,"no_of_layers_depth");
        setSpinnerChangeListener(no_of_bars_width,"no_of_layers_width");
        setSpinnerChangeListener(no_of_legs_depth,"no_of_legs_depth");
        setSpinnerChangeListener(no_of_legs_width,"no_of_legs_width");

        formatSpinner(R.id.main_bar_diameter,R.array.bar_dia_main);
        formatSpinner(R.id.stirrup_bar_diameter,R.array.bar_dia_stirrup);
        formatSpinner(R.id.grade_of_concrete,R.array.grade_of_concrete);
        formatSpinner(R.id.grade_of_steel,R.array.grade_of_steel);
        formatSpinner(R.id.no_of_bars_width,R.array.no_of_bars);
        formatSpinner(R.id.no_of_bars_depth,R.array.no_of_bars);
        formatSpinner(R.id.no_of_legs_depth,R.array.no_of_bars);
        formatSpinner(R.id.no_of_legs_width,R.array.no_of_bars);

        // The String fields must be filled before the first ColumnDefinition is built from them.
        getValuesFromUI();
        // Id 1 here is only used for drawing; save builds a new definition with its own id.
        columnDefinition = new ColumnDefinition(1,section_name_value,width_value,depth_value,
                cover_value,fck_value,fy_value,main_bar_dia_value,stirrup_bar_dia_value, no_of_bars_width_value,
                no_of_bars_depth_value, no_of_legs_width_value, no_of_legs_depth_value);

        // The canvas gets the definition first and is then cleared; the same pair of calls follows
        // every later change.
        canvasView.setParameters(columnDefinition);
        clearCanvas(canvasView);

        dbHandler = new DatabaseHandler(ActivityDefineSection.this);
        final SQLiteDatabase db = dbHandler.getWritableDatabase();

        // The count is read once when the screen opens. The default name, the new id and the
        // delete limit all use this value. After a delete the default name may already exist, so
        // the number is raised until it is free.
        final int section_count = dbHandler.getColumnDefinitionCount(db);

        Bundle bundle = getIntent().getExtras();
        String callingClass;
        // Both branches assign the extra's own value, so callingClass always equals
        // bundle.getString("calling_class").
        if(bundle.getString("calling_class").equals("ActivitySectionEditor")){
            callingClass = "ActivitySectionEditor";
        } else {
            callingClass = bundle.getString("calling_class");
        }
        String name_value = bundle.getString("name");
        // A "name" extra means edit mode: the stored section fills the form. Without it a fresh
        // default name is chosen.
        if(name_value != null) {
            final ColumnDefinition editedColumnDefinition = dbHandler.getColumnDefinition(db, name_value);
            setValuesInUI(editedColumnDefinition);
        } else {
            int number = section_count + 1;
            while (dbHandler.getColumnDefinition(db, "Section-" + number).getValue("name") != null) number++;
            section_name.getEditText().setText("Section-" + String.valueOf(number));
        }

        final String callingClassName = callingClass;

        save_definition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //check for valid inputs
                ArrayList<Boolean> isInputOKList = new ArrayList<Boolean>();
                // Each check adds one flag, so all four run and none stops early; width and depth
                // must fall in 200 to 1500 and cover in 15 to 75, as EigenUtilities defines those
                // bounds.
                isInputOKList.add(EigenUtilities.isValueInBounds(width,200,1500));
                isInputOKList.add(EigenUtilities.isValueInBounds(depth,200,1500));
                isInputOKList.add(EigenUtilities.isValueInBounds(cover,15,75));
                isInputOKList.add(EigenUtilities.isValueNotNull(section_name));

                if(EigenUtilities.areAllTrue(isInputOKList)){

                    // Opened again on each tap: an earlier save or delete closed it before leaving,
                    // and the user may come back to this screen.
                    SQLiteDatabase db = dbHandler.getWritableDatabase();
                    getValuesFromUI();

                    int id = section_count + 1;

                    // A section with the typed name is updated under its stored id; otherwise a
                    // new row is added with id section_count + 1. So renaming an edited section in
                    // the form saves it as a new section and leaves the old one.
                    if (dbHandler.getColumnDefinition(db, section_name_value).getValue("name") != null) {
                        id = dbHandler.getColumnDefinition(db, section_name_value).getID();
                        dbHandler.updateColumnDefinition(db, new ColumnDefinition(
                                id,
                                section_name_value,
                                width_value,
                                depth_value,
                                cover_value,
                                fck_value,
                                fy_value,
                                main_bar_dia_value,
                                stirrup_bar_dia_value,
                                no_of_bars_width_value,
                                no_of_bars_depth_value,
                                no_of_legs_width_value,
                                no_of_legs_depth_value
                        ));
                    } else {
                        dbHandler.addColumnDefinition(db, new ColumnDefinition(
                                id,
                                section_name_value,
                                width_value,
                                depth_value,
                                cover_value,
                                fck_value,
                                fy_value,
                                main_bar_dia_value,
                                stirrup_bar_dia_value,
                                no_of_bars_width_value,
                                no_of_bars_depth_value,
                                no_of_legs_width_value,
                                no_of_legs_depth_value
                        ));
                    }

                    // The handle is closed just before leaving the screen.
                    db.close();
                    // Only the exact value "main" returns to ActivityMain; any other caller
                    // returns to ActivitySectionEditor.
                    if (callingClassName.equals("main")) {
                        startActivity(new Intent(getApplicationContext(), ActivityMain.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), ActivitySectionEditor.class));
                    }
                }
            }
        });

        delete_definition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the count read when the screen opened, not a fresh one. Deletion needs more
                // than 3 stored sections; at 3 or fewer only the warning is shown.
                if(section_count > 3) {
                    // Delete Section
                    SQLiteDatabase db = dbHandler.getWritableDatabase();
                    // Refreshes section_name_value so the name currently in the field is the one
                    // deleted, which may differ from the name the screen opened with.
                    getValuesFromUI();
                    dbHandler.deleteColumnDefinition(db,section_name_value);
                    db.close();
                    if (callingClassName.equals("main")) {
                        startActivity(new Intent(getApplicationContext(), ActivityMain.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), ActivitySectionEditor.class));
                    }
                } else{
                    // Show Alert Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Warning!")
                            .setMessage("Minimum 3 sections required in database.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // Leaving happens even on this path, so the warning always ends
                                // the screen the same way a delete would.
                                public void onClick(DialogInterface dialog, int id) {
                                    if (callingClassName.equals("main")) {
                                        startActivity(new Intent(getApplicationContext(), ActivityMain.class));
                                    } else {
                                        startActivity(new Intent(getApplicationContext(), ActivitySectionEditor.class));
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

    }

    /**
     * Reads every input into the String fields; the grades and diameters are cut with removeUnits,
     * the counts are taken as shown.
     */
    private void getValuesFromUI() {
        section_name_value = section_name.getEditText().getText().toString();
        width_value = width.getEditText().getText().toString();
        depth_value = depth.getEditText().getText().toString();
        cover_value = cover.getEditText().getText().toString();
        // Only the first two characters of the concrete grade label are kept and three of the
        // steel grade label, while the spinner listener stores the full labels in
        // columnDefinition.
        fck_value = removeUnits(fck.getSelectedItem().toString(),0,2);
        fy_value = removeUnits(fy.getSelectedItem().toString(),0,3);
        main_bar_dia_value = removeUnits(main_bar_dia.getSelectedItem().toString(),0,2);
        stirrup_bar_dia_value = removeUnits( stirrup_bar_dia.getSelectedItem().toString(),0,2);
        no_of_bars_width_value = no_of_bars_width.getSelectedItem().toString();
        no_of_bars_depth_value = no_of_bars_depth.getSelectedItem().toString();
        no_of_legs_width_value = no_of_legs_width.getSelectedItem().toString();
        no_of_legs_depth_value = no_of_legs_depth.getSelectedItem().toString();

        // Clear gap between bars = (width - 2*cover - 2*stirrup - main)/(bars - 1) - main.
        // Example: width 300, cover 40, stirrup 8, main 16, 3 bars gives (300-80-16-16)/2 - 16 =
        // 94 - 16 = 78. Empty fields count as 0 through S2F.
        clear_spacing_width = (S2F(width_value) - 2 * S2F(cover_value) - 2 * S2F(stirrup_bar_dia_value) - S2F(main_bar_dia_value)) / (S2F(no_of_bars_width_value) - 1) - S2F(main_bar_dia_value);
        clear_spacing_depth = (S2F(depth_value) - 2 * S2F(cover_value) - 2 * S2F(stirrup_bar_dia_value) - S2F(main_bar_dia_value)) / (S2F(no_of_bars_depth_value) - 1) - S2F(main_bar_dia_value);

    }

    /**
     * Empty text becomes 0; any other text goes to Float.parseFloat, which throws
     * NumberFormatException on text that is not a number.
     */
    private float S2F(String string){
        if(string.equals("")){
            return 0.0f;
        } else {
            return Float.parseFloat(string);
        }
    }

    /**
     * Fills the form from a stored definition. Text fields are set directly; spinners are selected
     * by matching the stored value through EigenUtilities.getIndex.
     */
    private void setValuesInUI(final ColumnDefinition columnDefinition){
        section_name.getEditText().setText(columnDefinition.getValue("name"));
        width.getEditText().setText(columnDefinition.getValue("width"));
        depth.getEditText().setText(columnDefinition.getValue("depth"));
        cover.getEditText().setText(columnDefinition.getValue("clear_cover"));
        fck.setSelection(EigenUtilities.getIndex(fck, columnDefinition.getValue("grade_of_concrete")));
        fy.setSelection(EigenUtilities.getIndex(fy, columnDefinition.getValue("grade_of_steel")));
        main_bar_dia.setSelection(EigenUtilities.getIndex(main_bar_dia, columnDefinition.getValue("main_bar_dia")));
        stirrup_bar_dia.setSelection(EigenUtilities.getIndex(stirrup_bar_dia, columnDefinition.getValue("stirrup_dia")));
        no_of_bars_width.setSelection(EigenUtilities.getIndex(no_of_bars_width, columnDefinition.getValue("no_of_layers_width")));
        no_of_bars_depth.setSelection(EigenUtilities.getIndex(no_of_bars_depth, columnDefinition.getValue("no_of_layers_depth")));

        // Selecting the bar counts fires their listeners, which replace the leg spinners' adapters
        // and lose any selection made on them before. The 500 ms delay lets that happen first, so
        // the stored leg counts are then chosen in the new lists.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                no_of_legs_width.setSelection(EigenUtilities.getIndex(no_of_legs_width, columnDefinition.getValue("no_of_legs_width")));
                no_of_legs_depth.setSelection(EigenUtilities.getIndex(no_of_legs_depth, columnDefinition.getValue("no_of_legs_depth")));
            }
        }, 500);  // 500 milliseconds delay
    }

    /**
     * Keeps characters start to end-1 and throws StringIndexOutOfBoundsException if the text is
     * shorter than end. Example: with 0 and 2 a label starting "16" gives "16".
     */
    private String removeUnits(String text, int start, int end){
        return text.substring(start,end);
    }

    private void setEditTextChangeListener(EditText editText, final String key) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or blank text is ignored, so the definition and canvas keep the last
                // non-empty value while a field is cleared. Stored text is untrimmed.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    columnDefinition.setValue(key,String.valueOf(s));
                    canvasView.setParameters(columnDefinition);
                    clearCanvas(canvasView);
                }
            }
        });
    }

    /**
     * One listener per spinner: it updates the definition under the given key and redraws. For the
     * two bar-count spinners it also checks bar spacing and rebuilds the matching leg list.
     */
    private void setSpinnerChangeListener(final Spinner spinner, final String key) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Grades are stored as the full label; every other spinner keeps only the first
                // two characters of its label.
                if(key.equals("grade_of_concrete") || key.equals("grade_of_steel")){
                    columnDefinition.setValue(key,spinner.getSelectedItem().toString());
                } else {
                    columnDefinition.setValue(key,removeUnits(spinner.getSelectedItem().toString(),0,2));
                }
                canvasView.setParameters(columnDefinition);
                clearCanvas(canvasView);
                // Refreshes the fields so clear_spacing_width reflects the new count. Below 40 a
                // warning appears and OK goes back to the first count; otherwise the width leg
                // spinner offers from 2 up to the bar count.
                if(spinner == no_of_bars_width) {
                    getValuesFromUI();
                    if(clear_spacing_width < 40){
                        // Show Alert Dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Warning!")
                                .setMessage(getResources().getString(R.string.clear_spacing_warning_width))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Setting index 0 fires this listener again, which
                                        // rechecks spacing and rebuilds the leg list for that
                                        // count.
                                        no_of_bars_width.setSelection(0);
                                        getValuesFromUI();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Example: 3 bars gives copyOfRange(number, 0, 2) = {"02","03"}. Replacing
                        // the adapter resets the leg selection to its first entry.
                        String[] newArray = Arrays.copyOfRange(number, 0,(Integer.valueOf(spinner.getSelectedItem().toString()))-1);
                        formatSpinner(R.id.no_of_legs_width,newArray);
                    }
                }
                // Same check along the depth. Example: depth 300, cover 40, stirrup 8, main 16 and
                // 5 bars gives (300-80-16-16)/4 - 16 = 47 - 16 = 31, under 40, so the warning
                // shows.
                if(spinner == no_of_bars_depth) {
                    getValuesFromUI();
                    if(clear_spacing_depth < 40){
                        // Show Alert Dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Warning!")
                                .setMessage(getResources().getString(R.string.clear_spacing_warning_depth))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        no_of_bars_depth.setSelection(0);
                                        getValuesFromUI();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        String[] newArray = Arrays.copyOfRange(number, 0,(Integer.valueOf(spinner.getSelectedItem().toString()))-1);
                        formatSpinner(R.id.no_of_legs_depth,newArray);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Used after every parameter change so the canvas redraws with the new definition.
     */
    public void clearCanvas(CanvasView v){
        v.clearCanvas();
    }

    /**
     * Fills a spinner from a string-array resource; both list and drop-down rows use
     * R.layout.spinner_item. Setting a new adapter replaces the old items and selection.
     */
    public void formatSpinner(int resourceID, int stringArray){
        Resources res = getResources();
        Spinner spinner = (Spinner) findViewById(resourceID);
        String[] stringOfValues = res.getStringArray(stringArray);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, stringOfValues);

        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Same as the resource version but takes a built array; the bar-count listeners use it to
     * rebuild the leg lists.
     */
    public void formatSpinner(int resourceID, String[] stringOfValues){

        Spinner spinner = (Spinner) findViewById(resourceID);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, stringOfValues);

        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The fab switches between two layouts by changing the section layout's weight, moving the fab
     * and swapping its arrow icon; isCanvasFull records which layout is showing.
     */
    private void setFabClickListener() {

        final LinearLayout fab = (LinearLayout)findViewById(R.id.fab);
        final ImageView fab_image = (ImageView) findViewById(R.id.fab_image);
        final LinearLayout defineSection = (LinearLayout)findViewById(R.id.layout_define_section_scroll_view);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isCanvasFull) {

                    // Expand Scroll View
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    p.weight = 0;
                    defineSection.setLayoutParams(p);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;
                    // Converts 16 dp to pixels; with density 2.0 the bottom padding is 32 px.
                    float dimension_scale = getResources().getDisplayMetrics().density;
                    int margin = (int) (16 * dimension_scale);
                    fab.setLayoutParams(layoutParams);
                    fab.setPadding(0,0,0,margin);
                    fab_image.setImageResource(R.drawable.arrow_drop_up);

                    isCanvasFull = false;
                } else {

                    // Expand Canvas View
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    p.weight = 1;
                    defineSection.setLayoutParams(p);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT;
                    fab.setLayoutParams(layoutParams);
                    // Padding is removed because the fab is centred vertically in this state.
                    fab.setPadding(0,0,0,0);
                    fab_image.setImageResource(R.drawable.arrow_drop_down);

                    isCanvasFull = true;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so EigenAppRater sees each return to this
        // screen.
        EigenAppRater.app_launched(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the handle when the screen is left without a save or delete.
        dbHandler.close();
        super.onDestroy();
    }
}
