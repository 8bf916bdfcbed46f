/**
 * Runs the enemies of a level. Each frame updateActors gathers the actors that are near the player
 * or busy in a non-resting state, draws them, and steps a per-actor state machine whose data sits
 * in integer columns of the shared static actorData rows: type, sprite group and slot, x, y,
 * state, health, facing and more. Sight, wall and shot checks walk the tile map through
 * sweepBlocked and segmentsIntersect, while melee and pickup checks compare Hitbox rectangles
 * built from sprite frame bounds. Hit effects live in a fixed table of 32 slots that are recycled
 * through a ring of free slot numbers. loadSineTable, createSprites and initEffects have to run
 * before any update, because they create the trigonometry table, the sprite and hitbox arrays and
 * the effect ring.
 */
public class ActorSystem implements GameEventListener, ScoreProvider
{
   /**
    * Owning screen: supplies actor counts, tile queries, frame time, graphics, sound, menu, player
    * health and score.
    */
   GameScreen2 game;
   // per-actor state rows and boss minion spawn rows
   static int[][] actorData;
   /**
    * In each spawnData row, column 0 is the actor index of the first of two consecutive minions,
    * and column 3 is set to 1 while that pair is hidden and back to 0 when it is summoned;
    * activeSpawn picks the row.
    */
   static int[][] spawnData;
   /**
    * Read counter of the free-slot ring. It only grows, and its low five bits (& 0x1f) index
    * freeSlots, so queueHead minus queueTail is the number of effect slots in use.
    */
   int queueHead;
   /**
    * Write counter of the free-slot ring, advanced by releaseEffect; addEffect only advances
    * queueHead while it is below queueTail + 32.
    */
   int queueTail;
   /**
    * 32 rows of 7 ints: kind (0 empty, 1 or 2 active), variant, world x, world y, two extra
    * values, and the index of the group 8 sprite that draws the effect.
    */
   int[][] effectSlots;
   /**
    * Ring of slot numbers that addEffect may hand out; it starts as 0 to 31 in order.
    */
   byte freeSlots[ ];

   /**
    * One entry per degree from 0 to 90. offsetX and offsetY read each entry as a sine value times
    * 10000, because they divide the product by 10000.
    */
   public short[] sineTable;
   // degrees per radian as a fixed-point value
   private static int radToDeg = MathUtil.fromString("57.29577951");
   /**
    * Pixel point where the last mode-0 sweepBlocked call met a solid tile; mode-1 calls leave
    * these values unchanged.
    */
   int hitTileX = 0;
   int hitTileY = 0;
   /**
    * Number of valid entries at the front of nearSpawns. addNearSpawn writes at this index and
    * then increments it, so the array length caps the count, and one more write throws
    * ArrayIndexOutOfBoundsException.
    */
   public int nearSpawnCount = 0;
   static int[] nearSpawns;
   /**
    * Count of actor indices gathered for the current frame. Both this count and the entries of
    * nearActors are bytes, so the list only represents actor numbers up to 127.
    */
   public byte nearActorCount = 0;
   static byte[] nearActors;
   /**
    * One reusable box per actor, refilled by checkHit from box type 0 of the current frame and
    * moved to the actor's world position.
    */
   Hitbox[][] spriteBoxes;
   /**
    * Per-actor box rebuilt at the start of every actor update from box type 1 of the current
    * frame.
    */
   Hitbox[][] targetBoxes;
   /**
    * Per-actor pickup box, rebuilt on every update while the actor is in state 11 and has a drop.
    */
   Hitbox[][] dropBoxes;
   /**
    * Single player rectangle that melee, shot and pickup tests compare against; in this class it
    * is only created, and its coordinates are set elsewhere in the program.
    */
   Hitbox[] playerBox;
   Hitbox[] attackBox;
   /**
    * Row of spawnData used by summonMinions and by the boss threshold logic. updateActors sets it
    * to 0 or 1 from boss health, and to -1 once the current minion pair has been defeated.
    */
   public int activeSpawn = 0;
   
   /**
    * Loads the 91 degree entries that offsetX and offsetY index into; call it before either of
    * them.
    */
   public void loadSineTable()
   {
        sineTable = loadShortTable(5123, 91);
   }
   
   /**
    * Pulls count consecutive shorts from BaseCanvas at its current read position, which readShort
    * advances. The caller must set resourceData and readOffset first, as loadShortTable does.
    */
   private short[] readShortArray(int count)
   {
        short[] data = new short[count];
        for (int i = 0; i < count; i++)
        {
            data[i] = BaseCanvas.readShort();
            
        }
        return data;
    }

    /**
     * Loads a resource into the shared BaseCanvas buffer, reads count shorts from its start, and
     * then drops the buffer reference so the bytes can be collected.
     */
    private short[] loadShortTable(int resourceId, int count)
    {
        BaseCanvas.resourceData = ResourceLoader.loadBytes(resourceId);
        // The table starts at the resource's first byte, so the shared cursor is rewound before
        // reading.
        BaseCanvas.readOffset = 0;
        short[] data = readShortArray(count);
        // After this, any further readShort needs a newly loaded resource.
        BaseCanvas.resourceData = null;
        return data;
    }
   
    /**
     * Tests whether segment p1-p2 crosses segment p3-p4 by signs of line equations: neither
     * segment may have both endpoints strictly on one side of the other's line. Example: p1 (0,0),
     * p2 (10,0), p3 (5,-5), p4 (5,5) give d1 = 50 and d2 = -50, then d3 = -50 and d4 = 50, and a
     * direction cross product of -100, so the method returns true.
     */
    public final boolean segmentsIntersect(int p1x, int p1y, int p2x, int p2y, int p3x, int p3y, int p4x, int p4y) 
    {
            // Signed area of p3 against the line through p1 and p2: it is zero when p3 lies on the
            // line, and its sign tells which side it is on.
            int d1 = (p2y - p1y) * p3x + (p1x - p2x) * p3y + (p2x * p1y - p1x * p2y);
            int d2 = (p2y - p1y) * p4x + (p1x - p2x) * p4y + (p2x * p1y - p1x * p2y);

            // Both endpoints strictly on one side means no crossing. A zero value lets an endpoint
            // that touches the line go on to the next tests.
            if ((d1 != 0) && (d2 != 0) && (sameSide(d1,d2)))
                    return false;

            // Same test with the roles swapped: p1 and p2 against the line through p3 and p4.
            int d3 = (p4y - p3y) * p1x + (p3x - p4x) * p1y + (p4x * p3y - p3x * p4y);
            int d4 = (p4y - p3y) * p2x + (p3x - p4x) * p2y + (p4x * p3y - p3x * p4y);

            if ((d3 != 0) && (d4 != 0) && (sameSide(d3,d4)))
                    return false; 

            // Cross product of the two directions. Zero means the segments are parallel or
            // collinear, and the method returns false for them even when they overlap.
            if (((p2y - p1y) * (p4x - p3x) - (p4y - p3y) * (p2x - p1x)) == 0) 
                    return false;

            return true;
    }

    /**
     * True when both values have the same sign, with zero counted as a sign of its own;
     * segmentsIntersect only calls it with nonzero values.
     */
    public final boolean sameSide(int d1, int d2) 
    {
            if (sign(d1 )!= sign(d2)) 
                    return false;
            return true;
    }

    public final int sign(int d) 
    {
            if (d < 0)
                    return -1;
            if (d > 0)
                    return 1;
            return 0;
    }
   
    /**
     * Returns the direction from (x1,y1) to (x2,y2) in whole degrees from 0 to 359. It takes the
     * fixed-point atan of the slope, negates it, converts it to degrees, and adds 180 or 360
     * depending on the quadrant. Example: (0,0) to (10,-10) gives 45, and (0,0) to (10,10) gives
     * -45 + 360 = 315.
     */
    public int angleBetween(int x1, int y1, int x2, int y2)
    {
        int a = 0;
        int a1 = 0;
        int a2 = 0;
        int a3 = 0;
        int a4 = 0;

        // A gap of -1, 0 or 1 becomes 2, 3 or 4 after the nudge of 3, so the slope never divides
        // by zero. The matching nudge on y keeps y1 and y2 apart, so exactly one quadrant case
        // applies below.
        if (Math.abs(x1-x2) < 2)
            x1 = x1 + 3;
        if (Math.abs(y1-y2) < 2)
            y1 = y1 + 3;

        // Shifting into MathUtil's fixed-point format before dividing keeps the fractional part of
        // the slope.
        a1 = x1 << MathUtil.SHIFT;
        a2 = x2 << MathUtil.SHIFT;
        a3 = y1 << MathUtil.SHIFT;
        a4 = y2 << MathUtil.SHIFT;

        a = MathUtil.divide(a4 - a3, a2 - a1);
        a = MathUtil.atan(a);
        // Negated so that a target at larger x and smaller y gives a positive angle needing no
        // correction, as in the 45-degree example.
        a = -a;
        a = MathUtil.multiply(a, radToDeg);
        // quadrant correction: 180 or 360 degrees in 20.12 fixed point
        if ((a4 < a3) && (a2 > a1))
        { }
        else if (((a4 < a3) && (a2 < a1)) || ((a4 > a3) && (a2 < a1)))
            a = a + (180 << MathUtil.SHIFT);
        else
            a = a + (180 << MathUtil.SHIFT) * 2;

        // Drops the fractional bits. The 360 branch covers a larger x and a larger y, where the
        // negated atan lies between -90 and 0, so a result rounding to 0 reaches 360, which the
        // modulo folds back to 0.
        a = a >> MathUtil.SHIFT;
        if (a > 359)
            a = a %360;

        return a;
    }

    /**
     * Integer square root that sets bits from 0x20000 downward and keeps each bit whose square
     * stays within num. It returns floor(sqrt(num)) for num below 2^36 and at most 0x3FFFF beyond
     * that. Example: 50 keeps bits 4, 2 and 1 and returns 7.
     */
    public static final long isqrt(long num) 
    {
        long root = 0;
        long bit = 0x20000;
        long checker = 0;
        while (bit != 0) {
            checker = root | bit;
            if (checker * checker <= num)
                root = checker;
            bit >>= 1;
        }
        return root;
    }

    /**
     * Returns d times the cosine of angle, with 0 degrees toward larger x and 90 toward smaller y,
     * mirroring the 0-to-90 table per quadrant. One wrap of 360 is applied, so callers pass angles
     * from -360 to 720. Example: d = 100 and angle = 120 take the second branch, and if
     * sineTable[30] holds 5000 the result is -50.
     */
    public final int offsetX(int d, int angle){
        if (angle >= 360)
            angle = angle - 360;
        if (angle < 0)
            angle = 360 + angle;

        if(angle <= 90)
            return (d * sineTable[90-angle]/10000);
        else if(angle > 90 && angle <= 180)
            return -(d * sineTable[angle-90]/10000);
        else if(angle > 180 && angle <= 270)
            return -(d * sineTable[270-angle]/10000);
        else if(angle > 270 && angle <= 360)
            return (d * sineTable[angle-270]/10000);
        return 0; 
    }
    /**
     * Returns minus d times the sine of angle, so 90 degrees gives -d, in the same direction
     * convention as offsetX. Example: d = 100 and angle = 210 take the third branch, and if
     * sineTable[30] holds 5000 the result is +50.
     */
    public final int offsetY(int d, int angle){
        if (angle >= 360)
            angle = angle - 360;
        if (angle < 0)
            angle = 360 + angle;

        if(angle <= 90)
            return -(d * sineTable[angle] / 10000);
        else if(angle > 90 && angle <= 180)
            return -(d *sineTable[180-angle]/10000);
        else if(angle > 180 && angle <= 270)
            return (d * sineTable[angle-180]/10000);
        else if(angle > 270 && angle <= 360)
            return (d *sineTable[360-angle]/10000);
        return 0; 
    }

   /**
    * Keeps only the screen reference; the tables, sprites and effect slots are created by the load
    * and init methods.
    */
   public ActorSystem(GameScreen2 game)
   {
     this.game = game;
   }

   /**
    * Drops the shared sprite table so the next createSprites builds a fresh one, and asks the
    * runtime to reclaim the old sprites.
    */
   public void releaseSprites()
   {
      GameScreen2.sprites =  null;
      System.gc();
   }

   /**
    * Builds the shared sprite table: groups 9 and 10 for spawn-list entries, one group per actor
    * type, and all per-actor and per-spawn hitboxes. Types 0, 1, 3, 4 and 5 go to groups 0, 4, 5,
    * 1 and 3, and actorData column 2 is the slot within the group, so it must stay below that
    * type's count. setAnimation finds sprites through column 1, so that column has to name the
    * same group.
    */
   public void createSprites()
   {
      int i = 0;
      
      // An existing table and its groups are kept; only a null table gets 11 empty group slots.
      if (GameScreen2.sprites == null)
          GameScreen2.sprites = new Sprite[11][];

      if(game.spawnLength > 0)
      {
          // Both spawn groups are sized to the full spawn list, but each entry fills only one of
          // them. Column 8 equal to 0 selects group 10 with sheet10, any other value group 9 with
          // sheet9, and the slot left over stays null; column 4 is the starting animation.
          GameScreen2.sprites[9] = new Sprite[game.spawnLength];
          GameScreen2.sprites[10] = new Sprite[game.spawnLength];
          for (int obj = 0; obj < game.spawnLength; obj++)
            {
                if (GameScreen2.spawnList[obj][8] == 0)
                {
                    GameScreen2.sprites[10][obj] = new Sprite();
                    GameScreen2.sprites[10][obj].setSheet(GameScreen2.sheet10);
                    GameScreen2.sprites[10][obj].setAnimation(GameScreen2.spawnList[obj][4]);
                }
                else
                {
                    GameScreen2.sprites[9][obj] = new Sprite();
                    GameScreen2.sprites[9][obj].setSheet(GameScreen2.sheet9);
                    GameScreen2.sprites[9][obj].setAnimation(GameScreen2.spawnList[obj][4]);
                }
         }
     }
      for (i = 0; i < game.actorCount; i++)
        {
            if (actorData[i][0] == 0)
            {
                // Each type's group is created on its first actor and sized by that type's count,
                // so later actors of the type fill the same array.
                if (GameScreen2.sprites[0] == null)
                    GameScreen2.sprites[0] = new Sprite[game.type0Count];
                GameScreen2.sprites[0][actorData[i][2]] = new Sprite();
                GameScreen2.sprites[0][actorData[i][2]].setSheet(GameScreen2.type0Sheet);
            }
            else
            if (actorData[i][0] == 1)
            {
                if (GameScreen2.sprites[4] == null)
                    GameScreen2.sprites[4] = new Sprite[game.type1Count];
                GameScreen2.sprites[4][actorData[i][2]] = new Sprite();
                GameScreen2.sprites[4][actorData[i][2]].setSheet(GameScreen2.type1Sheet);
            }
            else
            if (actorData[i][0] == 3)
            {
                if (GameScreen2.sprites[5] == null)
                    GameScreen2.sprites[5] = new Sprite[game.type3Count];
                GameScreen2.sprites[5][actorData[i][2]] = new Sprite();
                GameScreen2.sprites[5][actorData[i][2]].setSheet(GameScreen2.type3Sheet);
            }
            else
            if (actorData[i][0] == 4)
            {
                if (GameScreen2.sprites[1] == null)
                    GameScreen2.sprites[1] = new Sprite[game.type4Count];
                GameScreen2.sprites[1][actorData[i][2]] = new Sprite();
                GameScreen2.sprites[1][actorData[i][2]].setSheet(GameScreen2.type4Sheet);
            }
            else
            if (actorData[i][0] == 5)
            {
                if (GameScreen2.sprites[3] == null)
                    GameScreen2.sprites[3] = new Sprite[game.bossCount];
                GameScreen2.sprites[3][actorData[i][2]] = new Sprite();
                GameScreen2.sprites[3][actorData[i][2]].setSheet(GameScreen2.bossSheet);
            }
        }

	// These arrays are reallocated on every call, replacing the boxes from earlier calls; each
	// actor and spawn entry gets a one-element array.
	spriteBoxes = new Hitbox[game.actorCount][];
	targetBoxes = new Hitbox[game.actorCount][];
	GameScreen2.hitboxes = new Hitbox[game.spawnLength][];
	dropBoxes = new Hitbox[game.actorCount][];

        playerBox = new Hitbox[1];
        attackBox = new Hitbox[1];
	playerBox[0] = new Hitbox();
	attackBox[0] = new Hitbox(); 

	// GameScreen2.hitboxes gets one box per spawn-list entry.
	for (i = 0; i < game.spawnLength; i++)
	{
		GameScreen2.hitboxes[i] = new Hitbox[1];
		GameScreen2.hitboxes[i][0] = new Hitbox();
	}

	for (i = 0; i < game.actorCount; i++)
	{
		spriteBoxes[i] = new Hitbox[1];
		targetBoxes[i] = new Hitbox[1];
		dropBoxes[i] = new Hitbox[1];
        }

	for (i = 0; i < game.actorCount; i++)
	{
		spriteBoxes[i][0] = new Hitbox ();
		targetBoxes[i][0] = new Hitbox ();
		dropBoxes[i][0] = new Hitbox ();
	}
   }

   /**
    * Sets every actor's sprite animation to match its loaded state. With a save present, a dead
    * actor (state 11) jumps to the end of animation 22 plus facing and gets its drop sprite back,
    * while others get animation 2 plus facing when column 10 is 1, or 0 plus facing otherwise.
    * Without a save, only the last two choices apply.
    */
   public void updateFrames()
   {
      int i = 0;
   
      for (i = 0; i < game.actorCount; i++)
      {
           if (actorData[i][0] == 0)
           {
              if (game.menu.hasSave)
              {
                    // For types 0 and 1 the state-11 pose is frame 11 of animation 22 plus facing;
                    // the type 3, 4 and 5 blocks below use frame 8 instead.
                    if (actorData[i][5] == 11)
                    {
                       // Column 22 stays 0 until the drop is collected, and column 13 equal to 2
                       // means no drop, so only an uncollected drop gets its animation restored;
                       // column 13 is also the drop's animation number.
                       if (actorData[i][22] == 0 && actorData[i][13] != 2)
                          GameScreen2.dropSprites[i][0].setAnimation(actorData[i][13]);
                       GameScreen2.sprites[0][actorData[i][2]].setAnimation(22+actorData[i][15]);
                       GameScreen2.sprites[0][actorData[i][2]].setFrame(11);
                    }
                    else if (actorData[i][10] == 1)
                       GameScreen2.sprites[0][actorData[i][2]].setAnimation(2+actorData[i][15]);
                    else
                       GameScreen2.sprites[0][actorData[i][2]].setAnimation(0+actorData[i][15]);
                 
              }
              else
              {
                 // Without a save, column 10 decides between the patrol start (2 plus facing) and
                 // the idle start (0 plus facing).
                 if (actorData[i][10] == 1)
                    GameScreen2.sprites[0][actorData[i][2]].setAnimation(2+actorData[i][15]);
                 else
                    GameScreen2.sprites[0][actorData[i][2]].setAnimation(0+actorData[i][15]);
              }
               
           }
           else if (actorData[i][0] == 1)
           {
              // Same restore for type 1 actors, whose sprites live in group 4.
              if (game.menu.hasSave)
              {
                    if (actorData[i][5] == 11)
                    {
                       if (actorData[i][22] == 0 && actorData[i][13] != 2)
                          GameScreen2.dropSprites[i][0].setAnimation(actorData[i][13]);
                       GameScreen2.sprites[4][actorData[i][2]].setAnimation(22+actorData[i][15]);
                       GameScreen2.sprites[4][actorData[i][2]].setFrame(11);
                    }
                    else if (actorData[i][10] == 1)
                       GameScreen2.sprites[4][actorData[i][2]].setAnimation(2+actorData[i][15]);
                    else
                       GameScreen2.sprites[4][actorData[i][2]].setAnimation(0+actorData[i][15]);
                 
              }
              else
              {
                 if (actorData[i][10] == 1)
                    GameScreen2.sprites[4][actorData[i][2]].setAnimation(2+actorData[i][15]);
                 else
                    GameScreen2.sprites[4][actorData[i][2]].setAnimation(0+actorData[i][15]);
              }
           }
           else if (actorData[i][0] == 3)
           {
              // Type 3 uses group 5, and its state-11 pose is frame 8.
              if (game.menu.hasSave)
              {
                    if (actorData[i][5] == 11)
                    {
                       if (actorData[i][22] == 0 && actorData[i][13] != 2)
                          GameScreen2.dropSprites[i][0].setAnimation(actorData[i][13]);
                       GameScreen2.sprites[5][actorData[i][2]].setAnimation(22+actorData[i][15]);
                       GameScreen2.sprites[5][actorData[i][2]].setFrame(8);
                    }
                    else if (actorData[i][10] == 1)
                       GameScreen2.sprites[5][actorData[i][2]].setAnimation(2+actorData[i][15]);
                    else
                       GameScreen2.sprites[5][actorData[i][2]].setAnimation(0+actorData[i][15]);
                 
              }
              else
              {
                 if (actorData[i][10] == 1)
                    GameScreen2.sprites[5][actorData[i][2]].setAnimation(2+actorData[i][15]);
                 else
                    GameScreen2.sprites[5][actorData[i][2]].setAnimation(0+actorData[i][15]);
              }
           }
           else if (actorData[i][0] == 4)
           {
              // Type 4 uses group 1, also posing on frame 8.
              if (game.menu.hasSave)
              {
                    if (actorData[i][5] == 11)
                    {
                       if (actorData[i][22] == 0 && actorData[i][13] != 2)
                          GameScreen2.dropSprites[i][0].setAnimation(actorData[i][13]);
                       GameScreen2.sprites[1][actorData[i][2]].setAnimation(22+actorData[i][15]);
                       GameScreen2.sprites[1][actorData[i][2]].setFrame(8);
                    }
                    else if (actorData[i][10] == 1)
                       GameScreen2.sprites[1][actorData[i][2]].setAnimation(2+actorData[i][15]);
                    else
                       GameScreen2.sprites[1][actorData[i][2]].setAnimation(0+actorData[i][15]);
                 
              }
              else
              {
                 if (actorData[i][10] == 1)
                    GameScreen2.sprites[1][actorData[i][2]].setAnimation(2+actorData[i][15]);
                 else
                    GameScreen2.sprites[1][actorData[i][2]].setAnimation(0+actorData[i][15]);
              }
           }
           else if (actorData[i][0] == 5)
           {
              // Type 5 uses group 3, also posing on frame 8.
              if (game.menu.hasSave)
              {
                    if (actorData[i][5] == 11)
                    {
                       if (actorData[i][22] == 0 && actorData[i][13] != 2)
                          GameScreen2.dropSprites[i][0].setAnimation(actorData[i][13]);
                       GameScreen2.sprites[3][actorData[i][2]].setAnimation(22+actorData[i][15]);
                       GameScreen2.sprites[3][actorData[i][2]].setFrame(8);
                    }
                    else if (actorData[i][10] == 1)
                       GameScreen2.sprites[3][actorData[i][2]].setAnimation(2+actorData[i][15]);
                    else
                       GameScreen2.sprites[3][actorData[i][2]].setAnimation(0+actorData[i][15]);
                 
              }
              else
              {
                 if (actorData[i][10] == 1)
                    GameScreen2.sprites[3][actorData[i][2]].setAnimation(2+actorData[i][15]);
                 else
                    GameScreen2.sprites[3][actorData[i][2]].setAnimation(0+actorData[i][15]);
              }
           }
      }
   }
   
   /**
    * Strict test: points on the rectangle's edges count as outside, so a 6 by 6 box starting 3
    * pixels before x accepts only x - 2 to x + 2.
    */
   public boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh)
   {
      boolean inside = false;
      if (px > rx && px < rx+rw && py > ry && py < ry+rh)
         inside = true;
      return inside;
          
   }
   /**
    * True when the actor should stop: either the tile at (x + step, y) is not ground according to
    * game.isGround, or a sweep from x + 14 to x + 14 + step meets a solid tile. Facing 0 negates
    * step, so it looks toward smaller x.
    */
   public boolean isBlockedAhead(int actor, int step)
	{
		boolean blocked = false;
		if (actorData[actor][15]  == 0)
			step = -step;
		blocked = !game.isGround(game.getTileAt(actorData[actor][3]+step, actorData[actor][4]));

		// Mode-1 sweep in 4-pixel steps, starting 14 pixels right of the actor's x.
		if (sweepBlocked(actorData[actor][3]+14, actorData[actor][4], actorData[actor][3]+14+step, actorData[actor][4], 4, 1))
			blocked = true;
		return blocked;
	}

   /**
    * Walks from (x1,y1) toward (x2,y2) with 8 fractional bits and returns true at the first solid
    * tile. Each iteration moves step pixels along the longer axis and the proportional amount
    * along the other. The walk ends within 2 pixels of the target on both axes, or when the major
    * coordinate equals the target's. Modes other than 0 and 1 never report a hit, and every call
    * in this class uses mode 1.
    */
   public boolean sweepBlocked(int x1, int y1, int x2, int y2, int step, int mode)
    {
        boolean hit = false;
        int stepY = 0;
        int stepX = 0;
        int dy = 0;
        int dx = 0;
        // 8 fractional bits let the minor axis advance by fractions of a pixel.
        int shift = 8;

        x1 = x1 << shift;
        y1 = y1 << shift;
        x2 = x2 << shift;
        y2 = y2 << shift;
        dy = y2 - y1;
        dx = x2 - x1;

        // The longer axis moves exactly step pixels per iteration, and the other moves dy * stepX
        // / dx so the walk follows the line. Example: (0,0) to (40,10) with step 4 gives stepX =
        // 1024 and stepY = 256, that is 4 pixels and 1 pixel.
        if (Math.abs(dx) > Math.abs(dy))
        {
            stepX = dx < 0 ? -(step << shift) : (step << shift);
            stepY = dy == 0 ? 0 : ((dy * stepX) / dx);
        }
        else 
        {
            // When |dx| equals |dy|, y is treated as the major axis.
            stepY = dy < 0 ? -(step << shift) : (step << shift);
            stepX = dx == 0 ? 0 : ((dx * stepY) / dy);
        }
        // walk towards the target until it is reached or a solid tile is met
        while(!pointInRect(x1>>shift, y1>>shift, (x2>>shift)-3, (y2>>shift)-3, 6, 6) && ((x1 != x2 && Math.abs(dx) > Math.abs(dy)) || (y1 != y2 && Math.abs(dx) <= Math.abs(dy))))
        {
            // Stepping before the tile lookup means the start point itself is never tested, and a
            // start already within 2 pixels of the target returns false without testing anything.
            x1 += stepX;
            y1 += stepY;
                
            // Mode 0 also stores the pixel point of the blocking tile in hitTileX and hitTileY.
            if (mode == 0)
            {
                int tile = game.getTileAt(x1>>shift, y1>>shift);
                // Level 1 treats tiles 219 to 221, 2 and 3 as solid. The chain below covers levels
                // 2 to 6 with game.solidTile, plus tile 104 on level 3; any other level finds
                // nothing solid.
                if (((tile >= 219 && tile <= 221) || tile == 2 || tile == 3) && game.level == 1)
                { 
                    hitTileX = x1>>shift;
                    hitTileY = y1>>shift;
                    hit = true;
                    break;
                }
                else if ((tile == game.solidTile && game.level == 2) || ((tile == game.solidTile || tile == 104) && game.level == 3) || (tile == game.solidTile && game.level == 4) || (tile == game.solidTile && game.level == 5) || (tile == game.solidTile && game.level == 6))
                { 
                    hitTileX = x1>>shift;
                    hitTileY = y1>>shift;
                    hit = true;
                    break;
                }
            }
            else if (mode == 1)
            {
                int tile = game.getTileAt(x1>>shift, y1>>shift);
                if (((tile >= 219 && tile <= 221) || tile == 2 || tile == 3) && game.level == 1)
                { 
                    hit = true;
                    break;
                }
                else if ((tile == game.solidTile && game.level == 2) || ((tile == game.solidTile || tile == 104) && game.level == 3) || (tile == game.solidTile && game.level == 4) || (tile == game.solidTile && game.level == 5) || (tile == game.solidTile && game.level == 6))
                { 
                    hit = true;
                    break;
                }
            }  
        }
        return hit;
    }

   /**
    * Line of sight from 14 right of and 50 above the actor to 20 right of and 52 above the player.
    * It counts only when the actor faces the player: facing 0 needs the actor at or right of the
    * target x, facing 1 at or left of it. Any other facing value gives false.
    */
   public boolean canSeePlayer(int actor)
	{
		boolean visible = false;
		int eyeX = actorData[actor][3] + 14;
		int eyeY =  actorData[actor][4] - 50;
		// The player position has 8 fractional bits, so >> 8 converts it to pixels.
		int targetX = (GameScreen2.playerX>>8) + 20;
		int targetY = (GameScreen2.playerY>>8)-(16+36);

		switch (actorData[actor][15])
		{
			case 0:
			if (!sweepBlocked(eyeX, eyeY, targetX, targetY, 4, 1))
				if (actorData[actor][3] >= targetX)
					visible = true;
			break;
			case 1:
			if (!sweepBlocked(eyeX, eyeY, targetX, targetY, 4, 1))
				if (actorData[actor][3] <= targetX)
					visible = true;
			break;
		}
		return visible;
	}
   /**
    * Chooses a shooting animation from aim, the vertical offset times 256 divided by the
    * horizontal offset. Zero uses 14 plus facing, above 1 uses 12 plus facing, and 1 or any
    * negative value uses 18 plus facing. Example: aim 128 picks 12 plus facing.
    */
   public void playAttack(int actor, int aim)
	{
		if (aim == 0)
			setAnimation(actor, 14+actorData[actor][15]);
		else
		{
			if (aim > 1)
				setAnimation(actor, 12+actorData[actor][15]);
			else
				setAnimation(actor, 18+actorData[actor][15]);
		}
	}
   /**
    * Euclidean distance rounded down; the squares are taken in long before isqrt. Example: (0,0)
    * to (3,4) gives 5.
    */
   public int distance(int x1, int y1, int x2, int y2)
    {
        long dx = x1 - x2;
        long dy = y1 - y2;
        return (int) isqrt(dx * dx + dy * dy);
    }
   /**
    * Resets only the count; old entries stay in the array until addNearSpawn overwrites them.
    */
   public void clearNearSpawns()
   {
      nearSpawnCount = 0;
   }

   public void addNearSpawn(int value)
   {
      nearSpawns[nearSpawnCount ++] = value;
   }
   /**
    * updateActors only appends to this list, so the count has to be reset here between frames or
    * it keeps growing toward the array's length.
    */
   public void clearNearActors()
   {
      nearActorCount = 0;
   }
   /**
    * Takes a byte to match nearActors; an int cast to byte above 127 turns negative.
    */
   public void addNearActor(byte value)
   {
      nearActors[nearActorCount ++] = value;
   }
   
   /**
    * True when the actor's position lies more than 20 pixels inside a 240 by 400 view that starts
    * at the camera, on all four sides. Example: with the camera at (0,0), x from 21 to 219 and y
    * from 21 to 379 pass.
    */
   public boolean isOnScreen(int actor)
   {
	   boolean onScreen = false;
	   
	   if (actorData[actor][3] - (GameScreen2.cameraX) > 20 && actorData[actor][4] - (GameScreen2.cameraY) > 20 && actorData[actor][3] < (GameScreen2.cameraX)+(240)-20 && actorData[actor][4] < (GameScreen2.cameraY)+(400)-20) 
               onScreen = true; 
			
	    
		return onScreen;
   }
   
   /**
    * Returns a new 5-int array that the group's sheet fills with the rectangle of the sprite's
    * current frame for boxType; callers use the first four values as x, y, width and height
    * offsets. Group numbers follow createSprites: 0 is type 0, 1 is type 4, 3 is the boss, 4 is
    * type 1 and 5 is type 3, and groups 2, 6, 7 and 8 have sheets of their own.
    */
   public int[] getFrameBounds(int group, int index, int boxType)
	{
		// The frame id comes from the live sprite, so the sprite must exist and its animation must
		// already be set.
		int frameId = GameScreen2.sprites[group][index].getFrameId();
		int[] rect = new int[5];
		
		switch (group)
		{
			case 0:
				GameScreen2.type0Sheet.getFrameRect(frameId, 0, rect, boxType);
			break;

			case 1:
				GameScreen2.type4Sheet.getFrameRect(frameId, 0, rect, boxType);
			break;

			case 2:
				GameScreen2.group2Sheet.getFrameRect(frameId, 0, rect, boxType);
			break;

			case 3:
				GameScreen2.bossSheet.getFrameRect(frameId, 0, rect, boxType);
			break;

			case 4:
				GameScreen2.type1Sheet.getFrameRect(frameId, 0, rect, boxType);
			break;

			case 5:
				GameScreen2.type3Sheet.getFrameRect(frameId, 0, rect, boxType);
			break;

			case 6:
				GameScreen2.gateSheet.getFrameRect(frameId, 0, rect, boxType);
			break;

			case 7:
				GameScreen2.playerSheet.getFrameRect(frameId, 0, rect, boxType);
			break;

			case 8:
				GameScreen2.effectSheet.getFrameRect(frameId, 0, rect, boxType);
			break;
			
			case 9:
				GameScreen2.sheet10.getFrameRect(frameId, 0, rect, boxType);
			break;
			
			case 10:
				GameScreen2.sheet10.getFrameRect(frameId, 0, rect, boxType);
			break;
			
		}
		return rect;
	}

   /**
    * Melee contact test: places the box-type-0 rectangle of the actor's current frame at its
    * position, paints that box with the game graphics, and reports whether it overlaps playerBox.
    */
   public boolean checkHit(int actor)
	{
		boolean hit = false;
                int[] bounds = new int[5];
		spriteBoxes[actor][0].x = 0;
		spriteBoxes[actor][0].y = 0;
		
		bounds = getFrameBounds(actorData[actor][1], actorData[actor][2], 0);


		spriteBoxes[actor][0].x = bounds[0];
		spriteBoxes[actor][0].y = bounds[1];
		spriteBoxes[actor][0].width = bounds[2];
		spriteBoxes[actor][0].height = bounds[3];

		// Frame bounds are offsets from the sprite's origin; adding the actor's position turns
		// them into world coordinates.
		spriteBoxes[actor][0].x += actorData[actor][3];
		spriteBoxes[actor][0].y += actorData[actor][4];
		spriteBoxes[actor][0].paint(game.graphics);

		if (spriteBoxes[actor][0].intersects(playerBox[0]))
			hit = true;
		return hit;
	}
   
   /**
    * Animates and draws the item dropped by a dead actor, 30 pixels above its position. It sets
    * column 16 once the drop animation's elapsed time reaches 575 for kind 0 or 800 for kind 1,
    * after which updateActors no longer gathers the actor.
    */
   public void updateDrop(int actor)
   {
        // An uncollected drop (column 22 = 0) is always drawn. A collected one keeps drawing only
        // while its kind's time has not run out, so the animation set at pickup can play.
        if ((actorData[actor][22] == 0) || ((actorData[actor][22] == 1) && (((actorData[actor][13] == 0)  && (GameScreen2.dropSprites[actor][0].getElapsed() <= 575))||((actorData[actor][13] == 1)  && (GameScreen2.dropSprites[actor][0].getElapsed() <= 800)))))
        {
            GameScreen2.dropSprites[actor][0].update(game.frameTime);
            GameScreen2.dropSprites[actor][0].setX(actorData[actor][3]-GameScreen2.cameraX);
            GameScreen2.dropSprites[actor][0].setY((actorData[actor][4]-(30))-GameScreen2.cameraY);
            GameScreen2.dropSprites[actor][0].setTransform(0);
            GameScreen2.dropSprites[actor][0].paint(game.graphics);
        }
        // The finished flag depends only on drop kind and elapsed time; callers skip kind 2
        // entirely.
        if (((actorData[actor][13] == 0)  && (GameScreen2.dropSprites[actor][0].getElapsed() >= 575))||((actorData[actor][13] == 1)  && (GameScreen2.dropSprites[actor][0].getElapsed() >= 800)))
            actorData[actor][16] = 1;
    }
   
   /**
    * Frame of the melee animation on which damage is tested: 2 for types 0, 1, 3 and 4; for type
    * 5, frame 1 in state 8 and frame 2 in state 14; -1 in any other case.
    */
   public int attackFrame( int actor)
   {
      int frame = -1;
      
      if (actorData[actor][0] == 0)
      {
         frame = 2;
      }
      else if (actorData[actor][0] == 1)
      {
         frame = 2;
      }
      else if (actorData[actor][0] == 4)
      {
         frame = 2;
      }
      else if (actorData[actor][0] == 3)
      {
         frame = 2;
      }
      else if (actorData[actor][0] == 5)
      {
         if (actorData[actor][5] == 8) 
            frame = 1;

         else if (actorData[actor][5] == 14)
            frame = 2;
         
      }
      
      return frame;
   }

   /**
    * How long an actor stays in a timed state, compared by callers with its sprite's elapsed time,
    * chosen by type and state. Combinations not listed return 0, which ends the state at its first
    * check. Example: a type 0 actor in state 6 lasts 1340.
    */
   public int getStateDuration(int actor)
	{
		int time = 0;
		switch (actorData[actor][0])
		{
			case 0:
			case 1:
			if (actorData[actor][5]  == 2)
				time = 760;
			else if (actorData[actor][5]  == 9) 
				time = 400;
			else if (actorData[actor][5]  == 5)
				time = 500;
			else if (actorData[actor][5]  == 6)
				time = 1340;
			else if (actorData[actor][5]  == 8)
				time = 1240;
			else if (actorData[actor][5]  == 10)
			{
				if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getAnimation() != 6 && GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getAnimation() != 7)
					time = 480;
				else
					time = 480;
			}
			break;
			// Types 3 and 4 share timings; state 2 gets 0, so their shooting state ends on its
			// first check.
			case 3:
			case 4:
			if (actorData[actor][5]  == 2)
				time = 0;
			else if (actorData[actor][5]  == 5)
				time = 500;
			else if (actorData[actor][5]  == 6)
				time = 820;
			else if (actorData[actor][5]  == 8)
				time = 1290;
			else if (actorData[actor][5] == 10)
			{
				if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getAnimation() != 6 && GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getAnimation() != 7)
					time = 720;
				else
					time = 720;
			}
			else if (actorData[actor][5] == 17)
				time = 910;
			break;
			// Boss timings: state 2 lasts 1600, state 8 1000 and state 14 1025.
			case 5:
			if (actorData[actor][5]  == 2)
				time = 1600;
			else if (actorData[actor][5]  == 5)
			{
				if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getAnimation() != 24 && GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getAnimation() != 25)
					time = 500;
				else
					time = 500;
			}
			else if (actorData[actor][5]  == 6)
				time = 1600;
			else if (actorData[actor][5]  == 8) 
				time = 1000;
			else if (actorData[actor][5]  == 14)
				time = 1025;
			else if (actorData[actor][5] == 10)
			{
				// For the boss, state 10 lasts 1200 unless the current animation is 6 or 7, which
				// gives 900.
				if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getAnimation() != 6 && GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getAnimation() != 7)
					time = 1200;
				else
					time = 900;
			}
			else if (actorData[actor][5] == 18)
				time = 760;
			else if (actorData[actor][5] == 19)
				time = 560;
			break;
		}
		return time;
	}

   /**
    * Brings the two consecutive minions of spawnData[activeSpawn] into play: clears their finished
    * flag, sets state 17, turns each toward the player, and starts animation 26 plus facing.
    * activeSpawn must name a valid row when this runs.
    */
   public void summonMinions()
	{
		// Column 3 back to 0 marks the pair as no longer hidden.
		spawnData[activeSpawn][3] = 0;
		actorData[spawnData[activeSpawn][0]][16] = 0;
		actorData[spawnData[activeSpawn][0]][5] = 17;
		
		
		// Shift binds tighter than <, so this compares the minion's x with the player's pixel x.
		if (actorData[spawnData[activeSpawn][0]][3]  < GameScreen2.playerX>>8)
			actorData[spawnData[activeSpawn][0]][15]  = 1;
		else
			actorData[spawnData[activeSpawn][0]][15]  = 0;
		setAnimation(spawnData[activeSpawn][0], 26+actorData[spawnData[activeSpawn][0]][15] );
		spawnData[activeSpawn][3] = 0;
		actorData[spawnData[activeSpawn][0]+1][16] = 0;
		actorData[spawnData[activeSpawn][0]+1][5] = 17;
		
		
		if (actorData[spawnData[activeSpawn][0]+1][3] < GameScreen2.playerX>>8)
			actorData[spawnData[activeSpawn][0]+1][15]  = 1;
		else
			actorData[spawnData[activeSpawn][0]+1][15] = 0;
		setAnimation(spawnData[activeSpawn][0]+1, 26+actorData[spawnData[activeSpawn][0]+1][15] );
	}

   /**
    * Set when a shot-hit effect is added and cleared whenever any effect finishes; while it is
    * true, further shot hits add no effect.
    */
   boolean effectActive;
   /**
    * Next sprite index in group 8 handed to a new effect; it is incremented per effect, and
    * updateEffects wraps it to 0 once it passes 95.
    */
   int nextEffectSprite;

   /**
    * One frame of enemy logic. It gathers the active actors near the player; then, for each, it
    * rebuilds the target box, advances and draws the sprite (moving the actor by the sprite's
    * delta), runs the boss threshold and level 6 minion checks, applies a shared close-range
    * reaction, and finally runs the state switch. When damage in states 2, 8 or 14 brings player
    * health to 0, the method returns at once and later actors are not updated that frame.
    */
   public void updateActors()
   {
     int i = 0;
     int dist = 0;
     int dirSign = 0;
     int effectAnim = 0;
     int effectDx = 0, effectDy;
     int[] bounds = null;
     int[] dropBounds = null;

     for(i = 0; i < game.actorCount; ++i)
     {
        // An actor is gathered only when not finished (column 16 != 1), and only when within 340
        // pixels of the player or in a state other than 0 and 1. Idle or patrolling actors far
        // away therefore stop updating.
        if((this.actorData[i][16] != 1) && ((this.distance(this.actorData[i][3], this.actorData[i][4], GameScreen2.playerX >> 8, GameScreen2.playerY >> 8) <= 340) || ((this.actorData[i][5] != 0) && (this.actorData[i][5] != 1))))
        {
           // Appended without clearing, so clearNearActors has to run before each call.
           this.addNearActor((byte)i);
        }
     }
     
     for(int q = 0; q < this.nearActorCount; ++q)
     {
        byte actor = this.nearActors[q];
        this.targetBoxes[actor][0].x = 0;
        this.targetBoxes[actor][0].y = 0;

        int aim = 0, dy;

        // The target box uses box type 1 of the frame shown before the sprite advances.
        bounds = this.getFrameBounds(this.actorData[actor][1], this.actorData[actor][2], 1);
        this.targetBoxes[actor][0].x = bounds[0];
        this.targetBoxes[actor][0].y = bounds[1];
        this.targetBoxes[actor][0].width = bounds[2];
        this.targetBoxes[actor][0].height = bounds[3];
        this.targetBoxes[actor][0].x += this.actorData[actor][3];
        this.targetBoxes[actor][0].y += this.actorData[actor][4];
        // Animations carry movement: the sprite's delta for this step is added to the actor's
        // world position, and the sprite is then drawn relative to the camera.
        GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].update(game.frameTime);
        actorData[actor][3] += GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getDeltaX();
        actorData[actor][4] += GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getDeltaY();
        
        GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].setX(actorData[actor][3]-GameScreen2.cameraX);
        GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].setY(actorData[actor][4]-GameScreen2.cameraY);
        GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].setTransform(0);
        GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].paint(game.graphics);

        // aim is the actor-minus-player y offset times 256 over the x offset, with an x offset of
        // 0 replaced by 1. Example: an actor 40 right of and 20 below the player gives 5120 / 40 =
        // 128.
        aim = actorData[actor][3] - (GameScreen2.playerX>>8);
        dy = actorData[actor][4] - (GameScreen2.playerY>>8);
           
        if (aim == 0)
           aim = 1;
           
        aim = (dy<<8)/aim;

        if (actorData[actor][0] == 5)
        {
           // While approaching or waiting (states 15 and 16) in phase 0, 2 or 4, once the
           // animation has run 750 the phase moves to the next odd value and the minion pair is
           // summoned, so each even phase summons once.
           if ((actorData[actor][5] == 15 || actorData[actor][5] == 16) && (actorData[actor][14] == 0 || actorData[actor][14] == 2 || actorData[actor][14] == 4) && GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= 750)
           {
              if (actorData[actor][14] == 0)
                 actorData[actor][14] = 1;
              else if (actorData[actor][14] == 2)
                 actorData[actor][14] = 3;
              else if (actorData[actor][14] == 4)
                 actorData[actor][14] = 5;
              
              summonMinions();
           }
           
           
           // Boss health must equal 1800, 1400 or 1000 exactly to start a summon sequence. 1800
           // selects spawn row 0, 1400 row 1, and 1000 row 0 again after resetting that pair; the
           // boss then turns toward bossStopX and enters state 15.
           if (actorData[actor][5] != 15 && actorData[actor][5] != 16 && (actorData[actor][14] == 0 || actorData[actor][14] == 2 || actorData[actor][14] == 4) && (actorData[actor][6] == 1800 || actorData[actor][6] == 1400 || actorData[actor][6] == 1000) )
                {
                    if (actorData[actor][6] == 1800)
                        activeSpawn = 0;
                    else if (actorData[actor][6] == 1400)
                        activeSpawn = 1;
                    else if (actorData[actor][6] == 1000)
                    {
                        activeSpawn = 0;
                        // At 1000 the row 0 pair is reused when currently summoned (column 3 = 0).
                        // Both minions go back to idle with health 200, drop kind 0 and an
                        // uncollected drop, and are marked finished and hidden until the next
                        // summon.
                        if (spawnData[activeSpawn][3] == 0)
                        {
                            spawnData[activeSpawn][3] = 1;
                            actorData[spawnData[activeSpawn][0]][16] = 1;
                            actorData[spawnData[activeSpawn][0]][5] = 0;
                            setAnimation(spawnData[activeSpawn][0], 0+actorData[spawnData[activeSpawn][0]][15] );
                            actorData[spawnData[activeSpawn][0]][13] = 0;
                            actorData[spawnData[activeSpawn][0]][22] = 0;
                            actorData[spawnData[activeSpawn][0]][6] = 200;
                            
                            GameScreen2.dropSprites[spawnData[activeSpawn][0]][0].setAnimation(actorData[spawnData[activeSpawn][0]][13]);
                            
                            actorData[spawnData[activeSpawn][0]+1][16] = 1;
                            actorData[spawnData[activeSpawn][0]+1][5] = 0;
                            setAnimation(spawnData[activeSpawn][0]+1, 0+actorData[spawnData[activeSpawn][0]+1][15] );
                            actorData[spawnData[activeSpawn][0]+1][13] = 0;
                            actorData[spawnData[activeSpawn][0]+1][22] = 0;
                            actorData[spawnData[activeSpawn][0]+1][6] = 200;
                            
                            GameScreen2.dropSprites[spawnData[activeSpawn][0]+1][0].setAnimation(actorData[spawnData[activeSpawn][0]+1][13]);
                        }
                    }
                    // The boss clears its counter, faces toward game.bossStopX (1 when its x is
                    // below it) and starts animation 4 plus facing.
                    actorData[actor][9] = 0;
                    if (actorData[actor][3]  < game.bossStopX)
                        actorData[actor][15]  = 1;
                    else
                        actorData[actor][15]  = 0;
                    setAnimation(actor, 4+actorData[actor][15]);
                    actorData[actor][5] = 15;
                }
            }
            
            // On level 6, when actors 1 and 2 (row 0) or 4 and 5 (row 1) are both dead, actor 0
            // moves from its odd phase to the next even one and enters state 18 with animation 36
            // plus facing. activeSpawn becomes -1, so this cannot fire again until a threshold
            // sets a row.
            if (game.level == 6 && ((actorData[1][5] == 11 && actorData[2][5] == 11 && activeSpawn == 0) || (actorData[4][5] == 11 && actorData[5][5] == 11 && activeSpawn == 1)))
            {
                    if ((actorData[0][14] == 1 || actorData[0][14] == 3 || actorData[0][14] == 5))
                    {
                        if (actorData[0][14] == 1)
                            actorData[0][14] = 2;
                        else if (actorData[0][14] == 3)
                            actorData[0][14] = 4;
                        else if (actorData[0][14] == 5)
                            actorData[0][14] = 6;
                        actorData[0][9] = 0;
                        
                        // Here the phase is 2, 4 or 6, and column 8 of actor 0 is set to 1 for 2
                        // and 4. The health checks below then rewrite column 14 of the actor being
                        // updated: 1800 or more gives 0, 1400 to 1799 gives 2, and 1000 to 1399
                        // gives 4.
                        if (actorData[0][14] == 0 || actorData[0][14] == 4)
                            actorData[0][8] = 1;
                        else if (actorData[0][14] == 2)
                            actorData[0][8] = 1;
                        setAnimation(0, 36+actorData[0][15]);
                        actorData[0][5] = 18;
                        if (actorData[actor][6] >= 1800)
                        {
                            actorData[actor][14] = 0;
                            actorData[0][8] = 1;
                        }
                        else if (actorData[actor][6] < 1800 && actorData[actor][6] >= 1400)
                        {
                            actorData[actor][14] = 2;
                            actorData[0][8] = 1;
                        }
                        else if (actorData[actor][6] < 1400 && actorData[actor][6] >= 1000)
                        {
                            actorData[actor][14] = 4;
                            actorData[0][8] = 1;
                        }
                        activeSpawn = -1;
                    }
            }
            // Shared close-range reaction for all types. It applies when the player is within 75
            // pixels horizontally on the same y, in a state outside 3, 7 and 10 to 16, seen by the
            // actor with a clear upper sweep. The actor must also not be in state 5, 6, 8, 10, 11,
            // 13, 14, 15, 16 or 19.
            if ((Math.abs(actorData[actor][3] - ((GameScreen2.playerX)>>8)) <= 75) && (actorData[actor][4] == (GameScreen2.playerY)>>8) && (actorData[actor][5]  != 10 && actorData[actor][5]  != 15 && actorData[actor][5]  != 16 && actorData[actor][5]  != 13) && actorData[actor][5]  != 8 && actorData[actor][5] != 14 && actorData[actor][5] != 5 && actorData[actor][5] != 6 && actorData[actor][5]  != 11 && actorData[actor][5]  != 19 && GameScreen2.playerState != 7 && GameScreen2.playerState != 3 && GameScreen2.playerState != 10 && GameScreen2.playerState != 11 && GameScreen2.playerState != 12 && GameScreen2.playerState != 13 && GameScreen2.playerState != 14 && GameScreen2.playerState != 15 && GameScreen2.playerState != 16 && canSeePlayer(actor) && !sweepBlocked(actorData[actor][3] + 14, actorData[actor][4] - 50, ((GameScreen2.playerX)>>8) + 20, ((GameScreen2.playerY)>>8)-(16+32), 4, 1))
            {
                    // Within 50 pixels a type 5 actor sends actor 0 to state 19, with animation 38
                    // plus facing and column 8 cleared. Any other actor faces the player and
                    // enters state 10, with animation 6 plus facing when the 70 pixels away from
                    // the player are clear, or 8 plus facing when blocked.
                    if (Math.abs(actorData[actor][3] - ((GameScreen2.playerX)>>8)) <= 50)
                    {
                        if (actorData[actor][5]  != 10 && actorData[actor][5]  != 13 && actorData[actor][5]  != 19)
                        {
                            if (actorData[actor][3]  < (GameScreen2.playerX)>>8)
                            {
                                if (actorData[actor][0] == 5 && actorData[actor][5] != 19)
                                {
                                    actorData[0][8] = 0;
                                    
                                    setAnimation(0, 38+actorData[0][15]);
                                    actorData[0][5] = 19;
                                }
                                else
                                {
                                    if (!sweepBlocked(actorData[actor][3] + 14, actorData[actor][4], actorData[actor][3] + 14 - 70, actorData[actor][4], 4, 1))
                                    {
                                        actorData[actor][15]  = 1;
                                        setAnimation(actor, 6+actorData[actor][15]);
                                    }
                                    else
                                    {
                                        actorData[actor][15]  = 1;
                                        setAnimation(actor, 8+actorData[actor][15]);
                                    }
                                    actorData[actor][5] = 10;
                                }
                            }
                            else if (actorData[actor][3]  > (GameScreen2.playerX)>>8)
                            {
                                if (actorData[actor][0] == 5 && actorData[actor][5] != 19)
                                {
                                    actorData[0][8] = 0;
                                    setAnimation(0, 38+actorData[0][15]);
                                    actorData[0][5] = 19;
                                }
                                else
                                {
                                    if (!sweepBlocked(actorData[actor][3] + 14, actorData[actor][4], actorData[actor][3] + 14 + 70, actorData[actor][4], 4, 1))
                                    {
                                        actorData[actor][15]  = 0;
                                        setAnimation(actor, 6+actorData[actor][15]);
                                    }
                                    else
                                    {
                                        actorData[actor][15]  = 0;
                                        setAnimation(actor, 8+actorData[actor][15]);
                                    }
                                    actorData[actor][5]  = 10;
                                }
                            }
                        }
                        
                    }
                    else if (GameScreen2.playerState != 7 && GameScreen2.playerState != 3 && GameScreen2.playerState != 10 && GameScreen2.playerState != 11 && GameScreen2.playerState != 12 && GameScreen2.playerState != 13 && GameScreen2.playerState != 14 && GameScreen2.playerState != 15 && GameScreen2.playerState != 16 && !sweepBlocked(actorData[actor][3] + 14, actorData[actor][4] - 50, (GameScreen2.playerX)>>8, ((GameScreen2.playerY)>>8)-(16+36), 4, 1))
                    {
                        if (actorData[actor][3]  < (GameScreen2.playerX)>>8)
                            actorData[actor][15]  = 1;
                        else
                            actorData[actor][15]  = 0;
                        
                        if (Math.abs(actorData[actor][3] - ((GameScreen2.playerX)>>8)) >= 75)
                        {
                            actorData[actor][5] = 12;
                            if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                actorData[actor][15]  = 1;
                            else
                                actorData[actor][15]  = 0;
                            
                            
                            setAnimation(actor, 4+actorData[actor][15] );
                        }
                        else
                        if (actorData[actor][0] != 5)
                        {
                            actorData[actor][5] = 8;
                            setAnimation(actor, 20+actorData[actor][15] );
                        }
                        else if (actorData[actor][8] == 1)
                        {
                            actorData[0][8] = 0;
                            setAnimation(0, 38+actorData[0][15]);
                            actorData[0][5] = 19;
                        }
                        else if (game.randomByte(0,1) == 0)
                        {
                            actorData[actor][5] = 8;
                            setAnimation(actor, 20+actorData[actor][15]);
                        }
                        else
                        {
                            actorData[actor][5] = 14;
                            setAnimation(actor, 33+actorData[actor][15]);
                        }
                        
                    }
                }
            
                switch (actorData[actor][5])
                {
                    case 0 : /* IDLE */
                        // Idle actors engage when both sweeps to the player are clear, they share
                        // the player's y, the player is within 100 pixels (220 for type 5) and the
                        // player's state allows it. Actors with column 8 = 1 shoot (state 2, sound
                        // 2); the others rush (state 12).
                        dist = this.distance(actorData[actor][3], actorData[actor][4], (GameScreen2.playerX)>>8, (GameScreen2.playerY)>>8);
                        if ((!this.sweepBlocked(actorData[actor][3] + 14, actorData[actor][4] - 50, ((GameScreen2.playerX)>>8) + 20, ((GameScreen2.playerY)>>8)-(16+32), 4, 1)) && (actorData[actor][4] == (GameScreen2.playerY)>>8) && !(this.sweepBlocked(actorData[actor][3] + 14, actorData[actor][4], ((GameScreen2.playerX)>>8) + 20, ((GameScreen2.playerY)>>8), 4, 1)) && ((dist <= 100 && actorData[actor][0] != 5) || (dist <= 220 && actorData[actor][0] == 5)) && GameScreen2.playerState != 7 && GameScreen2.playerState != 3 && GameScreen2.playerState != 10 && GameScreen2.playerState != 11 && GameScreen2.playerState != 12 && GameScreen2.playerState != 13 && GameScreen2.playerState != 14 && GameScreen2.playerState != 15 && GameScreen2.playerState != 16)
                        {
                            if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                    actorData[actor][15] = 1;
                            else
                                    actorData[actor][15] = 0;

                            if (actorData[actor][8] == 1)
                            {
                                    actorData[actor][5] = 2;
                                    game.sound.play(2);
                                    playAttack(actor, aim);
                            }
                            else
                            {
                                    actorData[actor][5] = 12;
                                    setAnimation(actor, 4 + actorData[actor][15]);
                            }
                        }

                        // On level 6, an idle actor within 300 pixels on the player's row opens
                        // dialog screen 28 with text 98 once; dialogShown stops repeats.
                        if (game.level == 6 && dist <= 300 && actorData[actor][4] == (GameScreen2.playerY)>>8 && !game.menu.dialogShown)
                        {
                            game.sound.stopAll();
                            game.menu.screen = 28;
                            game.menu.pendingTextId = 98;
                            game.menu.dialogShown = true;
                            game.menu.refresh();
                        }
                    break;
                    case 1 : /* PATROL */
                        // Patrol bounces between columns 11 and 12. Reaching column 12 while
                        // facing 1 snaps x to it and turns to facing 0, and column 11 does the
                        // reverse, each restarting animation 2 plus facing.
                        if (actorData[actor][3] >= actorData[actor][12] && actorData[actor][15] == 1)
                        {
                            actorData[actor][15] = 0;
                            actorData[actor][3] = actorData[actor][12];
                            setAnimation(actor, 2 + actorData[actor][15]);
                        }
                        else if (actorData[actor][3] <= actorData[actor][11] && actorData[actor][15] == 0)
                        {
                            actorData[actor][15] = 1;
                            actorData[actor][3] = actorData[actor][11];
                            setAnimation(actor, 2 + actorData[actor][15]);
                        }
                        // Patrolling actors never engage on level 3. Elsewhere they engage like
                        // idle actors but must also be on screen, and the facing is written after
                        // the new animation is chosen.
                        if ((game.level != 3) && (canSeePlayer(actor) && actorData[actor][4] == (GameScreen2.playerY)>>8 && isOnScreen(actor) && GameScreen2.playerState != 7 && GameScreen2.playerState != 3 && GameScreen2.playerState != 10 && GameScreen2.playerState != 11 && GameScreen2.playerState != 12 && GameScreen2.playerState != 13 && GameScreen2.playerState != 14 && GameScreen2.playerState != 15 && GameScreen2.playerState != 16) && !sweepBlocked(actorData[actor][3] + 14, actorData[actor][4], ((GameScreen2.playerX)>>8) + 20, ((GameScreen2.playerY)>>8), 4, 1))
                        {
                            if (actorData[actor][8] == 1)
                            {
                                actorData[actor][5] = 2;
                                game.sound.play(2);
                                playAttack(actor, aim);
                            }
                            else if (actorData[actor][4] == (GameScreen2.playerY)>>8)
                            {
                                actorData[actor][5] = 12;
                                setAnimation(actor, 4 + actorData[actor][15]);
                            }
                            if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                actorData[actor][15] = 1;
                            else
                                actorData[actor][15] = 0;
                        }
                        break;

                    case 2 : /* SHOOT */

                        // A shooter that leaves the screen switches to chase (state 7), facing the
                        // player.
                        if (!isOnScreen(actor))
                        {
                            actorData[actor][5] = 7;
                            
                            if(actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                actorData[actor][15] = 1;
                            else
                                actorData[actor][15] = 0;
                            setAnimation(actor, 4 + actorData[actor][15]);
                        }
                        
                        // Column 25 counts updates in which the player, in state 2, stays visible
                        // on the shooter's row, capped at 51. At 50 or more the shooter stops
                        // shooting when its cycle ends.
                        if (canSeePlayer(actor) && actorData[actor][4] == (GameScreen2.playerY)>>8 && actorData[actor][25] <= 50 && GameScreen2.playerState == 2)
                           actorData[actor][25] ++;

                        // Damage is tested on every update where the sprite is on frame 1 within
                        // the state's duration, the player is seen on the same row, and the player
                        // is not in state 7.
                        if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() <= getStateDuration( actor) && GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getFrame() == 1 && GameScreen2.playerState != 7 && canSeePlayer(actor) && actorData[actor][4] == (GameScreen2.playerY)>>8)
                        {
                            game.sound.play(2);
                            dirSign = 1;

                            if(actorData[actor][15] == 0)
                                dirSign = -1;
                            
                            // a shot along the line of fire hits if it crosses any edge of the player box
                            if (((((GameScreen2.playerY)>>8 == actorData[actor][4])&&
                                      (segmentsIntersect(actorData[actor][3], actorData[actor][4]-50, actorData[actor][3] + dirSign*240, actorData[actor][4]-50, playerBox[0].x, playerBox[0].y, playerBox[0].x, playerBox[0].y+playerBox[0].height)
                                    ||segmentsIntersect(actorData[actor][3] , actorData[actor][4]-50, actorData[actor][3] + dirSign*240, actorData[actor][4]-50, playerBox[0].x, playerBox[0].y+playerBox[0].height, playerBox[0].x +playerBox[0].width, playerBox[0].y+playerBox[0].height)
                                    ||segmentsIntersect(actorData[actor][3], actorData[actor][4]-50, actorData[actor][3] + dirSign*240, actorData[actor][4]-50, playerBox[0].x+playerBox[0].width, playerBox[0].y+playerBox[0].height, playerBox[0].x+playerBox[0].width, playerBox[0].y)||segmentsIntersect(actorData[actor][3], actorData[actor][4]-50, actorData[actor][3] + dirSign*240, actorData[actor][4]-50, playerBox[0].x, playerBox[0].y, playerBox[0].x+playerBox[0].width, playerBox[0].y))
                                      && GameScreen2.playerState != 3))
                                  || ((GameScreen2.playerY)>>8 != actorData[actor][4] && !sweepBlocked(actorData[actor][3] + 14, actorData[actor][4] - 50, ((GameScreen2.playerX)>>8) + 20, ((GameScreen2.playerY)>>8)-(16+32), 4, 1) && GameScreen2.playerState != 3))
                            {
                                // Column 7 is the damage per hit.
                                game.playerHealth -= actorData[actor][7];

                                game.sound.play(3);

                                // At zero health the player enters state 7 and the whole update
                                // returns, so actors after this one are skipped for the frame.
                                if (game.playerHealth <= 0)
                                {
                                    game.playerHealth = 0;
                                    game.player.changeState((byte)7, GameScreen2.playerDir, 0);
                                    return;
                                }
                                if (canSeePlayer(actor))
                                {
                                    // The player is put in state 9, with playerDir 0 when the
                                    // shooter is at or left of the player and 1 otherwise.
                                    if(actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                        GameScreen2.playerDir = 0;
                                    else
                                        GameScreen2.playerDir = 1;

                                    game.player.changeState((byte)9, GameScreen2.playerDir, 0);
                                    

                                    // Only one shot effect at a time: kind 1, using the next group
                                    // 8 sprite, placed 20 right of and 44 above the player.
                                    if (!effectActive){ 
                                        effectActive = true;
                                        GameScreen2.sprites[8][0 + nextEffectSprite].setAnimation(0);
                                        addEffect(1, 0, ((GameScreen2.playerX)>>8)+(20), (((GameScreen2.playerY)>>8)-(16+28)), 0, 0, 0 + nextEffectSprite++);
                                    }

                                }
                            }
                        }
                        // When the shooting cycle ends, a type 5 actor with column 8 set either
                        // sends actor 0 to state 19 after 50 counted updates or turns to the
                        // player and shoots again. Other types rush after 50 counted updates, and
                        // otherwise pause in state 9 with animation 16 plus facing.
                        if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= getStateDuration( actor))
                        {
                            if (actorData[actor][0] == 5)
                            {

                                if (actorData[actor][8] == 1)
                                {
                                    if (actorData[actor][25] >= 50)
                                    {
                                        actorData[actor][25] = 0;
                                        actorData[0][8] = 0;
                                        setAnimation(0, 38+actorData[0][15]);
                                        actorData[0][5] = 19;
                                    } 
                                    else
                                    {
                                        if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                           actorData[actor][15] = 1;
                                        else
                                            actorData[actor][15] = 0;
                                        actorData[actor][5] = 2;
                                    
                                        playAttack(actor, aim);
                                    }
                                }
                            }
                            else 
                            {

                                if (actorData[actor][25] >= 50)
                                {
                                    actorData[actor][25] = 0;
                                    actorData[actor][5] = 12;
                                    setAnimation(actor, 4 + actorData[actor][15]);
                                }
                                else
                                {
                                    actorData[actor][5] = 9;
                                    setAnimation(actor, 16 + actorData[actor][15]);
                                }
                            }
                        }
                    break;

                    case 3 : /* COOLDOWN */
                    // Column 9 counts updates. While the player cannot be engaged (off screen, a
                    // blocked player state, or a different row), the actor waits 100 counts and
                    // then heads home in state 4, facing its home x from column 19.
                    actorData[actor][9] ++;
                    if (!isOnScreen(actor) || GameScreen2.playerState == 7 || GameScreen2.playerState == 3 || GameScreen2.playerState == 10 || GameScreen2.playerState == 11 || GameScreen2.playerState == 12 || GameScreen2.playerState == 13 || GameScreen2.playerState == 14 || GameScreen2.playerState == 15 || GameScreen2.playerState == 16 || (actorData[actor][4] != (GameScreen2.playerY)>>8))
                    {
                        if (actorData[actor][9] >= 100)
                        {
                            actorData[actor][9] = 0;
                            actorData[actor][5] = 4;

                            if (actorData[actor][19] <= actorData[actor][3])
                                actorData[actor][15] = 0;
                            else
                                actorData[actor][15] = 1;
                            setAnimation(actor, 2 + actorData[actor][15]);
                        }
                    }
                    else
                    {
                        // If the player becomes engageable, the wait ends at once: shooters
                        // (column 8 = 1) shoot and the others rush.
                        if (actorData[actor][8] == 1)
                        {
                            if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                actorData[actor][15] = 1;
                            else
                                actorData[actor][15] = 0;
                            actorData[actor][9] = 0;
                            actorData[actor][5] = 2;
                            playAttack(actor, aim);
                        }
                        else 
                        {
                            if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                actorData[actor][15] = 1;
                            else
                                actorData[actor][15] = 0;
                            actorData[actor][5] = 12;
                            setAnimation(actor, 4 + actorData[actor][15]);
                        }
                    }
                    break;

                    case 4 : /* RETURN_TO_PATROL */
                    // A returning actor re-engages when it is on screen, on the player's row, with
                    // a clear upper sweep and an allowed player state. Shooters chase in state 7;
                    // others rush only when the sweep at foot level is clear too.
                    if (isOnScreen(actor) && !sweepBlocked(actorData[actor][3] + 14, actorData[actor][4] - 50, ((GameScreen2.playerX)>>8) , ((GameScreen2.playerY)>>8)-(16+36), 4, 1) && actorData[actor][4] == (GameScreen2.playerY)>>8 && GameScreen2.playerState != 7 && GameScreen2.playerState != 3 && GameScreen2.playerState != 10 && GameScreen2.playerState != 11 && GameScreen2.playerState != 12 && GameScreen2.playerState != 13 && GameScreen2.playerState != 14 && GameScreen2.playerState != 15 && GameScreen2.playerState != 16)
                    {
                            if (actorData[actor][8] == 1)
                            {
                                actorData[actor][5] = 7;
                                
                                if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                    actorData[actor][15] = 1;
                                else
                                    actorData[actor][15] = 0;
                                setAnimation(actor, 4 + actorData[actor][15]);
                            }
                            else if (!sweepBlocked(actorData[actor][3] + 14, actorData[actor][4], (GameScreen2.playerX)>>8, ((GameScreen2.playerY)>>8), 4, 1))
                            {
                                if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                        actorData[actor][15] = 1;
                                else
                                        actorData[actor][15] = 0;
                                actorData[actor][5] = 12;
                                setAnimation(actor, 4 + actorData[actor][15]);
                            }
                    } 
                    else
                    {
                        // Otherwise the walk home ends once x reaches or passes the home x in the
                        // facing direction. x, y and facing are restored from columns 19 to 21,
                        // and column 10 chooses idle (state 0) or patrol (state 1).
                        if (actorData[actor][15] == 0)
                        {
                            if (actorData[actor][3] <= actorData[actor][19])
                            {
                                actorData[actor][3] = actorData[actor][19];
                                actorData[actor][4] = actorData[actor][20];
                                actorData[actor][15]  = actorData[actor][21];
                                if (actorData[actor][10] == 0)
                                {
                                        actorData[actor][5]  = 0;
                                        setAnimation(actor, 0+actorData[actor][15]);

                                }
                                else
                                {
                                        actorData[actor][5] = 1;
                                        setAnimation(actor, 2+actorData[actor][15]);
                                }
                            }
                        }
                        else if (actorData[actor][15]  == 1 && actorData[actor][3] > actorData[actor][19])
                        {
                            actorData[actor][3] = actorData[actor][19];
                            actorData[actor][4] = actorData[actor][20];
                            actorData[actor][15]  = actorData[actor][21];
                            if (actorData[actor][10]  == 0)
                            {
                                actorData[actor][5]  = 0;
                                setAnimation(actor, 0+actorData[actor][15]);
                            }
                            else
                            {
                                actorData[actor][5]  = 1;
                                setAnimation(actor, 2+actorData[actor][15]);
                            }
                        }
                    }
                    break;

                    case 5 :
                        // After state 5's duration, non-shooters within 50 pixels back off into
                        // state 10 as in the close-range reaction. Farther away, with an allowed
                        // player state, they face the player: non-boss actors melee in state 8,
                        // and a boss rushes at 75 or more or otherwise picks state 8 or 14.
                        // Shooters chase in state 7.
                        if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= getStateDuration( actor))
                        {
                                if (actorData[actor][8]  != 1)
                                {
                                    if (Math.abs(actorData[actor][3] - ((GameScreen2.playerX)>>8)) <= 50)
                                    {
                                        if (actorData[actor][5] != 10 && actorData[actor][5] != 13)
                                        {
                                            if (actorData[actor][3] < (GameScreen2.playerX)>>8)
                                            {
                                                if (!sweepBlocked(actorData[actor][3] + 14, actorData[actor][4], actorData[actor][3] + 14 - 70, actorData[actor][4], 4, 1))
                                                {
                                                   actorData[actor][15]  = 1;
                                                    setAnimation(actor, 6+actorData[actor][15] );
                                                }
                                                else
                                                {
                                                    actorData[actor][15]  = 1;
                                                    setAnimation(actor, 8+actorData[actor][15] );
                                                }
                                                actorData[actor][5] = 10;
                                            }
                                            else if (actorData[actor][3] > (GameScreen2.playerX)>>8)
                                            {
                                                if (!sweepBlocked(actorData[actor][3] + 14, actorData[actor][4], actorData[actor][3] + 14 + 70, actorData[actor][4], 4, 1))
                                                {
                                                   actorData[actor][15]  = 0;
                                                    setAnimation(actor, 6+ actorData[actor][15] );
                                                }
                                                else
                                                {
                                                    actorData[actor][15]  = 0;
                                                     setAnimation(actor, 8+ actorData[actor][15] );
                                                }
                                                actorData[actor][5] = 10;
                                            }
                                        }
                                    }
                                    else if (GameScreen2.playerState != 7 && GameScreen2.playerState != 3 && GameScreen2.playerState != 10 && GameScreen2.playerState != 11 && GameScreen2.playerState != 12 && GameScreen2.playerState != 13 && GameScreen2.playerState != 14 && GameScreen2.playerState != 15 && GameScreen2.playerState != 16)
                                    {
                                        if (actorData[actor][3] < (GameScreen2.playerX)>>8)
                                           actorData[actor][15] = 1;
                                        else
                                           actorData[actor][15] = 0;

                                        if (actorData[actor][0] != 5)
                                        {
                                            actorData[actor][5]  = 8;
                                            setAnimation(actor, 20+ actorData[actor][15] );
                                        }
                                        else
                                        {
                                            if (Math.abs(actorData[actor][3] - ((GameScreen2.playerX)>>8)) >= 75)
                                            {
                                                actorData[actor][5] = 12;
                                                if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                                   actorData[actor][15] = 1;
                                                else
                                                    actorData[actor][15] = 0;
                                                setAnimation(actor, 4+ actorData[actor][15] );
                                            }
                                            else if (game.randomByte(0, 1) == 0)
                                            {
                                                actorData[actor][5]  = 8;
                                                setAnimation(actor, 20+ actorData[actor][15] );
                                            }
                                            else
                                            {
                                                actorData[actor][5]  = 14;
                                                setAnimation(actor, 33+ actorData[actor][15] );
                                            }
                                        }
                                    } 
                                } 
                                else 
                                {
                                    actorData[actor][5] = 7;
                                    if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                        actorData[actor][15] = 1;
                                    else
                                        actorData[actor][15] = 0;
                                    setAnimation(actor, 4 + actorData[actor][15]);
                                }
                        }
                        break;

                        case 6 : /* DYING */
                                // After the dying duration the actor becomes dead (state 11), and
                                // its drop sprite starts on animation column 13. On level 6, each
                                // actor other than 0 that dies takes 40 from actor 0's health, so
                                // a boss at 1440 drops to the 1400 threshold.
                                if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= getStateDuration( actor))
                                {
                                        actorData[actor][5]  = 11;
                                        GameScreen2.dropSprites[actor][0].setAnimation(actorData[actor][13]);
                                        if (game.level == 6 && actor != 0)
                                                actorData[0][6] -= 40;
                                }
                        break;

                        case 7 : /* CHASE */

                        // At a wall or ledge 25 pixels ahead, an actor that is off screen or has
                        // its path to the player blocked enters cooldown (state 3). It is also
                        // moved 10 pixels back, against its facing.
                        if(this.isBlockedAhead(actor, 25))
                        {
                                if (!isOnScreen(actor) || sweepBlocked(actorData[actor][3] + 14, actorData[actor][4], ((GameScreen2.playerX)>>8) + 20, ((GameScreen2.playerY)>>8), 4, 1))
                                {
                                        actorData[actor][9] = 0;
                                        actorData[actor][5] = 3;
                                        setAnimation(actor, 10 + actorData[actor][15]);
                                        if (actorData[actor][15] == 0)
                                            actorData[actor][3] = actorData[actor][3]+10;
                                        else
                                            actorData[actor][3] = actorData[actor][3]-10;
                                }
                        }
                        else if (isOnScreen(actor) && canSeePlayer(actor) && actorData[actor][4] == (GameScreen2.playerY)>>8 && distance(actorData[actor][3], actorData[actor][4], (GameScreen2.playerX)>>8, (GameScreen2.playerY)>>8) <= 190 && isOnScreen(actor) && GameScreen2.playerState != 7 && GameScreen2.playerState != 3 && GameScreen2.playerState != 10 && GameScreen2.playerState != 11 && GameScreen2.playerState != 12 && GameScreen2.playerState != 13 && GameScreen2.playerState != 14 && GameScreen2.playerState != 15 && GameScreen2.playerState != 16)
                        {
                                if (actorData[actor][4] == (GameScreen2.playerY)>>8)
                                {
                                        actorData[actor][5] = 2;
                                        if (actor == 0)
                                                actorData[actor][8] = 1;

                                        playAttack(actor, aim);
                                }
                                else
                                {
                                        actorData[actor][9] = 0;
                                        actorData[actor][5] = 4;

                                        if (actorData[actor][19] <= actorData[actor][3])
                                                actorData[actor][15] = 0;
                                        else
                                                actorData[actor][15] = 1;
                                        setAnimation(actor, 2 + actorData[actor][15]);
                                }
                        }
                        break;

                        case 8 :
                        case 14 :
                        // Column 9 holds the current frame, which is compared with column 24, the
                        // frame that last spawned an effect, so each attack frame spawns at most
                        // one effect.
                        actorData[actor][9] = (short) GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getFrame();
                        // Hit window: non-boss actors hit on the attack frame or the one after,
                        // and the boss only on the attack frame. Each needs checkHit and a player
                        // state other than 3 and 6; && binds tighter than ||, which keeps the two
                        // alternatives separate.
                        if (((GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getFrame() == attackFrame( actor) || GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getFrame() == attackFrame( actor)+1) && checkHit(actor)) && GameScreen2.playerState != 6 && GameScreen2.playerState != 3 && actorData[actor][0] != 5  || (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getFrame() == attackFrame( actor) && checkHit(actor)) && GameScreen2.playerState != 6 && GameScreen2.playerState != 3 && actorData[actor][0] == 5)
                        {
                            game.playerHealth -= actorData[actor][7];

                            game.sound.play(3);

                            if (game.playerHealth <= 0)
                            {
                                game.playerHealth = 0;
                                game.player.changeState((byte)7, GameScreen2.playerDir, 0);
                                return;
                            }
                            // playerDir is set to 1 when the player is left of the actor and 0
                            // otherwise. The player enters state 6 when the 40 pixels on the side
                            // away from the actor are clear, and state 9 when they are blocked,
                            // both with value 8.
                            if ((GameScreen2.playerX)>>8 < actorData[actor][3])
                            {
                                if (!sweepBlocked( ((GameScreen2.playerX)>>8) + 20, ((GameScreen2.playerY)>>8), ((GameScreen2.playerX)>>8) + 20 - 40, ((GameScreen2.playerY)>>8), 4, 1))
                                {
                                    GameScreen2.playerDir = 1;
                                    game.player.changeState((byte)6, GameScreen2.playerDir, 8);
                                }
                                else
                                {
                                    GameScreen2.playerDir = 1;
                                    game.player.changeState((byte)9, GameScreen2.playerDir, 8);
                                }
                            }
                            else
                            {
                                if (!sweepBlocked( ((GameScreen2.playerX)>>8) + 20, ((GameScreen2.playerY)>>8), ((GameScreen2.playerX)>>8) + 20 + 40, ((GameScreen2.playerY)>>8), 4, 1))
                                {
                                    GameScreen2.playerDir = 0;
                                    game.player.changeState((byte)6, GameScreen2.playerDir, 8);
                                }
                                else
                                {
                                    GameScreen2.playerDir = 0;
                                    game.player.changeState((byte)9, GameScreen2.playerDir, 8);
                                }
                            }
                        }
                        // The effect spawns on frame 4 for types 0 and 1 and on frame 2 for types
                        // 3, 4 and 5, the boss only in state 8 or 14, once per change of frame.
                        if (((actorData[actor][0] == 0 || actorData[actor][0] == 1) && GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getFrame() == 4 && (actorData[actor][9]  != actorData[actor][24]) || ((actorData[actor][0] == 4 || actorData[actor][0] == 3) && GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getFrame() == 2 && (actorData[actor][9]  != actorData[actor][24])) || (actorData[actor][0] == 5 && GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getFrame() == 2 && (actorData[actor][9]  != actorData[actor][24]) && actorData[actor][5] == 8) || (actorData[actor][0] == 5 && GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getFrame() == 2 && (actorData[actor][9]  != actorData[actor][24]) && actorData[actor][5] == 14)))
                        {
                                        actorData[actor][24]  = (short) GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getFrame();
                                        // The default offset is 58 right of and 41 above the
                                        // actor, with animation 1; facing 0 moves it to 62 left
                                        // with animation 2. Types 3 and 4 use no offset with
                                        // animation 4 or 3, and the boss uses animation 6 or 5 in
                                        // state 8 and 8 or 7 in state 14.
                                        effectDx = 58;
                                        effectDy = 41;
                                        effectAnim = 1;

                                        if(actorData[actor][15]  == 0)
                                        {
                                                effectDx = -62;
                                                effectAnim = 2;
                                        }

                                        if (actorData[actor][0] == 4 || actorData[actor][0] == 3)
                                        {
                                                effectDx = 0;
                                                effectDy = 0;
                                                effectAnim = 4;

                                                if(actorData[actor][15]  == 0)
                                                {
                                                        effectAnim = 3;
                                                }
                                        }

                                        if (actorData[actor][0] == 5)
                                        {
                                            if (actorData[actor][5] == 8)
                                            {
                                                effectDx = 0;
                                                effectDy = 0;
                                                effectAnim = 6;

                                                if(actorData[actor][15]  == 0)
                                                {
                                                effectAnim = 5;
                                                }
                                            }
                                            else
                                            {
                                                effectDx = 0;
                                                effectDy = 0;
                                                effectAnim = 8;

                                                if(actorData[actor][15]  == 0)
                                                {
                                                effectAnim = 7;
                                                }
                                            }
                                        }


                                        GameScreen2.sprites[8][0 + nextEffectSprite].setAnimation(effectAnim);
                                        // Kind 2 effect at the actor's position plus the chosen
                                        // offset, using the next group 8 sprite.
                                        addEffect(2, 0, actorData[actor][3] + effectDx, actorData[actor][4]-effectDy, 0, 0, 0 + nextEffectSprite++);
                        }


                        // When the attack ends, both frame markers reset to -1. Within 50 pixels
                        // on the player's row the actor backs off (state 10). With an allowed
                        // player state it attacks again within 75 pixels on the row; otherwise
                        // shooters chase, and others rush on the same row or cool down off it. A
                        // blocked player state sends the actor home.
                        if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= getStateDuration( actor))
                        {
                            actorData[actor][9] = -1;
                            actorData[actor][24] = -1;
                            
                            if (Math.abs(actorData[actor][3] - ((GameScreen2.playerX)>>8)) <= 50 && actorData[actor][4] == (GameScreen2.playerY)>>8)
                            {  
                                if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                {
                                        game.randomByte(0,1);
                                        if (!sweepBlocked(actorData[actor][3] + 14, actorData[actor][4], actorData[actor][3] + 14 - 70, actorData[actor][4], 4, 1))
                                        {
                                                actorData[actor][15]  = 1;
                                                setAnimation(actor, 6+actorData[actor][15] );
                                        }
                                        else
                                        {

                                           
                                                actorData[actor][15]  = 1;
                                                setAnimation(actor, 8+actorData[actor][15] );
                                        }
                                        actorData[actor][5] = 10;
                                }
                                else if (actorData[actor][3] > (GameScreen2.playerX)>>8)
                                {
                                        if (!sweepBlocked(actorData[actor][3] + 14, actorData[actor][4], actorData[actor][3] + 14 + 70, actorData[actor][4], 4, 1))
                                        {
                                                actorData[actor][15]  = 0;
                                                setAnimation(actor, 6+ actorData[actor][15] );
                                        }
                                        else
                                        {

                                                actorData[actor][15]  = 0;
                                                setAnimation(actor, 8+ actorData[actor][15] );
                                        }
                                        actorData[actor][5]  = 10;
                                }
                            }
                            else if (GameScreen2.playerState != 7 && GameScreen2.playerState != 3 && GameScreen2.playerState != 10 && GameScreen2.playerState != 11 && GameScreen2.playerState != 12 && GameScreen2.playerState != 13 && GameScreen2.playerState != 14 && GameScreen2.playerState != 15 && GameScreen2.playerState != 16)
                            {
                                
                                if (actorData[actor][3]  <= (GameScreen2.playerX)>>8)
                                    actorData[actor][15]  = 1;
                                else
                                    actorData[actor][15]  = 0;

                                if (actorData[actor][8]  == 1)
                                {

                                    if (Math.abs(actorData[actor][3] - ((GameScreen2.playerX)>>8)) <= 75 && actorData[actor][4] == (GameScreen2.playerY)>>8) 
                                    {
                                        if (actorData[actor][3] < (GameScreen2.playerX)>>8)
                                            actorData[actor][15]  = 1;
                                        else
                                            actorData[actor][15]  = 0;

                                        if (actorData[actor][0] != 5)
                                        {
                                                actorData[actor][5]  = 8;
                                                setAnimation(actor, 20+ actorData[actor][15] );
                                        }
                                        else
                                        {
                                                if (game.randomByte(0,1) == 0)
                                                {
                                                        actorData[actor][5] = 8;
                                                        setAnimation(actor, 20+ actorData[actor][15] );
                                                }
                                                else
                                                {
                                                        actorData[actor][5] = 14;
                                                        setAnimation(actor, 33+ actorData[actor][15] );
                                                }
                                        }
                                    }
                                    else
                                    {
                                        actorData[actor][5]  = 7;
                                        setAnimation(actor, 4+ actorData[actor][15] );
                                    }
                                } 
                                else if (Math.abs(actorData[actor][3] - ((GameScreen2.playerX)>>8)) <= 75 && actorData[actor][4] == (GameScreen2.playerY)>>8)
                                {
                                        if (actorData[actor][3] < (GameScreen2.playerX)>>8)
                                            actorData[actor][15]  = 1;
                                        else
                                            actorData[actor][15]  = 0;
                                        if (actorData[actor][0] != 5)
                                        {
                                                actorData[actor][5] = 8;
                                                setAnimation(actor, 20+ actorData[actor][15] );
                                        }
                                        else
                                        {
                                            if (game.randomByte(0,1) == 0)
                                            {
                                                actorData[actor][5]  = 8;
                                                setAnimation(actor, 20+ actorData[actor][15] );
                                            }
                                            else
                                            {
                                                actorData[actor][5]  = 14;
                                                setAnimation(actor, 33+ actorData[actor][15] );
                                            }
                                        }
                                } 
                                else if (actorData[actor][4] == (GameScreen2.playerY)>>8)
                                {
                                        actorData[actor][5]  = 12;
                                        setAnimation(actor, 4+ actorData[actor][15] );
                                }
                                else
                                {
                                        actorData[actor][9] = 0;
                                        actorData[actor][5]  = 3;
                                        setAnimation(actor, 10+ actorData[actor][15] );
                                }
                            }
                            else 
                            {
                                    actorData[actor][9] = 0;
                                    actorData[actor][5]  = 4;
                                    
                                    if (actorData[actor][19] <= actorData[actor][3])
                                        actorData[actor][15] = 0;
                                    else
                                        actorData[actor][15] = 1;
                                    setAnimation(actor, 2 + actorData[actor][15]);
                            }
                        }
                        break;
                        case 9 : /* AFTER_SHOT */
                        // After the post-shot pause: an actor off screen chases, a visible player
                        // on the same row in an allowed state is shot again, and otherwise the
                        // actor cools down in state 3.
                        if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= getStateDuration( actor))
                        {   
                           

                            if (!isOnScreen(actor))
                            {
                                    actorData[actor][5] = 7;
                                    if(actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                            actorData[actor][15] = 1;
                                    else
                                            actorData[actor][15] = 0;
                                    setAnimation(actor, 4 + actorData[actor][15]);
                            }
                            else if (GameScreen2.playerState != 7 && GameScreen2.playerState != 3 && GameScreen2.playerState != 10 && GameScreen2.playerState != 11 && GameScreen2.playerState != 12 && GameScreen2.playerState != 13 && GameScreen2.playerState != 14 && GameScreen2.playerState != 15 && GameScreen2.playerState != 16 && canSeePlayer(actor) && actorData[actor][4] == (GameScreen2.playerY)>>8)
                            {
                                    actorData[actor][5] = 2;
                                    playAttack(actor, aim);
                            }
                            else
                            {
                                    actorData[actor][9] = 0;
                                    actorData[actor][5] = 3;
                                    setAnimation(actor, 10 + actorData[actor][15]);
                            }
                        }
                        break;
                        case 10 :
                        // When the back-off animation ends, the actor faces the player and then
                        // chases (shooters) or rushes (the others).
                        if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= getStateDuration( actor))
                        {
                                if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                        actorData[actor][15] = 1;
                                else
                                        actorData[actor][15] = 0;
                                if (actorData[actor][8]  == 1)
                                {
                                        actorData[actor][5]  = 7;
                                        setAnimation(actor, 4 + actorData[actor][15]);
                                }
                                else
                                {
                                        actorData[actor][5]  = 12;
                                        setAnimation(actor, 4 + actorData[actor][15]);
                                }
                        }

                        break;

                        case 11 : /* DEAD: shows and collects the dropped item */

                        this.dropBoxes[actor][0].x = 0;
                        this.dropBoxes[actor][0].y = 0;

                        // Kind 2 means no drop: nothing is drawn, boxed or collected.
                        if (actorData[actor][13] != 2)
                        {
                            updateDrop( actor);
                            
                            int frame = GameScreen2.dropSprites[actor][0].getFrameId();
                            dropBounds = new int[5];
                            GameScreen2.dropSheet.getFrameRect(frame, 0, dropBounds, 0);

                            this.dropBoxes[actor][0].x = dropBounds[0];
                            this.dropBoxes[actor][0].y = dropBounds[1];
                            this.dropBoxes[actor][0].width = dropBounds[2];
                            this.dropBoxes[actor][0].height = dropBounds[3];
                            this.dropBoxes[actor][0].x += actorData[actor][3];
                            this.dropBoxes[actor][0].y += actorData[actor][4]; 

                            // Only an uncollected drop touching the player is picked up. Kind 0
                            // adds 25 health, capped at 100 (90 becomes 100), and is left on the
                            // ground while health is already 100; kind 1 adds 5 to the score. Both
                            // set column 22 and switch the drop to animation kind + 2.
                            if (actorData[actor][22] == 0 && dropBoxes[actor][0].intersects(playerBox[0]))
                            {
                                if ((actorData[actor][13] == 0))
                                {
                                    if (game.playerHealth < 100)
                                    {
                                            game.sound.play(4);
                                            actorData[actor][22] = 1;
                                            game.playerHealth += 25;
                                            if (game.playerHealth >= 100)
                                                    game.playerHealth = 100;
                                            GameScreen2.dropSprites[actor][0].setAnimation(actorData[actor][13]+2);
                                    }

                                }
                                else if (((actorData[actor][13] == 1)))
                                {
                                    game.sound.play(4);
                                    actorData[actor][22] = 1;
                                    game.score += 5;

                                    GameScreen2.dropSprites[actor][0].setAnimation(actorData[actor][13]+2);
                                }
                            }
                        }
                        // On level 6, once actor 0 is dead, winCounter counts updates. When it
                        // exceeds 50, result screen 27 opens and the game resets to level 1 with
                        // no save, a score of 0 and save slots 0 and 2 cleared.
                        if (actor == 0 && game.level == 6)
                        {
                           if (game.winCounter > 50)
                           {
                              game.menu.screen = 27;
                              game.resultPage = 6;
                              game.menu.refresh();
                              game.sound.stopAll();
                              game.menu.hasSave = false;

                              game.level = 1;
                              GameScreen2.introActive = true;
                              GameScreen2.savePointReached = false;
                              game.score = 0;
                              game.menu.saveSettings((byte)0, 1, 1);
                              game.clearSave(0);
                              game.clearSave(2);

                              game.menu.resetPlayFlags(100);
                           }
                           else
                              game.winCounter ++;
                        }
                        break;

                        case 12 : /* RUSH */
                        // At a wall or ledge 16 pixels ahead the rusher turns home (state 4). The
                        // checks below still run in the same update, and an attack or cooldown
                        // they choose replaces that state.
                        dist = this.distance(actorData[actor][3], actorData[actor][4], (GameScreen2.playerX)>>8, (GameScreen2.playerY)>>8);

                        if (this.isBlockedAhead(actor, 16))
                        {
                                actorData[actor][9] = 0;
                                actorData[actor][5] = 4;

                                if (actorData[actor][19] <= actorData[actor][3])
                                    actorData[actor][15] = 0;
                                else
                                    actorData[actor][15] = 1;
                                setAnimation(actor, 2 + actorData[actor][15]);
                        }
                        // With a clear upper sweep and an allowed player state, the rusher attacks
                        // when on the player's row within 75 pixels, the boss picking state 8 or
                        // 14 at random. Otherwise it cools down in state 3.
                        if (!this.sweepBlocked(actorData[actor][3] + 14, actorData[actor][4] - 50, ((GameScreen2.playerX)>>8) + 20, ((GameScreen2.playerY)>>8)-(16+32), 4, 1) && GameScreen2.playerState != 7 && GameScreen2.playerState != 3 && GameScreen2.playerState != 10 && GameScreen2.playerState != 11 && GameScreen2.playerState != 12 && GameScreen2.playerState != 13 && GameScreen2.playerState != 14 && GameScreen2.playerState != 15 && GameScreen2.playerState != 16)
                        {
                                if (actorData[actor][4] == (GameScreen2.playerY)>>8 && dist <= 75)
                                {
                                        if (actorData[actor][0] != 5)
                                        {
                                                actorData[actor][5] = 8;
                                                setAnimation(actor, 20+ actorData[actor][15] );
                                        } 
                                        else
                                        {
                                                if (game.randomByte(0,1) == 0)
                                                {
                                                actorData[actor][5] = 8;
                                                setAnimation(actor, 20+ actorData[actor][15] );
                                                }
                                                else
                                                {
                                                actorData[actor][5] = 14;
                                                setAnimation(actor, 33+ actorData[actor][15] );
                                                }
                                        }
                                }
                        } 
                        else
                        {
                                actorData[actor][9] = 0;
                                actorData[actor][5] = 3;
                                setAnimation(actor, 10 + actorData[actor][15]);
                        }
                        break;

                        case 13 : 
                        // State 13 has no listed duration, so this fires at the first check. The
                        // actor faces the player; shooters chase, while others rush when on the
                        // player's row and otherwise stay in state 13.
                        if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= getStateDuration( actor))
                        {
                                if (actorData[actor][3] <= (GameScreen2.playerX)>>8)
                                        actorData[actor][15] = 1;
                                else
                                        actorData[actor][15] = 0;

                                if (actorData[actor][8] == 1)
                                {
                                        actorData[actor][5] = 7;
                                        setAnimation(actor, 4 + actorData[actor][15]);
                                }
                                else
                                {
                                    if (actorData[actor][4] ==(GameScreen2.playerY)>>8)
                                    {
                                        actorData[actor][5] = 12;
                                        setAnimation(actor, 4 + actorData[actor][15]);
                                    }
                                }
                        }
                        break;

                        case 15 : /* APPROACHING */
                        // The approach ends at game.bossStopX from either side: x snaps to it,
                        // facing becomes 0, and the actor waits in state 16 with animation 40,
                        // while the menu shows message 99 and the boss scene moves to phase 3.
                        if (actorData[actor][15] == 0)
                        {
                            if (actorData[actor][3] <= game.bossStopX)
                            {
                                    actorData[actor][3] = (short) game.bossStopX;
                                    actorData[actor][15] = 0;
                                    actorData[actor][5] = 16;
                                    game.menu.messageId = 99;
                                    game.menu.messageTimer = 0;
                                    game.menu.showMessage = true;
                                    game.bossScenePhase = 3;
                                    setAnimation(actor, 40);

                            }
                        }
                        else if (actorData[actor][15] == 1 && actorData[actor][3] > game.bossStopX)
                        {
                            actorData[actor][3] = (short) game.bossStopX;
                            actorData[actor][15] = 0;
                            actorData[actor][5] = 16;
                            game.menu.messageId = 99;
                            game.menu.messageTimer = 0;
                            game.menu.showMessage = true;
                            game.bossScenePhase = 3;
                            setAnimation(actor, 40);
                        }
                        break;

                        case 17: /* SPAWNING */
                        // After the summon animation, the minion faces the player and rushes.
                        if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= getStateDuration( actor))
                        {
                            if (actorData[actor][3] < ((GameScreen2.playerX)>>8))
                                    actorData[actor][15] = 1;
                            else
                                    actorData[actor][15] = 0;
                            actorData[actor][5] = 12;
                            setAnimation(actor, 4 + actorData[actor][15]);
                        }
                        break;

                        case 18 : 
                        // After this state's duration, at 75 pixels or more, a boss with column 8
                        // set sends actor 0 to state 19 and any other actor chases. Nearer, actor
                        // 0 goes to state 19 only if its column 8 is set; otherwise the actor
                        // stays in state 18.
                        if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= getStateDuration( actor))
                        {
                                if (actorData[actor][3] < ((GameScreen2.playerX)>>8))
                                        actorData[actor][15] = 1;
                                else
                                        actorData[actor][15] = 0;
                                if (Math.abs(actorData[actor][3] - ((GameScreen2.playerX)>>8)) >= 75)
                                {
                                        if (actorData[actor][0] == 5 && actorData[actor][8] == 1)
                                        {
                                            actorData[0][8] = 0;
                                            setAnimation(0, 38+actorData[0][15]);
                                            actorData[0][5] = 19;
                                        }

                                        else
                                        {
                                            actorData[actor][5] = 7;
                                            setAnimation(actor, 4 + actorData[actor][15]);
                                        }
                                }
                                else
                                {
                                    if (actorData[0][8] == 1)
                                    {
                                            actorData[0][8] = 0;
                                            setAnimation(0, 38+actorData[0][15]);
                                            actorData[0][5] = 19;
                                    }
                                }
                        }
                        break;

                        case 19 :
                        // After the duration, the actor faces the player and picks attack state 8
                        // or 14 at random.
                        if (GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].getElapsed() >= getStateDuration( actor))
                        {
                                if (actorData[actor][3] < (GameScreen2.playerX)>>8)
                                    actorData[actor][15] = 1;
                                else
                                    actorData[actor][15] = 0;

                                if (game.randomByte(0,1) == 0)
                                {
                                        actorData[actor][5] = 8;
                                        setAnimation(actor, 20+ actorData[actor][15] );
                                }
                                else
                                {
                                        actorData[actor][5] = 14;
                                        setAnimation(actor, 33+ actorData[actor][15] );
                                }

                        }
                        break;

              }
        }
   }
   /**
    * Draws a bar for each gathered actor that is not finished, dying or dead. Normal actors get a
    * bar of up to 20 pixels, 75 pixels above them, scaled from column 6 over their type's maximum
    * (100, 150, 200, 200 or 2000). Example: a type 1 actor with 75 health gets 75 * 20 / 150 = 10
    * pixels. A boss less than 240 pixels right of the camera x gets a 49-pixel bar at a fixed
    * screen position instead.
    */
   public void drawHealthBars()
   {
      int barWidth = 0;
      for (int q = 0; q < this.nearActorCount; ++q)
      {
         byte actor = this.nearActors[q];
         short maxHealth = 0;
         if (this.actorData[actor][16] == 1 || actorData[actor][5] == 11 || actorData[actor][5] == 6)
            continue;
      
         if (this.actorData[actor][0] == 0)
            maxHealth = 100;
         else if (this.actorData[actor][0] == 1)
            maxHealth = 150;
         else if (this.actorData[actor][0] == 3)
            maxHealth = 200;
         else if (this.actorData[actor][0] == 4)
            maxHealth = 200;
         else if (this.actorData[actor][0] == 5)
            maxHealth = 2000;

         barWidth = (this.actorData[actor][6]*20)/maxHealth;

         if (this.actorData[actor][0] == 5 && this.actorData[actor][3] - (GameScreen2.cameraX) < 240)
         {
            barWidth = (this.actorData[actor][6]*49)/maxHealth;

            // The ladder maps 4 and 5 to 5, 3 to 4, 2 to 3 and 1 to 2, leaving 0 at 0, so a boss
            // with little health left still shows a sliver.
            if (barWidth <= 5)
            {
               if (barWidth <= 5 && barWidth >= 4)
                  barWidth = 5;
               else if (barWidth < 4 && barWidth >= 3)
                  barWidth = 4;
               else if (barWidth < 3 && barWidth >= 2)
                  barWidth = 3;
               else if (barWidth < 2 && barWidth > 0)
                  barWidth = 2;
               else if (barWidth <= 1 && barWidth > 0)
                  barWidth = 1;
               else
                  barWidth = 0;
            }
            game.graphics.setColor(65280);
            // The fill is right-aligned inside 49 pixels starting at x 152, so lost health empties
            // from the left. Example: 1000 of 2000 health gives width 24 drawn from x 177.
            game.graphics.fillRect(152 + (49-barWidth), 12, barWidth, 5);
            game.graphics.drawImage(GameScreen2.bossBarImage, 240, 0, 24);
         }
         else
         {
            game.graphics.setColor(65280);
            game.graphics.fillRect(this.actorData[actor][3] - ( GameScreen2.cameraX), this.actorData[actor][4] - 75 - ( GameScreen2.cameraY), barWidth, 2);
            game.graphics.setColor(16777215);
            // Outline drawn one pixel outside the 20 by 2 bar on every side.
            game.graphics.drawRect(this.actorData[actor][3]-1 - ( GameScreen2.cameraX), this.actorData[actor][4] - 75 - 1 - ( GameScreen2.cameraY), (20+1), 2+1);
         }
      }
   }   
   /**
    * Reaches the actor's sprite through actorData columns 1 and 2, so those columns must match the
    * slot that createSprites filled.
    */
   public void setAnimation( int actor, int action)
	{
		GameScreen2.sprites[actorData[actor][1]][actorData[actor][2]].setAnimation( action);
	}

   /**
    * Advances each active effect sprite, positions it relative to the camera and draws it. When a
    * sprite's update returns false, the slot goes back to the ring and effectActive is cleared.
    * Kinds 1 and 2 are handled the same way; other nonzero kinds are neither drawn nor released.
    */
   public void updateEffects(){

        for (int slot = 0; slot < 32; slot++ ){
            int[] effectEntry = effectSlots[slot];
            
            if (effectEntry[0] != 0){
                switch (effectEntry[0]){
                    case 1 : 
                        if (GameScreen2.sprites[8][effectEntry[6]].update(game.frameTime)){
                                    
                           GameScreen2.sprites[8][effectEntry[6]].setX( effectEntry[2] - ( GameScreen2.cameraX));
                           GameScreen2.sprites[8][effectEntry[6]].setY(effectEntry[3] - ( GameScreen2.cameraY));
                           GameScreen2.sprites[8][effectEntry[6]].setTransform(0);
                           GameScreen2.sprites[8][effectEntry[6]].paint(game.graphics);
                        }
                        else {
                           this.releaseEffect(slot);
                           effectActive = false;
                        }
                    break;
                    case 2 :        
                             if (GameScreen2.sprites[8][effectEntry[6]].update(game.frameTime)){
                                    
                                  
                                 GameScreen2.sprites[8][effectEntry[6]].setX(effectEntry[2] - ( GameScreen2.cameraX));
                                    
                                 GameScreen2.sprites[8][effectEntry[6]].setY(effectEntry[3] - ( GameScreen2.cameraY));
                                 GameScreen2.sprites[8][effectEntry[6]].setTransform(0);
                                 GameScreen2.sprites[8][effectEntry[6]].paint(game.graphics);
                            }
                            else {
                               this.releaseEffect(slot);
                               effectActive = false;
                            }
                     break;
                 }
            }
        }
        // The wrap is checked once per call, after the actor update has started its effects.
        if (nextEffectSprite > 95)
            nextEffectSprite = 0;
    }
    
        /** Allocates the 32 effect slots and fills the free-slot ring. */

        void initEffects(){
            this.effectSlots = new int[32][7];
            this.freeSlots = new byte[32];
            // Both counters start at 0 with every slot in the ring, so 32 effects can be added
            // before any release.
            this.queueHead = this.queueTail = 0;
            for (int i = 0; i < 32; i++ ){
                this.freeSlots[i] = (byte)i;
            }
        }

        /** Takes a free slot from the ring and stores the effect in it; does nothing when all slots are used. */

        void addEffect(int kind, int variant, int x, int y, int valueX, int valueY, int spriteIndex){
            // Slot numbers come out in the order they were released, and & 0x1f wraps the growing
            // counter into 0 to 31. Example: after 40 adds and 10 releases queueHead is 40 and 40
            // < 42, so the next slot is freeSlots[40 & 31], the entry at index 8.
            if (this.queueHead < this.queueTail + 32){
                //Push slot
                byte slot = this.freeSlots[this.queueHead++ & 0x1f];
                int[] effectEntry = this.effectSlots[slot];
                
                effectEntry[0] = kind;
                effectEntry[1] = variant;
                effectEntry[2] = x;
                effectEntry[3] = y;
                effectEntry[4] = valueX;
                effectEntry[5] = valueY;
                effectEntry[6] = spriteIndex;
            }
        }

        /** Marks the slot as empty and returns it to the free-slot ring. */

        void releaseEffect(int slot){
            // Kind 0 marks the slot empty for updateEffects; releasing a slot that is already free
            // would put its number into the ring twice.
            this.effectSlots[slot][0] = 0;
            this.freeSlots[queueTail++ & 0x1f] = (byte)slot;
        }

        /** Resets the free-slot ring. */

        void clearEffects(){
            // Only the ring and its counters are reset; the rows of effectSlots keep their kinds.
            this.queueHead = this.queueTail = 0;
            for (int i = 0; i < 32; i++ ){
                this.freeSlots[i] = (byte)i;
            }
        }

        // level 6 boss arena: left edge x and y (map command 89); locked once the player is in it
        public int arenaX;
        public int arenaY;
        public boolean arenaLocked;
}
