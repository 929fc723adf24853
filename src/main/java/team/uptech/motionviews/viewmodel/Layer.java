package team.uptech.motionviews.viewmodel;

/**
 * The transform of one entity: the top-left of its unrotated box in canvas pixels, its rotation
 * about the box centre, and its scale on top of the entity's own fit (holyScale).
 */
public class Layer {

    private float rotationInDegrees;
    // At 1 the content is shown at the size the entity fits it to.
    private float scale = 1.0F;
    private float x;
    private float y;

    /**
     * The scale a newly placed entity starts at, a little under the fitted size.
     */
    public float initialScale() {
        return 0.8F;
    }

    public void postScale(float scaleFactor) {
        scale *= scaleFactor;
    }

    public void postRotate(float degrees) {
        rotationInDegrees += degrees;
    }

    public void postTranslate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public float getRotationInDegrees() {
        return rotationInDegrees;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
