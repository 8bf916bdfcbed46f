/** Constant tables of the game. Rows are indexed by the player's facing: 0 left, 1 right. */
interface ScoreProvider
{
    // camera layout: [4],[5] screen x (left edge, the player is 41 px wide) and y (feet) the camera
    // keeps the player at, [7] screen x while on a rope, [8] screen x in the level-2 chase;
    // the player keeps 139 px in view ahead of him, 159 px on a rope, and is centred in the chase
    int[][] levelData = {
        { 0, 0, 0, 0, 139, 260, 0, 159, 100 },
        { 0, 0, 0, 0, 60, 260, 0, 40, 100 }
    };

    // walking step in pixels per tick (a quarter tile)
    int[][] moveSteps = { { -4 }, { 4 } };

    // x of the foot that probes the ground, from the player's left edge: the front foot. Stepping onto a ladder
    // moves a player whose x is on a tile's edge 8 px in (Player), so the foot is less than 8 px into its tile
    // there and stays in the ladder's column
    int[][] probeOffsets = { { 16 }, { 20 } };
}
