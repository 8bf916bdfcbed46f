import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

// Resource id N is the file /r/N of the jar.
public class ResourceLoader {

	// images made so far, by id (Integer), until releaseCache
	static Hashtable images = new Hashtable();

	// the whole file of resource id, null if there is none
	public static byte[] loadBytes(int id){
		// A missing resource makes getResourceAsStream return null, so a missing id gives null
		// here rather than an exception.
		InputStream in = ResourceLoader.class.getResourceAsStream("/r/" + id);
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// read returns -1 only at the end of the stream. A short read of n bytes copies just
			// those n, so the buffer size does not limit the file size.
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			// A read error counts the same as a missing file: the caller only sees null.
			return null;
		} finally {
			// This runs after either return, so the stream is closed whether the copy ends or
			// fails. An error on close is dropped.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	// kind of a sound file, from its first bytes: 1 MIDI, 2 MPEG audio, 3 AMR, 0 other or none
	public static byte getFileType(int id){
		byte[] b = loadBytes(id);
		// Files under 6 bytes are type 0 even if their first bytes match. The checks below read at
		// most b[4].
		if (b == null || b.length < 6)
			return 0;
		if (b[0] == '#' && b[1] == '!' && b[2] == 'A' && b[3] == 'M' && b[4] == 'R')
			return 3;
		// An ID3 tag, or a bare MPEG frame: 0xFF, then a byte with its top three bits set (e.g.
		// 0xFF 0xFB).
		if ((b[0] == 'I' && b[1] == 'D' && b[2] == '3') || (b[0] == (byte) 0xFF && (b[1] & 0xE0) == 0xE0))
			return 2;
		if (b[0] == 'M' && b[1] == 'T' && b[2] == 'h' && b[3] == 'd')
			return 1;
		return 0;
	}

	// a PNG resource (kept until releaseCache), null if there is none
	public static Image getImage(int id){
		// Hashtable needs an object key, and equal Integers find the same entry. That is why
		// releaseCache takes an Integer, not an int.
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		if (image == null){
			byte[] data = loadBytes(id);
			if (data == null)
				return null;
			image = Image.createImage(data, 0, data.length);
			// Only a made image is cached. A missing id is looked up again on every call.
			images.put(key, image);
		}
		return image;
	}

	// forgets the image of id key (an Integer), or all of them if key is null
	public static void releaseCache(Object key){
		if (key == null)
			images.clear();
		else
			images.remove(key);
	}

	// lets go of everything kept, before a big allocation
	public static void freeMemory(){
		releaseCache(null);
		// Clearing first leaves the images unreferenced, so this collection can reclaim them.
		// System.gc is only a request.
		System.gc();
	}

	// bitmap set: short count, count x (short x, short y, short w, short h), then one PNG to the end
	public static Bitmap[] loadBitmaps(int id){
		byte[] data = loadBytes(id);
		return data == null ? null : readBitmaps(data, 0);
	}

	static Bitmap[] readBitmaps(byte[] data, int offset){
		try {
			// Reading starts at offset, so a bitmap set can sit at the tail of a larger file (a
			// sheet).
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
			Bitmap[] bitmaps = new Bitmap[in.readShort()];
			for (int i = 0; i < bitmaps.length; i++)
				bitmaps[i] = new Bitmap(null, in.readShort(), in.readShort(), in.readShort(), in.readShort());
			// The PNG follows the 2-byte count and 8 bytes per entry. For example, 3 bitmaps at
			// offset 0 put the PNG at byte 2 + 24 = 26.
			int png = offset + 2 + bitmaps.length * 8;
			Image image = Image.createImage(data, png, data.length - png);
			// Every bitmap of the set shares the one image. It is filled in here because each was
			// built with null.
			for (int i = 0; i < bitmaps.length; i++)
				bitmaps[i].image = image;
			return bitmaps;
		} catch (IOException e) {
			return null;
		}
	}

	// a sheet in the format described in SpriteSheet
	public static SpriteSheet loadSheet(int id){
		byte[] data = loadBytes(id);
		if (data == null)
			return null;
		SpriteSheet sheet = new SpriteSheet();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Frame and sequence counts are signed shorts. Part, box and step counts are unsigned
			// bytes (0..255).
			int frames = in.readShort();
			sheet.parts = new short[frames][];
			sheet.boxes = new short[frames][];
			sheet.shiftX = new short[frames];
			sheet.shiftY = new short[frames];
			sheet.anchorX = new short[frames];
			sheet.anchorY = new short[frames];
			for (int f = 0; f < frames; f++){
				short[] parts = new short[in.readUnsignedByte() * 4];
				for (int i = 0; i < parts.length; i += 4){
					parts[i] = in.readShort();
					parts[i + 1] = in.readShort();
					parts[i + 2] = in.readShort();
					parts[i + 3] = in.readByte();
				}
				short[] boxes = new short[in.readUnsignedByte() * 4];
				for (int i = 0; i < boxes.length; i++)
					boxes[i] = in.readShort();
				sheet.parts[f] = parts;
				sheet.boxes[f] = boxes;
				sheet.shiftX[f] = in.readShort();
				sheet.shiftY[f] = in.readShort();
				sheet.anchorX[f] = in.readShort();
				sheet.anchorY[f] = in.readShort();
			}
			int sequences = in.readShort();
			sheet.loops = new boolean[sequences];
			sheet.steps = new short[sequences][];
			for (int s = 0; s < sequences; s++){
				sheet.loops[s] = in.readByte() != 0;
				short[] steps = new short[in.readUnsignedByte() * 2];
				for (int i = 0; i < steps.length; i++)
					steps[i] = in.readShort();
				sheet.steps[s] = steps;
			}
			// Whatever follows the sequences is a bitmap set. ByteArrayInputStream.available is
			// exactly what is unread, so a 1000-byte file with 400 bytes left gives offset 600.
			if (in.available() > 0)
				sheet.load(readBitmaps(data, data.length - in.available()));
		} catch (IOException e) {
			// A file cut short throws EOFException, an IOException, so the caller gets no sheet
			// rather than a partial one.
			return null;
		}
		return sheet;
	}

	// string table: short count, then count strings as DataOutputStream.writeUTF writes them; string i = text id i
	public static String[] loadStrings(int id){
		byte[] data = loadBytes(id);
		if (data == null)
			return null;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			String[] table = new String[in.readShort()];
			for (int i = 0; i < table.length; i++)
				table[i] = in.readUTF();
			return table;
		} catch (IOException e) {
			return null;
		}
	}
}
