/*
 * Shows theory chapters as cards whose title and summary are rendered from HTML, taking entries
 * from three parallel lists at the same position. Tapping a card opens the chapter screen with
 * that chapter's title and link, using a custom transition. Each bind also plays a slide-in
 * animation on the card.
 */
package com.velroro.www.columndesign.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.velroro.www.columndesign.ActivityChapterContent;
import com.velroro.www.columndesign.R;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

public class TheoryAdapter extends RecyclerView.Adapter<TheoryAdapter.MyViewHolder> {

    /**
     * The three lists are read by the same index, so contentList and chapterList need at least as
     * many entries as titleList, which sets the item count.
     */
    private ArrayList<String> titleList;
    private ArrayList<String> contentList;
    private ArrayList<String> chapterList;

    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, sub_title;
        public CardView cardView;
        public NativeExpressAdView ad_View;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.theory_tite);
            sub_title = (TextView) view.findViewById(R.id.theory_sub_title);
            cardView = (CardView) view.findViewById(R.id.cardview);
            ad_View = (NativeExpressAdView) view.findViewById(R.id.adView);
        }
    }

    public TheoryAdapter(Context mContext, ArrayList<String> titleList, ArrayList<String> contentList, ArrayList<String> chapterList) {
        this.mContext = mContext;
        this.titleList = titleList;
        this.contentList = contentList;
        this.chapterList = chapterList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating the Card Layout
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_theory_content, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * TargetApi only silences lint about newer-API use in this method; it does not guard the calls
     * at runtime.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.title.setText(Html.fromHtml(titleList.get(position)));
        holder.sub_title.setText(Html.fromHtml(contentList.get(position)));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ActivityChapterContent.class);
                Bundle bundle = new Bundle();
                // The raw title string, with any HTML tags, is passed on, not the rendered text
                // shown on the card.
                bundle.putString("chapter_name", titleList.get(position));
                bundle.putString("chapter_link", chapterList.get(position));
                i.putExtras(bundle);
                // The context must be an Activity; otherwise this cast throws when the card is
                // tapped.
                Activity activity = (Activity)mContext;
                mContext.startActivity(i);
                // Called right after startActivity, which is when overridePendingTransition
                // applies to the transition just started.
                activity.overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
            }
        });
        setAnimation(holder.cardView, position);
    }

    /**
     * Loads and starts push_left_in on every bind, including rebinds when scrolling back, since no
     * record of already animated positions is kept.
     */
    private void setAnimation(View viewToAnimate, int position) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
        viewToAnimate.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        return titleList.size();
    }
}
