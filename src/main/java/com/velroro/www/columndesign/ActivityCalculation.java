/*
 * Shows the result of a column calculation passed in through the launching intent, and draws the
 * section named there on a canvas. onCreate fills the "detail" cells of the results table, in
 * order, with HTML strings from the "calculation" array and stripes alternate rows grey. It then
 * sets the interaction-ratio note and calls loadCanvasWithData, which reads that section's
 * ColumnDefinition from the database into the canvas. Banner and interstitial ads load on create,
 * and the app-rating prompt is checked on each resume.
 */
package com.velroro.www.columndesign;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.velroro.www.columndesign.customClasses.ColumnDefinition;
import com.velroro.www.columndesign.customClasses.DatabaseHandler;
import com.velroro.www.columndesign.customViews.CanvasView;
import com.velroro.www.columndesign.utilities.EigenAdLoader;
import com.velroro.www.columndesign.utilities.EigenAppRater;

public class ActivityCalculation extends AppCompatActivity {

    CanvasView canvasView;
    TextView interactionRatioNote;
    SharedPreferences pref_premium;
    Boolean isAdsDisabled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculation);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // Alpha 0 makes the app bar background fully transparent, so only the toolbar icons show
        // over the content.
        appBarLayout.getBackground().setAlpha(0);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EigenAdLoader.loadBannerAd(this);
        EigenAdLoader.loadInterstitialAd(this);


        // Canvas View
        canvasView = (CanvasView) findViewById(R.id.canvas_section_detail);

        // Pressed Column data
        Bundle bundle = getIntent().getExtras();

        String[] calculation   = bundle.getStringArray("calculation");
        String section         = bundle.getString("section");

        if(bundle != null) {
            // populate the table
            TableLayout stk = (TableLayout) findViewById(R.id.table);
            int j = 0, x = 0;
            // j counts only TableRow children, so rows 0, 2, 4 of those rows turn grey even if
            // other views sit between them. x advances only on cells whose text is "detail", so
            // calculation must hold at least as many entries as there are such cells.
            for (int i = 0; i < stk.getChildCount() - 1; i++) {        // the last child is skipped
                View tr = stk.getChildAt(i);
                if (tr instanceof TableRow) {
                    TableRow tr_child = (TableRow) tr;
                    if(j%2 == 0) {
                        tr_child.setBackgroundColor(getResources().getColor(R.color.grey_background));
                    }
                    j++;
                    TextView tv = (TextView) tr_child.getChildAt(1);
                    if(tv != null) {
                        if(tv.getText().toString().equals("detail")) {
                            // constructing the table
                            tv.setText(Html.fromHtml(calculation[x]));
                            x = x + 1;
                        }
                    }
                }
            }

            interactionRatioNote = (TextView) findViewById(R.id.IR_note);
            interactionRatioNote.setText(bundle.getString("interactionRatioNote"));

        }

        loadCanvasWithData(section);

    }


    /**
     * Opens a readable database, looks up the definition for section_name and closes the database
     * afterwards. If no definition is found, the canvas is left unconfigured.
     */
    public void loadCanvasWithData(String section_name) {

        DatabaseHandler dbHandler = new DatabaseHandler(this);
        SQLiteDatabase db = dbHandler.getReadableDatabase();

        // reading data
        ColumnDefinition columnDefinition = dbHandler.getColumnDefinition(db, section_name);
        if(columnDefinition != null) {
            canvasView.setParameters(columnDefinition);
            canvasView.setColor(R.color.colorPrimary);
            // Runs only after setParameters and setColor, so the canvas is cleared with the new
            // definition already in place.
            clearCanvas(canvasView);
        }

        db.close();

    }

    public void clearCanvas(View v) {
        canvasView.clearCanvas();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, not only the first launch.
        EigenAppRater.app_launched(this);

    }
}
