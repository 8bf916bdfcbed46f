/** What the game asks of its sound player (GameScreen2.sound). */
interface AudioControl
{
    // plays sound slot id: 1 attack, 2 enemy shot, 3 player hit, 4 pickup, 5 player death, 11 option click
    void play(int id);

    // stops whatever is playing
    void stopAll();
}
