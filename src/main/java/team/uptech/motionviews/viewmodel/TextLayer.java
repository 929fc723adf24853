package team.uptech.motionviews.viewmodel;

public class TextLayer extends Layer {

    // Empty rather than null, since a text entity measures it as soon as it is built.
    private String text = "";
    private Font font;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
