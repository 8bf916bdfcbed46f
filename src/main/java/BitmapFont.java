import javax.microedition.lcdui.Font;

// a system font in a colour (the game's own text is drawn with the bitmap fonts by BaseCanvas.drawString)
public class BitmapFont {
	Font font;
	int color;

	public BitmapFont(){
		font = Font.getDefaultFont();
	}

	// style: Font.STYLE_* bits (0 plain, 3 bold italic); rgb: 0xRRGGBB
	public static BitmapFont create(int style, int rgb){
		BitmapFont f = new BitmapFont();
		f.font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM);
		f.color = rgb;
		return f;
	}

	public int getBaselinePosition(){
		return font.getBaselinePosition();
	}
}
