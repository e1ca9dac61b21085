package org.soldanex.memory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

/**
 * Test-only stand-in for the device's surface, which Robolectric's TextureView lacks: a canvas on
 * a bitmap of the view's size, none while the view has no size; posting does nothing.
 */
@Implements(TextureView.class)
public class DeviceSurfaceShadow extends ShadowTextureView {
    Canvas canvas;

    @Implementation
    protected Canvas lockCanvas() {
        if (realView.getWidth() == 0 || realView.getHeight() == 0)
            return null;
        return canvas = new Canvas(Bitmap.createBitmap(realView.getWidth(), realView.getHeight(),
                Bitmap.Config.ARGB_8888));
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
    }
}
