// Generates the text resources: string tables, the three font bitmap sets and the title image of English and German.
// Run from the project root: java -Djava.awt.headless=true tools/text.java
// Prints the GameEventListener.fontWidths table (glyph widths) to paste into the interface.
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

/**
 * Command-line generator whose main runs every step in one fixed order; all output goes to files
 * under OUT, the width table goes to standard output, and diagnostics go to standard error, so
 * standard output can be pasted as it is.
 */
public class text {
	/**
	 * Each output file is named only by its numeric id, with no extension, so the path is OUT plus
	 * the id.
	 */
	static final String OUT = "src/main/resources/r/";
	/**
	 * Font.createFont throws if a file named in FACE is missing here, and main then stops before
	 * writing any font.
	 */
	static final String TTF = "/usr/share/fonts/truetype/dejavu/";

	// glyph i of a font = character GLYPHS.charAt(i) (as BaseCanvas.glyphIndex); slot 90 is unused (blank)
	static final String GLYPHS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`"
		+ "ÀÂÁÄÈÉÊÓÖÍÌÚÜÙ¡¿ßÛÔÑÇæÃÕÏ" + " " + "{|}~";

	// the three fonts: 0 normal (menus, titles), 1 body (wrapped text), 2 highlight (selected item, prompts)
	static final String[] FACE = { "DejaVuSansCondensed-Bold.ttf", "DejaVuSansCondensed-Bold.ttf", "DejaVuSansCondensed-Bold.ttf" };
	/**
	 * Point sizes passed to deriveFont, indexed like FACE and COLOR, so entry k describes font k.
	 */
	static final float[] SIZE = { 13, 12, 13 };
	/**
	 * Fill colours as 0xRRGGBB; the shadow under every glyph is black whatever the colour.
	 */
	static final int[] COLOR = { 0xFFFFFF, 0xE8E8E8, 0xFFCC00 };

	// text id = index. Upper case only (the fonts have no lower case); '^' breaks the line, a line starting
	// with '~' is drawn in font 2, '#' (at the end of its line, on screen 8) becomes the MIDlet-Version.
	static final String[] EN = {
		/* 0 */ "OK",
		/* 1 */ "BACK",
		/* 2 */ "YES",
		/* 3 */ "NO",
		/* 4 */ "LOADING...",
		/* 5 */ "PAUSED",
		/* 6 */ "CREDITS",
		/* 7 */ "CONTINUE",
		/* 8 */ "HOW TO PLAY",
		/* 9 */ "ABOUT",
		/* 10 */ "CREDITS",
		/* 11 */ "RESUME",
		/* 12 */ "LANGUAGE",
		/* 13 */ "SOUND",
		/* 14 */ "VIBRATION",
		/* 15 */ "HELP",
		/* 16 */ "MAIN MENU",
		/* 17 */ "THE ARROWS WALK AND JUMP. THE ROUND BUTTON FIGHTS.",
		/* 18 */ "EXIT GAME?",
		/* 19 */ "GAME OVER",
		/* 20 */ "TRY AGAIN?",
		/* 21 */ "WELL DONE! THE WAY AHEAD IS OPEN. KEEP GOING!",
		/* 22 */ "LEVEL COMPLETE!",
		/* 23 */ "YOU FOUND YOUR FRIEND! NOW GET OUT OF HERE TOGETHER.",
		/* 24 */ "YOU WERE CAUGHT... BUT THE ADVENTURE GOES ON!",
		/* 25 */ "THE DEVICE IS ON. LEVEL CLEAR!",
		/* 26 */ "ALL ENEMIES BEATEN! LEVEL COMPLETE.",
		/* 27 */ "STAGE COMPLETE!",
		/* 28 */ "~LEVEL 1^FIND THE SWITCH THAT OPENS THE WAY AHEAD.",
		/* 29 */ "~LEVEL 2^YOUR FRIEND IS SOMEWHERE IN HERE. FIND HIM BEFORE THE GUARDS DO!",
		/* 30 */ "~LEVEL 3^SWING ACROSS ON THE ROPES AND FIND THE WAY OUT.",
		/* 31 */ "~LEVEL 4^BEAT ALL EIGHT ENEMIES!",
		/* 32 */ "~LEVEL 5^FIND THE DEVICE AND SWITCH IT ON.",
		/* 33 */ "FIND THE WAY THROUGH AND BEAT EVERY ENEMY IN YOUR PATH!",
		/* 34 */ "~MOVE^TOUCH THE LEFT AND RIGHT ARROWS TO WALK.",
		/* 35 */ "~JUMP^TOUCH THE UP ARROW TO JUMP, THE DIAGONALS TO JUMP SIDEWAYS.",
		/* 36 */ "~DUCK^TOUCH THE DOWN ARROW TO DUCK OR TO CLIMB DOWN.",
		/* 37 */ "~FIGHT^TOUCH THE ROUND BUTTON TO ATTACK OR TO USE A SWITCH.",
		/* 38 */ "TOUCH THE ROUND BUTTON TO USE THE SWITCH.",
		/* 39 */ "SWITCH THE DEVICE ON TO CLEAR THE LEVEL.",
		/* 40 */ "USE THE DOOR TO REACH THE NEXT LEVEL.",
		/* 41 */ "FIND THE SWITCH TO OPEN THE WAY!",
		/* 42 */ "THE WAY IS OPEN!",
		/* 43 */ "WATCH YOUR STEP!",
		/* 44 */ "YOUR FRIEND JOINS YOU!",
		/* 45 */ "FIND YOUR FRIEND!",
		/* 46 */ "SWING ON THE ROPES!",
		/* 47 */ "BEAT ALL EIGHT ENEMIES!",
		/* 48 */ "FIND THE DEVICE!",
		/* 49 */ "MENU",
		/* 50 */ "SOUND",
		/* 51 */ "VIBRATION",
		/* 52 */ "LANGUAGE",
		/* 53 */ "HINTS",
		/* 54 */ "CONTROLS",
		/* 55 */ "STORY",
		/* 56 */ "QUIT TO THE MAIN MENU?",
		/* 57 */ "OPTIONS",
		/* 58 */ "ARE YOU SURE?",
		/* 59 */ "OVERWRITE SAVE?",
		/* 60 */ "YOUR SAVED GAME WILL BE LOST.",
		/* 61 */ "QUIT TO THE MAIN MENU?",
		/* 62 */ "CONTINUE FROM THE LAST CHECKPOINT?",
		/* 63 */ "~GAME DESIGN^AND PROGRAMMING^THE GAME TEAM^^~GRAPHICS^THE ART TEAM^^~FONT^DEJAVU SANS^^~THANK YOU FOR PLAYING!",
		/* 64 */ "~VERSION #^^AN ACTION PLATFORMER IN SIX LEVELS. RUN, JUMP, CLIMB, SWING AND FIGHT YOUR WAY TO THE END!",
		/* 65 */ "~WALK^4 AND 6 OR THE LEFT AND RIGHT ARROWS.^^~JUMP^2 OR THE UP ARROW. 1 AND 3 JUMP TO THE SIDE.^^~DUCK^8 OR THE DOWN ARROW. ON A LADDER IT CLIMBS DOWN.^^~FIGHT^5 OR THE ROUND BUTTON. NEXT TO A SWITCH IT USES THE SWITCH.^^~ROPES^LEFT AND RIGHT SWING, 5 LETS GO.^^~PICK-UPS^COINS GIVE POINTS, HEARTS GIVE HEALTH.",
		/* 66 */ "LEVEL",
		/* 67 */ "SCORE",
		/* 68 */ "HEALTH",
		/* 69 */ "TIME",
		/* 70 */ "THANK YOU FOR PLAYING!",
		/* 71 */ "LEVEL 1",
		/* 72 */ "LEVEL 2",
		/* 73 */ "LEVEL 3",
		/* 74 */ "LEVEL 4",
		/* 75 */ "LEVEL 5",
		/* 76 */ "LEVEL 6",
		/* 77 */ "GAME OVER",
		/* 78 */ "YOU WIN!",
		/* 79 */ "TRY AGAIN?",
		/* 80 */ "GET READY!",
		/* 81 */ "GO!",
		/* 82 */ "CHECKPOINT",
		/* 83 */ "ON",
		/* 84 */ "OFF",
		/* 85 */ "SAVING...",
		/* 86 */ "LOADING LEVEL...",
		/* 87 */ "TOUCH TO CONTINUE",
		/* 88 */ "SELECT",
		/* 89 */ "CANCEL",
		/* 90 */ "MORE GAMES",
		/* 91 */ "NEW!",
		/* 92 */ "LANGUAGE",
		/* 93 */ "CHOOSE YOUR LANGUAGE",
		/* 94 */ "RESTART LEVEL",
		/* 95 */ "HIGH",
		/* 96 */ "LOW",
		/* 97 */ "THE FINAL LEVEL!",
		/* 98 */ "THE BOSS BLOCKS THE WAY. GET READY TO FIGHT!",
		/* 99 */ "THE BOSS CALLS FOR HELP!",
		/* 100 */ "DEFEAT THE BOSS!",
		/* 101 */ "YOU BEAT THE BOSS! THANK YOU FOR PLAYING!",
		/* 102 */ "TOUCH TO START",
		/* 103 */ "THE WAY IS OPEN. KEEP GOING!",
		/* 104 */ "TOGETHER AGAIN! NOW FIND THE WAY OUT.",
		/* 105 */ "SWING ACROSS ON THE ROPES!",
		/* 106 */ "~LEVEL 5^SOMEWHERE IN HERE IS A DEVICE. FIND IT AND SWITCH IT ON!",
		/* 107 */ "FIND THE DEVICE!",
		/* 108 */ "BONUS!",
		/* 109 */ "CONTINUE",
		/* 110 */ "NEW GAME",
		/* 111 */ "HELP & ABOUT",
		/* 112 */ "PUBLISHER",
		/* 113 */ "MORE GAMES",
		/* 114 */ "BUY FULL GAME",
		/* 115 */ "OPTIONS",
		/* 116 */ "EXIT",
		/* 117 */ "DEMO",
		/* 118 */ "LIKE THE DEMO? GET THE FULL GAME WITH ALL SIX LEVELS!",
		/* 119 */ "~VERSION #^^AN ACTION PLATFORMER IN SIX LEVELS. RUN, JUMP, CLIMB, SWING AND FIGHT YOUR WAY TO THE END!",
		/* 120 */ "MAIN MENU",
		/* 121 */ "RUN, JUMP, CLIMB AND FIGHT YOUR WAY THROUGH SIX LEVELS!",
		/* 122 */ "~VERSION #^^AN ACTION PLATFORMER IN SIX LEVELS. RUN, JUMP, CLIMB, SWING AND FIGHT YOUR WAY TO THE END!",
		/* 123 */ "THIS IS THE DEMO.",
		/* 124 */ "ENGLISH (UK)",
		/* 125 */ "CESTINA",
		/* 126 */ "DEUTSCH",
		/* 127 */ "PORTUGUÊS (BR)",
		/* 128 */ "ENGLISH",
		/* 129 */ "PORTUGUÊS",
		/* 130 */ "ITALIANO",
		/* 131 */ "FRANÇAIS",
		/* 132 */ "POLSKI",
		/* 133 */ "ESPAÑOL (LA)",
		/* 134 */ "ESPAÑOL",
		/* 135 */ "RUSSKIJ",
		/* 136 */ "ELLINIKA",
		/* 137 */ "THIS GAME NEEDS A SCREEN 240 PIXELS WIDE. PLEASE HOLD YOUR PHONE UPRIGHT.",
	};

	/**
	 * Must hold exactly as many entries as EN and follow the same id order, because the game
	 * fetches a string by its index; check enforces the count but not the meaning of each index.
	 */
	static final String[] DE = {
		/* 0 */ "OK",
		/* 1 */ "ZURÜCK",
		/* 2 */ "JA",
		/* 3 */ "NEIN",
		/* 4 */ "LADEN...",
		/* 5 */ "PAUSE",
		/* 6 */ "MITWIRKENDE",
		/* 7 */ "WEITER",
		/* 8 */ "SPIELANLEITUNG",
		/* 9 */ "ÜBER DAS SPIEL",
		/* 10 */ "MITWIRKENDE",
		/* 11 */ "WEITERSPIELEN",
		/* 12 */ "SPRACHE",
		/* 13 */ "TON",
		/* 14 */ "VIBRATION",
		/* 15 */ "HILFE",
		/* 16 */ "HAUPTMENÜ",
		/* 17 */ "PFEILE: LAUFEN UND SPRINGEN. RUNDER KNOPF: KÄMPFEN.",
		/* 18 */ "SPIEL BEENDEN?",
		/* 19 */ "SPIEL VORBEI",
		/* 20 */ "NOCH EINMAL?",
		/* 21 */ "GUT GEMACHT! DER WEG IST FREI. WEITER SO!",
		/* 22 */ "LEVEL GESCHAFFT!",
		/* 23 */ "DU HAST DEINEN FREUND GEFUNDEN! JETZT NICHTS WIE RAUS HIER.",
		/* 24 */ "DU WURDEST GEFANGEN... ABER DAS ABENTEUER GEHT WEITER!",
		/* 25 */ "DAS GERÄT LÄUFT. LEVEL GESCHAFFT!",
		/* 26 */ "ALLE GEGNER BESIEGT! LEVEL GESCHAFFT.",
		/* 27 */ "ABSCHNITT GESCHAFFT!",
		/* 28 */ "~LEVEL 1^FINDE DEN SCHALTER, DER DEN WEG ÖFFNET.",
		/* 29 */ "~LEVEL 2^DEIN FREUND IST HIER IRGENDWO. FINDE IHN VOR DEN WACHEN!",
		/* 30 */ "~LEVEL 3^SCHWING DICH AN DEN SEILEN HINÜBER UND FINDE DEN AUSGANG.",
		/* 31 */ "~LEVEL 4^BESIEGE ALLE ACHT GEGNER!",
		/* 32 */ "~LEVEL 5^FINDE DAS GERÄT UND SCHALTE ES EIN.",
		/* 33 */ "FINDE DEN WEG UND BESIEGE JEDEN GEGNER, DER DIR BEGEGNET!",
		/* 34 */ "~LAUFEN^BERÜHRE DEN LINKEN ODER RECHTEN PFEIL.",
		/* 35 */ "~SPRINGEN^BERÜHRE DEN PFEIL NACH OBEN, DIE SCHRÄGEN PFEILE FÜR SEITWÄRTSSPRÜNGE.",
		/* 36 */ "~DUCKEN^BERÜHRE DEN PFEIL NACH UNTEN ZUM DUCKEN ODER HINABKLETTERN.",
		/* 37 */ "~KÄMPFEN^BERÜHRE DEN RUNDEN KNOPF ZUM ANGREIFEN ODER UM EINEN SCHALTER ZU BEDIENEN.",
		/* 38 */ "BERÜHRE DEN RUNDEN KNOPF, UM DEN SCHALTER ZU BEDIENEN.",
		/* 39 */ "SCHALTE DAS GERÄT EIN, UM DAS LEVEL ZU BEENDEN.",
		/* 40 */ "DURCH DIE TÜR GEHT ES INS NÄCHSTE LEVEL.",
		/* 41 */ "FINDE DEN SCHALTER, UM DEN WEG ZU ÖFFNEN!",
		/* 42 */ "DER WEG IST FREI!",
		/* 43 */ "VORSICHT, STUFE!",
		/* 44 */ "DEIN FREUND KOMMT MIT!",
		/* 45 */ "FINDE DEINEN FREUND!",
		/* 46 */ "SCHWING DICH AN DEN SEILEN!",
		/* 47 */ "BESIEGE ALLE ACHT GEGNER!",
		/* 48 */ "FINDE DAS GERÄT!",
		/* 49 */ "MENÜ",
		/* 50 */ "TON",
		/* 51 */ "VIBRATION",
		/* 52 */ "SPRACHE",
		/* 53 */ "TIPPS",
		/* 54 */ "STEUERUNG",
		/* 55 */ "GESCHICHTE",
		/* 56 */ "ZURÜCK ZUM MENÜ?",
		/* 57 */ "OPTIONEN",
		/* 58 */ "BIST DU SICHER?",
		/* 59 */ "SPIELSTAND LÖSCHEN?",
		/* 60 */ "DEIN GESPEICHERTES SPIEL GEHT VERLOREN.",
		/* 61 */ "ZURÜCK ZUM HAUPTMENÜ?",
		/* 62 */ "VOM LETZTEN KONTROLLPUNKT WEITERSPIELEN?",
		/* 63 */ "~SPIELDESIGN^UND PROGRAMMIERUNG^DAS SPIELTEAM^^~GRAFIK^DAS GRAFIKTEAM^^~SCHRIFT^DEJAVU SANS^^~DANKE FÜRS SPIELEN!",
		/* 64 */ "~VERSION #^^EIN ACTION-JUMP'N'RUN IN SECHS LEVELN. LAUFE, SPRINGE, KLETTERE, SCHWINGE UND KÄMPFE DICH BIS ZUM ZIEL!",
		/* 65 */ "~LAUFEN^4 UND 6 ODER DIE PFEILE NACH LINKS UND RECHTS.^^~SPRINGEN^2 ODER DER PFEIL NACH OBEN. 1 UND 3 SPRINGEN ZUR SEITE.^^~DUCKEN^8 ODER DER PFEIL NACH UNTEN. AUF EINER LEITER GEHT ES HINAB.^^~KÄMPFEN^5 ODER DER RUNDE KNOPF. NEBEN EINEM SCHALTER WIRD DER SCHALTER BEDIENT.^^~SEILE^LINKS UND RECHTS SCHWINGEN, 5 LÄSST LOS.^^~FUNDSTÜCKE^MÜNZEN GEBEN PUNKTE, HERZEN GEBEN GESUNDHEIT.",
		/* 66 */ "LEVEL",
		/* 67 */ "PUNKTE",
		/* 68 */ "GESUNDHEIT",
		/* 69 */ "ZEIT",
		/* 70 */ "DANKE FÜRS SPIELEN!",
		/* 71 */ "LEVEL 1",
		/* 72 */ "LEVEL 2",
		/* 73 */ "LEVEL 3",
		/* 74 */ "LEVEL 4",
		/* 75 */ "LEVEL 5",
		/* 76 */ "LEVEL 6",
		/* 77 */ "SPIEL VORBEI",
		/* 78 */ "GEWONNEN!",
		/* 79 */ "NOCH EINMAL?",
		/* 80 */ "MACH DICH BEREIT!",
		/* 81 */ "LOS!",
		/* 82 */ "KONTROLLPUNKT",
		/* 83 */ "AN",
		/* 84 */ "AUS",
		/* 85 */ "SPEICHERN...",
		/* 86 */ "LEVEL WIRD GELADEN...",
		/* 87 */ "BERÜHREN ZUM FORTFAHREN",
		/* 88 */ "AUSWÄHLEN",
		/* 89 */ "ABBRECHEN",
		/* 90 */ "WEITERE SPIELE",
		/* 91 */ "NEU!",
		/* 92 */ "SPRACHE",
		/* 93 */ "WÄHLE DEINE SPRACHE",
		/* 94 */ "LEVEL NEU STARTEN",
		/* 95 */ "LAUT",
		/* 96 */ "LEISE",
		/* 97 */ "DAS LETZTE LEVEL!",
		/* 98 */ "DER BOSS VERSPERRT DEN WEG. MACH DICH BEREIT ZUM KAMPF!",
		/* 99 */ "DER BOSS RUFT HILFE HERBEI!",
		/* 100 */ "BESIEGE DEN BOSS!",
		/* 101 */ "DU HAST DEN BOSS BESIEGT! DANKE FÜRS SPIELEN!",
		/* 102 */ "BERÜHREN ZUM STARTEN",
		/* 103 */ "DER WEG IST FREI. WEITER SO!",
		/* 104 */ "WIEDER VEREINT! JETZT FINDET DEN AUSGANG.",
		/* 105 */ "SCHWING DICH AN DEN SEILEN HINÜBER!",
		/* 106 */ "~LEVEL 5^HIER IST IRGENDWO EIN GERÄT. FINDE ES UND SCHALTE ES EIN!",
		/* 107 */ "FINDE DAS GERÄT!",
		/* 108 */ "BONUS!",
		/* 109 */ "WEITERSPIELEN",
		/* 110 */ "NEUES SPIEL",
		/* 111 */ "HILFE & INFO",
		/* 112 */ "HERAUSGEBER",
		/* 113 */ "WEITERE SPIELE",
		/* 114 */ "VOLLVERSION KAUFEN",
		/* 115 */ "OPTIONEN",
		/* 116 */ "BEENDEN",
		/* 117 */ "DEMO",
		/* 118 */ "GEFÄLLT DIR DIE DEMO? HOL DIR ALLE SECHS LEVEL!",
		/* 119 */ "~VERSION #^^EIN ACTION-JUMP'N'RUN IN SECHS LEVELN. LAUFE, SPRINGE, KLETTERE, SCHWINGE UND KÄMPFE DICH BIS ZUM ZIEL!",
		/* 120 */ "HAUPTMENÜ",
		/* 121 */ "LAUFE, SPRINGE, KLETTERE UND KÄMPFE DICH DURCH SECHS LEVEL!",
		/* 122 */ "~VERSION #^^EIN ACTION-JUMP'N'RUN IN SECHS LEVELN. LAUFE, SPRINGE, KLETTERE, SCHWINGE UND KÄMPFE DICH BIS ZUM ZIEL!",
		/* 123 */ "DIES IST DIE DEMO.",
		/* 124 */ "ENGLISH (UK)",
		/* 125 */ "CESTINA",
		/* 126 */ "DEUTSCH",
		/* 127 */ "PORTUGUÊS (BR)",
		/* 128 */ "ENGLISH",
		/* 129 */ "PORTUGUÊS",
		/* 130 */ "ITALIANO",
		/* 131 */ "FRANÇAIS",
		/* 132 */ "POLSKI",
		/* 133 */ "ESPAÑOL (LA)",
		/* 134 */ "ESPAÑOL",
		/* 135 */ "RUSSKIJ",
		/* 136 */ "ELLINIKA",
		/* 137 */ "DIESES SPIEL BRAUCHT EINEN 240 PIXEL BREITEN BILDSCHIRM. BITTE HALTE DEIN TELEFON AUFRECHT.",
	};

	/**
	 * Both tables are checked before anything is written, so a bad character or count stops the
	 * run with no new files; layout comes last because it reads fontWidths, which the font loop
	 * fills.
	 */
	public static void main(String[] args) throws Exception {
		check(EN, "en");
		check(DE, "de");
		// Each table goes to its own file id; writeStrings overwrites an existing file of that
		// name.
		writeStrings(37894, EN);
		writeStrings(34824, DE);
		StringBuffer widths = new StringBuffer();
		// Each font is written twice, to ids 37888 + k and 34816 + k, with byte-identical content.
		for (int k = 0; k < 3; k++) {
			int[] w = writeFont(k, new int[] { 37888 + k, 34816 + k });
			// Kept for layout, which measures words with these widths after all three fonts exist.
			fontWidths[k] = w;
			// Builds one Java initializer row per font, such as {7,5,9,...}; every row but the
			// last ends with a comma.
			widths.append("\t\t{");
			for (int i = 0; i < w.length; i++)
				widths.append(i == 0 ? "" : ",").append(w[i]);
			widths.append(k < 2 ? "},\n" : "}\n");
		}
		// title images: flat placeholders, 240 wide, drawn at the top of the title screen
		writeImage(47108, 240, 160, 0x1E3C78);
		// Same size and colour as the image written just above, under a second id.
		writeImage(47106, 240, 160, 0x1E3C78);
		// Only this line goes to standard output, so the printed text is a complete field
		// declaration.
		System.out.println("\tpublic static final int[][] fontWidths = {\n" + widths + "\t};");
		// Layout problems are only printed to standard error; they do not stop the run or remove
		// the files already written.
		layout(EN, "en");
		layout(DE, "de");
	}

	// every text id 0..137 present, and only characters the fonts have
	static void check(String[] table, String name) {
		// The count must be exactly 138 so that indexes 0 to 137 are all present.
		if (table.length != 138)
			throw new RuntimeException(name + ": " + table.length + " strings");
		// Every character, including the markup characters '^', '~' and '#', must appear in
		// GLYPHS; lower-case letters are not in GLYPHS and are rejected here.
		for (int id = 0; id < table.length; id++)
			for (int i = 0; i < table[id].length(); i++)
				if (GLYPHS.indexOf(table[id].charAt(i)) < 0)
					throw new RuntimeException(name + " " + id + ": no glyph for '" + table[id].charAt(i) + "'");
	}

	// where the code draws the texts: {first id, last id, font, wrap width, lines that fit}
	static final int[][] PLACES = {
		{ 8, 16, 0, 230, 1 }, { 109, 116, 0, 230, 1 }, { 124, 136, 2, 230, 1 }, { 6, 10, 0, 240, 1 }, { 49, 49, 0, 240, 1 },
		{ 57, 57, 0, 240, 1 }, { 59, 59, 0, 240, 1 }, { 92, 92, 1, 240, 1 }, { 120, 120, 0, 240, 1 }, { 117, 117, 2, 240, 1 },
		{ 18, 18, 0, 120, 3 }, { 19, 20, 1, 220, 1 }, { 17, 17, 1, 180, 3 }, { 38, 40, 1, 160, 4 }, { 50, 50, 2, 60, 4 },
		{ 102, 102, 2, 220, 1 }, { 137, 137, 2, 240, 8 }, { 21, 21, 1, 140, 5 }, { 23, 23, 1, 140, 5 }, { 26, 26, 1, 140, 5 },
		{ 101, 101, 1, 140, 5 }, { 25, 25, 1, 100, 5 }, { 118, 118, 1, 160, 4 }, { 123, 123, 1, 100, 4 }, { 121, 121, 2, 170, 15 },
		{ 28, 33, 1, 130, 10 }, { 106, 106, 1, 130, 10 }, { 56, 56, 1, 90, 4 }, { 70, 70, 0, 160, 3 }, { 41, 48, 1, 170, 4 },
		{ 97, 100, 1, 170, 4 }, { 103, 105, 1, 170, 4 }, { 107, 107, 1, 170, 4 },
	};

	/**
	 * Glyph widths in pixels, indexed [font][glyph index in GLYPHS]; the rows stay null until main
	 * has written the fonts.
	 */
	static int[][] fontWidths = new int[3][];

	// counts the lines MainMenu.drawText wraps a text into and complains when they do not fit
	static void layout(String[] table, String name) {
		// Each PLACES range is inclusive; an id that lies in two ranges, such as 8 to 10, is
		// measured once for each.
		for (int p = 0; p < PLACES.length; p++)
			for (int id = PLACES[p][0]; id <= PLACES[p][1]; id++) {
				String s = table[id];
				// Measures the worst case by appending the longer of the two volume words; in EN,
				// "HIGH" (4) beats "LOW" (3), and on a tie the comparison is false, so entry 96 is
				// taken.
				if (id == 13 || id == 50) // the menu adds the volume
					s = s + " " + (table[95].length() > table[96].length() ? table[95] : table[96]);
				if (id == 14 || id == 51) // and on / off
					s = s + " " + (table[83].length() > table[84].length() ? table[83] : table[84]);
				// lines counts the lines used so far; line is the pixel width of the current line,
				// and -1 means no word is on it yet.
				int lines = 0, line = -1;
				// The limit -1 keeps empty pieces, so "A^^B" becomes "A", "" and "B" and counts as
				// three lines, matching a blank line between paragraphs.
				String[] paras = s.split("\\^", -1);
				for (int q = 0; q < paras.length; q++) {
					// Every paragraph starts on a fresh line, which the increment below counts at
					// once.
					line = -1;
					lines++;
					// An empty paragraph splits into one empty word of width 0, so it takes its
					// one line and adds no more; two spaces in a row also give an empty word.
					String[] words = paras[q].split(" ");
					for (int w = 0; w < words.length; w++) {
						int ww = 0;
						// A word's width is each glyph's width plus a 1 px gap; for example, three
						// glyphs of widths 7, 8 and 7 give 25.
						for (int i = 0; i < words[w].length(); i++)
							ww += fontWidths[PLACES[p][2]][GLYPHS.indexOf(words[w].charAt(i))] + 1;
						// A space costs the width of glyph 0 plus the same 1 px gap.
						int sp = fontWidths[PLACES[p][2]][0] + 1;
						// A word joins the current line only if the line already holds a word and
						// the line, the space and the word together stay within the wrap width.
						if (line >= 0 && line + sp + ww <= PLACES[p][3])
							line += sp + ww;
						else {
							// The first word of a paragraph adds no line, since the paragraph
							// already counted one; any later word that does not fit opens a new
							// line.
							if (line >= 0)
								lines++;
							line = ww;
						}
						// A word wider than the wrap width still takes one line by itself, so it
						// is reported separately from the line count.
						if (ww > PLACES[p][3])
							System.err.println(name + " " + id + ": word too wide: " + words[w]);
					}
				}
				// Reports the text together with its count when it needs more lines than the place
				// shows; for example, 5 lines where only 4 fit.
				if (lines > PLACES[p][4])
					System.err.println(name + " " + id + ": " + lines + " lines > " + PLACES[p][4] + ": " + s);
			}
	}

	// string table: short count, then count strings as DataOutputStream.writeUTF writes them; string i = text id i
	static void writeStrings(int id, String[] table) throws IOException {
		// The file is written as OUT plus the id and replaces any existing file of that name.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + id));
		// The count comes first as a 2-byte big-endian short.
		out.writeShort(table.length);
		// writeUTF writes a 2-byte length and then modified UTF-8, so an accented letter takes two
		// bytes, and it throws if one string encodes to more than 65535 bytes.
		for (int i = 0; i < table.length; i++)
			out.writeUTF(table[i]);
		// Closing flushes the buffered bytes to the file.
		out.close();
	}

	// renders the 95 glyphs of font k into one strip and writes it as a bitmap set to each id; returns the glyph widths.
	// All glyphs are one cell high (with a 1 px shadow below right); glyph 0 (space) is only as high as the
	// baseline, which is how BaseCanvas.fontBaseline() finds it.
	static int[] writeFont(int k, int[] ids) throws Exception {
		// deriveFont with a float argument sets the point size, leaving the style unchanged.
		Font font = Font.createFont(Font.TRUETYPE_FONT, new File(TTF + FACE[k])).deriveFont(SIZE[k]);
		// Each glyph is drawn alone into a 2 * pad square, here 80 x 80 px, with its baseline at y
		// = pad, so any glyph must fit inside that square.
		int n = GLYPHS.length(), pad = 40;
		BufferedImage[] cells = new BufferedImage[n];
		int[] left = new int[n], width = new int[n];
		// top and bottom start at the baseline row, so the shared band always contains it and the
		// computed baseline is never negative.
		int top = pad, bottom = pad;
		int space = 0;
		for (int i = 0; i < n; i++) {
			BufferedImage img = new BufferedImage(2 * pad, 2 * pad, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(font);
			String s = String.valueOf(GLYPHS.charAt(i));
			// The same space width is read on every pass; it is used later for blank glyphs.
			space = g.getFontMetrics().charWidth(' ');
			g.setColor(Color.BLACK);
			// The black shadow is drawn first, 1 px right and down, and the coloured glyph is then
			// drawn over it.
			g.drawString(s, pad / 2 + 1, pad + 1);
			g.setColor(new Color(COLOR[k]));
			g.drawString(s, pad / 2, pad);
			g.dispose();
			cells[i] = img;
			// x0 starts past the right edge so that Math.min can lower it, and x1 = -1 marks a
			// cell in which no pixel was found.
			int x0 = img.getWidth(), x1 = -1;
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					if ((img.getRGB(x, y) >>> 24) != 0) {
						x0 = Math.min(x0, x);
						x1 = Math.max(x1, x);
						// top and bottom are shared by all glyphs, so every glyph is later cut
						// from the same rows and the strip has a single height.
						top = Math.min(top, y);
						bottom = Math.max(bottom, y);
					}
			left[i] = x0;
			width[i] = x1 < 0 ? 0 : x1 - x0 + 1;
		}
		// baseline is the number of rows from the top of the band down to the baseline; for
		// example, with top 29 and pad 40 it is 11.
		int height = bottom - top + 1, baseline = pad - top;
		int stripWidth = 0;
		for (int i = 0; i < n; i++) {
			// For example, a space width of 4 gives blank glyphs a width of 5 px.
			if (width[i] == 0)
				width[i] = space + 1; // blank glyphs: space and the unused slot
			stripWidth += width[i];
		}
		// Glyphs are packed side by side with no gap, in GLYPHS order, so glyph i starts at the
		// sum of the widths before it.
		BufferedImage strip = new BufferedImage(stripWidth, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = strip.createGraphics();
		// The set is built once in memory and then copied to each id, so every file receives the
		// same bytes.
		ByteArrayOutputStream set = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(set);
		// Layout: a glyph count, then four shorts per glyph (x, y, width, height) and the PNG
		// after the table; y is always 0.
		out.writeShort(n);
		int x = 0;
		for (int i = 0; i < n; i++) {
			// The source and destination rectangles have the same size, so each glyph is copied
			// without scaling from its cell's ink columns and the shared rows.
			g.drawImage(cells[i], x, 0, x + width[i], height, left[i], top, left[i] + width[i], top + height, null);
			out.writeShort(x);
			out.writeShort(0);
			out.writeShort(width[i]);
			// Only glyph 0 records the baseline as its height; every other glyph records the full
			// band height.
			out.writeShort(i == 0 ? baseline : height);
			x += width[i];
		}
		g.dispose();
		// The PNG bytes follow the glyph table directly in the same stream.
		ImageIO.write(strip, "png", out);
		// Closing flushes the DataOutputStream into set, which must happen before toByteArray
		// reads it.
		out.close();
		for (int i = 0; i < ids.length; i++) {
			FileOutputStream f = new FileOutputStream(OUT + ids[i]);
			f.write(set.toByteArray());
			f.close();
		}
		// Goes to standard error so that standard output holds only the pasteable table.
		System.err.println("font " + k + ": height " + height + ", baseline " + baseline + ", strip " + stripWidth);
		// The returned widths already include the widths given to blank glyphs, so they match the
		// widths stored in the set.
		return width;
	}

	/**
	 * Writes a single-colour w x h PNG with no alpha channel to OUT plus the id.
	 */
	static void writeImage(int id, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, "png", new File(OUT + id));
	}
}
