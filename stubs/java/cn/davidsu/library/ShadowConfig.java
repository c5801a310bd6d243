package cn.davidsu.library;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stands in for ShadowHelper's ShadowConfig (cn.davidsu ShadowHelper is not served):
 * a background drawable, a rounded rectangle in one colour casting a blurred, offset shadow.
 * The rectangle is inset from the bounds so that the shadow stays inside them. Sizes in pixels.
 */
public class ShadowConfig extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Builder builder;

    private ShadowConfig(Builder builder) {
        this.builder = builder;
        paint.setColor(builder.color);
        paint.setShadowLayer(builder.shadowRadius, builder.offsetX, builder.offsetY, builder.shadowColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        float s = builder.shadowRadius;
        rect.set(bounds.left + s - Math.min(0, builder.offsetX), bounds.top + s - Math.min(0, builder.offsetY),
                bounds.right - s - Math.max(0, builder.offsetX), bounds.bottom - s - Math.max(0, builder.offsetY));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, builder.radius, builder.radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int color;
        private int shadowColor;
        private int shadowRadius = 16;
        private int radius;
        private int offsetX;
        private int offsetY;

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        /**
         * Blur radius of the shadow.
         */
        public Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        /**
         * Corner radius of the rectangle.
         */
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        ShadowConfig create() {
            return new ShadowConfig(this);
        }
    }
}
