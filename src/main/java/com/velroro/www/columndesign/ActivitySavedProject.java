/*
 * Reads the saved project titles from the default preferences, pairs each with the description
 * kept in the preferences file of the same name, and shows the pairs as two-line rows. A tap sends
 * the tapped title to ActivityMain in the loadProject extra.
 */
package com.velroro.www.columndesign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velroro.www.columndesign.utilities.EigenUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the saved projects, whose titles are kept under "urls"; each title names the preferences
 * file holding that project. A tap opens the project on the main screen.
 */
public class ActivitySavedProject extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_project);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle("Saved projects");

        // Empty when nothing is stored under urls or the stored JSON fails to parse, since
        // getStringArrayPref then returns an empty list; titles is final so the click listener can
        // read it.
        final ArrayList<String> titles = EigenUtilities.getStringArrayPref(this, "urls");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String title : titles) {
            Map<String, String> row = new HashMap<>();
            row.put("title", title);
            // A project file without a description shows an empty second line.
            row.put("description", getSharedPreferences(title, MODE_PRIVATE).getString("description", ""));
            rows.add(row);
        }

        ListView projectList = (ListView) findViewById(R.id.project_list);
        // With no titles the adapter has no rows, so the empty_list view shows instead.
        projectList.setEmptyView(findViewById(R.id.empty_list));
        projectList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "description"}, new int[]{android.R.id.text1, android.R.id.text2}));
        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivitySavedProject.this, ActivityMain.class);
                // The rows were built one per title in the same order, so the clicked position
                // indexes titles directly.
                intent.putExtra("loadProject", titles.get(position));
                startActivity(intent);
            }
        });
    }
}
