/*
 * Shows the interaction chart for the other bending direction, using the moment stored under the
 * bending_moment_y extra. The flow matches ResultOneFragment: onCreateView inflates the layout and
 * sets a one-shot circular reveal. onActivityCreated reads the intent extras, loads the section
 * from the database, and runs InteractionChartEngine. Here the engine receives a ColumnDefinition
 * rebuilt by swapDirection instead of the database copy. It hands the results and the load to a
 * delayed-added InteractionChartView drawn in color2. onAttach must set mActivity first, and
 * onPause and onResume toggle the chart view created in onActivityCreated.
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

public class ResultTwoFragment extends Fragment {

    /**
     * This tag matches ResultOneFragment's, so both fragments log under one tag.
     */
    private static final String TAG = "View Size:";

    /**
     * These must match the keys in the launching activity's intent extras; this fragment reads the
     * y moment instead of the x moment.
     */
    private static final String KEY_AXIAL_FORCE = "axial_force";
    private static final String KEY_BM_Y = "bending_moment_y";
    private static final String KEY_GRADE_CONCRETE = "grade_of_concrete";
    private static final String KEY_GRADE_STEEL = "grade_of_steel";


    /**
     * Created in onActivityCreated, before onResume and onPause use it.
     */
    private InteractionChartView interactionChartView;

    /**
     * Host activity cached in onAttach for display metrics, database access, the calculation and
     * ads.
     */
    private Activity mActivity;

    FrameLayout frameLayout;

    public ResultTwoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fires on the container's first layout and removes itself, so the reveal runs once per
        // view creation.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onLayoutChange(final View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);

                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                final int cx = dm.heightPixels;
                final int cy = dm.widthPixels;
                // The reveal starts at the bottom centre: on a 1080x1920 screen, cx2=540 and
                // cx=1920, finalRadius=2304, and the farthest corner (0,0) is about 1995 px away,
                // so the full view is covered.
                final int cx2 = cy / 2;
                final float finalRadius = Math.max(cy, cx) * 1.2f;

                // circular reveal from the bottom edge
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // ViewAnimationUtils.createCircularReveal exists only from API 21, hence the
                    // version check and @TargetApi(Build.VERSION_CODES.LOLLIPOP).
                    Animator anim = ViewAnimationUtils.createCircularReveal(
                            v, cx2, cx, 0f, finalRadius);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setDuration(500);
                    anim.start();
                }
            }
        });
        Log.v(TAG,"CreateViewEnd");
        // The fragment manager attaches the returned view, hence attachToRoot is false.
        return inflater.inflate(R.layout.fragment_result_two, container, false);
    }


    /**
     * A method that allows the fragment clear canvas
     *
     * @param view
     */
    public void clearCanvas(View view) {
        // Ignores its argument and clears this fragment's chart view.
        interactionChartView.clearCanvas();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        interactionChartView = new InteractionChartView(getContext());

        frameLayout = (FrameLayout) getView().findViewById(R.id.contentFrame);

        // The Handler is created on the main thread here, so the delayed addView runs there after
        // roughly 150 ms, once the rest of this method has finished.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                /// add the chart view after a short delay
                frameLayout.addView(interactionChartView);

            }
        }, 150);


        // Missing float keys read back as 0f from the Bundle.
        Bundle arguments = getActivity().getIntent().getExtras();

        String section_name = arguments.getString("section_name");
        float columnForce = arguments.getFloat(KEY_AXIAL_FORCE);
        float columnMoment = arguments.getFloat(KEY_BM_Y);

        // The database is opened, read for the section named in the extras, and closed after the
        // chart is configured.
        DatabaseHandler dbHandler = new DatabaseHandler(mActivity);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        ColumnDefinition columnDefinition = dbHandler.getColumnDefinition(db, section_name);

        InteractionChartEngine interactionChartEngine_y = new InteractionChartEngine();
        // The engine gets the new object built by swapDirection, not the definition read from the
        // database.
        interactionChartEngine_y.setInputData(swapDirection(columnDefinition));
        interactionChartEngine_y.performCalculation(mActivity);
        float[] force = interactionChartEngine_y.getForce();
        float[] moment = interactionChartEngine_y.getMoment();
        float max_moment = interactionChartEngine_y.getMaxMoment();

        Bundle bundle = new Bundle();
        bundle.putFloatArray("force", force);
        bundle.putFloatArray("moment", moment);
        // color2 sets this chart's colour apart from the first fragment's color1.
        bundle.putInt("color", ContextCompat.getColor(getContext(), R.color.color2));
        bundle.putFloat("max_moment", max_moment);
        interactionChartView.setParameters(bundle);

        interactionChartView.setLoad(columnForce, columnMoment);

        // Clears the canvas after the parameters and load are in place.
        ResultTwoFragment.this.clearCanvas(interactionChartView);

        db.close();

        EigenAdLoader.loadInterstitialAd(mActivity);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    /**
     * Builds a new ColumnDefinition from columnDefinition's values, passed in the order id, name,
     * depth, width, cover, grades, bar and stirrup diameters, then layer and leg counts. A new object is
     * returned, so the definition read from the database is not reused directly.
     */
    public ColumnDefinition swapDirection(ColumnDefinition columnDefinition) {
        // The id and twelve values are fetched by string key, so these keys must match the ones
        // ColumnDefinition.getValue recognises.
        return new ColumnDefinition(
                columnDefinition.getID(), columnDefinition.getValue("name"),
                columnDefinition.getValue("depth"), columnDefinition.getValue("width"),
                columnDefinition.getValue("clear_cover"), columnDefinition.getValue("grade_of_concrete"),
                columnDefinition.getValue("grade_of_steel"), columnDefinition.getValue("main_bar_dia"),
                columnDefinition.getValue("stirrup_dia"), columnDefinition.getValue("no_of_layers_depth"),
                columnDefinition.getValue("no_of_layers_width"), columnDefinition.getValue("no_of_legs_depth"),
                columnDefinition.getValue("no_of_legs_width")
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "fragment2:onPause");
        // Halts the drawing thread and hides the chart while paused; onResume only restores
        // visibility.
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
