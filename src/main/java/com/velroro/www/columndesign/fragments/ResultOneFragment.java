/*
 * Shows an interaction chart of axial force against moment for one column section, using the
 * moment stored under the bending_moment_x extra. onCreateView inflates the layout and attaches a
 * one-shot circular reveal to the container's first layout pass. onActivityCreated then reads the
 * section name and loads from the host activity's intent extras, and loads that section from the
 * database. It runs InteractionChartEngine on the section and hands the resulting force and moment
 * arrays, plus the applied load, to an InteractionChartView that is added to the content frame
 * after a short delay. onAttach must run first so mActivity is set, and onPause and onResume later
 * toggle the chart view created in onActivityCreated.
 */
package com.velroro.www.columndesign.fragments;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.velroro.www.columndesign.R;
import com.velroro.www.columndesign.customClasses.ColumnDefinition;
import com.velroro.www.columndesign.customClasses.DatabaseHandler;
import com.velroro.www.columndesign.customViews.InteractionChartView;
import com.velroro.www.columndesign.engines.InteractionChartEngine;
import com.velroro.www.columndesign.utilities.EigenAdLoader;

public class ResultOneFragment extends Fragment {


    /**
     * Every log call in this fragment uses this tag, and ResultTwoFragment uses the same value, so
     * the logs of both fragments appear under one tag.
     */
    private static final String TAG = "View Size:";

    /**
     * These names must match the keys the launching activity put into its intent extras.
     */
    private static final String KEY_AXIAL_FORCE = "axial_force";
    private static final String KEY_BM_X = "bending_moment_x";
    private static final String KEY_GRADE_CONCRETE = "grade_of_concrete";
    private static final String KEY_GRADE_STEEL = "grade_of_steel";


    /**
     * This is null until onActivityCreated, which runs before onResume, so onPause and onResume
     * can use it without a check.
     */
    private InteractionChartView interactionChartView;

    /**
     * Set in onAttach; used for the display metrics, the database, the engine calculation and the
     * ad loader.
     */
    private Activity mActivity;


    FrameLayout frameLayout;


    public ResultOneFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.v(TAG, Float.toString(container.getWidth()));
        // The listener fires on the container's next layout, when it can be animated, and removes
        // itself at once so the reveal plays only once.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onLayoutChange(final View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);

                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Example for a 1080x1920 portrait screen: cx=1920 (the bottom edge), cy=1080,
                // cx2=180, finalRadius=2304; the farthest corner from (180,1920) is about 2120 px
                // away, so the circle covers the whole view when it ends.
                final int cx = dm.heightPixels;
                final int cy = dm.widthPixels;
                final int cx2 = cy / 6;
                final float finalRadius = Math.max(cy, cx) * 1.2f;

                // circular reveal from the bottom edge
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // ViewAnimationUtils.createCircularReveal exists only from API 21, hence the
                    // version check and @TargetApi(Build.VERSION_CODES.LOLLIPOP).
                    Animator anim = ViewAnimationUtils.createCircularReveal(
                            v, cx2, cx, 0f, finalRadius);
                    // The radius grows from 0 to finalRadius over 500 ms, easing in and out.
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setDuration(500);
                    anim.start();
                }
            }
        });
        Log.v(TAG,"CreateViewEnd");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_result_one, container, false);
    }


    /**
     * A method that allows the fragment clear canvas
     *
     * @param view
     */
    public void clearCanvas(View view) {
        // The view argument is ignored; this always clears the fragment's own chart view.
        interactionChartView.clearCanvas();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        interactionChartView = new InteractionChartView(getContext());
        frameLayout = (FrameLayout) getView().findViewById(R.id.contentFrame);

        // The Handler binds to the thread calling onActivityCreated, the main thread, so addView
        // runs on it about 150 ms later, after all the setup below has run.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                /// add the chart view after a short delay
                frameLayout.addView(interactionChartView);
            }
        }, 150);


        // Inputs come from the activity's intent, not from fragment arguments; Bundle.getFloat
        // returns 0f for a missing key.
        Bundle arguments = getActivity().getIntent().getExtras();

        String section_name = arguments.getString("section_name");
        float columnForce = arguments.getFloat(KEY_AXIAL_FORCE);
        float columnMoment = arguments.getFloat(KEY_BM_X);


        // The database is opened only to read this one definition and is closed once the chart is
        // set up.
        DatabaseHandler dbHandler = new DatabaseHandler(mActivity);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ColumnDefinition columnDefinition = dbHandler.getColumnDefinition(db, section_name);

        // setInputData must come before performCalculation, and the getters are read only after
        // the calculation.
        InteractionChartEngine interactionChartEngine_x = new InteractionChartEngine();
        interactionChartEngine_x.setInputData(columnDefinition);
        interactionChartEngine_x.performCalculation(mActivity);
        float[] force = interactionChartEngine_x.getForce();
        float[] moment = interactionChartEngine_x.getMoment();
        float max_moment = interactionChartEngine_x.getMaxMoment();

        Bundle bundle = new Bundle();
        bundle.putFloatArray("force", force);
        bundle.putFloatArray("moment", moment);
        // color1 tells this chart apart from ResultTwoFragment's, which uses color2.
        bundle.putInt("color", ContextCompat.getColor(getContext(), R.color.color1));
        bundle.putFloat("max_moment", max_moment);
        interactionChartView.setParameters(bundle);

        interactionChartView.setLoad(columnForce, columnMoment);

        // The canvas is cleared only after the parameters and the load have been set.
        ResultOneFragment.this.clearCanvas(interactionChartView);

        db.close();

        EigenAdLoader.loadInterstitialAd(mActivity);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity() already returns the host activity once super.onAttach has run.
        mActivity = getActivity();
    }


    /**
     * Stops the chart drawing thread and hides the chart view.
     */
    @Override
    public void onPause() {
        Log.v(TAG, "fragment1:onPause");
        super.onPause();
        // Stops the chart's drawing thread while the fragment is not in the foreground; onResume
        // only makes the view visible again.
        interactionChartView.setThreadRunning(false);
        interactionChartView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();
        interactionChartView.setVisibility(View.VISIBLE);
    }


}
