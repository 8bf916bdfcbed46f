/**
 * The game's music and sound table on top of the sound player: which resource goes in which
 * slot, and when the title and level music play. Slot n is resource SOUND_PACK + n:
 * 0 title music, 1-5 effects (attack, enemy shot, player hit, pickup, player death),
 * 6, 8, 9, 10 level music, 11 option click. tools/sound.py makes them (short MIDI tunes and tones).
 */
class HudOverlay
{
    static final int SLOTS = 12;
    static final int SOUND_PACK = 30 << 10;
    // music slot of levels 1..6, as GameScreen2.showLevelBanner plays them
    static final int[] LEVEL_TRACKS = { 6, 6, 9, 9, 8, 10 };

    final GameScreen2 game;
    // level music slot that is loaded, -1 for none
    int levelTrack = -1;

    HudOverlay(GameScreen2 game)
    {
        this.game = game;
    }

    /** Creates the player (it sets game.sound) and loads the title music and the effects. */
    void init()
    {
        SoundPlayer sound = new SoundPlayer(game, SLOTS);
        // music loops until stopped; effects play once and may cut the music
        sound.loadSound(0, SOUND_PACK, -1, 1);
        for (int slot = 1; slot <= 5; slot++)
            sound.loadSound(slot, SOUND_PACK + slot, 1, 2);
        sound.loadSound(11, SOUND_PACK + 11, 1, 2);
    }

    /** Stops the music: on pause, interruption and whenever a level ends. */
    void reset()
    {
        game.sound.stopAll();
    }

    /** Plays the title music (page 0) when the title screen comes up. */
    void showPage(int page)
    {
        game.sound.play(page);
    }

    /** Loads the music of a level while the level loads, freeing the previous level's; then showLevelBanner plays it. */
    void showDialog(int level)
    {
        int track = LEVEL_TRACKS[level - 1];
        if (track != levelTrack)
        {
            if (levelTrack >= 0)
                game.sound.unloadSound(levelTrack);
            game.sound.loadSound(track, SOUND_PACK + track, -1, 1);
            levelTrack = track;
        }
        game.ready = true;
    }

    /** Starts the level music. */
    void showBanner(int track)
    {
        game.sound.play(track);
    }

    /** Plays a short effect (4 on a pickup). */
    void showMessage(int id)
    {
        game.sound.play(id);
    }
}
