package team.uptech.motionviews.widget.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import team.uptech.motionviews.viewmodel.Layer;

/**
 * Draws a bitmap, cut by an optional mask layer, with an optional paint layer over it.
 */
public class ImageEntity extends MotionEntity {

    private Bitmap bitmap;

    // Its opaque pixels mark what is cut away from the image (the eraser paints them, restoring
    // clears them); transparent pixels keep the image.
    private Bitmap maskLayer;

    // Brush strokes, drawn over the cut image.
    private Bitmap paintLayer;

    // DST_OUT keeps the image only where the mask is transparent.
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix layerMatrix = new Matrix();

    public ImageEntity(Layer layer, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        super(layer, canvasWidth, canvasHeight);

        this.bitmap = bitmap;
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // Fits the whole image in the canvas, keeping its aspect ratio.
        holyScale = Math.min(canvasWidth / width, canvasHeight / height);

        srcPoints[0] = 0;
        srcPoints[1] = 0;
        srcPoints[2] = width;
        srcPoints[3] = 0;
        srcPoints[4] = width;
        srcPoints[5] = height;
        srcPoints[6] = 0;
        srcPoints[7] = height;
        srcPoints[8] = width / 2;
        srcPoints[9] = height / 2;
    }

    /**
     * Shows the whole image fitted to the canvas, centred on it.
     */
    public void sizeToFit() {
        layer.setScale(1.0F);
        moveCenterTo(new PointF(canvasWidth / 2F, canvasHeight / 2F));
    }

    @Override
    protected void drawContent(Canvas canvas, Paint drawingPaint) {
        if (maskLayer != null) {
            // The cut is made in a layer of its own, so only the image loses its pixels.
            int count = canvas.saveLayer(null, null);
            canvas.drawBitmap(bitmap, matrix, drawingPaint);
            drawOverBitmap(canvas, maskLayer, maskPaint);
            canvas.restoreToCount(count);
        } else {
            canvas.drawBitmap(bitmap, matrix, drawingPaint);
        }
        if (paintLayer != null) {
            drawOverBitmap(canvas, paintLayer, drawingPaint);
        }
    }

    /**
     * The mask and paint layers may be kept at another size than the image; they are stretched
     * over it.
     */
    private void drawOverBitmap(Canvas canvas, Bitmap layerBitmap, Paint paint) {
        layerMatrix.setScale((float) bitmap.getWidth() / layerBitmap.getWidth(),
                (float) bitmap.getHeight() / layerBitmap.getHeight());
        layerMatrix.postConcat(matrix);
        canvas.drawBitmap(layerBitmap, layerMatrix, paint);
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getMaskLayer() {
        return maskLayer;
    }

    public void setMaskLayer(Bitmap maskLayer) {
        this.maskLayer = maskLayer;
    }

    public Bitmap getPaintLayer() {
        return paintLayer;
    }

    public void setPaintLayer(Bitmap paintLayer) {
        this.paintLayer = paintLayer;
    }
}
