import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Base of the game screen. One loop thread runs an update and then a paint at a fixed pace. Keys
 * and touches arrive on the event thread and are gathered as flags until the update uses them.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {

	protected MIDlet midlet;

	public BaseCanvas(MIDlet midlet){
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	// hooks of the game
	public abstract void initControllers();

	public abstract void updateGame();

	public abstract void renderFrame(Graphics g);

	// game loop

	private volatile boolean running;
	private volatile Thread loop;
	private int frameDelay = 40, tickRate = 40;

	// life-cycle: 0 start, 1 pause, 2 resume, 3 exit
	public void changeState(int state){
		// Start (0) only sets up the controllers. The loop begins once running is set, by resume
		// (2) or by setRunning. Pause and exit clear loop, so the old thread stops after its
		// current frame.
		if (state == 0)
			initControllers();
		else if (state == 2)
			running = true;
		else if (state == 1 || state == 3){
			running = false;
			loop = null;
		}
		// A thread starts only when none is current, so repeated resumes never run two loops.
		if (running && loop == null){
			loop = new Thread(this);
			loop.start();
		}
	}

	// the loop runs while this is set (started by changeState)
	public void setRunning(boolean run){
		running = run;
	}

	public void run(){
		Thread me = Thread.currentThread();
		// Checking loop as well as running stops a thread that pause and then resume replaced,
		// even if running was set again before it looked.
		while (running && loop == me){
			long start = System.currentTimeMillis();
			synchronized (inputLock){
				updateGame();
			}
			repaint();
			// Waits until paint has run, so the drawing time counts toward frameDelay.
			serviceRepaints();
			// Example: with frameDelay 40, a frame that took 25 ms sleeps 15 ms. One that took 60
			// ms sleeps 1 ms, so a late frame is not made up and the event thread still gets time.
			long rest = frameDelay - (System.currentTimeMillis() - start);
			try{
				Thread.sleep(rest > 0 ? rest : 1);
			}
			catch (InterruptedException e){
			}
		}
	}

	protected void paint(Graphics g){
		renderFrame(g);
	}

	// real ms between two updates
	public void setFrameDelay(int ms){
		frameDelay = ms;
	}

	// game ms one update stands for
	public void setTickRate(int ms){
		tickRate = ms;
	}

	/**
	 * Returns the fixed tickRate, not the measured time, so each update moves the game by the same
	 * step even when frames run late.
	 */
	public int getFrameTime(){
		return tickRate;
	}

	public void handleExit(int state){
		changeState(state);
		midlet.notifyDestroyed();
	}

	public boolean platformRequest(String url) throws ConnectionNotFoundException{
		return midlet.platformRequest(url);
	}

	public int getScreenWidth(){
		return getWidth();
	}

	public int getScreenHeight(){
		return getHeight();
	}

	// input: flag n is Canvas game action n (1 up, 2 left, 5 right, 6 down, 8 fire),
	// 16 + d keypad digit d, 27 left soft key, 29 right soft key
	public int pendingState = -99; // key code pressed this update, -99 none
	private volatile long keysDown, keysHit;
	private int heldCount, touchCount;
	// keys and touches come on the phone's event thread: they wait for the update, whose advance() would drop them
	private final Object inputLock = new Object();

	/**
	 * Unmapped keys give flag 0, which hasFlag never reports. getGameAction throws
	 * IllegalArgumentException for codes that are not keys, and those also map to 0.
	 */
	private int flagOf(int keyCode){
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return 16 + keyCode - KEY_NUM0;
		if (keyCode == -6)
			return 27;
		if (keyCode == -7)
			return 29;
		try{
			int action = getGameAction(keyCode);
			if (action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE)
				return action;
		}
		catch (IllegalArgumentException e){
		}
		return 0;
	}

	protected void keyPressed(int keyCode){
		long bit = 1L << flagOf(keyCode);
		synchronized (inputLock){
			keysDown |= bit;
			keysHit |= bit;
			heldCount++;
			// With several presses in one update, the last key code wins.
			pendingState = keyCode;
		}
	}

	protected void keyReleased(int keyCode){
		// Only the held bit is cleared. keysHit keeps the press until advance, so a tap released
		// before the update still counts.
		keysDown &= ~(1L << flagOf(keyCode));
		// Counts presses minus releases, not distinct keys, and never goes below zero.
		if (heldCount > 0)
			heldCount--;
	}

	protected void pointerPressed(int x, int y){
		synchronized (inputLock){
			touchCount++;
		}
	}

	// held, or pressed since the last update
	public boolean hasFlag(byte flag){
		return flag > 0 && ((keysDown | keysHit) & (1L << flag)) != 0;
	}

	public boolean isKeyHeld(){
		return heldCount > 0;
	}

	// touches since the last update
	public int getTouchCount(){
		return touchCount;
	}

	// end of an update: its presses are used up
	public void advance(){
		keysHit = 0;
		touchCount = 0;
		pendingState = -99;
	}

	// forget all input until keys are pressed again
	public void resetCache(){
		keysDown = 0;
		keysHit = 0;
		touchCount = 0;
	}

	// sound on/off; it is kept in the settings record (slot 1)
	public static boolean soundEnabled;

	// true: save the settings record; false: nothing to load, soundEnabled is read with the settings at start-up
	public void syncSettings(boolean save){
		// Needs this canvas to be a GameScreen2.
		if (save)
			((GameScreen2) this).menu.saveSettings((byte) 0, 1, 2);
	}

	// record store: slot n is the record store "save<n>" holding one record

	public static byte[] record, writeBuffer;
	public static int writeOffset;

	public byte[] loadRecord(int slot){
		try{
			// Opened without creating, so loading never makes a store. A missing or empty store,
			// or any store error, gives null.
			RecordStore rs = RecordStore.openRecordStore("save" + slot, false);
			try{
				return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			}
			finally{
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e){
			return null;
		}
	}

	public void saveRecord(int slot, byte[] data){
		try{
			// The store is made on the first save. After that, record 1 is overwritten, so a slot
			// holds one record. Store errors are ignored.
			RecordStore rs = RecordStore.openRecordStore("save" + slot, true);
			try{
				if (rs.getNumRecords() > 0)
					rs.setRecord(1, data, 0, data.length);
				else
					rs.addRecord(data, 0, data.length);
			}
			finally{
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e){
		}
	}

	public void clearSave(int slot){
		try{
			// Deleting a slot that has no store throws a RecordStoreException, which is ignored.
			RecordStore.deleteRecordStore("save" + slot);
		}
		catch (RecordStoreException e){
		}
	}

	// big-endian readers over resourceData, or record when no resource is being read

	public static byte[] resourceData;
	public static int readOffset;
	private static int bitIndex;

	private static byte[] source(){
		// loadTheme sets resourceData back to null when done, so the readers then read record.
		return resourceData != null ? resourceData : record;
	}

	public static byte readByte(){
		return source()[readOffset++];
	}

	public static boolean readBool(){
		return readByte() != 0;
	}

	public static short readShort(){
		// The low byte is masked so its sign does not spread: bytes 0x01, 0xFF give 0x01FF = 511,
		// not -1.
		return (short) ((readByte() << 8) | (readByte() & 0xFF));
	}

	public static int readInt(){
		// The low short is masked the same way. readInt reads what writeState writes.
		return (readShort() << 16) | (readShort() & 0xFFFF);
	}

	// short length, then one short per char
	public static String readString(){
		StringBuffer sb = new StringBuffer();
		for (int n = readShort(); n > 0; n--)
			sb.append((char) readShort());
		return sb.toString();
	}

	public static void writeByte(int value){
		writeBuffer[writeOffset++] = (byte) value;
	}

	public static void writeBool(boolean value){
		writeByte(value ? 1 : 0);
	}

	public static void writeShort(int value){
		writeByte(value >> 8);
		writeByte(value);
	}

	public static void writeState(int value){
		writeShort(value >> 16);
		writeShort(value);
	}

	public static void writeString(String value){
		writeShort(value.length());
		for (int i = 0; i < value.length(); i++)
			writeShort(value.charAt(i));
	}

	// resources

	// next n bits of resourceData, most significant first
	public int readBits(int bits){
		int value = 0;
		while (bits-- > 0){
			// bitIndex is the position in the current byte, counted from its top bit. readOffset
			// moves on only when all 8 bits are used, so readBits(16) at a byte boundary is two
			// whole bytes, 0 to 65535.
			value = (value << 1) | ((resourceData[readOffset] >> (7 - bitIndex)) & 1);
			if (++bitIndex == 8){
				bitIndex = 0;
				readOffset++;
			}
		}
		return value;
	}

	// level loader callbacks
	public abstract void setTileImage(int tile, int col, int img, int width, int height, int cols, int rows);

	public abstract void createLayer(int cols, int rows);

	public abstract void setLayerTile(int x, int y, int tile);

	public abstract void applyCommand(int action, int param);

	public abstract void delegateTo(int command, int x, int y);

	/*
	 * Level file (resource id = level id), every value an unsigned 16-bit big-endian number (readBits(16)):
	 *   image, tileWidth, tileHeight    tile-set image (PNG resource id) and tile size in px
	 *   cols, rows                      map size in tiles
	 *   cols * rows tiles               row by row; low 12 bits are the tile id
	 *   n, then n x (command, count)    object counts, each given to applyCommand(command, count)
	 *   n, then n x (command, x, y, fields...)  objects in world px, each given to delegateTo(command, x, y);
	 *                                   the command reads its own extra fields (actors 23, 24, 114-117, 145-148: 12;
	 *                                   57: 4; 90: 2; 132: 3), the others have none
	 */
	public void loadTheme(int id){
		resourceData = ResourceLoader.loadBytes(id);
		// The read position is static and shared with the byte readers, so it is reset for each
		// file.
		readOffset = 0;
		bitIndex = 0;
		int image = readBits(16), tileWidth = readBits(16), tileHeight = readBits(16);
		int cols = readBits(16), rows = readBits(16);
		setTileImage(0, 0, image, tileWidth, tileHeight, cols, rows);
		createLayer(cols, rows);
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < cols; x++)
				setLayerTile(x, y, readBits(16));
		for (int n = readBits(16); n > 0; n--)
			applyCommand(readBits(16), readBits(16));
		for (int n = readBits(16); n > 0; n--)
			delegateTo(readBits(16), readBits(16), readBits(16));
		resourceData = null;
	}


	// text
	public String[] stringTable;	// texts of the current language, index = text id
	int stringTableId = -1;	// resource id of stringTable
	Bitmap[] font;	// current bitmap font: glyph i = character 32+i, accented capitals at 65..89

	// accented capitals in glyph order from glyph 65 (as MainMenu.glyphIndex)
	static final String ACCENTED = "ÀÂÁÄÈÉÊÓÖÍÌÚÜÙ¡¿ßÛÔÑÇæÃÕÏ";

	// selects the string table resource of the language; getText loads it if it is not loaded
	public void setLocaleOffset(int resourceId){
		// Only a different id drops the loaded table. Setting the same id keeps it.
		if (resourceId != stringTableId)
			stringTable = null;
		stringTableId = resourceId;
	}

	public String getText(int id){
		if (stringTable == null)
			stringTable = ResourceLoader.loadStrings(stringTableId);
		return stringTable[id];
	}

	public void setFont(Bitmap[] glyphs){
		font = glyphs;
	}

	// glyph 0 (space) is only as high as the baseline, the other glyphs are whole cells
	public int fontBaseline(){
		return font[0].frameHeight;
	}

	// the fonts are upper case: lower case draws as capitals, unknown characters as a space
	static int glyphIndex(char c){
		if (c >= 'a' && c <= 'z')
			c -= 32;
		if (c >= ' ' && c <= '~')
			return c - 32;
		int i = ACCENTED.indexOf(c);
		// A character at position i in ACCENTED is glyph 65 + i. Anything else draws as glyph 0.
		return i < 0 ? 0 : 65 + i;
	}

	// glyph width + 1 px gap (GameEventListener.fontWidths + 1)
	public int charAdvance(char c){
		return font[glyphIndex(c)].frameWidth + 1;
	}

	// anchor: LEFT, HCENTER or RIGHT with TOP or BASELINE
	public void drawString(Graphics g, String text, int x, int y, int anchor){
		// The width includes the 1 px gap after the last character. HCENTER is tested before
		// RIGHT.
		int width = 0;
		for (int i = 0; i < text.length(); i++)
			width += charAdvance(text.charAt(i));
		if ((anchor & Graphics.HCENTER) != 0)
			x -= width >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= width;
		// Moves the top up by the space glyph's height.
		if ((anchor & Graphics.BASELINE) != 0)
			y -= fontBaseline();
		for (int i = 0; i < text.length(); i++){
			Bitmap b = font[glyphIndex(text.charAt(i))];
			b.paint(g, x, y, 0);
			x += b.frameWidth + 1;
		}
	}
	// end of text
}
