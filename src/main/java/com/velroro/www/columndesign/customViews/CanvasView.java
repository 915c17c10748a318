/*
 * Draws a scaled plan view of a rectangular reinforced concrete column: the concrete outline with
 * translucent fill, main bars as circles, rectangular stirrup ties, dimension arrows, and labels
 * for sizes, diameters and material grades. setParameters loads the millimetre values, and onDraw
 * turns them into pixels through drawing_scale. onDraw must run its helpers in its fixed order,
 * because each one writes shared fields that later ones read. setBounds fixes the rectangle and
 * scale, drawReinforcement fixes the bar positions and spacings, and drawStirrups and
 * drawHeaderText reuse those values. The three Paint objects are also shared, and each helper
 * changes their stroke width, alpha or text alignment for the helpers after it.
 */
package com.velroro.www.columndesign.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.velroro.www.columndesign.R;
import com.velroro.www.columndesign.customClasses.ColumnDefinition;

public class CanvasView extends View {


    Context context;
    /**
     * Stroke paint for outlines, dimension lines and stirrups; its stroke width is reset by each
     * helper before drawing.
     */
    private Paint mPaint;
    /**
     * Fill paint whose alpha is switched between translucent (section) and opaque (bars) on every
     * draw.
     */
    private Paint mPaintFill;
    /**
     * Text paint whose alignment is changed by several helpers, so later text depends on what ran
     * before.
     */
    private Paint textPaint;

    public CanvasView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        mPath = new Path();
        density = getResources().getDisplayMetrics().density;
        // A 16 dp text size converted to pixels, also used as the offset between the section and
        // its dimension lines.
        dimTextSize = 16f * density;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(40f);
        mPaintFill = new Paint();
        mPaintFill.setAntiAlias(true);
        mPaintFill.setColor(Color.WHITE);
        mPaintFill.setAlpha(120);
        mPaintFill.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dimTextSize);
        canvasColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
    }

    // config parameters
    private float width=300, depth=900, mainDia=25, strpDia=12, strpSpacing=250, noOfBars=4,
            cover=25, spacing=1, margin=.3f, fy, fck, noOfBarsWidth, noOfBarsDepth, noOfLegsWidth, noOfLegsDepth;
    /**
     * Reused by the drawText helpers so measuring text allocates nothing during drawing.
     */
    private final Rect textBounds = new Rect();

    /**
     * Parses every value with Float.parseFloat. Only the leading two characters of the concrete
     * grade and three of the steel grade are parsed, so those must be numeric or a
     * NumberFormatException is thrown. No invalidate is called, so new values appear on the next
     * draw.
     */
    public void setParameters(ColumnDefinition columnDefinition) {
        width = Float.parseFloat(columnDefinition.getValue("width"));
        depth = Float.parseFloat(columnDefinition.getValue("depth"));
        cover = Float.parseFloat(columnDefinition.getValue("clear_cover"));
        mainDia = Float.parseFloat(columnDefinition.getValue("main_bar_dia"));
        strpDia = Float.parseFloat(columnDefinition.getValue("stirrup_dia"));
        fck = Float.parseFloat((columnDefinition.getValue("grade_of_concrete")).substring(0,2));
        fy = Float.parseFloat((columnDefinition.getValue("grade_of_steel")).substring(0,3));
        noOfBarsWidth = Float.parseFloat(columnDefinition.getValue("no_of_layers_width"));
        noOfBarsDepth = Float.parseFloat(columnDefinition.getValue("no_of_layers_depth"));
        noOfLegsWidth = Float.parseFloat(columnDefinition.getValue("no_of_legs_width"));
        noOfLegsDepth = Float.parseFloat(columnDefinition.getValue("no_of_legs_depth"));
    }

    int canvasColor;
    /**
     * Takes a colour resource id. Without an invalidate call, the background changes only when the
     * view next redraws.
     */
    public void setColor(int id){
        canvasColor = ContextCompat.getColor(context, id);
    }

    private int canvas_height;
    private int canvas_width;
    /**
     * rect* and drawing_scale are recomputed by setBounds on every draw; the y_*_rf values come
     * from drawReinforcement.
     */
    float rectX1, rectX2, rectY1, rectY2, drawing_scale, y_bottom_rf, y_top_rf;
    float density, dimTextSize;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        canvas_width = w;
        canvas_height = h;
        // A bitmap cannot be created with a zero dimension, so sizes of zero are skipped.
        if(w>0 && h>0){
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: setBounds must run first, and drawStirrups and drawHeaderText read bar
        // positions and spacings set by drawReinforcement.
        canvas.drawColor(canvasColor);
        setBounds();
        drawSection(canvas);
        drawReinforcement(canvas);
        drawStirrups(canvas, (int)noOfLegsWidth, "width");
        drawStirrups(canvas, (int)noOfLegsDepth, "depth");
        drawHeaderText(canvas);
        drawAxis(canvas);
    }

    private float mX, mY;
    /**
     * Fixes the section's pixel width as a fraction of the view, derives the scale from it, then
     * scales the depth by the same factor and centres it vertically. If the top edge rises above
     * 10% of the view height, the margin grows by 0.05 and the loop repeats. Example on a
     * 1000×1000 view with a 300×900 section: margin 0.3 gives scale 1.33 and top −100; 0.35 gives
     * scale 1 and top 50; 0.4 gives scale 0.67 and top 200, which fits.
     */
    private void setBounds(){
        mX = canvas_width/2f;
        mY = canvas_height/2f;

        // Calculate section drawing corners
        Boolean isSectionInBounds = false;
        // Reset on every call so the margin does not keep growing across redraws.
        margin = .3f;
        while (!isSectionInBounds) {
            // calculate x parameters
            rectX1 = canvas_width*margin;
            rectX2 = canvas_width*(1-margin);
            // calculate scale from x parameters
            drawing_scale = (rectX2 - rectX1)/width;
            //calculate y parameters
            rectY1 = mY - (depth/2)*drawing_scale;
            rectY2 = mY + (depth/2)*drawing_scale;
            if (rectY1 < canvas_height*.1f) {
                margin+=.05f;
            } else {
                isSectionInBounds = true;
            }
        }
    }


    private void drawSection(Canvas canvas){
        // Restores translucency, because drawReinforcement left the fill opaque on the previous
        // draw.
        mPaintFill.setAlpha(120);
        mPaint.setStrokeWidth(1*density);
        // Corner radius is 4 mm of the section, scaled to pixels.
        canvas.drawRoundRect(new RectF(rectX1, rectY1, rectX2, rectY2),
                4*drawing_scale, 4*drawing_scale, mPaint);
        canvas.drawRoundRect(new RectF(rectX1, rectY1, rectX2, rectY2),
                4*drawing_scale, 4*drawing_scale, mPaintFill);

        // draw dimension lines
        mPaint.setStrokeWidth(2*density);
        // The depth arrow sits one text size to the right of the section, and the width arrow one
        // text size below it.
        drawDimLine(mPaint,canvas,rectX2+dimTextSize, rectY1,rectX2+dimTextSize, rectY2);
        drawDimLine(mPaint,canvas,rectX1, rectY2+dimTextSize,rectX2, rectY2+dimTextSize);
            // Cuts the string at the decimal point, so 300.0 is shown as "300".
            String widthToDisplay = Float.toString(width).substring(0,Float.toString(width).indexOf("."));
            String depthToDisplay = Float.toString(depth).substring(0,Float.toString(depth).indexOf("."));

        // draw text on dimension lines
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(widthToDisplay + "mm", mX, rectY2 + dimTextSize*2, textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Left-aligned just past the depth arrow, with the baseline half a text size below the
        // centre so the text sits near mid-height.
        canvas.drawText(depthToDisplay + "mm", rectX2+dimTextSize+6*drawing_scale, mY+dimTextSize/2, textPaint);
        // Right alignment is used by the cover label below, and it stays in force for
        // drawHeaderText.
        textPaint.setTextAlign(Paint.Align.RIGHT);

        // draw line for cover
        drawDimLine(mPaint,canvas,rectX1-dimTextSize, rectY2-cover*drawing_scale, rectX1-dimTextSize, rectY2);
        // Only the first two characters of the cover are shown, and the label ends two text sizes
        // left of the section.
        canvas.drawText(Float.toString(cover).substring(0,2)+"mm", rectX1-dimTextSize*2, rectY2-cover*drawing_scale/4, textPaint);
    }

    private void drawReinforcement(Canvas canvas) {
        // Bar centres are inset from each face by cover + stirrup diameter + half the bar
        // diameter. With cover 25, stirrup 12 and bar 25, that is 49.5 mm.
        y_bottom_rf = rectY2 - ((cover + strpDia + mainDia / 2) * drawing_scale);
        y_top_rf = rectY1 + ((cover + strpDia + mainDia / 2) * drawing_scale);
        spacing = (width - 2 * cover - 2 * strpDia - mainDia) / (noOfBars - 1);
        spacing_depth = (depth - 2*cover - 2*strpDia - mainDia)/(noOfBarsDepth-1);
        // Bars are spread evenly between the two outer bar centres. With width 300 the clear span
        // is 300−50−24−25 = 201 mm, so 3 bars give a spacing of 100.5 mm.
        spacing_width = (width - 2*cover - 2*strpDia - mainDia)/(noOfBarsWidth-1);
        rfx1 = rectX1 + ((cover + strpDia + mainDia / 2) * drawing_scale);
        rfx2 = rectX2 - ((cover + strpDia + mainDia / 2) * drawing_scale);
        rfy1 = rectY1 + (cover + strpDia + mainDia / 2) * drawing_scale;
        rfy2 = rectY2 - (cover + strpDia + mainDia / 2) * drawing_scale;
        mPaintFill.setAlpha(255);
        // Bars down the left and right faces; corner bars are drawn again by the loop below, over
        // the same circles.
        for (int i = 1; i <= noOfBarsDepth; i++) {
            canvas.drawCircle(rfx1, y_top_rf+(i-1)*(spacing_depth)*(drawing_scale), mainDia/2*drawing_scale, mPaintFill);
            canvas.drawCircle(rfx2, y_top_rf+(i-1)*(spacing_depth)*(drawing_scale), mainDia/2*drawing_scale, mPaintFill);
        }
        for (int i = 1; i <= noOfBarsWidth; i++) {
            canvas.drawCircle(rfx1 + ((i-1)*(spacing_width)*drawing_scale), rfy1, mainDia/2*drawing_scale, mPaintFill);
            canvas.drawCircle(rfx1 + ((i-1)*(spacing_width)*drawing_scale), rfy2, mainDia/2*drawing_scale, mPaintFill);
        }
    }

    private float spacing_depth, spacing_width;
    float stx1,sty1,stx2,sty2, rfx1,rfy1,rfx2,rfy2;
    /**
     * Each loop pass draws one closed tie, counted as two legs, hence i += 2. A tie runs from one
     * stirrup diameter's centreline outside bar j to the same distance outside bar k. Example with
     * 4 bars and 4 legs: the first pass encloses bars 1 to 4. Then j becomes 2 and k becomes 3, so
     * the second pass encloses bars 2 and 3.
     */
    private void drawStirrups(Canvas canvas, int numberOfLegs, String direction){
        int j;
        if (direction.equals("width")) {
            j = 1;
            int k = (int)noOfBarsWidth;
            for (int i = 1; i <= numberOfLegs; i+=2) {
                stx1 = rectX1 + (cover + strpDia / 2 + spacing_width*(j-1)) * drawing_scale;
                sty1 = rectY1 + (cover + strpDia / 2) * drawing_scale;
                // Centre of bar k plus half a bar and half a stirrup diameter gives cover +
                // 1.5·stirrup + bar + spacing·(k−1).
                stx2 = rectX1 + (cover + strpDia / 2 * 3 + mainDia + spacing_width*(k-1)) * drawing_scale;
                sty2 = rectY2 - (cover + strpDia / 2) * drawing_scale;
                // Stroke width and corner radius both equal the stirrup diameter in pixels.
                mPaint.setStrokeWidth(drawing_scale*strpDia);
                canvas.drawRoundRect(new RectF(stx1, sty1, stx2, sty2),
                        drawing_scale*strpDia, drawing_scale*strpDia, mPaint);
                j++;
                // k shrinks by one each pass. When j catches up to k, and also on the pass where i
                // is numberOfLegs − 2, the next tie starts again from the first bar.
                if(j==--k){
                    j=1;
                }
                if(i==numberOfLegs-2){
                    j=1;
                }
            }
        } else {
            j = 1;
            // Same tie scheme as the width branch, applied along the depth with the x extent
            // fixed.
            int k = (int)noOfBarsDepth;
            for (int i = 1; i <= numberOfLegs; i+=2) {
                stx1 = rectX1 + (cover + strpDia / 2) * drawing_scale;
                sty1 = rectY1 + (cover + strpDia / 2 + spacing_depth*(j-1)) * drawing_scale;
                stx2 = rectX2 - (cover + strpDia / 2) * drawing_scale;
                sty2 = rectY1 + (cover + strpDia / 2 * 3 + mainDia + spacing_depth*(k-1)) * drawing_scale;
                mPaint.setStrokeWidth(drawing_scale*strpDia);
                canvas.drawRoundRect(new RectF(stx1, sty1, stx2, sty2),
                        drawing_scale*strpDia, drawing_scale*strpDia, mPaint);
                j++;
                if(j==--k){
                    j=1;
                }
                if(i==numberOfLegs-2){
                    j=1;
                }
            }
        }

    }

    float stbendx1,stbendy1,stbendx2,stbendy2;
    private void drawStirrupBend(Canvas canvas){
        stbendx1 = rectX1 + (cover + strpDia + mainDia / 2 + strpDia/2) * drawing_scale;
        stbendy1 = rectY1 + (cover + strpDia / 2) * drawing_scale;
        stbendx2 = stbendx1 + (strpDia*7*0.707f) * drawing_scale;
        stbendy2 = stbendy1 + (strpDia*7*0.707f) * drawing_scale;
        mPaint.setStrokeWidth(drawing_scale*strpDia);
        canvas.drawLine(stbendx1, stbendy1, stbendx2, stbendy2, mPaint);
        stbendy1 = rectY1 + (cover + strpDia + mainDia / 2 + strpDia/2) * drawing_scale;
        stbendx1 = rectX1 + (cover + strpDia / 2) * drawing_scale;
        stbendx2 = stbendx1 + (strpDia*7*0.707f) * drawing_scale;
        stbendy2 = stbendy1 + (strpDia*7*0.707f) * drawing_scale;
        mPaint.setStrokeWidth(drawing_scale*strpDia);
        canvas.drawLine(stbendx1, stbendy1, stbendx2, stbendy2, mPaint);
    }

    private void drawStirrupText(Canvas canvas){
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(
                "2L-" + Float.toString(strpDia).substring(0,Float.toString(strpDia).indexOf(".")) + "mm", mX, rectY1-dimTextSize*2, textPaint);
        // draw line above section for stirrup
        mPaint.setStrokeWidth(2*density);
        drawDimLine(mPaint,canvas,mX, rectY1-dimTextSize*1.5f,mX, rectY1+(cover+strpDia/2)*drawing_scale);
    }

    public void clearCanvas() {
        mPath.reset();
        // Schedules onDraw, which redraws everything from the current fields.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null and isRecycled checks guard against recycling the same bitmap twice.
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Draws the line plus a short tick at each end, perpendicular to it. (−sin θ, cos θ) is the
     * unit normal, so a horizontal line (θ = 0) gets vertical ticks of 3 dp either side. With the
     * stroke paint, each tick is drawn as a stroked segment.
     */
    private void drawDimLine(Paint paint, Canvas canvas,float from_x, float from_y, float to_x, float to_y){
        float radius = 3 * density;

        float lineangle = (float) Math.atan2(to_y - from_y, to_x - from_x);
        canvas.drawLine(from_x, from_y, to_x, to_y, paint);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(to_x, to_y);
        path.lineTo((float) (to_x - radius * Math.sin(lineangle)),
                (float) (to_y + radius * Math.cos(lineangle)));
        path.lineTo((float) (to_x + radius * Math.sin(lineangle)),
                (float) (to_y - radius * Math.cos(lineangle)));
        path.moveTo(from_x, from_y);
        path.lineTo((float) (from_x - radius * Math.sin(lineangle)),
                (float) (from_y + radius * Math.cos(lineangle)));
        path.lineTo((float) (from_x + radius * Math.sin(lineangle)),
                (float) (from_y - radius * Math.cos(lineangle)));

        canvas.drawPath(path, paint);

    }

    private void drawHeaderText(Canvas canvas) {
        mPaint.setStrokeWidth(2 * density);
        // Leader lines come down to the top-left bar centre and to the stirrup centreline at
        // mid-width; the diameter labels sit beside them.
        drawDimLine(mPaint, canvas, rfx1, rectY1 - cover, rfx1, y_top_rf);
        drawDimLine(mPaint, canvas, mX, rectY1 - cover, mX, rectY1 + (cover + strpDia / 2) * drawing_scale);

        // textPaint is still right-aligned here, so this label ends 20 px left of the bar leader.
        drawTextRight(canvas, textPaint, (Float.toString(mainDia)).substring(0, Float.toString(mainDia).indexOf(".")) + " mm",
                rfx1, rectY1 - cover - dimTextSize / 2);
        drawTextLeft(canvas, textPaint, (Float.toString(strpDia)).substring(0, Float.toString(strpDia).indexOf(".")) + " mm",
                mX, rectY1 - cover - dimTextSize / 2);

        // Only two characters are kept, so 25.0 is shown as "25". The steel grade keeps three.
        // Centred here, then right-aligned again for drawAxis.
        textPaint.setTextAlign(Paint.Align.CENTER);
        drawTextCentred(canvas, textPaint, Float.toString(fck).substring(0, 2) + " MPa",
                canvas_width / 8f * 2, canvas_height / 14f * 6);
        drawTextCentred(canvas, textPaint, Float.toString(fy).substring(0, 3) + " MPa",
                canvas_width / 8f * 2, canvas_height / 14f * 7);
        textPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * getTextBounds is measured from the baseline, so the top is negative. Subtracting
     * exactCenterY moves the baseline down by half the text height: bounds −12..0 place the
     * baseline at cy + 6, centring the text on cy.
     */
    public void drawTextCentred(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx, cy - textBounds.exactCenterY(), paint);
    }
    /**
     * Shifted a fixed 20 px left of cx and centred vertically on cy.
     */
    public void drawTextRight(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx - 20, cy - textBounds.exactCenterY(), paint);
    }
    /**
     * Under right alignment, with bounds starting near the origin, cx + 2·centreX + 10 makes the
     * text start about 10 px right of cx.
     */
    public void drawTextLeft(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx + textBounds.exactCenterX() * 2 + 10, cy - textBounds.exactCenterY(), paint);
    }
    /**
     * Under right alignment, adding half the width centres the text on cx. Adding exactCenterY,
     * which is negative, raises the baseline half a text height above cy.
     */
    public void drawTextBottom(Canvas canvas, Paint paint, String text, float cx, float cy) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx + textBounds.exactCenterX(), cy + textBounds.exactCenterY(), paint);
    }

    /**
     * Both axes start 50 dp right of and 10 dp above the section's top-right corner. Y runs 30 dp
     * to the right and Z runs 30 dp up, drawn with the stroke width left by drawHeaderText.
     */
    private void drawAxis(Canvas canvas) {
        drawDimLine(mPaint, canvas, rectX2 + density * 50, rectY1 - density * 10,
                rectX2 + density * 80, rectY1 - density * 10); // y axis
        drawDimLine(mPaint, canvas, rectX2 + density * 50, rectY1 - density * 10,
                rectX2 + density * 50, rectY1 - density * 40); // z axis
        drawTextBottom(canvas, textPaint, "Y", rectX2 + density * 80, rectY1 - density * 10);
        drawTextLeft(canvas, textPaint, "Z", rectX2 + density * 50, rectY1 - density * 40);
    }


    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath;
    private static final float TOLERANCE = 5;




}
