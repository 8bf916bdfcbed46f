/**
 * The game's music and sound table on top of the sound player: which resource goes in which
 * slot. Slot n is resource SOUND_PACK + n:
 * 0 title music, 1-5 effects (attack, enemy shot, player hit, pickup, player death),
 * 6, 8, 9, 10 level music, 11 option click. tools/sound.py makes them (short MIDI tunes and tones).
 */
class SoundTable
{
    static final int SLOTS = 12;
    /**
     * 30 << 10 = 30720, so slots 0..11 are resources 30720..30731.
     */
    static final int SOUND_PACK = 30 << 10;
    // music slot of levels 1..6, as GameScreen2.playLevelMusic plays them
    static final int[] LEVEL_TRACKS = { 6, 6, 9, 9, 8, 10 };

    final GameScreen2 game;
    // level music slot that is loaded, -1 for none
    int levelTrack = -1;

    SoundTable(GameScreen2 game)
    {
        this.game = game;
    }

    /** Creates the player (it sets game.sound) and loads the title music and the effects. */
    void load()
    {
        SoundPlayer sound = new SoundPlayer(game, SLOTS);
        // music loops until stopped; effects play once and may cut the music
        sound.loadSound(0, SOUND_PACK, -1, 1);
        for (int slot = 1; slot <= 5; slot++)
            sound.loadSound(slot, SOUND_PACK + slot, 1, 2);
        sound.loadSound(11, SOUND_PACK + 11, 1, 2);
    }

    /** Loads the music of a level while the level loads, freeing the previous level's; then playLevelMusic plays it. */
    void loadLevelMusic(int level)
    {
        // Levels count from 1. Levels sharing a track (1 and 2, 3 and 4) keep it loaded with no
        // reload.
        int track = LEVEL_TRACKS[level - 1];
        if (track != levelTrack)
        {
            if (levelTrack >= 0)
                game.sound.unloadSound(levelTrack);
            game.sound.loadSound(track, SOUND_PACK + track, -1, 1);
            levelTrack = track;
        }
        game.levelMusicLoaded = true;
    }
}
