package com.velroro.www.columndesign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.velroro.www.columndesign.fragments.ResultOneFragment;
import com.velroro.www.columndesign.fragments.ResultTwoFragment;

/**
 * Shows the interaction chart about x (ResultOneFragment) and, from the toolbar, the one about y
 * (ResultTwoFragment). Both fragments read this activity's intent extras.
 */
public class ActivityResultMain extends AppCompatActivity {

    // Fully qualified name of the calling screen, given by the section list; null from the main
    // screen.
    String callingClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_main);

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        mActionBarToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle(getIntent().getExtras().getString("section_name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        callingClass = getIntent().getExtras().getString("class");

        if (savedInstanceState == null) {
            showChart(new ResultOneFragment());
        }
    }

    private void showChart(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.result_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.chart_x) {
            showChart(new ResultOneFragment());
        }

        if (id == R.id.chart_y) {
            showChart(new ResultTwoFragment());
        }

        // Up returns to the calling screen, or to the main screen when none was given.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, ActivityMain.class);
            if (callingClass != null) {
                intent.setClassName(this, callingClass);
            }
            startActivity(intent);
            finish();
        }

        return true;
    }
}
