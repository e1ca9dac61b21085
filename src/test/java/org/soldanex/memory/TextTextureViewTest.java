/*
 * Robolectric tests drive the TextTextureView that ExampleActivity creates, with
 * DeviceSurfaceShadow giving each redraw a fresh bitmap canvas whose text history the helpers
 * read. The tests check font and line height, per-character layout with wrapping, drag scrolling
 * with clamping on release, redraws from the surface listener, and release of the texture on
 * detach.
 */
package org.soldanex.memory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurfaceShadow.class)
public class TextTextureViewTest {
    private TextTextureView view;
    private DeviceSurfaceShadow surface;

    @Before
    public void start() {
        // setup runs the activity's lifecycle, so the view already holds the three-line sample
        // text.
        view = Robolectric.buildActivity(ExampleActivity.class).setup().get().view;
        surface = Shadow.extract(view);
    }

    private TextHistoryEvent drawn(int index) {
        // lockCanvas replaces surface.canvas on every redraw, so the index always refers to the
        // latest frame.
        return shadowOf(surface.canvas).getDrawnTextEvent(index);
    }

    private void assertDrawn(int index, String text, float x, float y) {
        TextHistoryEvent event = drawn(index);
        assertEquals(text, event.text);
        assertEquals(x, event.x, 0);
        assertEquals(y, event.y, 0);
    }

    private void touch(int action, float y) {
        // The x coordinate stays 0 because only vertical drags are tested.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    @Test
    public void creatingLoadsTheFontAndSetsLineHeightFromTheDisplay() {
        view.setText("a");
        assertNotNull(drawn(0).paint.getTypeface());
        // Integer division gives 7, the same value the other tests use as the first baseline and
        // the line spacing.
        assertEquals(470 / 64, drawn(0).paint.getTextSize(), 0);
    }

    @Test
    public void setTextKeepsTheTextAndDrawsItOneCharacterAtATime() {
        view.setText("ab\nc");
        assertEquals("ab\nc", view.getText());
        // The frame is expected to be cleared to white before any text is drawn.
        assertTrue(shadowOf(surface.canvas).getDescription().endsWith("draw color " + Color.WHITE));
        assertEquals(3, shadowOf(surface.canvas).getTextHistoryCount());
        assertDrawn(0, "a", 0, 7);
        assertDrawn(1, "b", drawn(0).paint.measureText("a"), 7);
        assertDrawn(2, "c", 0, 14);
        assertEquals(Color.BLACK, drawn(0).paint.getColor());
    }

    @Test
    public void setTextWrapsAtTheViewWidthAndShrinksLinesToALowCanvas() {
        float width = new Paint().measureText("a");
        // "abc" is expected to wrap after two characters at a width of three character widths.
        view.layout(0, 0, (int) (3 * width), 414);
        view.setText("abc");
        assertDrawn(0, "a", 0, 7);
        assertDrawn(1, "b", width, 7);
        assertDrawn(2, "c", 0, 14);

        // A 5-pixel-high view is expected to get text size 4, and a 1-pixel-high view text size 1.
        view.layout(0, 0, 320, 5);
        view.setText("a");
        assertEquals(4, drawn(0).paint.getTextSize(), 0);
        view.layout(0, 0, 320, 1);
        view.setText("a");
        assertEquals(1, drawn(0).paint.getTextSize(), 0);
    }

    @Test
    public void draggingMovesTheTextAndReleaseKeepsTheOffset() {
        view.setText("a\nb\nc");
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_MOVE, 40);
        // A drag from 50 to 40 shifts the text up by 10, so the baseline goes from 7 to -3.
        assertDrawn(0, "a", 0, -3);
        touch(MotionEvent.ACTION_UP, 40);
        assertDrawn(0, "a", 0, -3);
        touch(MotionEvent.ACTION_DOWN, 50);
        // The cancel adds a further -2 to the kept offset of -10, giving 7 - 12 = -5.
        touch(MotionEvent.ACTION_CANCEL, 48);
        assertDrawn(0, "a", 0, -5);
    }

    @Test
    public void releaseClampsTheOffsetBetweenTopAndLastLine() {
        view.setText("a\nb\nc");
        // The drag up by 1000 clamps so the third line sits at the first line's position, an
        // offset of -14.
        touch(MotionEvent.ACTION_DOWN, 1000);
        touch(MotionEvent.ACTION_UP, 0);
        assertDrawn(0, "a", 0, 7 - 14);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 1000);
        assertDrawn(0, "a", 0, 7);
    }

    @Test
    public void surfaceCallbacksRedrawTheStoredTextFromTheTopAndReleaseTheTexture() {
        // setText ran in onCreate while the view had no size, so no frame was drawn.
        assertNull(surface.canvas);
        assertEquals("Line one\nLine two\nLine three", view.getText());
        TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
        listener.onSurfaceTextureAvailable(null, 320, 414);
        assertDrawn(0, "L", 0, 7);
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_UP, 40);
        // The offset kept after the released drag is reset, and the text is drawn from the top
        // again.
        listener.onSurfaceTextureSizeChanged(null, 320, 414);
        assertDrawn(0, "L", 0, 7);
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_MOVE, 40);
        assertDrawn(0, "L", 0, 7 - 10);

        view.setText("");
        // Clearing the field shows that, with empty text, neither callback locks a canvas.
        surface.canvas = null;
        listener.onSurfaceTextureAvailable(null, 320, 414);
        listener.onSurfaceTextureSizeChanged(null, 320, 414);
        assertNull(surface.canvas);

        // The one-element array lets the anonymous subclass record that release was called.
        boolean[] released = {false};
        view.setSurfaceTexture(new SurfaceTexture(false) {
            @Override
            public void release() {
                released[0] = true;
            }
        });
        ((ViewGroup) view.getParent()).removeView(view);
        assertTrue(released[0]);
    }
}
