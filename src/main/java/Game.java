/*
 * Creates the game screen on the first start with state 0, or moves it to state 2 on later starts;
 * pause and destroy pass states 1 and 3.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet {
	private GameScreen2 screen;

	protected void startApp(){
		if (screen == null){
			screen = new GameScreen2(this);
			screen.changeState(0);
		}
		else
			screen.changeState(2);
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp(){
		screen.changeState(1);
	}

	protected void destroyApp(boolean unconditional){
		screen.changeState(3);
	}
}
