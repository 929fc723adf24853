/*
 * Keeps a list of entities and feeds every touch to four gesture detectors that act on the one
 * selected entity. A tap goes through findEntityAtPoint, which searches from the end of the list,
 * so the entity drawn on top wins. The selection lives both in selectedEntity and in each entity's
 * own flag, and selectEntity keeps them in step by clearing the old flag and setting the new one.
 * Move, scale and rotate change the selected entity's Layer and then invalidate, and onDraw draws
 * the list in order. The callback, which may be null, hears about selections and double taps.
 */
package team.uptech.motionviews.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.almeros.android.multitouch.MoveGestureDetector;
import com.almeros.android.multitouch.RotateGestureDetector;

import java.util.ArrayList;
import java.util.List;

import team.uptech.motionviews.widget.entity.MotionEntity;

/**
 * Draws its entities in order, the last on top. A tap selects the topmost entity under the finger
 * (or none); a drag moves the selected entity, a pinch scales it and a two-finger turn rotates it.
 */
public class MotionView extends FrameLayout {

    /**
     * onEntitySelected is also called with null when a tap lands on no entity.
     */
    public interface MotionViewCallback {
        void onEntitySelected(MotionEntity entity);

        void onEntityDoubleTap(MotionEntity entity);
    }

    /**
     * List order is draw order: the last entry is drawn last and is found first by a tap.
     */
    private List<MotionEntity> entities = new ArrayList<>();

    /**
     * While null, moves, pinches, turns and double taps do nothing.
     */
    private MotionEntity selectedEntity;

    private MotionViewCallback motionViewCallback;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private RotateGestureDetector rotateGestureDetector;
    private MoveGestureDetector moveGestureDetector;

    public MotionView(Context context) {
        super(context);
        init(context);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * FrameLayout has this four-argument constructor only from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MotionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // A FrameLayout skips onDraw unless told otherwise.
        setWillNotDraw(false);

        gestureDetector = new GestureDetector(context, new TapsListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        rotateGestureDetector = new RotateGestureDetector(context, new RotateListener());
        moveGestureDetector = new MoveGestureDetector(context, new MoveListener());
    }

    public void setMotionViewCallback(MotionViewCallback callback) {
        this.motionViewCallback = callback;
    }

    /**
     * Returns the list itself, not a copy, so a caller that changes it changes what is drawn.
     */
    public List<MotionEntity> getEntities() {
        return entities;
    }

    /**
     * The view works on the given list itself, so entities added or deleted here change the
     * caller's list too. An entity flagged selected there (the last, if several) becomes this
     * view's selection, and the other flags are cleared.
     */
    public void importEntities(List<MotionEntity> entities) {
        this.entities = entities;
        // Reset before the loop so the previous list's entity is not unflagged. Inside the loop,
        // each selectEntity call unflags the entity chosen before it.
        selectedEntity = null;
        for (MotionEntity entity : entities) {
            if (entity.isSelected()) {
                // false: an import fires no callback.
                selectEntity(entity, false);
            }
        }
        invalidate();
    }

    /**
     * Adds the entity on top, at its layer's initial scale, centred in the view, and selects it.
     */
    public void addEntityAndPosition(MotionEntity entity) {
        // Scale is set before centring: the layer scales about its top-left, so the centring only
        // holds at the final scale.
        entity.getLayer().setScale(entity.getLayer().initialScale());
        // In a 1080x1500 view the centre is (540, 750). Before layout, width and height are 0, so
        // the entity is centred on (0, 0).
        entity.moveCenterTo(new PointF(getWidth() / 2F, getHeight() / 2F));
        entities.add(entity);
        selectEntity(entity, true);
    }

    /**
     * null deselects everything. Passing the entity that is already selected unflags it and then
     * flags it again.
     */
    public void selectEntity(MotionEntity entity, boolean updateCallback) {
        if (selectedEntity != null) {
            selectedEntity.setSelected(false);
        }
        if (entity != null) {
            entity.setSelected(true);
        }
        selectedEntity = entity;
        invalidate();

        if (updateCallback && motionViewCallback != null) {
            motionViewCallback.onEntitySelected(entity);
        }
    }

    public void deletedSelectedEntity() {
        if (selectedEntity == null) {
            return;
        }
        // It is taken out of the list and the selection is cleared, so neither drawing nor
        // gestures reach the released entity afterwards.
        entities.remove(selectedEntity);
        selectedEntity.release();
        selectedEntity = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (MotionEntity entity : entities) {
            entity.draw(canvas, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every detector sees every event, so one two-finger gesture can move, scale and rotate
        // the entity together.
        scaleGestureDetector.onTouchEvent(event);
        rotateGestureDetector.onTouchEvent(event);
        moveGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consumed, so the detectors see the whole gesture.
        return true;
    }

    private MotionEntity findEntityAtPoint(float x, float y) {
        PointF point = new PointF(x, y);
        // Searched from the end, so when three entities overlap at the point, index 2, the one
        // drawn on top, is returned.
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i).pointInLayerRect(point)) {
                return entities.get(i);
            }
        }
        return null;
    }

    private class TapsListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on empty space selects null, which clears the selection.
            selectEntity(findEntityAtPoint(e.getX(), e.getY()), true);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // onSingleTapUp has already run for the first tap, so this acts on whatever that tap
            // selected.
            if (selectedEntity != null && motionViewCallback != null) {
                motionViewCallback.onEntityDoubleTap(selectedEntity);
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (selectedEntity != null) {
                // The layer scales about its top-left, so the centre is put back afterwards.
                PointF center = selectedEntity.absoluteCenter();
                // A factor of 1.1 turns a scale of 0.8 into 0.88.
                selectedEntity.getLayer().postScale(detector.getScaleFactor());
                selectedEntity.moveCenterTo(center);
                invalidate();
            }
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            if (selectedEntity != null) {
                // Subtracted, as the eraser's image does with the same detector.
                selectedEntity.getLayer().postRotate(-detector.getRotationDegreesDelta());
                invalidate();
            }
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            if (selectedEntity != null) {
                PointF delta = detector.getFocusDelta();
                // The focus delta is added straight to the layer's top-left, so a move of (10, -5)
                // shifts x by 10 and y by -5.
                selectedEntity.getLayer().postTranslate(delta.x, delta.y);
                invalidate();
            }
            return true;
        }
    }
}
