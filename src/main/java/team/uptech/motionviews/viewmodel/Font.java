package team.uptech.motionviews.viewmodel;

public class Font {

    private int color;
    // A fraction of the canvas width: 0.1 on a 1080 px canvas is 108 px.
    private float size;
    // A name the FontProvider resolves.
    private String typeface;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }
}
