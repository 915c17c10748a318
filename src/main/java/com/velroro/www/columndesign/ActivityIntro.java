/*
 * Works as a launcher screen: tapping one of three cards opens ActivityMain, ActivityTheory or
 * ActivitySavedProject with a custom transition, and tapping a text link opens a web page through
 * an implicit intent. Alongside the listeners, onCreate creates a QueryInventory that onDestroy
 * later destroys, and starts EigenTimeManager's timer with this activity.
 */
package com.velroro.www.columndesign;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.velroro.www.columndesign.utilities.EigenTimeManager;
import com.velroro.www.columndesign.utilities.QueryInventory;

public class ActivityIntro extends AppCompatActivity {

    /**
     * Assigned only in onCreate and destroyed in onDestroy, so onDestroy depends on onCreate
     * having run first.
     */
    QueryInventory query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        final CardView        one_way_slab      = (CardView) findViewById(R.id.one_way_slab);
        final CardView        two_way_slab      = (CardView) findViewById(R.id.two_way_slab);
        final TextView        web_link          = (TextView) findViewById(R.id.web_link);
        final CardView        saved_project     = (CardView) findViewById(R.id.saved_project);
        // Kept because inside the anonymous listeners below, this refers to the listener, not to
        // the activity that the intents need.
        final ActivityIntro   intro             = ActivityIntro.this;

        one_way_slab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(intro, ActivityMain.class));
                // Called straight after startActivity so this pair of animations replaces the
                // default one for this transition.
                overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
            }
        });

        two_way_slab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(intro, ActivityTheory.class));
                overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
            }
        });

        saved_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(intro, ActivitySavedProject.class));
                overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
            }
        });

        web_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An implicit intent with ACTION_VIEW and CATEGORY_BROWSABLE lets the system
                // choose an app that can open the web address; unlike the card taps, no custom
                // animation is applied.
                Intent myIntent = new Intent();
                myIntent.setAction(Intent.ACTION_VIEW);
                myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                myIntent.setData(Uri.parse("https://www.structuredesign.example"));
                startActivity(myIntent);
            }
        });
        query = new QueryInventory(this);
        EigenTimeManager.startTimer(this);

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        query.destroy();
    }
}
