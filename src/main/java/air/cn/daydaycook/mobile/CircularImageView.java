/*
 * Draws the drawable as a circular crop. onDraw renders it into a square bitmap as wide as the
 * smaller padded side, then paints a circle filled from that bitmap through a shader, on top of a
 * border-coloured circle when borderWidth is above zero. The setters only change paint state and
 * redraw. addShadow puts the view on a software layer and gives the border paint a shadow, so the
 * shadow appears only when a border is drawn.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image as a circle inside its padding, ringed by a border and,
 * after addShadow(), a soft shadow.
 */
public class CircularImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring thickness in pixels: the image circle's radius is reduced by this much, so the border
     * circle shows around it.
     */
    private int borderWidth = 0;

    public CircularImageView(Context context) {
        super(context);
        borderPaint.setColor(Color.WHITE);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    public void addShadow() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        borderPaint.setShadowLayer(4f, 0f, 2f, 0x66000000);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 200×120 view with padding 10 on every side gives width 180, height 100 and
        // size 100. Then left = 10 + 40 = 50 and top = 10, which centres the square.
        int size = Math.min(width, height);
        if (drawable == null || size <= 0) {
            return;
        }
        // The drawable is stretched to size×size, so a non-square image loses its aspect ratio. A
        // new bitmap is made on every draw.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The drawable's own bounds are saved and put back, so drawing the copy does not change
        // how it is laid out elsewhere.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);

        float radius = size / 2f;
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the shader so the bitmap's corner sits at the corner of the circle's square
        // instead of the canvas origin.
        matrix.setTranslate(left, top);
        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);
        if (borderWidth > 0) {
            canvas.drawCircle(left + radius, top + radius, radius, borderPaint);
        }
        // Inset by borderWidth, leaving a ring of the border circle visible. If borderWidth
        // reaches the radius, no image shows.
        canvas.drawCircle(left + radius, top + radius, radius - borderWidth, imagePaint);
    }
}
