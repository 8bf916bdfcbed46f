/*
 * Runs the game's front end. It reads configuration from app properties and loads the strings,
 * fonts and title image for a chosen language. It builds and draws the menus and text pages for
 * each numbered screen, and it stores and restores settings, scores and game state in record
 * slots. The screen field selects what refresh prepares and what the draw and input methods do,
 * and each screen change made here is followed by refresh, which rebuilds menuItems and the
 * soft-key icons. drawText wraps and scrolls text through the shared fields scrollOffset and
 * lastLine, and the key queries combine touch flags, a pending key state and key flags from the
 * owning game screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class MainMenu implements GameEventListener, ScoreProvider
{
    /**
     * Owning screen, which supplies app properties, text lookup, graphics, fonts, record storage
     * and the key and touch state read by the input methods.
     */
    GameScreen2    game;    //parent game screen

    //startup
    public int screen=1;
    public Image splashImage; //splash image shown while loading
    public boolean vibrationOn = true;
    public Image logoImage, bottomImage, languageTitleImage;

    //fonts
    public Bitmap[][] bitmapSets = new Bitmap[3][]; //holds font images
    public Bitmap[] scoreFont, extraBitmaps;

    //sprites
    SpriteSheet arrowSheet, headerSheet, spriteSheet;
    Sprite[] footerSprites;

   //cache misc
    int loadStep=0;

    //language
    public static String languageCode="";
    /**
     * Language codes parsed from the LANGUAGES property by loadConfig, at most maxLanguages of
     * them; loadDemoInfo, loadFontsByIndex and drawLanguageMenu index into it.
     */
    String[] languageCodes=null;
    /**
     * Filled through resolveUrl by loadConfig and left null when the property is absent; a null
     * publisherUrl or portalUrl hides the matching main menu entry.
     */
    String portalUrl=null,  communityUrl=null,  rimUrl=null, publisherUrl=null;

    //billing
    boolean demoMode=false;
    String demoMessage=null;
    String demoUrl=null;
    int languageCount=0;
    /**
     * Raw LANGUAGES property value; languageWork is a copy that loadConfig shortens by one code
     * per split step.
     */
    String languageList="";//supported language codes
    String languageWork="";
    /**
     * Language code written to and read from the settings record and used by initLocale; en until
     * the record or the LANGUAGES property supplies another.
     */
    String currentLocale ="en";
    /**
     * True once a language is chosen or read back from settings; initLocale falls back to the
     * first LANGUAGES entry only while it is false.
     */
    boolean localeSet;
    int maxLanguages = 13; //adjust to match # of languageCodes
    String operatorName = "";

    //menus
    int pendingSelect=-1;

    /**
     * Soft key icon indices chosen by setMenuMode, where -1 means that side shows no icon.
     */
    int leftSoftKeyIcon=-1, rightSoftKeyIcon=-1;

    //loading data
    boolean hasSave=false;

    /**
     * Text id shown by drawPromptScreen and, on level 6, by drawFooterText; it is part of the
     * saved game state.
     */
    public int pendingTextId = -1;

    /**
     * Text id for drawMessage; -1 makes drawMessage return without drawing.
     */
    int messageId=-1;

    //text display
    public int menuY=110;
    /**
     * Line limit passed to drawText by the text pages and the footer text.
     */
    public int pageLines = 10;

    /**
     * Display names for the language list, filled by drawLanguageMenu; it has 19 slots while
     * loadConfig keeps at most 13 codes, so slots past languageCount stay null.
     */
    String[] languageLabels=new String[19];
    public int rowHeight = 30;
    
   //flags
    byte selectedButton = 0,
         savedButton;
    /**
     * Frame counter of drawSplashFrames, counting 0 to 45 and then reset to 0.
     */
    public int splashFrame=0;
    /**
     * Row that drawMenuItems and drawLanguageMenu draw with font set 2; -1 marks no row.
     */
    public int selectedIndex=-1;

    static String[] /* these should match available languages*/titleCodes={"cz","de", "bp", "uk", "en", "pt", "it", "fr", "pl", "sn", "es", "ru", "el"};
    /**
     * Title image ids parallel to titleCodes: the image for titleCodes[i] is titleImageIds[i], so
     * both arrays must keep the same order and length.
     */
    static int[] titleImageIds = {47105, 47106, 47104, 49154, 47108, 48132, 48130, 48129, 48131, 49153, 48128, 49152, 47107};

    /**
     * Length given to menuItems by the build methods; setupMenuItems must set it to exactly the
     * number of entries the build loop keeps, or the loop writes past the array or leaves trailing
     * zeros.
     */
    int menuItemCount=0;
    int[] menuItems;                                   //holds string ids of the current menu's items
    /**
     * Set to 5 by refresh on screen 14; separate from game.pendingState, which the key queries
     * read.
     */
    int pendingState=0;

    /**
     * Scratch values of drawText: the advance of the current character and the font baseline.
     */
    static int charWidth, fontBaseline;
    public static int textBaseline;
    /**
     * scrollOffset is the first text line drawText shows and is clamped there; listScroll is the
     * index of the first language in the 8-row language list.
     */
    public int scrollOffset=0,  listScroll=0;
    /**
     * Working values of drawText, reset or overwritten on each call.
     */
    int anchor=20,textX=10,lineHeight=18,COLOR=0;
    /**
     * Index of the last wrapped line of the text drawText drew last, -1 before any; clearText
     * resets it.
     */
    int lastLine=-1;
    /**
     * maxLines of the last drawText call, used there to decide on scroll arrows.
     */
    int visibleLines=0;


    /**
     * Only stores the owner; resources are loaded later by loadConfig, initLocale or loadStrings
     * and by the splash frames.
     */
    public MainMenu(GameScreen2 main)
    {
        game=main;
    }

    /**
     * Selects the language at index id of languageCodes and sets localeSet, then reads the
     * demoMsg__ and demoURL__ properties keyed by the lowercased code. The URL keeps only the text
     * after its first '|': the value "a|b" gives "b", and a value with no '|' makes indexOf return
     * -1, so the whole value is kept.
     */
    public void loadDemoInfo(int id)
    {
        demoMessage=null;
        demoUrl=null;
        localeSet=true;
        // This runs outside the try, so an id outside languageCodes throws to the caller after
        // localeSet is already true.
        currentLocale = languageCodes[id];

        try
        {
            String key1="demoMsg__"+languageCodes[id].toLowerCase();
            String key2="demoURL__"+languageCodes[id].toLowerCase();

            // The message stays null when the property is absent.
            if(game.getAppProperty(key1)!=null)
             demoMessage=game.getAppProperty(key1);

            // Without a URL property demoUrl stays null, which hides main menu entry 114 and makes
            // screen 23 use soft key mode 4 instead of 3.
            if(game.getAppProperty(key2)==null) return;

            //setup demo button url
            demoUrl=(game.getAppProperty(key2));
            demoUrl=demoUrl.substring(demoUrl.indexOf('|')+1,demoUrl.length());
        }
        catch(Exception e){ }

    }

    /**
     * Takes the code before the first comma of LANGUAGES as currentLocale. If there is no comma or
     * no property, the exception is swallowed and currentLocale keeps its value.
     */
    public void loadLanguageList()
    {
        try{
            languageList=(game.getAppProperty("LANGUAGES"));
           int deliverIdx=languageList.indexOf(',',0);
           currentLocale=languageList.substring(0,deliverIdx);
        }
        catch(Exception e){ }
    }

    /**
     * Stores lang in the static languageCode, which loadFonts and measureChar read, and loads the
     * string table for it, passing the same number to setLocaleOffset and loadStrings. uk, en and
     * any unknown code share one table.
     */
    public void setLanguage(String lang)
    {
        languageCode = lang;

        if(languageCode.equals("cz"))
        {
            //load locale specific strings
            game.setLocaleOffset(33800);
            game.stringTable=ResourceLoader.loadStrings(33800);
        }
        else
        if(languageCode.equals("de"))
        {
            //load locale specific strings
            game.setLocaleOffset(34824);
            game.stringTable = ResourceLoader.loadStrings(34824);
        }
        else
        if(languageCode.equals("bp") )
        {
            //load locale specific strings
            game.setLocaleOffset(35849);
            game.stringTable = ResourceLoader.loadStrings(35849);
        }
        else
        if(languageCode.equals("uk"))
        {
            //load locale specific strings
            game.setLocaleOffset(37894);
            game.stringTable = ResourceLoader.loadStrings(37894);
        }
        else
        if(languageCode.equals("en"))
        {
            //load locale specific strings
            game.setLocaleOffset(37894);
            game.stringTable = ResourceLoader.loadStrings(37894);
        }
        else
        if(languageCode.equals("pt"))
        {
            //load locale specific strings
            game.setLocaleOffset(38918);
            game.stringTable = ResourceLoader.loadStrings(38918);
        }
        else
        if(languageCode.equals("it"))
        {
            //load locale specific strings
            game.setLocaleOffset(39942);
            game.stringTable = ResourceLoader.loadStrings(39942);
        }
        else
        if(languageCode.equals("fr"))
        {
            //load locale specific strings
            game.setLocaleOffset(40966);
            game.stringTable = ResourceLoader.loadStrings(40966);
        }
        else
        if(languageCode.equals("pl"))
        {
            //load locale specific strings
            game.setLocaleOffset(41990);
            game.stringTable = ResourceLoader.loadStrings(41990);
        }
        else
        if(languageCode.equals("sn"))
        {
            //load locale specific strings
            game.setLocaleOffset(43014);
            game.stringTable = ResourceLoader.loadStrings(43014);
        }
        else
        if(languageCode.equals("es"))
        {
            //load locale specific strings
            game.setLocaleOffset(44038);
            game.stringTable = ResourceLoader.loadStrings(44038);
        }
        else
        if(languageCode.equals("ru"))
        {
            //load locale specific strings
            game.setLocaleOffset(45062);
            game.stringTable = ResourceLoader.loadStrings(45062);
        }
        else if(languageCode.equals("el")) {
            game.setLocaleOffset(46086);
            game.stringTable = ResourceLoader.loadStrings(46086);
        }
        else {
            //default loading to english
            game.setLocaleOffset(37894);
            game.stringTable = ResourceLoader.loadStrings(37894);
        }

        // Resets loadStep and asks for a garbage collection after the string table has been
        // replaced.
        loadStep=0;
        System.gc();
    }

     /**
      * Fills the three font sets with three consecutive resource ids for the language. The branch
      * is chosen by languageCode, not by the locale argument, so setLanguage must run first;
      * initLocale and loadStrings call them in that order.
      */
     public void loadFonts(String locale)
     {
        if(languageCode.equals("cz"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(33792);
            bitmapSets[1] = ResourceLoader.loadBitmaps(33793);
            bitmapSets[2] = ResourceLoader.loadBitmaps(33794);
        }
        else
        if(languageCode.equals("de"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(34816);
            bitmapSets[1] = ResourceLoader.loadBitmaps(34817);
            bitmapSets[2] = ResourceLoader.loadBitmaps(34818);
        }
        else
        if(languageCode.equals("bp"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(35840);
            bitmapSets[1] = ResourceLoader.loadBitmaps(35841);
            bitmapSets[2] = ResourceLoader.loadBitmaps(35842);
        }
        else
        if(languageCode.equals("uk"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(36864);
            bitmapSets[1] = ResourceLoader.loadBitmaps(36865);
            bitmapSets[2] = ResourceLoader.loadBitmaps(36866);
        }
        else if(languageCode.equals("en"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(37888);
            bitmapSets[1] = ResourceLoader.loadBitmaps(37889);
            bitmapSets[2] = ResourceLoader.loadBitmaps(37890);
        }
        else if(languageCode.equals("pt"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(38912);
            bitmapSets[1] = ResourceLoader.loadBitmaps(38913);
            bitmapSets[2] = ResourceLoader.loadBitmaps(38914);
        }
        else
        if(languageCode.equals("it"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(39936);
            bitmapSets[1] = ResourceLoader.loadBitmaps(39937);
            bitmapSets[2] = ResourceLoader.loadBitmaps(39938);
        }
        else
        if(languageCode.equals("fr"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(40960);
            bitmapSets[1] = ResourceLoader.loadBitmaps(40961);
            bitmapSets[2] = ResourceLoader.loadBitmaps(40962);
        }
        else
        if(languageCode.equals("pl"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(41984);
            bitmapSets[1] = ResourceLoader.loadBitmaps(41985);
            bitmapSets[2] = ResourceLoader.loadBitmaps(41986);
        }
        else
        if(languageCode.equals("sn"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(43008);
            bitmapSets[1] = ResourceLoader.loadBitmaps(43009);
            bitmapSets[2] = ResourceLoader.loadBitmaps(43010);
        }
        else
        if(languageCode.equals("es"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(44032);
            bitmapSets[1] = ResourceLoader.loadBitmaps(44033);
            bitmapSets[2] = ResourceLoader.loadBitmaps(44034);
        }
        else
        if(languageCode.equals("ru"))
        {
            bitmapSets[0] = ResourceLoader.loadBitmaps(45056);
            bitmapSets[1] = ResourceLoader.loadBitmaps(45057);
            bitmapSets[2] = ResourceLoader.loadBitmaps(45058);
        }
        else if(languageCode.equals("el")) {
            bitmapSets[0] = ResourceLoader.loadBitmaps(46080);
            bitmapSets[1] = ResourceLoader.loadBitmaps(46081);
            bitmapSets[2] = ResourceLoader.loadBitmaps(46082);
        }
        else {
            //default loading to english
            bitmapSets[0] = ResourceLoader.loadBitmaps(37888);
            bitmapSets[1] = ResourceLoader.loadBitmaps(37889);
            bitmapSets[2] = ResourceLoader.loadBitmaps(37890);
        }
    }

    /**
     * Any exception, such as an index outside languageCodes, is swallowed and leaves the fonts as
     * they were; which fonts load still follows languageCode.
     */
    public void loadFontsByIndex(int languageCodeReference)
    {
        try{
            loadFonts(languageCodes[languageCodeReference]);
        }
        catch(Exception e){}
    }

    /**
     * Same lookup as loadDemoInfo, but it uses the code as given, without lowercasing, and leaves
     * localeSet and currentLocale alone.
     */
    public void loadDemoInfoFor(String currentLocale)
    {
        demoMessage=null;
        demoUrl=null;

        try
        {
            String key1="demoMsg__"+currentLocale;
            String key2="demoURL__"+currentLocale;

            if(game.getAppProperty(key1)!=null)
            demoMessage=game.getAppProperty(key1);

            if(game.getAppProperty(key2)==null) return;

            //setup demo button url
            demoUrl=(game.getAppProperty(key2));
            demoUrl=demoUrl.substring(demoUrl.indexOf('|')+1,demoUrl.length());
        }
        catch(Exception e){}
    }

    /**
     * Turns a URL property value into a URL. A value starting with jad: names another property,
     * optionally followed by '|' and a parameter string. For example, "jad:K|a=1" with property K
     * = "x y" gives "a=1&url=x+y", while "jad:K" or "jad:K| " gives the value of K itself. A value
     * without jad: is returned unchanged.
     */
    private String resolveUrl(String key) {
        if (key.startsWith("jad:")) {
            key = key.substring("jad:".length()); // remove the prefix
            // Parameters, if any, follow the last '|'.
            int prefixSeparater = key.lastIndexOf('|');

            //We read the value of the base url.
            String paramSet = null;
            String baseUrl = null;
            // Because lastIndexOf is used, only the text after the last '|' counts as parameters,
            // and blank parameters are treated as none.
            if (prefixSeparater == -1 || key.substring(prefixSeparater + 1).trim().length() == 0) {
                //We use the entire string as the key if there's no prefix.
                baseUrl = (prefixSeparater == -1) ? key : key.substring(0, prefixSeparater);
                return game.getAppProperty(baseUrl);
            }else {
                //We take the baseUrl key from before the prefix.
                String baseUrlKey = key.substring(0, prefixSeparater);

                //We take the parame's beyond the base url.
                paramSet = key.substring(prefixSeparater + 1);
                // Get the base (long) URL
                baseUrl = game.getAppProperty(baseUrlKey);
                // A missing base property yields null, which leaves the caller's URL field null
                // and its menu entry hidden.
                if (baseUrl == null) { return null;}
                String result = paramSet+"&url="+encodeUrl(baseUrl);
                // A result longer than 128 characters falls back to the plain base URL and drops
                // the parameters.
                if (result.length() > 128) {
                    //The URL is too long.
                    result = baseUrl;
                }
                return result;
            }
        }

        // If it's not a jad: entry, the value is the URL itself.
        return key;
    }

    /**
     * Keeps ASCII letters, digits, '-', '_' and '.', and turns spaces into '+'. Every other char
     * becomes '%' followed by Integer.toString in base 16, which is lowercase and unpadded: '/'
     * becomes "%2f" and ':' becomes "%3a".
     */
    private static String encodeUrl(String url) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ' ') {
                sb.append("+");
            }else if ((c >= '0' && c <= '9') ||
                      (c >= 'A' && c <= 'Z') ||
                      (c >= 'a' && c <= 'z')) {
                sb.append(c);
            }else if (c == '-' || c == '_' || c == '.') {
                sb.append(c);
            }else {
                sb.append("%");
                sb.append(Integer.toString(c, 16));
            }
        }
        return sb.toString();
    }
    
    /**
     * Reads the language list, the URL properties and the demo and operator options. languageCount
     * is the number of commas, capped at maxLanguages, so a code is counted only if a comma
     * follows it: "en,de,fr," yields three codes, while "en,de,fr" yields en and de only.
     */
    public void loadConfig()
    {
        try
        {
            languageList=(game.getAppProperty("LANGUAGES"));
            languageWork=languageList;
            char[] languageCodesCopy=languageWork.toCharArray();
            int replaceCount=0;

            //trim number of script supported languages to numbers supported in current version
            for(int i=0;i<languageCodesCopy.length;i++)
            if(languageCodesCopy[i]==',') replaceCount++;

            languageCount=replaceCount;

            // Codes beyond the cap stay in languageList but are never split out.
            if(languageCount>maxLanguages) //maxLanguages hardcoded to current number
            languageCount=maxLanguages;

            //get supported language codes
            int deliverIdx=0;
            languageCodes=new String[languageCount];

           // Each pass cuts the code before the first comma off languageWork; the comma count
           // guarantees that a comma is there.
           for(int i=0;i<languageCount;i++)
           {
               deliverIdx=languageWork.indexOf(',',0);
               languageCodes[i]=languageWork.substring(0,deliverIdx);
               languageWork=languageWork.substring(deliverIdx+1);
           }

            // Each URL is resolved only when its property exists; otherwise the field stays null.
            if(game.getAppProperty("portalURL")!=null) portalUrl=resolveUrl(game.getAppProperty("portalURL"));
            if(game.getAppProperty("disneyURL")!=null) publisherUrl=resolveUrl(game.getAppProperty("disneyURL"));
            if(game.getAppProperty("communityURL")!=null) communityUrl=resolveUrl(game.getAppProperty("communityURL"));
            if(game.getAppProperty("rimURL")!=null) rimUrl=resolveUrl(game.getAppProperty("rimURL"));

          //load demo, operator options
            if(game.getAppProperty("Demo").equals("demo")) demoMode = true;

            // Reached only when the Demo property exists, because a missing one throws inside the
            // try first. operatorName stays empty unless the value matches one of the two
            // recognized names, and drawAboutPage chooses its text by it.
            if(game.getAppProperty("Mobile_Operators").equals("northamerica")) operatorName = "northamerica";
        else if(game.getAppProperty("Mobile_Operators").equals("sprint")) operatorName = "sprint";

        }
        catch(Exception e){}
    }

    //main menu commands
    public void processMenuCommand()
    {
        // Moves the cursor one shown row with wraparound: row = cursorRow() plus length-1 for up
        // or 1 for down, modulo the list length. With 5 rows and the cursor on row 0, up gives 4 %
        // 5 = 4, the last row; if the cursor is not shown (-1), down gives row 0.
        if(isUpPressed()||isDownPressed())//the cursor steps to the previous/next item shown
        {
            int row=cursorRow()+(isUpPressed()?menuItems.length-1:1);
            // selectItem turns the row back into the range offset kept in selectedButton.
            selectItem(row%menuItems.length,screen);
            // Clears the pending state and touch flags, so the key queries no longer report this
            // press on the next frame.
            resetPlayFlags(5);
            return;
        }

        if(leftSoftKeyPressed()||selectPressed())//ok
        {
            savedButton=selectedButton;

            // Cases are offsets from text id 109, so they stay fixed whichever optional entries
            // are shown: case 0 appears only with a save, cases 3 and 4 only with their URLs, and
            // case 5 only in demo mode with a demo URL.
            switch(selectedButton)
            {
                case 0:
                    // Continues from the save: the intro flag is cleared only once the save point
                    // was reached, then sound stops, static game data is cleared and screen 11 is
                    // entered with freshly loaded sprites.
                    if(GameScreen2.savePointReached){if(GameScreen2.introActive) GameScreen2.introActive=false;}
                    game.sound.stopAll();
                    game.gameScreen.clearStaticData();
                    game.gameActive=true;

                    screen=11;
                    prepareLoading();
                    refresh();

                    resetPlayFlags(7);
                    break;
                case 1:

                    // With a save present, screen 18 comes first instead of starting at once;
                    // otherwise a fresh run starts with the intro on and the save point cleared.
                    if(hasSave)
                    {
                        screen=18;
                        refresh();
                        resetPlayFlags(7);
                    }
                    else
                    {
                        GameScreen2.introActive=true;
                        GameScreen2.savePointReached=false;

                        game.sound.stopAll();
                        game.gameScreen.clearStaticData();
                        game.gameActive=true;

                        screen=11;
                        prepareLoading();
                        // Only the fresh run resets the layout; the continue case keeps it.
                        game.resetLayout();
                        refresh();

                        resetPlayFlags(7);
                    }
                    break;
                case 2:
                    screen=17;
                    refresh();
                    // The cursor of screen 17 starts at its first item, since refresh leaves
                    // selectedButton alone on that screen.
                    selectedButton=0;
                    savedButton=0;
                    resetPlayFlags(7);
                    break;
                case 3:
                    // A failure to open the URL is swallowed; the screen stays 4 and its menu is
                    // rebuilt.
                    try
                    {
                        game.openUrl(publisherUrl);
                    }
                    catch(Exception e){}
                   refresh();
                    resetPlayFlags(7);
                    break;
                case 4:
                  try
                  {
                      game.openUrl(portalUrl);
                  }
                  catch(Exception e){}

                 refresh();
                  resetPlayFlags(7);
                  break;

                case 5:
                    screen=23;
                    refresh();
                    resetPlayFlags(7);
                    break;

                case 6:
                    screen=7;
                    refresh();
                    resetPlayFlags(7);
                    break;

                case 7:
                    // The current screen is remembered in previousScreen before the move to screen
                    // 19.
                    game.previousScreen=screen;
                    screen=19;
                    refresh();
                    resetPlayFlags(7);
                    break;
            }
        }
    }

    /**
     * Maps a mode number to the left and right soft key icons, where -1 hides that side. Modes 2,
     * 5, 7 and 9 give icons 0 and 1; modes 3, 8 and 10 give 0 and 2; modes 12 and 14 give 0 and 3.
     * A mode without a branch leaves the icons unchanged.
     */
    void setMenuMode(int mode)
    {
        if(pendingSelect>=0) resetMenuMode();

        if(mode==13){leftSoftKeyIcon=-1;rightSoftKeyIcon=-1;}
        else
        if(mode==0){leftSoftKeyIcon=-1;rightSoftKeyIcon=3;}
        else
        if(mode==1){leftSoftKeyIcon=0;rightSoftKeyIcon=-1;}
        else
        if(mode==2){leftSoftKeyIcon=0;rightSoftKeyIcon=1;}
        else
        if(mode==3){leftSoftKeyIcon=0;rightSoftKeyIcon=2;}
        else
        if(mode==4){leftSoftKeyIcon=0;rightSoftKeyIcon=-1;}
        else
        if(mode==7){leftSoftKeyIcon=0;rightSoftKeyIcon=1;}

        else
        if(mode==5){leftSoftKeyIcon=0;rightSoftKeyIcon=1;}
        else
        if(mode==6){leftSoftKeyIcon=-1;rightSoftKeyIcon=1;}
        else
        if(mode==8){leftSoftKeyIcon=0;rightSoftKeyIcon=2;}
        else
        if(mode==9){leftSoftKeyIcon=0;rightSoftKeyIcon=1;}
        else
        if(mode==10){leftSoftKeyIcon=0;rightSoftKeyIcon=2;}
        else
        if(mode==11){leftSoftKeyIcon=0;rightSoftKeyIcon=-1;}

        else if(mode==12){leftSoftKeyIcon=0;rightSoftKeyIcon=3;}
        else if(mode==14){leftSoftKeyIcon=0;rightSoftKeyIcon=3;}
        else
        if(mode==15){leftSoftKeyIcon=0;rightSoftKeyIcon=-1;}
        else if(mode==16){leftSoftKeyIcon=-1;rightSoftKeyIcon=1;}
       }

    void resetMenuMode()
    {
        leftSoftKeyIcon=-1;
        rightSoftKeyIcon=-1;
    }

    //load (1) or save (0) settings in a record slot
    public void saveSettings(byte mode,int slot,int option)
    {
        // Mode 1 reads the settings record of slot into the game and this menu; mode 0 writes the
        // same fields into a 1024-byte buffer and stores it. Both branches must list the fields in
        // identical order and type, so a new field goes at the same position in each.
        if(mode==1 ) //load
        {
            // The record and its read cursor are static in BaseCanvas and shared with the other
            // loaders, so each load resets readOffset to 0 before reading.
            BaseCanvas.record=game.loadRecord(slot);
            BaseCanvas.readOffset=0;

            if(BaseCanvas.record!=null)
            {
                game.level=(byte)BaseCanvas.readInt();
                hasSave=BaseCanvas.readBool();

                GameScreen2.introActive=BaseCanvas.readBool();
                GameScreen2.savePointReached=BaseCanvas.readBool();
                game.soundEnabled=BaseCanvas.readBool();
                game.lowVolume=BaseCanvas.readBool();
                game.highVolume=BaseCanvas.readBool();
                vibrationOn=BaseCanvas.readBool();
                game.showInfoLine=BaseCanvas.readBool();

                currentLocale = BaseCanvas.readString();
                localeSet=BaseCanvas.readBool();
                game.introDone=BaseCanvas.readBool();
                game.introReady=BaseCanvas.readBool();
            }
            else
            {
                // With no record, defaults apply: sound on at low volume, no save, level 1 and
                // both intro flags true; vibrationOn and showInfoLine keep their current values.
                game.soundEnabled=true;
                game.lowVolume=true;
                game.highVolume=false;
                localeSet=false;
                hasSave=false;
                game.level=1;
                game.introDone=true;
                game.introReady=true;
            }
        }
        else
        if(mode==0)
        {
            // writeBuffer is set to null after saveRecord, and each save allocates a fresh one.
            BaseCanvas.writeBuffer=new byte[1024];
            BaseCanvas.writeOffset=0;

            BaseCanvas.writeState(game.level);
            BaseCanvas.writeBool(hasSave);

            BaseCanvas.writeBool(GameScreen2.introActive);
            BaseCanvas.writeBool(GameScreen2.savePointReached);

            BaseCanvas.writeBool(game.soundEnabled);
            BaseCanvas.writeBool(game.lowVolume);
            BaseCanvas.writeBool(game.highVolume);
            BaseCanvas.writeBool(vibrationOn);
            BaseCanvas.writeBool(game.showInfoLine);

            BaseCanvas.writeString(currentLocale);
            BaseCanvas.writeBool(localeSet);
            BaseCanvas.writeBool(game.introDone);
            BaseCanvas.writeBool(game.introReady);

            game.saveRecord(slot,BaseCanvas.writeBuffer);
            BaseCanvas.writeBuffer=null;
        }
    }

    /**
     * Stores or restores the player, camera and chaser positions and the score, using the same
     * field order in both modes; a missing record only sets the score to 0.
     */
    public void saveScores(byte mode,int slot,int option)
    {
         if(mode==1 ) //load
         {
             BaseCanvas.record=game.loadRecord(slot);
             BaseCanvas.readOffset=0;

             if(BaseCanvas.record!=null)
             {
                 GameScreen2.playerX=BaseCanvas.readInt();
                 GameScreen2.playerY=BaseCanvas.readInt();
                 GameScreen2.cameraX=BaseCanvas.readShort();
                 GameScreen2.cameraY=BaseCanvas.readShort();
                 game.chaserX=BaseCanvas.readInt();
                 game.chaserY=BaseCanvas.readInt();
                 GameScreen2.playerScreenX=BaseCanvas.readShort();
                 GameScreen2.playerScreenY=BaseCanvas.readShort();
                 game.score=BaseCanvas.readShort();
             }
             else
             {
                 game.score=0;
             }
         }
        else
        if(mode==0)
        {
             //saves all data
            BaseCanvas.writeBuffer=new byte[1024];
            BaseCanvas.writeOffset=0;

            BaseCanvas.writeState(GameScreen2.playerX);
            BaseCanvas.writeState(GameScreen2.playerY);
            BaseCanvas.writeShort(GameScreen2.cameraX);
            BaseCanvas.writeShort(GameScreen2.cameraY);
             BaseCanvas.writeState(game.chaserX);
             BaseCanvas.writeState(game.chaserY);
             BaseCanvas.writeShort(GameScreen2.playerScreenX);
             BaseCanvas.writeShort(GameScreen2.playerScreenY);
             BaseCanvas.writeShort(game.score);

             game.saveRecord(slot,BaseCanvas.writeBuffer);
             BaseCanvas.writeBuffer=null;
         }
    }

    /**
     * Mode 1 restores the game state from slot and then the settings from slot 1; mode 0 writes it
     * into a 4096-byte buffer and then saves the settings to slot 1. Each actor stores 13 values
     * (indices 0-2, 5-8, 13, 14, 16-18 and 22), each spawnList entry 9 and each spawnData entry 4.
     * For example, 10 actors and 20 spawns give 130 + 180 shorts after the header fields.
     */
    public void saveGameState(byte mode,int slot,int option)
    {
        if(mode==1) //load
        {
             BaseCanvas.record=game.loadRecord(slot);
             BaseCanvas.readOffset=0;

             if(BaseCanvas.record!=null)
             {
                 game.saveValueA=BaseCanvas.readShort();
                 game.saveValueB=BaseCanvas.readShort();
                 game.saveValueC=BaseCanvas.readShort();
                 game.spriteController.sector =BaseCanvas.readShort();
                 game.spriteController.prevSector =BaseCanvas.readShort();
                 game.saveValueD=BaseCanvas.readShort();

                 game.actors.arenaLocked=BaseCanvas.readBool();
                pendingTextId= BaseCanvas.readShort();

                  game.savedFlag=BaseCanvas.readBool();

                 // Loop bounds come from the current game, not from the record, so actorCount and
                 // spawnLength must be the same at load as they were at save.
                 for(int i=0;i<game.actorCount;i++)
                 {
                  //actorData
                  ActorSystem.actorData[i][0]=BaseCanvas.readShort();
                  ActorSystem.actorData[i][1]=BaseCanvas.readShort();
                  ActorSystem.actorData[i][2]=BaseCanvas.readShort();

                  ActorSystem.actorData[i][5]=BaseCanvas.readShort();
                  ActorSystem.actorData[i][6]=BaseCanvas.readShort();
                  ActorSystem.actorData[i][7]=BaseCanvas.readShort();
                  ActorSystem.actorData[i][8]=BaseCanvas.readShort();
                  ActorSystem.actorData[i][13]=BaseCanvas.readShort();
                  ActorSystem.actorData[i][14]=BaseCanvas.readShort();
                  ActorSystem.actorData[i][16]=BaseCanvas.readShort();
                  ActorSystem.actorData[i][17]=BaseCanvas.readShort();
                  ActorSystem.actorData[i][18]=BaseCanvas.readShort();

                  ActorSystem.actorData[i][22]=BaseCanvas.readShort();
                 }

                 for(int i=0;i<game.spawnLength;i++)
                 {                         
                  //spawndata
                  GameScreen2.spawnList[i][0]=BaseCanvas.readShort();
                  GameScreen2.spawnList[i][1]=BaseCanvas.readShort();
                  GameScreen2.spawnList[i][2]=BaseCanvas.readShort();
                  GameScreen2.spawnList[i][3]=BaseCanvas.readShort();
                  GameScreen2.spawnList[i][4]=BaseCanvas.readShort();

                  GameScreen2.spawnList[i][5]=BaseCanvas.readShort();
                  GameScreen2.spawnList[i][6]=BaseCanvas.readShort();
                  GameScreen2.spawnList[i][7]=BaseCanvas.readShort();
                  GameScreen2.spawnList[i][8]=BaseCanvas.readShort();

                  // After loading, an entry whose field 7 is 0 gets field 4 = -1. An entry with
                  // field 3 equal to 0 and field 2 equal to 1 gets field 4 = 2, which also becomes
                  // the frame of its sprite in row 9 of GameScreen2.sprites.
                  if(GameScreen2.spawnList[i][7]==0)
                  GameScreen2.spawnList[i][4]=-1;

                  if((GameScreen2.spawnList[i][3]==0)&&(GameScreen2.spawnList[i][2]==1))
                  {GameScreen2.spawnList[i][4]=2;
                  GameScreen2.sprites[9][i].setFrame(GameScreen2.spawnList[i][4]);}
                }

                  // spawnData is read only if it exists at load time, so it has to exist at save
                  // time as well for the record to line up.
                  if(ActorSystem.spawnData!=null)
                  for(int i=0;i<ActorSystem.spawnData.length;i++)
                  {
                  //spawndata
                  ActorSystem.spawnData[i][0]=BaseCanvas.readShort();
                  ActorSystem.spawnData[i][1]=BaseCanvas.readShort();
                  ActorSystem.spawnData[i][2]=BaseCanvas.readShort();
                  ActorSystem.spawnData[i][3]=BaseCanvas.readShort();
                  }

             }
            //load the general settings too
            saveSettings((byte)1,1,0);
        }
            else if(mode==0) //save
            {
                // Set before the settings are saved below, so the settings record written to slot
                // 1 already reports a save.
                hasSave=true;

                     //saves all data
                    BaseCanvas.writeBuffer=new byte[4096];
                    BaseCanvas.writeOffset=0;
                    BaseCanvas.writeShort(game.saveValueA);
                    BaseCanvas.writeShort(game.saveValueB);
                    BaseCanvas.writeShort(game.saveValueC);
                    BaseCanvas.writeShort(game.spriteController.sector);
                    BaseCanvas.writeShort(game.spriteController.prevSector);
                    BaseCanvas.writeShort(game.saveValueD);
                                        
                    BaseCanvas.writeBool(game.actors.arenaLocked);
                    BaseCanvas.writeShort(pendingTextId);

                    BaseCanvas.writeBool(game.savedFlag);

                    for(int i=0;i<game.actorCount;i++)
                    {
                     //actorData
                     BaseCanvas.writeShort(ActorSystem.actorData[i][0]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][1]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][2]);

                     BaseCanvas.writeShort(ActorSystem.actorData[i][5]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][6]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][7]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][8]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][13]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][14]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][16]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][17]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][18]);
                     BaseCanvas.writeShort(ActorSystem.actorData[i][22]);
                    }

                    for(int i=0;i<game.spawnLength;i++)
                    {
                    //spawndata
                     BaseCanvas.writeShort(GameScreen2.spawnList[i][0]);
                     BaseCanvas.writeShort(GameScreen2.spawnList[i][1]);
                     BaseCanvas.writeShort(GameScreen2.spawnList[i][2]);
                     BaseCanvas.writeShort(GameScreen2.spawnList[i][3]);
                     BaseCanvas.writeShort(GameScreen2.spawnList[i][4]);
                     BaseCanvas.writeShort(GameScreen2.spawnList[i][5]);
                     BaseCanvas.writeShort(GameScreen2.spawnList[i][6]);
                     BaseCanvas.writeShort(GameScreen2.spawnList[i][7]);
                     BaseCanvas.writeShort(GameScreen2.spawnList[i][8]);                     
                    }

                  if(ActorSystem.spawnData!=null)
                  for(int i=0;i<ActorSystem.spawnData.length;i++)
                  {
                  //spawndata
                  BaseCanvas.writeShort(ActorSystem.spawnData[i][0]);
                  BaseCanvas.writeShort(ActorSystem.spawnData[i][1]);
                  BaseCanvas.writeShort(ActorSystem.spawnData[i][2]);
                  BaseCanvas.writeShort(ActorSystem.spawnData[i][3]);
                  }

                    game.saveRecord(slot,BaseCanvas.writeBuffer);
                    BaseCanvas.writeBuffer=null;

                    saveSettings((byte)0,1,1);//save general settings
            }
    }//end save

    /**
     * Clears input so the next frame sees no key. pendingState becomes -99, the value
     * isAnyKeyPressed treats as no key; the game's cache is reset; and every touch button flag
     * goes false.
     */
    public void resetPlayFlags(int mode)
    {
       game.pendingState=-99;
       game.resetCache();//clear all pending commands

       GameScreen2.leftSoftTouched=false;
       GameScreen2.rightSoftTouched=false;
       GameScreen2.selectTouched=false;       
       GameScreen2.fireTouched=false;
       GameScreen2.jumpLeftTouched=false;
       GameScreen2.upTouched=false;
       GameScreen2.jumpRightTouched=false;       
       GameScreen2.leftTouched=false;
       GameScreen2.rightTouched=false;
       GameScreen2.downTouched=false;       
    }

    /**
     * Draws two centered text lines, 20 px above and 10 px below mid-screen, over the background.
     */
    public void drawGameOver()
    {
        drawBackground();

        drawText(game.getText(19),game.getScreenWidth()>>1,game.getScreenWidth()-20,3,(game.getScreenHeight()>>1)-20,17,0,1);
        drawText(game.getText(20),game.getScreenWidth()>>1,game.getScreenWidth()-20,3,(game.getScreenHeight()>>1)+10,17,0,1);
    }

    public void drawBackground()
    {
        // Frame 0 of the background animation, drawn at the screen center.
        GameScreen2.backgroundAnimation.draw(game.graphics,0,game.getScreenWidth()>>1,game.getScreenHeight()>>1,0);
    }

    /**
     * The demo banner is drawn before the title and items, so these draw over it.
     */
    public void drawMainMenu()
    {
        drawBackground();
        if(demoMode) drawDemoBanner();

        drawMenuTitle(120);

        drawMenuItems(109,116,17,selectedButton);
    }

    public void drawLogoArea()
    {
	    // headerSheet is loaded at splash frame 10, so the header can be drawn only after that
	    // frame.
	    headerSheet.draw(game.graphics, 0, game.getScreenWidth()>>1, (game.getScreenHeight()>>1)-95, 0);
    }

    public void drawMessage()
    {
        // Nothing is drawn while no message is set.
        if(messageId==-1) return;

        drawLogoArea();//draw top area image
        
        if(getTextWidth(game.getText(messageId),0)>=95)
        {
            int longTextId=messageId;
        }

		drawText(game.getText(messageId),game.getScreenWidth()>>1,game.getScreenWidth()-70,3,105,17,0,1);
    }

	/**
	 * The running game is drawn first, so the header and the pendingTextId text sit over it.
	 */
	public void drawPromptScreen() 
    {
		     //used for displaying/prompting for events
        game.renderGameScreen();
		 
		drawLogoArea(); //draw top area image

        drawText(game.getText(pendingTextId),game.getScreenWidth()>>1,game.getScreenWidth()-80,3,105,17,0,1);
	}

    public void drawOverwriteConfirm()
    {
        drawBackground();

        drawMenuItems(8,10,17,selectedButton);

        drawMenuTitle(59);
    }

    /**
     * Draws text ID centered at y 30 with font set 0; each branch makes this same call.
     */
    public void drawMenuTitle(int ID)
	    {
            int yAdj=30;// y adjustment for  menu title

            if((screen==4)||(screen==14))
            {
                if(demoMode)
                {
                    drawSimpleText(game.getText(ID),game.getScreenWidth()>>1,yAdj,65,0);
                }
                else
				{
                    drawSimpleText(game.getText(ID),game.getScreenWidth()>>1,yAdj,65,0);
                }
            }
            else
            drawSimpleText(game.getText(ID),game.getScreenWidth()>>1,yAdj,65,0);
	    }

    public void drawOptionsMenu()
    {
        drawBackground();

        if(languageCount>1) //don't show language option if only language supported
        drawMenuItems(50,52,17,selectedButton);
        else
        drawMenuItems(50,51,17,selectedButton);
        
        drawMenuTitle(57);
    }

    public void drawItemMenu()
    {
        drawBackground();
        
        drawMenuTitle(49);

        drawMenuItems(11,16,17,selectedButton);
    }

    public void drawQuitConfirm()
    {
        drawBackground();//draw cover screen/menu background

        drawText(game.getText(56),game.getScreenWidth()>>1,game.getScreenWidth()-150,3,(game.getScreenHeight()>>1)-20,17,0,1);
    }

    /**
     * Levels other than 6 show text 28 + level - 1, so level 1 shows 28 and level 3 shows 30;
     * level 6 shows pendingTextId instead.
     */
    public void drawFooterText()
    {
        int x=game.getScreenWidth()>>1;
        int y=menuY;
        
        drawBackground();//draw cover screen/menu background

        if(game.level!=6)
        drawText(game.getText(28+game.level-1),x,game.getScreenWidth()-110,pageLines,y,17,0,1);
        else
        drawText(game.getText(pendingTextId),x,game.getScreenWidth()-110,pageLines,y,17,0,1);
	}

    /**
     * The info line shows only when showInfoLine is set, and the demo text shows only when a demo
     * URL was configured.
     */
    public void drawDemoInfo()
    {
        drawBackground();
 
        if(game.showInfoLine)
        {
            drawText(game.getText(123),game.getScreenWidth()>>1,game.getScreenWidth()-140,3,game.getScreenHeight()>>2,17,0,1);
        }

        if(demoUrl!=null)
        {
            drawText(game.getText(118),game.getScreenWidth()>>1,game.getScreenWidth()-80,3,game.getScreenHeight()>>1,17,0,1);
        }
    }

    /**
     * Fills the screen black and draws text 121 with font set 2 and up to 15 lines.
     */
    public void drawSplashText()
    {
        game.graphics.setColor(0x000000);//draw solid black
        game.graphics.fillRect(0,0,game.getScreenWidth(),game.getScreenHeight());
        drawText(game.getText(121),game.getScreenWidth()>>1,game.getScreenWidth()-70,15,(game.getScreenHeight()>>2)-30,17,0,2);
    }

	public void drawHowToPlay()
    {
        drawBackground();//draw background

        drawMenuTitle(8);//draw menu title
		
        drawText(game.getText(65),game.getScreenWidth()>>1,game.getScreenWidth()-80,pageLines,menuY,17,0,1);
    }

    public void drawCreditsPage()
    {
        drawBackground();

        drawMenuTitle(10);
        
        drawText(game.getText(63),game.getScreenWidth()>>1,game.getScreenWidth()-100,pageLines,menuY,17,0,1);
    }    
    
	 public void drawAboutPage()
     {
      drawBackground();

      drawMenuTitle(9);
       
       if(demoMode) drawDemoBanner();

       if(operatorName.equals("northamerica")) drawText(game.getText(119),game.getScreenWidth()>>1,game.getScreenWidth()-80,pageLines,menuY,17,0,1);
       else if(operatorName.equals("sprint")) drawText(game.getText(122),game.getScreenWidth()>>1,game.getScreenWidth()-80,pageLines,menuY,17,0,1);
       else drawText(game.getText(64),game.getScreenWidth()>>1,game.getScreenWidth()-80,pageLines,menuY,17,0,1);
    }

    public void drawCreditsMenu()
    {
        drawBackground();

        drawMenuTitle(6);
        
        drawText(game.getText(70),game.getScreenWidth()>>1,game.getScreenWidth()-80,2,(game.getScreenHeight()>>1)-20,17,0,0);
	}

    /**
     * hintPage must hold a text id here; refresh sets it to 34 on screen 29 when it is negative.
     */
    public void drawHintPage()
    {                          
        drawBackground();

        //the hint page (text hintPage) above the line every page shows
        drawText(game.getText(hintPage),game.getScreenWidth()>>1,game.getScreenWidth()-60,3,80,17,0,1);
        drawText(game.getText(17),game.getScreenWidth()>>1,game.getScreenWidth()-60,2,(game.getScreenHeight()>>1)-20,17,0,1);
    }

	/**
	 * Backs the banner text with a black box twice the text's width, centered on x 120: a 50 px
	 * text gives a 100 px box from x 70 to 170, 20 px high from y 48, with the text at y 62.
	 */
	public void drawDemoBanner()
	{
        int centerY=48;
        int xOffset=17;
        int textIndex=117;
        
        int spareX=getTextWidth(game.getText(textIndex),2)*2;
        game.graphics.setColor(0x000000);
        game.graphics.fillRect(120-(spareX>>1),centerY,spareX,20);
		drawSimpleText(game.getText(textIndex),120,62,65,2);
    }

    /**
     * Names every configured language, then shows 8 rows starting at listScroll, with scroll
     * arrows when more languages lie below or above.
     */
    public void drawLanguageMenu()
    {
        drawBackground();

        int maxWidth=120;
        int maxHeight=30;
        int y=menuY;//draw menu items from this point
        game.drawColor=0x000000;//overrides font color here and below
        drawSimpleText(game.getText(92),120,25,65,1);//language title

        for(int i=0;i<languageCount;i++)
        {
            // Codes without their own name text fall back to text 124, the same as uk.
            if(languageCodes[i].equals("bp"))
            languageLabels[i]=game.getText(127);
            else
            if(languageCodes[i].equals("cz"))
            languageLabels[i]=game.getText(125);
            else
            if(languageCodes[i].equals("de"))
            languageLabels[i]=game.getText(126);
            else
            if(languageCodes[i].equals("el"))
            languageLabels[i]=game.getText(136);
            else
            if(languageCodes[i].equals("en"))
            languageLabels[i]=game.getText(128);
            else
            if(languageCodes[i].equals("es"))
            languageLabels[i]=game.getText(134);
            else
            if(languageCodes[i].equals("fr"))
            languageLabels[i]=game.getText(131);
            else
            if(languageCodes[i].equals("it"))
            languageLabels[i]=game.getText(130);
            else
            if(languageCodes[i].equals("pl"))
            languageLabels[i]=game.getText(132);
            else
            if(languageCodes[i].equals("pt"))
            languageLabels[i]=game.getText(129);
            else
            if(languageCodes[i].equals("ru"))
            languageLabels[i]=game.getText(135);
            else
            if(languageCodes[i].equals("sn"))
            languageLabels[i]=game.getText(133);
            else
            if(languageCodes[i].equals("uk"))
            languageLabels[i]=game.getText(124);
            else
            //default label
            languageLabels[i]=game.getText(124);
        }

        scrollOffset=selectedIndex;
        int itemStart=listScroll;

        // Labels past languageCount are null, and the exception from drawing them is caught, so
        // those rows stay blank; with 5 languages and listScroll 0, rows 5 to 7 are empty.
        for(int i=0;i<8;i++)
        {
           try{
           //highlight the selected entry in red
           if(scrollOffset==i){game.drawColor=0xff0000;game.font=BitmapFont.create(0,game.drawColor);}
           else{game.drawColor=0x000000;game.font=BitmapFont.create(0,game.drawColor);}

           // The row equal to selectedIndex uses font set 2, and the others use set 0.
           if(selectedIndex==i)
           drawText(languageLabels[i+itemStart],120,game.getScreenWidth()-10,2,y+(i*rowHeight),17,0,2);
           else
           drawText(languageLabels[i+itemStart],120,game.getScreenWidth()-10,2,y+(i*rowHeight),17,0,0);
           }
           catch(Exception e){}
        }
        
        // Down arrow while languages remain below the 8 rows, up arrow once the list is scrolled.
        if(itemStart+8<languageCount)
        drawArrow(3,107,380);

        if(itemStart>0)
        drawArrow(2,120,380);
    }

    /**
     * Draws one row per entry of menuItems at menuY + i * rowHeight, so setupMenuItems must have
     * run for the current screen. Rows are drawn only on screens 4, 7, 14 and 17, and the row
     * equal to selectedIndex uses font set 2.
     */
    public void drawMenuItems(int first,int last, int anchorType,int selected)
	{
        int x=120;
        int y=menuY;
       //draws the entries of menuItems as a menu
        if(screen==14)
        y=menuY;
        else
        if(screen==4)
        {
            if(demoMode)y=menuY;
            else
            {
                if(hasSave)y=menuY;
                else y=menuY;
            }
        }

        if(screen==4)
        for(int i=0;i<menuItems.length;i++)
        {
             drawText(game.getText(menuItems[i]),120,game.getScreenWidth()-10,2,y+(i*rowHeight),anchorType,0,(selectedIndex==i?2:0));//draw menu item text from spritesheet
        } //draw text option items
        else
        if((screen==7)||(screen==17)||(screen==14))
        {
            for(int i=0;i<menuItems.length;i++)
            {                           
                String string=game.getText(menuItems[i]);

                // Sound entries get a suffix for the current setting: text 84 when sound is off,
                // otherwise 96 for low volume or 95 for high volume.
                if((menuItems[i]==50)||(menuItems[i]==13))
                {
                    if(!game.soundEnabled) string=string+" "+game.getText(84);
                    if((game.lowVolume)&&(game.soundEnabled)) string=string+" "+game.getText(96);//concat option text with current setting
                    if((game.highVolume)&&(game.soundEnabled)) string=string+" "+game.getText(95);//concat option text with current setting
                }

                // Vibration entries add text 83 when it is on and 84 when it is off.
                if((menuItems[i]==51)||(menuItems[i]==14))
                {
                    string=string+" "+game.getText(83+(vibrationOn?0:1));
                }

                drawText(string,120,game.getScreenWidth()-10,2,y+(i*rowHeight),anchorType,0,(selectedIndex==i?2:0));
            } //draw text option items
        }
	}

	/**
	 * Loads the in-game sprite sheet with its bitmaps and makes two sprites on frames 0 and 1;
	 * refresh on screen 27 drops them again.
	 */
	public void prepareLoading()
 	{
        Bitmap[] sets=ResourceLoader.loadBitmaps(16385);
        spriteSheet=ResourceLoader.loadSheet(16384);
        spriteSheet.load(sets);

        footerSprites=new Sprite[2];
        footerSprites[0]=new Sprite();
        footerSprites[0].setSheet(spriteSheet);
        footerSprites[0].setFrame(0);
        footerSprites[1]=new Sprite();
        footerSprites[1].setSheet(spriteSheet);
        footerSprites[1].setFrame(1);
    }
	
	/**
	 * Called once per frame. For frames 0 to 45 it clears the screen, loads one resource group at
	 * frames 10, 15, 20 and 25, draws the splash image and counts up. On the 47th call it frees
	 * the splash image, resets the counter, switches to screen 3, plays sound 0 and refreshes.
	 */
	public void drawSplashFrames()
	{
        if(splashFrame<=45)
        {
            game.graphics.setColor(0x00000000);//draw solid black
            game.graphics.fillRect(0,0,game.getScreenWidth(),game.getScreenHeight());
            
            //load resources step by step while the splash is shown
            switch(splashFrame)
            {
                case 10:
                    extraBitmaps=ResourceLoader.loadBitmaps(25601);
                    headerSheet=ResourceLoader.loadSheet(25600);
                    headerSheet.load(extraBitmaps);
                    break;
                case 15:
                    bottomImage=ResourceLoader.getImage(59392);
                    break;
                case 20:
                    game.soundTable=new SoundTable(game);
                    game.soundTable.load();

                    game.actors.initEffects();
                    game.actors.loadSineTable();
                    break;
            }
        
            if(splashFrame==25) splashImage=ResourceLoader.getImage(63488);
            game.graphics.drawImage(splashImage,game.getScreenWidth()>>1,game.getScreenHeight()>>1,3);//draw splash at center
            
            splashFrame++;
            return;
        }
        splashImage=null;
        
        splashFrame=0;
        screen=3;
        game.sound.play(0);
        
        refresh();
	}

	/**
	 * Sets up the language from currentLocale, taking the first LANGUAGES entry when no locale was
	 * saved. setLanguage runs before loadFonts because loadFonts branches on the languageCode that
	 * setLanguage sets.
	 */
	public void initLocale()
 	{
        if(!localeSet) loadLanguageList();

        setLanguage(currentLocale);
        loadFonts(currentLocale);
        loadDemoInfoFor(currentLocale);
        loadTitleImage(currentLocale);
	}

    /**
     * Linear search of titleCodes; an unknown code gives index 0, so it gets the title image of
     * the first entry.
     */
    public int findLanguageIndex(String codes) {
        for (int i = 0; i < titleCodes.length; i++) {
            //We find the index of the language code in the list
            if (codes.equals(titleCodes[i])) {
                return i;
            }
        }
        //The code was not found in the list, we use the first entry.
        return 0;
    }

    /**
     * The index found in titleCodes selects the parallel entry of titleImageIds.
     */
    public void loadTitleImage(String languageCode)
 	{
        int languageIndex = findLanguageIndex(languageCode);
        game.logDebug("Load title ::"+languageIndex);
        languageTitleImage = ResourceLoader.getImage(titleImageIds[languageIndex]);
    }

    /**
     * Uses bottomImage, loaded at splash frame 15, and languageTitleImage from loadTitleImage, so
     * both must be loaded before this draws.
     */
    public void drawTitleScreen()
	 {
            game.graphics.setColor(0x00000000);//draw solid black
            game.graphics.fillRect(0,0,game.getScreenWidth(),game.getScreenHeight());
            game.graphics.drawImage(bottomImage,game.getScreenWidth()>>1,game.getScreenHeight(),33);
            game.graphics.drawImage(languageTitleImage,game.getScreenWidth()>>1,0,17);
            drawText(game.getText(102),game.getScreenWidth()>>1,game.getScreenWidth()-20,2,game.getScreenHeight()-15,17,0,2);
	 }
	 
    public void drawExitConfirm()
    {
        drawBackground();
        drawText(game.getText(18),game.getScreenWidth()>>1,(game.getScreenWidth()>>1),3,(game.getScreenHeight()>>1)-20,17,0,0);
    }

    public void drawLogoScreen()
    {
     game.graphics.setColor(0x00000000);//draw solid black
     game.graphics.fillRect(0,0,game.getScreenWidth(),game.getScreenHeight());
     game.graphics.drawImage(logoImage,game.getScreenWidth()>>1,game.getScreenHeight()>>1,3);//draw logoImage at center
        
     drawText(game.getText(50),game.getScreenWidth()>>1,game.getScreenWidth()>>2,3,(game.getScreenHeight()>>2)+10,17,0,2);
    }
    
    /**
     * Sets menuItemCount for the screen and fills menuItems with text ids. The main menu always
     * has 110, 111, 115 and 116, plus 109 with a save, 112 with a publisher URL, 113 with a portal
     * URL and 114 in demo mode with a demo URL. For example, no save, a publisher URL only and no
     * demo give 110, 111, 112, 115, 116.
     */
    public void setupMenuItems(int screenName)
    {
        if(screenName==4)
        {
            int startOffset=hasSave?5:4;
            menuItemCount=0;
            
            if(publisherUrl!=null) menuItemCount++;
            if(portalUrl!=null) menuItemCount++;
            if((demoMode)&&(demoUrl!=null)) menuItemCount++;

            menuItemCount+=startOffset;

            buildMainMenuItems(109,116);
            return;
        }

        if(screenName==7)
        {
            // Options: 50 and 51, plus 52 when there is more than one language.
            menuItemCount=languageCount>1?3:2;
            buildOptionsItems(50,52);//don't show option if only 1 language
            return;
        }

        if(screenName==14)
        {
            // Pause menu: 11 to 16, leaving out 12 when there is one language or none.
            menuItemCount=languageCount>1?6:5;
            buildPauseMenuItems(11,16);//don't show option if only 1 language
            return;
        }

        if(screenName==17)
        {
            // Screen 17 always lists 8, 9 and 10.
            buildFullRange(8,10);
            return;
        }
        
    }

    /**
     * Turns a row into selectedButton as the text id minus the first id of the screen's range; on
     * the main menu without a save, row 0 holds 110, which gives 1. Other screens leave
     * selectedButton unchanged.
     */
    public void selectItem(int index,int screenName)
    {
        if(screenName==4)
        {
            selectedButton=(byte)(menuItems[index]-109);
            return;
        }

        if(screenName==7)
        {
            selectedButton=(byte)(menuItems[index]-50);
            return;
        }

        if(screenName==14)
        {
            selectedButton=(byte)(menuItems[index]-11);
            return;
        }

        if(screenName==17)
        {
            selectedButton=(byte)(menuItems[index]-8);
            return;
        }
    }

    //row of the cursor selectedButton in the shown list (the inverse of selectItem), -1 if it is not shown
    public int cursorRow()
    {
        if((screen==16)||(screen==22)||(screen==33))
        return selectedButton-listScroll;//on the language lists the cursor is the language

        int first=-1;
        if(screen==4) first=109;
        if(screen==7) first=50;
        if(screen==14) first=11;
        if(screen==17) first=8;

        // Looks for the row whose id maps back to selectedButton. It returns -1 when that entry is
        // hidden or the screen has no list, and refresh uses that on screen 4 to move the cursor
        // to row 0.
        for(int i=0;(first!=-1)&&(i<menuItems.length);i++)
        if(menuItems[i]-first==selectedButton) return i;

        return -1;
    }

    //up/down on a language list: the cursor steps through the languages, the 8 rows shown follow it
    public void stepLanguage(int step)
    {
        // Adding languageCount keeps the sum non-negative for step -1: with 13 languages and the
        // cursor at 0, (0 - 1 + 13) % 13 = 12, and listScroll becomes 12 - 7 = 5. languageCount
        // must be positive, or the modulo divides by zero.
        selectedButton=(byte)((selectedButton+step+languageCount)%languageCount);

        // Scrolls only as far as needed to keep the cursor within rows listScroll to listScroll +
        // 7.
        if(selectedButton<listScroll) listScroll=selectedButton;
        if(selectedButton>=listScroll+8) listScroll=selectedButton-7;
    }
    
    /**
     * Walks the ids from start to end and keeps each id whose entry is available; the number kept
     * must equal the menuItemCount computed by setupMenuItems.
     */
    public void buildMainMenuItems(int start,int end)
    {
        menuItems=new int[menuItemCount];        
        int count=0;
        
        for(int i=0;i<=(end-start);i++)
        {
            //skip entries that are not available
            if(!hasSave)
                if((i==0))
                continue;

            if((publisherUrl==null)&&(i == 3))
            continue;

            if((portalUrl==null)&&(i == 4))
            continue;

            if(!((demoMode)&&(demoUrl!=null))&&(i == 5))
            continue;
            
            menuItems[count++]=start+i;
        }
    }

    /**
     * Index 1 of the range is the language entry and is kept only when there is more than one
     * language.
     */
    public void buildPauseMenuItems(int start,int end)
    {
        menuItems=new int[menuItemCount];
        int count=0;
        
        for(int i=0;i<=(end-start);i++)
        {
            if(languageCount<=1)
            if((i==1))
            continue; //skip the language entry

            menuItems[count++]=start+i;
        }
    }

    /**
     * Index 2 of the range is the language entry and is kept only when there is more than one
     * language.
     */
    public void buildOptionsItems(int start,int end)
    {
        menuItems=new int[menuItemCount];
        int count=0;
        
        for(int i=0;i<=(end-start);i++)
        {
            if(languageCount<=1)
            if((i==2))
            continue; //skip the language entry

            menuItems[count++]=start+i;
        }
    }

    /**
     * Sizes the array itself, so menuItemCount is not needed here.
     */
    public void buildFullRange(int start,int end)
    {
        menuItems=new int[(end-start)+1];
        int count=0;
        
        for(int i=0;i<=(end-start);i++)
        {
            menuItems[count++]=start+i;
        }
    }


    /**
     * Prepares the current screen: chooses the soft key icons, rebuilds menuItems for list screens
     * and sets screen-specific state. Afterwards selectedButton resets to 0 except on screens 4,
     * 14, 17 and 23, which keep their cursor.
     */
    public void refresh()
 	{
        // Screen 27 drops the in-game sprites loaded by prepareLoading and asks for a garbage
        // collection.
        if(screen==27)
        {
            footerSprites = null;
            spriteSheet=null;
            System.gc();
        }

        switch(screen)
        {
            case 1:
                setMenuMode(3);
                break;
            case 2:
            case 3:
                resetMenuMode();
                break;
            case 4:
                setupMenuItems(screen);
                if(cursorRow()==-1) selectItem(0,screen);//the cursor starts on an item that is shown
                resetMenuMode();
                break;
            case 6:
            case 8:
            case 9:
                setMenuMode(6);
                break;
            case 7:
                setupMenuItems(screen);
                setMenuMode(6);
                break;
            case 11:
                resetMenuMode();
                break;
            case 12:
                game.returnScreen=screen;
                setMenuMode(0);
                break;
            case 13:
                setMenuMode(4);
                break;
            case 14:
                pendingState=5;
                setupMenuItems(screen);
                resetMenuMode();
                break;
            case 17:
                setupMenuItems(screen);
                setMenuMode(6);
                break;
            case 18:
            case 19:
            case 25:
                setMenuMode(3);
                break;
            case 22:
                setMenuMode(6);
                break;
            case 23:
                if(demoUrl!=null) setMenuMode(3);
                else
                setMenuMode(4);
                break;
            case 24:
                resetMenuMode();
                break;
            case 26:
                setMenuMode(3);
                break;
            case 27:
                scrollOffset=0;
                // isFinalLevel is true when level equals the length of GameScreen2.tileIds.
                isFinalLevel=game.level==GameScreen2.tileIds.length;
                setMenuMode(4);
                break;
            case 28:
                scrollOffset=0;
                setMenuMode(4);
                break;
            case 29:
                game.returnScreen=screen;
                if(hintPage<0) hintPage=34;//first hint page
                setMenuMode(0);
                break;
            case 33:
                setMenuMode(6);
                break;
            case 34:
                resetMenuMode();
                break;
        }

        if((screen!=4)&&(screen!=23)&&(screen!=14)&&(screen!=17))
        selectedButton=0;
    }

    //used to draw the scroll arrows (2: up, 3: down)
    public void drawArrow(int ID,int x,int y)
	 {
		 // Ids other than 2 and 3 draw nothing.
		 if(ID==2)
	     {
	      arrowSheet.draw(game.graphics,0,x,y,0);
	      return;
	     }
		 if(ID==3)
	     {
	         arrowSheet.draw(game.graphics,1,x,y,0);
	     }
	 }
	
	//draws word-wrapped text; maxLines is the number of visible lines
	public void drawText(String string, int x, int width, int maxLines,int y,int anchorType,int spareX,int type)
    {
            // Wraps string into lines no wider than width, using character advances from the game
            // font, then draws lines scrollOffset through scrollOffset + maxLines at lineHeight
            // steps from y. The line count is kept in lastLine and visibleLines for the scroll
            // arrows and callers.
            COLOR=0x000000;
            charWidth=0;
	        lineHeight=18;

          switch(type)
          {
              case 0:game.setFont(bitmapSets[0]);
              break;
              case 1:game.setFont(bitmapSets[1]);
              break;
              case 2:game.setFont(bitmapSets[2]);
              break;
          }

          fontBaseline=new BitmapFont().getBaselinePosition();
          fontBaseline=game.fontBaseline();

          if(type==2)lineHeight=18;
          if(type==0)lineHeight=18;
          if((screen==29)&&(type==1))lineHeight=18;
                  
          textBaseline=fontBaseline;
          
          int lineWidths[];
          int lineBreaks[];
          int wordWidth=0;
	      int lastLine=-1;
	      int spaceWidth;
          char[] chars=string.toCharArray();
          int strLength=string.length();

          // Capacity estimate for the line arrays: 300 chars at width 160 give 300 * 7 / 160 + 100
          // = 113 slots.
          int lineCapacity=(strLength*7/width)+100;

          lineBreaks=new int[lineCapacity];
	      lineWidths=new int[lineCapacity-1];
          lineBreaks[0]=-1;

          //split the text into lines at spaces; '^' forces a line break
          for(int i=0;i<strLength;i++)
          {
              charWidth=game.charAdvance(chars[i]);
              spaceWidth=charWidth;
              // wordWidth grows by each non-separator advance; a space or '^' ends the word
              // without adding to it.
              wordWidth=(chars[i]!=' '&&chars[i] != '^')?(wordWidth+spaceWidth):wordWidth;
             
              // At a word end, the word joins the current line if line width + word + this char's
              // advance fits within width, with that advance standing in for the space; otherwise
              // a new line starts. For example, width 100, a line at 70, a word of 20 and a space
              // of 5 give 95, so the word fits.
              if(((i == strLength - 1) || (chars[i] == ' ' || chars[i] == '^')))
              {
                  if(((lastLine != -1)&&(lineWidths[lastLine] + wordWidth + spaceWidth <= width)))
                  {
                      lineWidths[lastLine] += spaceWidth;
                  }	
                  else	
                  {
                      lastLine++;
                  }
        
                  lineWidths[lastLine] += wordWidth;
                  // The break is the separator's index, or one past the last char at the end of
                  // the string, so substring never includes the separator.
                  lineBreaks[lastLine + 1] = ((i == strLength - 1) ? (i + 1) : i);
                  wordWidth = 0;

                  // '^' ends the line outright: lastLine moves on, and the next word starts a line
                  // that begins after the '^'. Only the char array changes; the drawn text comes
                  // from string, where the '^' sits on the break and is skipped.
                  if(chars[i] == '^')
                  {
                   chars[i]=' ';
                  lastLine++;
                  }                  
              }
          }

          this.lastLine=lastLine;
	      visibleLines=maxLines;
	      StringBuffer buffer = new StringBuffer(0);
	      if (scrollOffset < 0)scrollOffset = 0;

	      if (lastLine >= maxLines)
	      {
	          if (scrollOffset >= lastLine-maxLines)
	          {
	                scrollOffset = lastLine-maxLines;
	          }
	      }
          else scrollOffset = 0;
          // maxScroll is the largest useful scrollOffset for this text, or 0 when it fits.
          maxScroll=(lastLine>maxLines)?lastLine-maxLines:0;
	
	      anchor=20;
	      textX=x;

		 for(int j=scrollOffset;j<=scrollOffset+maxLines;j++)
          {
              if(anchorType==-1){anchor = 20;}
              if(anchorType==17){anchor = 17;anchor = 65;}
              if(anchorType==20){anchor = 20;}
          // Draw the line if not exceeding 
              if((j<(lastLine+1))&&(j >= 0))
              {		  	                  
                  buffer.setLength(0);
                  buffer.insert(0, string.substring(lineBreaks[j] + 1, lineBreaks[j + 1]));

                  if(buffer.length() > 0)
                  {
                      //a leading '~' switches the line to the outline font
                      if(buffer.charAt(0) == '~')
                      {
                          buffer = buffer.deleteCharAt(0);

                          // The switch to font set 2 stays in effect for the following lines of
                          // the same call.
                          COLOR=200;
                          anchor = 17;
                          type=2;
                          game.setFont(bitmapSets[2]);
                      }
                      else
                      {
                          COLOR=0x000000;

                          // On screen 9, lines without '~' use font set 1.
                          if(screen==9)
                          {
                          type=1;
                          game.setFont(bitmapSets[1]);
                          }

                      }
	
                      if(anchorType == 17)
                      {anchor = 17;anchor = 65;}
                      if(anchorType == 20)
                      {anchor = 20;}

                      //'#' is replaced by the application version
                      if(screen==8)
                      {
                          // The '#' is deleted and the MIDlet-Version property is appended at the
                          // end of the line.
                          int str=buffer.toString().indexOf('#');
                          if(str >= 0)
                          {
                              buffer = buffer.deleteCharAt(str);
                              buffer.append(game.getAppProperty("MIDlet-Version"));
                          }
                      }
                  }
	                
                  // Type -1 bypasses the bitmap font and draws in green with the graphics object's
                  // own font.
                  if(type!=-1)
                  {
                      game.drawString(game.graphics,buffer.toString(),textX,y+((j-scrollOffset)*lineHeight)+3,anchor);
                  }
                  else
                  {
                      game.graphics.setColor(0x00ff00);
                      game.graphics.drawString(buffer.toString(),textX,y+((j-scrollOffset)*lineHeight)+3,anchor);
                  }
              }
          }
	
	     // Arrows appear only when there are more lines than visibleLines: the down arrow while
	     // lines remain below, the up arrow once scrolled. The clip is first reset to 240 by 400,
	     // and screen 23 puts the arrows at y 165 instead of 380.
	     if (lastLine > visibleLines)
	     {
	          game.graphics.setClip(0,0,240,400);
	          game.graphics.setColor(0xffffff);
	
	          if (scrollOffset < lastLine-visibleLines)
	          {
                  int arrowY=380;
                  if(screen==23) arrowY=165;
                  drawArrow(3,107,arrowY);
	          }
	          if (scrollOffset > 0)
	          {
                  int arrowY=380;
                  if(screen==23) arrowY=165;
	              drawArrow(2,120,arrowY);
	          }
	     }
	}

    /**
     * Maps accented and inverted punctuation characters to glyph slots of the bitmap fonts, and
     * any other char to 0; measureChar subtracts 32 from the result.
     */
    int glyphIndex(char c,int type)
    {
        int intIndex=0;

         switch(c)
         {
             case 'À':intIndex=97;break;
             case 'Â':intIndex=98;break;
             case 'Á':intIndex=99;break;
             case 'Ä':intIndex=100;break;
             case 'È':intIndex=101;break;
             case 'É':intIndex=102;break;
             case 'Ê':intIndex=103;break;
             case 'Ö':intIndex=105;break;
             case 'Ó':intIndex=104;break;
             case 'Í':intIndex=106;break;
             case 'Ì':intIndex=107;break;
             case '¡':intIndex=111;break;
             case '¿':intIndex=112;break;
             case 'ß':intIndex=113;break;
             case 'Ú':intIndex=108;break;
             case 'Ü':intIndex=109;break;
             case 'Ù':intIndex=110;break;
             case 'Ç':intIndex=117;break;
             case 'Ñ':intIndex=116;break;
             case 'Û':intIndex=114;break;
             case 'Ô':intIndex=115;break;
             case 'æ':intIndex=118;break;
             case 'Ã':intIndex=119;break;
             case 'Õ':intIndex=120;break;
             case 'Ï':intIndex=121;break;
         }

        return intIndex;
    }

    /**
     * Returns a character's pixel advance as fontWidths[type][index] + 1. Space is index 0, '!' 1,
     * '"' 2, and '#' through '`' and '{' through '~' give c - 32, so 'A' (65) uses index 33;
     * characters above '~' use glyphIndex - 32, so 'É' uses 70. Polish and Czech fonts give fixed
     * widths for '&', '#', '"' and '$'. An index outside the table, such as -32 for an unmapped
     * character, throws and is caught, giving 5.
     */
    int measureChar(char c, int type)
    {
     int intIndex=0;

        if((type==0)||(type==1)||(type==2))
          {
              if(c==' ') {intIndex=0;}
              else if(c == '!') {intIndex=1;}
              else if(c == '"') {intIndex=2;}
              else if(((c >= '#'&&c<'a')||(c>='{'&&c<='~'))){intIndex=c-32;}

            if(c > '~')
            {
             intIndex=glyphIndex(c,type)-32;
            }
          }

                if(((type==0)||(type==2))&&(languageCode.equals("pl"))&&(c == '&'))
                {
                 return 5;
                }
                else
                if(((type==0)||(type==2))&&(languageCode.equals("pl"))&&((c == '#')||(c == '"')))
                {
                 return 6;
                }
                else if(((type==0)||(type==2))&&(languageCode.equals("cz"))&&(c == '$'))
                {
                  return 7;
                }
                else
                {
                    try{
                    return GameEventListener.fontWidths[type][intIndex]+1;}catch(Exception e){}
                    return 5;
                }

    }

    /**
     * Sum of measureChar over every char, so an empty string gives 0; drawDemoBanner sizes its
     * black box from this width.
     */
    int getTextWidth(String msgText, int type)
    {
    char[] chars=msgText.toCharArray();
    int H=0;
    char c;

    for (int i=0; i < chars.length; i++)
    {
    c=chars[i];

        if(type==1)
        {
            H += measureChar(c,type);
        }
        else
        H += measureChar(c,type);
    }

    return H;
    }

        /**
         * True for one specific pending state or for key flag 4.
         */
        public boolean backPressed()
        {
            if(game.pendingState == 1769472)
            return true;

            return game.hasFlag((byte)4);
        }

        /**
         * Only a single pending state value counts; no touch or key flag is checked.
         */
        public boolean isSoftKeyPressed()
        {
            if(game.pendingState == 268566528)
            return true;

            return false;
        }
        
        /**
         * Each pad query is true when its touch flag is set or the game reports the matching key
         * flag; resetPlayFlags clears all these touch flags.
         */
        public boolean jumpLeftPressed()
        {
         if(GameScreen2.jumpLeftTouched)
         return true;

         return game.hasFlag((byte)17);
        }

        public boolean upPadPressed()
        {
         if(GameScreen2.upTouched)
         return true;

         return game.hasFlag((byte)18);
        }

        public boolean jumpRightPressed()
        {
         if(GameScreen2.jumpRightTouched)
         return true;

         return game.hasFlag((byte)19);
        }

        public boolean leftPadPressed()
        {
         if(GameScreen2.leftTouched)
         return true;

         return game.hasFlag((byte)20);
        }

        public boolean firePadPressed()
        {
         if(GameScreen2.fireTouched)
         return true;

         return game.hasFlag((byte)21);
        }

        public boolean rightPadPressed()
        {
         if(GameScreen2.rightTouched)
         return true;

         return game.hasFlag((byte)22);
        }

        public boolean downPadPressed()
        {
         if(GameScreen2.downTouched)
         return true;

         return game.hasFlag((byte)24);
        }

        /**
         * True for pending state 1 or for either of the two key flags checked. The down, left and
         * right queries follow the same pattern with their own values.
         */
        public boolean upKeyPressed()
        {
            if(game.pendingState == 1)
                return true;

            if(!game.hasFlag((byte)Canvas.UP) && !game.hasFlag((byte)34))
                return false;

            return true;
        }

        public boolean downKeyPressed()
        {
            if(game.pendingState == 6)
                return true;
        
            if(!game.hasFlag((byte)Canvas.DOWN) && !game.hasFlag((byte)31))
                return false;

            return true;
        }

        public boolean leftKeyPressed()
        {
            if(game.pendingState == 2)
                return true;
        
            if(!game.hasFlag((byte)Canvas.LEFT) && !game.hasFlag((byte)32))
                return false;

            return true;
        }

        public boolean rightKeyPressed()
        {
            if(game.pendingState == 5)
                return true;
        
            if(!game.hasFlag((byte)Canvas.RIGHT) && !game.hasFlag((byte)33))
                return false;

            return true;
        }

        /**
         * Also true for pending state 113 or Canvas.KEY_POUND, so the pound key acts as the left
         * soft key.
         */
        public boolean leftSoftKeyPressed()
        {
         if(GameScreen2.leftSoftTouched)
         return true;

         if((game.pendingState==113)||(game.pendingState==Canvas.KEY_POUND))
         return true;

         return game.hasFlag((byte)27);
        }

        /**
         * Also true for pending states 112 and 64; isAnyKeyPressed excludes this key.
         */
        public boolean rightSoftKeyPressed()
        {
         if(GameScreen2.rightSoftTouched)
         return true;

         if((game.pendingState==112)||(game.pendingState==64))
         return true;

         return game.hasFlag((byte)29);
        }

        /**
         * A touch on select or pending state -8 counts as well as the fire and second key flags.
         */
        public boolean selectPressed()
        {
            if(GameScreen2.selectTouched)
            return true;

            if(game.pendingState==-8)
            return true;

            if(!game.hasFlag((byte)Canvas.FIRE) && !game.hasFlag((byte)34))
                return false;

            return true;
        }

         /**
          * Picks the font by mode: -99 for scoreFont and 0 to 2 for bitmapSets, while other modes
          * keep the current font. textBaseline is refreshed for the chosen font before drawing.
          */
         public final void drawSimpleText(String string, int x, int y, int anchorType, int mode)
         {
            switch(mode)
            {
                case -99:game.setFont(scoreFont);
                break;
                case 0:game.setFont(bitmapSets[0]);
                break;
                case 1:game.setFont(bitmapSets[1]);
                break;
                case 2:game.setFont(bitmapSets[2]);
                break;
            }

            textBaseline = game.fontBaseline();
            game.drawString(game.graphics,string,x,y,anchorType);
         }

    //touch rows of the lists: row i spans menuY+i*rowHeight-10-itemPadding, menuItemHeight+2*itemPadding high
    public int itemPadding=5;
    public static int menuItemHeight=20;

    //in-game message (text messageId): frames shown, visible
    public int messageTimer=0;
    public boolean showMessage;

    //the stage 6 boss dialog was shown on this level
    public boolean dialogShown;

    //frame counter of the level loading screen 11
    public int introTimer=0;

    //last scroll position of the text drawn last
    public int maxScroll=0;

    //hint pages of screen 29 at the start of level 1 (hintPage: text id, -1 = done)
    public boolean hintsEnabled=true;
    public int hintPage=-1;

    //the current level is the last one
    public boolean isFinalLevel;

    //bitmaps of the scroll arrows (arrowSheet)
    public SpriteSheet arrowBitmaps;

    //picture of the result pages, menu images freed when the game is finished
    public Image tutorialImage, menuBackground, menuForeground;

    //loads the texts, fonts and title image of a language
    public void loadStrings(String lang)
    {
        // Unlike initLocale, leaves the demo info untouched; setLanguage comes first because
        // loadFonts branches on languageCode.
        setLanguage(lang);
        loadFonts(lang);
        loadTitleImage(lang);
    }

    //a new text starts at its first line
    public void clearText()
    {
        // drawText clamps from scrollOffset, so the next text drawn starts at its top again.
        scrollOffset=0;
        lastLine=-1;
    }

        //up key, keypad 2 or the up button of the touch pad
        public boolean isUpPressed()
        {
            return upKeyPressed()||upPadPressed();
        }

        //down key, keypad 8 or the down button of the touch pad
        public boolean isDownPressed()
        {
            return downKeyPressed()||downPadPressed();
        }

        //left key, keypad 4 or the left button of the touch pad
        public boolean leftPressed()
        {
            return leftKeyPressed()||leftPadPressed();
        }

        //right key, keypad 6 or the right button of the touch pad
        public boolean rightPressed()
        {
            return rightKeyPressed()||rightPadPressed();
        }

        //fire key, keypad 5 or the middle button of the touch pad
        public boolean firePressed()
        {
            return selectPressed()||firePadPressed();
        }

        //a tap, or any key but the right soft key
        public boolean isAnyKeyPressed()
        {
            // Any pending state other than -99, the value resetPlayFlags stores, counts as a key
            // press unless it is the right soft key.
            if(selectPressed()||firePadPressed())
            return true;

            return (game.pendingState!=-99)&&!rightSoftKeyPressed();
        }
}
