/*
 * Reads every column definition from the database, then hands the list, the RecyclerView and the
 * canvas to SectionListAdapter, which ties the highlighted row to the drawing. The database is
 * opened and closed here, before the adapter is built.
 */
package com.velroro.www.columndesign;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.velroro.www.columndesign.adapters.SectionListAdapter;
import com.velroro.www.columndesign.customClasses.ColumnDefinition;
import com.velroro.www.columndesign.customClasses.DatabaseHandler;
import com.velroro.www.columndesign.customViews.CanvasView;

import java.util.ArrayList;

/**
 * Lists every section in the database; the highlighted one is drawn on the canvas above the list.
 */
public class ActivitySectionEditor extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_editor);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle("Sections");

        CanvasView canvasView = (CanvasView) findViewById(R.id.canvas_section_detail);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        DatabaseHandler dbHandler = new DatabaseHandler(this);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        // new ArrayList copies the returned collection, so the adapter's list does not depend on
        // what the handler returned.
        ArrayList<ColumnDefinition> columnDefinitionList = new ArrayList<ColumnDefinition>(dbHandler.getAllColumnDefinitions(db));
        // Closed before the list is shown; the adapter gets only the loaded objects, not the
        // database.
        db.close();

        // The layout manager is set before the adapter, which RecyclerView needs before it can lay
        // out any rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SectionListAdapter adapter = new SectionListAdapter(this, recyclerView, columnDefinitionList, canvasView);
        recyclerView.setAdapter(adapter);
        // The adapter highlights the first row at start, so that section is the one drawn.
        adapter.loadCanvasWithData(0);
    }
}
