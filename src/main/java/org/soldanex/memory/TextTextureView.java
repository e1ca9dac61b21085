/*
 * Draws a string onto a TextureView one character at a time, breaking lines at newlines and at the
 * view's width, and lets the user drag the text vertically to scroll it. The font size is fixed at
 * construction from the display's real height. setText stores the text and redraws it from the
 * top, and the surface callbacks call setText again when the surface appears or is resized. Touch
 * moves redraw with a temporary offset, and lifting the finger commits that offset into viewY.
 */
package org.soldanex.memory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

public class TextTextureView extends TextureView implements TextureView.SurfaceTextureListener,
        View.OnTouchListener{
    private static final String TAG = "EPC(>_<)";

    private String curDrawText = "";
    private int fontSize = 0;
    private int textHeight = 0;

    /**
     * Committed scroll offset, kept between the negated height of the text below the first screen
     * and zero; viewBegin holds the y where the current touch started.
     */
    private float viewY = 0;
    private float viewBegin = 0;
    private Typeface mTypeface = null;

    public TextTextureView(Context context) {
        super(context);
        // The context must be an Activity; any other context makes this cast throw.
        initSurface((Activity)context);
    }

    public TextTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurface((Activity)context);
    }

    public TextTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSurface((Activity)context);
    }

    void initSurface(Activity activity) {
        try {
            mTypeface = ResourcesCompat.getFont(activity, R.font.uranus_pixel_11px);
        } catch (Exception e) {
            mTypeface = null;
            e.printStackTrace();
        }

        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point outPoint = new Point();
        display.getRealSize(outPoint);
        // For example, a display 1920 pixels tall gives a font size of 30.
        fontSize = outPoint.y/64;

        setOnTouchListener(this);
        setSurfaceTextureListener(this);
    }

    public String getText() {
        return curDrawText;
    }

    int drawStr(Canvas surCanvas, final String chars, int posY) {
        surCanvas.drawColor(android.graphics.Color.WHITE);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);
        textPaint.setColor(android.graphics.Color.BLACK);
        textPaint.setAntiAlias(true);//抗锯齿，字更平滑些
        textPaint.setTextAlign(Paint.Align.LEFT);
        if (mTypeface != null) {
            textPaint.setTypeface(mTypeface);
        }
        float posX = 0;

        for (int pos = 0; pos < chars.length(); pos++) {
            String subStr = chars.substring(pos, pos + 1);
            if (subStr.equals("\n")) {
                posY += fontSize;
                posX = 0;
                continue;
            }

            float fStrWidth = textPaint.measureText(subStr);//测量大小
            // 若画图位置超出边界，需换行
            if (posX + fStrWidth >= getWidth()) {
                posY += fontSize;
                posX = 0;
            }

            // The y argument is the baseline, so adding fontSize keeps each line's glyphs below
            // posY instead of above it.
            surCanvas.drawText(subStr, posX, fontSize + posY, textPaint);
            posX += fStrWidth;
        }

        // The result is the view height plus the start of the last line, for example 800 + 1200 =
        // 2000, so onTouch lets viewY go down to -1200.
        return getHeight() + posY;
    }

    public void setText(String str) {
        curDrawText = str;
        // With no font size yet, the text is only stored, and a later surface callback draws it.
        if (fontSize == 0)
            return;

        Canvas canvas = null;
        try {
            canvas = lockCanvas();
            if (canvas!=null) {
                // A canvas shorter than one line shrinks the font to 80% of the canvas height, and
                // never below 1.
                if (canvas.getHeight() < fontSize) {
                    fontSize = (int) (canvas.getHeight() * 0.8f);
                    if (0 == fontSize)
                        fontSize = 1;
                }
                textHeight = drawStr(canvas,str,0);
                viewY = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                unlockCanvasAndPost(canvas);
            }
        }

    }

    private void updateDraw(float offY) {
        Canvas canvas = null;
        try {
            canvas = lockCanvas();
            if (canvas != null) {
                // The offset is passed as the starting y, so a negative offset shifts every line
                // up.
                drawStr(canvas, curDrawText, (int) (viewY + offY));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                viewBegin = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While dragging, only the uncommitted delta is drawn; viewY changes on release.
                updateDraw(event.getY() - viewBegin);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The bottom clamp runs first, so the top clamp to zero wins whenever both apply.
                viewY += event.getY() - viewBegin;
                if(viewY + textHeight < getHeight())
                    viewY = getHeight() - textHeight;
                if(viewY > 0)
                    viewY = 0;
                updateDraw(0);
                viewBegin = 0;
                break;
            default:
                break;
        }
        return true;
    }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if(curDrawText.length() > 0)
            setText(curDrawText);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if(curDrawText.length() > 0)
            setText(curDrawText);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the framework that no more drawing happens on this SurfaceTexture,
        // so it may be released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
