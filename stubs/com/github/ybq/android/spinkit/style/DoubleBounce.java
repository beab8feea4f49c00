/*
 * Stand-in for the SpinKit library, which Maven Central does not serve. See README.md.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Two circles on one centre that grow and shrink in turn. */
public class DoubleBounce extends Sprite {
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        double phase = 2 * Math.PI * fraction();
        int alpha = paint.getAlpha();
        paint.setAlpha(alpha / 2);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                radius * (float) (0.5 + 0.5 * Math.sin(phase)), paint);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                radius * (float) (0.5 - 0.5 * Math.sin(phase)), paint);
        paint.setAlpha(alpha);
    }
}
