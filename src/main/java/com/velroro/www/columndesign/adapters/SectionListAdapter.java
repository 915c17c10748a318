/*
 * Binds a list of column section definitions into RecyclerView cards that show each section's name
 * and its width by depth in mm, and keeps one card highlighted as the current selection. Tapping a
 * card's selection area moves the highlight from the previously selected holder to the tapped one
 * and records the new position. It then reloads the shared canvas with that section's definition,
 * read fresh from the database by name. The edit and chart icons open other activities and pass
 * the section name in a bundle. An attach/detach listener on the RecyclerView re-applies the
 * highlight colours whenever a child view enters or leaves the window, so recycled views are
 * repainted to match the recorded selection.
 */
package com.velroro.www.columndesign.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velroro.www.columndesign.ActivityDefineSection;
import com.velroro.www.columndesign.ActivityResultMain;
import com.velroro.www.columndesign.R;
import com.velroro.www.columndesign.customClasses.ColumnDefinition;
import com.velroro.www.columndesign.customClasses.DatabaseHandler;
import com.velroro.www.columndesign.customViews.CanvasView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

public class SectionListAdapter extends RecyclerView.Adapter<SectionListAdapter.MyViewHolder> {

    /**
     * Kept so the click handler can look up the holder of the previously selected row by adapter
     * position.
     */
    public RecyclerView recyclerView;

    private ArrayList<ColumnDefinition> columnDefinitionArrayList;
    private Context mContext;
    /**
     * Shared drawing view outside the list; the adapter only pushes a section definition into it
     * and clears it.
     */
    private CanvasView canvasView;

    // The position of the currently selected item.
    private int previousPosition = 0;

    /**
     * Caches the child views of card_section_detail so binding and selection painting avoid
     * repeated lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, sub_title;
        public CardView cardView;
        public LinearLayout background;
        public NativeExpressAdView ad_View;

        public LinearLayout display_selection;
        public ImageView edit_section, draw_interaction_chart;

        CanvasView canvas;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tite);
            sub_title = (TextView) view.findViewById(R.id.sub_tite);
            display_selection = (LinearLayout) view.findViewById(R.id.display_selection);
            edit_section = (ImageView) view.findViewById(R.id.edit_section);
            draw_interaction_chart = (ImageView) view.findViewById(R.id.draw_interaction_chart);
            cardView = (CardView) view.findViewById(R.id.cardView);
            background = (LinearLayout) view.findViewById(R.id.background);
            ad_View = (NativeExpressAdView) view.findViewById(R.id.adView);
        }
    }

    public SectionListAdapter(Context mContext, RecyclerView recyclerView,
                              ArrayList<ColumnDefinition> columnDefinitionArrayList, CanvasView canvas) {
        this.recyclerView = recyclerView;
        this.mContext = mContext;
        this.columnDefinitionArrayList = columnDefinitionArrayList;
        this.canvasView = canvas;
        // Registered once per adapter, before any binding, so every later attach or detach of a
        // row repaints it against previousPosition.
        checkOffScreenView(recyclerView);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_section_detail, parent, false);

        return new SectionListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // User Interface Variables
        String sub_title_text = "";

        // The "name" value is also the key used for the database lookup and is the value passed to
        // both launched activities.
        holder.title.setText(String.valueOf(columnDefinitionArrayList.get(position).getValue("name")));

        // Example: width "300" and depth "450" give the subtitle "300mm X 450mm".
        sub_title_text = columnDefinitionArrayList.get(position).getValue("width");
        sub_title_text = sub_title_text + "mm X ";
        sub_title_text = sub_title_text + columnDefinitionArrayList.get(position).getValue("depth") + "mm";
        holder.sub_title.setText(sub_title_text);

        // Besides colouring the row, this installs the selection click listener, which captures
        // this bind-time position.
        toggleSelection(holder, position);
        setClickListeners(holder, position);
    }

    /**
     * Both listeners capture the position from the bind and read the list entry at that index when
     * clicked.
     */
    private void setClickListeners(MyViewHolder holder, final int position) {
        // Click Listener for Selecting a particular section for Edit
        holder.edit_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, ActivityDefineSection.class);
                final Bundle bundle = new Bundle();

                // The edit screen gets the name under "name" plus a fixed "calling_class" value;
                // the chart screen below uses different keys, "section_name" and "class".
                bundle.putString("name",
                        String.valueOf(columnDefinitionArrayList.get(position).getValue("name")));
                bundle.putString("calling_class", "ActivitySectionEditor");

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // Click Listener for selection and drawing of global chart of the selected section
        holder.draw_interaction_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, ActivityResultMain.class);
                final Bundle bundle = new Bundle();

                bundle.putString("section_name",
                        String.valueOf(columnDefinitionArrayList.get(position).getValue("name")));
                bundle.putString("class", "com.velroro.www.columndesign.ActivitySectionEditor");

                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return columnDefinitionArrayList.size();
    }


    /**
     * Paints the row selected (dark grey, white text, light icons) when its position equals
     * previousPosition, otherwise unselected, then sets the tap handler; a null holder is ignored
     * entirely.
     */
    private void toggleSelection(final MyViewHolder holder, final int position) {
        // Initial Highlight of first Item in List
        if (holder != null) {
            if (position == previousPosition) {
                holder.background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_grey));
                holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.sub_title.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.edit_section.setImageResource(R.drawable.edit_light);
                holder.draw_interaction_chart.setImageResource(R.drawable.play_light);
            } else {
                holder.background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                holder.sub_title.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
                holder.edit_section.setImageResource(R.drawable.edit_dark);
                holder.draw_interaction_chart.setImageResource(R.drawable.play_dark);
            }

            // The selected item is highlighted
            holder.display_selection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns null when the old selected row is not currently laid out; that row
                    // then gets unselected colours when it is next attached or bound, because
                    // previousPosition will no longer match it.
                    MyViewHolder previousHolder = (MyViewHolder) recyclerView.findViewHolderForAdapterPosition(previousPosition);
                /*Check the previous and the current selected item
                    If these are same then this means that no change in the selected index
                */
                    if (position != previousPosition) {
                        // Changing the previous item to not selected
                        if (previousHolder != null) {
                            // Example: with row 0 selected, tapping row 3 repaints row 0 white
                            // here and row 3 dark grey below.
                            previousHolder.background.setBackgroundColor(
                                    ContextCompat.getColor(mContext, R.color.white));
                            previousHolder.title.setTextColor(
                                    ContextCompat.getColor(mContext, R.color.text_primary));
                            previousHolder.sub_title.setTextColor(
                                    ContextCompat.getColor(mContext, R.color.text_secondary));
                            previousHolder.edit_section.setImageResource(R.drawable.edit_dark);
                            previousHolder.draw_interaction_chart.setImageResource(R.drawable.play_dark);
                        }
                        // Changing the current selected item to selected
                        holder.background.setBackgroundColor(
                                ContextCompat.getColor(mContext, R.color.dark_grey));
                        holder.title.setTextColor(
                                ContextCompat.getColor(mContext, R.color.white));
                        holder.sub_title.setTextColor(
                                ContextCompat.getColor(mContext, R.color.white));
                        holder.edit_section.setImageResource(R.drawable.edit_light);
                        holder.draw_interaction_chart.setImageResource(R.drawable.play_light);

                        // Updating previousPosition is what makes later binds and attach callbacks
                        // paint this row as the selected one; tapping the already selected row
                        // does nothing and does not reload the canvas.
                        previousPosition = position;
                        // Informing the main view to display current selection
                        loadCanvasWithData(position);
                    }
                }
            });
        }

    }

    /**
     * Opens a readable database, fetches the stored definition matching the row's name, and pushes
     * it to the canvas; if nothing is found the canvas keeps its current contents.
     */
    public void loadCanvasWithData(int position) {
        DatabaseHandler dbHandler = new DatabaseHandler(mContext);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        ColumnDefinition columnDefinition = dbHandler.getColumnDefinition(db,
                String.valueOf(columnDefinitionArrayList.get(position).getValue("name")));
        if (columnDefinition != null) {
            // The new parameters are set before clearCanvas is called, so the clear acts on a
            // canvas that already holds the selected section.
            canvasView.setParameters(columnDefinition);
            clearCanvas(canvasView);
        }
        db.close();
    }

    //This is done to compute the changes to the ViewHolder when a view gets off the screen of RecyclerView
    private void checkOffScreenView(final RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), which never
                // equals previousPosition since that is only set from bound positions, so such a
                // view is painted unselected.
                MyViewHolder holder = (MyViewHolder) recyclerView.findContainingViewHolder(view);
                int position = recyclerView.getChildAdapterPosition(view);
                toggleSelection(holder, position);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                MyViewHolder holder = (MyViewHolder) recyclerView.findContainingViewHolder(view);
                int position = recyclerView.getChildAdapterPosition(view);
                toggleSelection(holder, position);
            }
        });
    }

    /**
     * The argument is ignored; the adapter's own canvasView is always the one cleared.
     */
    public void clearCanvas(View v) {
        canvasView.clearCanvas();
    }
}
