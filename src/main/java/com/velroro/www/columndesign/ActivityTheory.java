/*
 * Builds three parallel lists that describe four theory chapters and gives them to TheoryAdapter
 * as the RecyclerView's data. Up in the toolbar finishes this screen rather than starting a
 * parent. Each chapter name is also an asset name, and the tests open that name plus .json from
 * the app's assets.
 */
package com.velroro.www.columndesign;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.velroro.www.columndesign.adapters.TheoryAdapter;

import java.util.ArrayList;

/**
 * Lists the theory chapters; a tap on a card opens the chapter's JSON asset in ActivityChapterContent.
 */
public class ActivityTheory extends AppCompatActivity {

    RecyclerView                        recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theory);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle("Theory");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActionBarToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // Parallel lists: title, summary and asset name (without .json) of each chapter.
        ArrayList<String>               titleList   = new ArrayList<>();
        ArrayList<String>               contentList = new ArrayList<>();
        ArrayList<String>               chapterList = new ArrayList<>();

        // Each chapter adds one entry to all three lists in the same order, so index i in each
        // list describes the same card; adding to only one list would shift every later card.
        titleList.add("Concrete and steel");
        contentList.add("The concrete stress block and the steel stress-strain tables for Fe415 and Fe500.");
        // Must match an asset file named chapter_materials.json.
        chapterList.add("chapter_materials");

        titleList.add("Interaction curve");
        contentList.add("How the axial force - moment curve is built and how the capacity is read off it.");
        chapterList.add("chapter_interaction");

        titleList.add("Torsion, shear and ratios");
        contentList.add("Torsion as extra moment and shear, the concrete shear capacity and the interaction ratios.");
        chapterList.add("chapter_shear");

        titleList.add("Using the app");
        contentList.add("Loads, sections, results and saved projects, screen by screen.");
        chapterList.add("chapter_info");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new TheoryAdapter(this, titleList, contentList, chapterList));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
