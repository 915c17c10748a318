/*
 * Drives the app under Robolectric from its launcher entry: ActivityIntro's cards and link must
 * start the expected screens, every Theory card must open ActivityChapterContent with its title
 * and link, and the main screen's info item must open chapter_info. Intents are taken from the
 * shadow's record of started activities and replayed into new activities, and each chapter page is
 * checked against the JSON asset it names.
 */
package com.velroro.www.columndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class IntroTheoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the intro screen the way the launcher does. */
    private ActivityIntro launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher is any activity other than ActivityIntro.
        assertEquals(ActivityIntro.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityIntro.class, launch).setup().get();
    }

    private static Intent click(Activity activity, View view) {
        view.performClick();
        // Takes the next recorded started intent off the shadow's queue, or null when the click
        // started nothing, so each click is matched with its own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent click(Activity activity, int id) {
        return click(activity, activity.findViewById(id));
    }

    /** Opens the chapter screen with the intent that was sent and returns the HTML its WebView loaded. */
    private static String page(Intent intent) {
        ActivityChapterContent chapter = Robolectric.buildActivity(ActivityChapterContent.class, intent).setup().get();
        // The chapter screen is expected to render its text into the WebView named article with
        // loadDataWithBaseURL; the shadow keeps the last data passed to it.
        return shadowOf((WebView) chapter.findViewById(R.id.article)).getLastLoadDataWithBaseURL().data;
    }

    /** Asserts the page holds every entry of the chapter's asset, which must exist and parse. */
    private void assertPageShowsAsset(String page, String link) throws Exception {
        // The \\A delimiter makes next() return the whole stream as one token; an empty file
        // throws instead.
        Scanner scanner = new Scanner(context.getAssets().open(link + ".json"), "UTF-8").useDelimiter("\\A");
        JSONArray entries = new JSONObject(scanner.next()).getJSONArray("content");
        assertTrue(link, entries.length() > 0);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // Titles are checked as h1 headings and descriptions anywhere on the page, so each
            // entry of the asset's content array must reach the page unchanged.
            assertTrue(link, page.contains("<h1>" + entry.getString("title") + "</h1>"));
            assertTrue(link, page.contains(entry.getString("description")));
        }
    }

    @Test
    public void launcherStartsIntroWhoseCardsAndLinkOpenTheirScreens() {
        ActivityIntro intro = launch();

        assertEquals(ActivityMain.class.getName(), click(intro, R.id.one_way_slab).getComponent().getClassName());
        assertEquals(ActivityTheory.class.getName(), click(intro, R.id.two_way_slab).getComponent().getClassName());
        assertEquals(ActivitySavedProject.class.getName(), click(intro, R.id.saved_project).getComponent().getClassName());

        // The web link must open an https page through a browsable view intent.
        Intent web = click(intro, R.id.web_link);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https", web.getData().getScheme());
    }

    // Every chapter's asset must exist and parse, or its page crashes or stays empty
    @Test
    public void theoryListsEveryChapterAndEachTapShowsItsAsset() throws Exception {
        ActivityIntro intro = launch();
        ActivityTheory theory = Robolectric.buildActivity(ActivityTheory.class, click(intro, R.id.two_way_slab)).setup().get();
        RecyclerView list = (RecyclerView) theory.findViewById(R.id.recycler_view);
        // room for every card at once
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        // Runs the main looper's pending work so the laid-out adapter binds its rows before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, list.getAdapter().getItemCount());
        // The child count equals the item count only because all four cards fit in the measured
        // height.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            String title = ((TextView) card.findViewById(R.id.theory_tite)).getText().toString();
            assertTrue(((TextView) card.findViewById(R.id.theory_sub_title)).getText().length() > 0);

            // Each card is clicked in turn and its intent is consumed, so a stale intent cannot
            // match the next card.
            Intent intent = click(theory, card.findViewById(R.id.cardview));
            assertEquals(ActivityChapterContent.class.getName(), intent.getComponent().getClassName());
            assertEquals(title, intent.getStringExtra("chapter_name"));
            assertPageShowsAsset(page(intent), intent.getStringExtra("chapter_link"));
        }
    }

    @Test
    public void infoOnMainScreenShowsChapterInfo() throws Exception {
        ActivityIntro intro = launch();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, click(intro, R.id.one_way_slab)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Runs the info item's action through the toolbar menu; true means the activity handled
        // it.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.info, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityChapterContent.class.getName(), intent.getComponent().getClassName());
        assertEquals("chapter_info", intent.getStringExtra("chapter_link"));
        assertPageShowsAsset(page(intent), "chapter_info");
    }
}
