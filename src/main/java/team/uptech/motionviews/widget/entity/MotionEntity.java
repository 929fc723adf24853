package team.uptech.motionviews.widget.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import team.uptech.motionviews.utils.MathUtils;
import team.uptech.motionviews.viewmodel.Layer;

/**
 * Something drawn on a MotionView, placed by its layer.
 */
public abstract class MotionEntity {

    protected final Layer layer;

    // Maps the content, of size getWidth() x getHeight(), onto the canvas; rebuilt by updateMatrix.
    protected final Matrix matrix = new Matrix();

    // The corners of the content, top-left, top-right, bottom-right, bottom-left, then its centre,
    // as x, y pairs; destPoints holds them mapped through the matrix.
    protected final float[] srcPoints = new float[10];
    protected final float[] destPoints = new float[10];

    // Corners A to D of the hit test.
    protected final PointF pA = new PointF();
    protected final PointF pB = new PointF();
    protected final PointF pC = new PointF();
    protected final PointF pD = new PointF();

    // The scale that fits the content to the canvas; the layer's scale applies on top of it.
    protected float holyScale;

    protected int canvasWidth;
    protected int canvasHeight;

    private boolean isSelected;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path borderPath = new Path();

    public MotionEntity(Layer layer, int canvasWidth, int canvasHeight) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3.0F);
        borderPaint.setColor(Color.WHITE);
    }

    public Layer getLayer() {
        return layer;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * The scale the content is drawn at.
     */
    public float getScale() {
        return holyScale * layer.getScale();
    }

    /**
     * Scales the content, turns it about the centre of the scaled box, then puts the box's
     * top-left at the layer's x and y.
     */
    protected void updateMatrix() {
        float scale = getScale();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postRotate(layer.getRotationInDegrees(), getWidth() * scale / 2F, getHeight() * scale / 2F);
        matrix.postTranslate(layer.getX(), layer.getY());
    }

    public PointF absoluteCenter() {
        float scale = getScale();
        return new PointF(layer.getX() + getWidth() * scale / 2F, layer.getY() + getHeight() * scale / 2F);
    }

    public void moveCenterTo(PointF moveToCenter) {
        PointF currentCenter = absoluteCenter();
        layer.postTranslate(moveToCenter.x - currentCenter.x, moveToCenter.y - currentCenter.y);
    }

    /**
     * Whether the point lies in the content's box as drawn, tested as the triangles A-B-C and
     * A-D-C.
     */
    public boolean pointInLayerRect(PointF point) {
        updateMatrix();
        matrix.mapPoints(destPoints, srcPoints);

        pA.x = destPoints[0];
        pA.y = destPoints[1];
        pB.x = destPoints[2];
        pB.y = destPoints[3];
        pC.x = destPoints[4];
        pC.y = destPoints[5];
        pD.x = destPoints[6];
        pD.y = destPoints[7];

        return MathUtils.pointInTriangle(point, pA, pB, pC) || MathUtils.pointInTriangle(point, pA, pD, pC);
    }

    /**
     * Draws the content, and the selection over it when selected.
     */
    public void draw(Canvas canvas, Paint drawingPaint) {
        updateMatrix();

        canvas.save();
        drawContent(canvas, drawingPaint);
        if (isSelected()) {
            drawSelectedBg(canvas);
        }
        canvas.restore();
    }

    /**
     * Outlines the box as drawn; destPoints hold its corners afterwards.
     */
    protected void drawSelectedBg(Canvas canvas) {
        matrix.mapPoints(destPoints, srcPoints);

        borderPath.reset();
        borderPath.moveTo(destPoints[0], destPoints[1]);
        borderPath.lineTo(destPoints[2], destPoints[3]);
        borderPath.lineTo(destPoints[4], destPoints[5]);
        borderPath.lineTo(destPoints[6], destPoints[7]);
        borderPath.close();
        canvas.drawPath(borderPath, borderPaint);
    }

    protected abstract void drawContent(Canvas canvas, Paint drawingPaint);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Frees what the entity alone holds; by default nothing.
     */
    public void release() {
    }
}
