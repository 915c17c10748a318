/*
 * Shows one chapter of reading material as a styled HTML page in a WebView. onCreate reads the
 * chapter name and asset path from the intent first, because setToolBar uses the name as the title
 * and populateWebView uses the path. populateWebView builds a head that links jqMath assets, adds
 * CSS sized to the screen, and then appends a heading and paragraph for each entry of the
 * chapter's JSON "content" array. The finished string is loaded with the assets folder as its base
 * URL. The up arrow closes the activity.
 */
package com.velroro.www.columndesign;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velroro.www.columndesign.utilities.EigenAdLoader;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChapterContent extends AppCompatActivity {


    /**
     * Set by getContentLink from the intent extras; chapter_link already carries the ".json"
     * suffix.
     */
    String chapter_link;
    String chapter_name;

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getContentLink();
        setContentView(R.layout.activity_chapter_content);
        setToolBar();
        populateWebView();

        EigenAdLoader.loadBannerAd(this);
        EigenAdLoader.loadInterstitialAd(this);
    }

    private void getContentLink() {
        Bundle inputData = getIntent().getExtras();
        chapter_name = inputData.getString("chapter_name") ;
        // The "chapter_link" extra is the asset path without its extension, so "ch1" becomes
        // "ch1.json".
        chapter_link = inputData.getString("chapter_link") + ".json";

    }


    private void setToolBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        toolbar.setTitle(chapter_name);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

    }


    /**
     * HTML fragments joined around each entry's title and description in populateWebView.
     */
    String body_open = "<body>";
    String body_close = "</body>";

    String h_open = "<h1>";
    String h_close = "</h1>";

    String p_open = "<p>";
    String p_close = "</p>";

    String divider = "<hr>";

    private void populateWebView() {

        // get screen size
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;
        // The smaller screen side in dp, minus 25 for padding, caps image width. For example,
        // 1080x1920 px at density 3 gives 360x640 dp, so images are limited to 335px.
        int dpSpace = (int) Math.min(dpWidth, dpHeight) - 25;  // padding

        webView = (WebView) findViewById(R.id.article);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the jQuery and jqMath scripts linked in the page head to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);

        String loadStyle = "<style>"+
                "hr  {"+
                    "background: #CFD8DC;" +
                    "border: 0;"+
                    "height: 1px;"+
                    "margin-top:15px; " +
                    "    margin-bottom: 10px;"+
                "}" +
                "h1  {"+
                    "font-family: sans-serif-condensed;"+
                    "    font-size: 18pt;" +
                    "    font-weight: bold;" +
                    "    color: #263238;" +
                    "    margin-bottom: 12px;"+
                "}"+
                "p   {"+
                "font-family: sans-serif-regular;"+
                "    font-size: 12pt;" +
                "    text-align: justify;" +
                "    line-height: 1.5;" +
                "    color: #263238;" +
                "}"+
                "ul   {"+
                "font-family: sans-serif-regular;"+
                "    font-size: 12pt;" +
                "    text-align: justify;" +
                "    line-height: 1.5;" +
                "    color: #263238;" +
                "}"+
                "em   {"+
                "font-family: sans-serif-regular;"+
                "    font-size: 12pt;" +
                "    text-align: justify;" +
                "    line-height: 1.5;" +
                "    color: #006064;" +
                "}"+
                "img  {" +
                "display: inline; " +
                "    height: auto; "+
                "    max-width: " + dpSpace + "px;" +
                "}"  +
                "img.center {" +
                "display: block; "+
                "    margin-left: auto; "+
                "    margin-right: auto;" +
                "}</style>";

        String loadMathScribe =  "<html><head>"+
                                    "<link rel='stylesheet' href='file:///android_asset/mathscribe/jqmath-0.4.3.css'>"+
                                    "<script src = 'file:///android_asset/mathscribe/jquery-1.4.3.min.js'></script>" +
                                    "<script src = 'file:///android_asset/mathscribe/jqmath-etc-0.4.6.min.js'></script>"+
                                 "</head>";

        String content = loadMathScribe + loadStyle;

        try {
            // The asset must be a JSON object whose "content" array holds objects with string
            // "title" and "description" fields. A missing field throws JSONException, which stops
            // the loop, and the entries built so far are still loaded.
            JSONObject obj = new JSONObject(loadJSONFromAsset(chapter_link));
            JSONArray m_jArry = obj.getJSONArray("content");

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                String title = jo_inside.getString("title");
                String description = jo_inside.getString("description");

                content = content + body_open + h_open + title +    h_close + p_open + description + p_close + body_close;

                // The divider goes only between entries, so three entries get two rules and a
                // single entry gets none.
                if(i < m_jArry.length() - 1)
                    content = content + divider;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The assets folder is the base URL, so relative image paths in descriptions resolve
        // against the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "UTF-8", "");
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    /**
     * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. It returns
     * null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {

            InputStream is = getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


}
