package com.velroro.www.columndesign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the screens with the navigation drawer: holds the context and joins the drawer's items
 * to the app's screens.
 */
public class ActivityBase extends AppCompatActivity {

    Context                             context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * Call after setContentView and before setSupportActionBar: the toolbar's navigation icon then
     * becomes the action bar's home button, and the subclass opens the drawer on android.R.id.home.
     */
    protected void onCreateDrawer(Bundle savedInstanceState) {
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(new DrawerArrowDrawable(this));

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                // Column design is this screen, so its item only closes the drawer.
                if (id == R.id.nav_sections) {
                    startActivity(new Intent(context, ActivitySectionEditor.class));
                } else if (id == R.id.nav_theory) {
                    startActivity(new Intent(context, ActivityTheory.class));
                } else if (id == R.id.nav_saved_projects) {
                    startActivity(new Intent(context, ActivitySavedProject.class));
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });
    }
}
