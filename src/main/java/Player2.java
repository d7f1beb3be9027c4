import javax.microedition.lcdui.Graphics;

/**
 * The player: position in 64ths of a pixel, direction, state and movement. The player is a box
 * reaching BOX 16ths of a cell either side of its centre; blocked cells, the map edge and
 * blocking objects stop it, and walking into a movable object pushes it one cell when the cell
 * behind is free.
 */
public final class Player2
{
   // dir: the way the player faces
   static final int UP = 0;
   static final int RIGHT = 1;
   static final int DOWN = 2;
   static final int LEFT = 3;
   /** Half the player's size, in 16ths of the cell width. */
   static final int BOX = 6;
   /** ms of walking into a movable object before it moves. */
   static final int PUSH_TIME = 200;
   /** ms per frame of the walk animation. */
   static final int FRAME_TIME = 100;

   /** The direction the stage starts with (LevelData.playerStart). */
   static short startDir;
   // set by set-up steps 9..17 and not used by the movement
   static int minX;
   static int maxX;
   /** The speed a walk starts with (speeds: 64ths of a pixel per 16 ms). */
   static int startSpeed;
   /** The full speed. */
   static int step;
   /** The walk reaches full speed after threshold * 10 ms (0: at once). */
   static int threshold;
   /** The frame of the walk animation, 0..3. */
   static int animFrame;
   /** ms the direction keys have been held. */
   static int holdTime;
   /** ms the player has been walking into a movable object. */
   static int pushTime;
   /** ms of the walk animation, and of the walk into the goal at the end. */
   static int walkTime;
   /** The player walks: keys held in play, or the walk into the goal at the end of the stage. */
   static boolean moving;
   static int posX;
   static int posY;
   /** The start position in map pixels (the centre of the level's exit cell). */
   static int startX;
   static int startY;
   /** The speeds asked for by the keys this frame (screen x and screen y). */
   static int dx;
   static int dy;
   /** 0 free, 5 the stage has been won (the end chain runs). */
   static int state;
   static int dir;
   /** The cell the player stands on after the last move (passed to GridMap.markVisited). */
   static int cellIndex;

   /** Faces direction; turn false places the player for a new stage. */
   static void setDirection(int direction, boolean turn)
   {
      dir = direction & 3;
      animFrame = 0;
      if(!turn)
      {
         state = 0;
         moving = false;
         holdTime = 0;
         pushTime = 0;
         walkTime = 0;
      }
   }

   /** Breaks a destroyable object in the cell the player faces. */
   static void fire()
   {
      int col = (posX >> 6) / GridMap.tileWidth + (dir == RIGHT ? 1 : dir == LEFT ? -1 : 0);
      int row = (posY >> 6) / GridMap.tileHeight + (dir == DOWN ? 1 : dir == UP ? -1 : 0);
      int index = cell(col, row);
      if(index < 0)
      {
         return;
      }
      int model = GridMap.objects[index];
      if(model >= 0 && SpriteCounter.categories[model] == SpriteCounter.DESTROYABLE)
      {
         SpriteCounter.take(index);
         Spawner.destroyableCount--;
         SpriteCounter.add(SpriteCounter.BREAK_POINTS);
         EffectLayer.burst(index, 0xFF8040);
         GameScreen.setShake((short)200, (short)2);
      }
   }

   /** Moves the player for dt ms at the speeds dx (screen x) and dy (screen y). */
   static void move(int dt, int dx, int dy)
   {
      if(dx == 0 && dy == 0)
      {
         moving = false;
         holdTime = 0;
         pushTime = 0;
         return;
      }
      moving = true;
      holdTime += dt;
      // the direction: a single axis, or on a diagonal keep a facing that is one of its two
      int horizontal = dx > 0 ? RIGHT : dx < 0 ? LEFT : -1;
      int vertical = dy > 0 ? DOWN : dy < 0 ? UP : -1;
      if(vertical < 0)
      {
         dir = horizontal;
      }
      else if(horizontal < 0)
      {
         dir = vertical;
      }
      else if(dir != horizontal && dir != vertical)
      {
         dir = horizontal;
      }
      int speed = speed(dt);
      if(dx != 0 && dy != 0)
      {
         // 181 / 256 is about 1 / sqrt(2)
         speed = speed * 181 >> 8;
      }
      int oldCol = (posX >> 6) / GridMap.tileWidth;
      int oldRow = (posY >> 6) / GridMap.tileHeight;
      boolean pushed = false;
      if(dx != 0)
      {
         pushed = moveAxis(true, dx > 0 ? speed : -speed, dy == 0, dt);
      }
      if(dy != 0)
      {
         pushed |= moveAxis(false, dy > 0 ? speed : -speed, dx == 0, dt);
      }
      if(!pushed)
      {
         pushTime = 0;
      }
      int col = (posX >> 6) / GridMap.tileWidth;
      int row = (posY >> 6) / GridMap.tileHeight;
      cellIndex = cell(col, row);
      // a new cell counts for the direction it was entered in
      if(col != oldCol)
      {
         int way = col > oldCol ? RIGHT : LEFT;
         Spawner.setCount(way, Spawner.counts[way] + 1);
      }
      if(row != oldRow)
      {
         int way = row > oldRow ? DOWN : UP;
         Spawner.setCount(way, Spawner.counts[way] + 1);
      }
   }

   /** The distance of dt ms at the current speed, in 64ths of a pixel. */
   private static int speed(int dt)
   {
      int full = step;
      int ramp = threshold * 10;
      if(ramp > 0 && holdTime < ramp && startSpeed < step)
      {
         full = startSpeed + (step - startSpeed) * holdTime / ramp;
      }
      return Math.max(1, full * dt >> 4);
   }

   /**
    * Moves along one axis by d (64ths); returns true while pushing a movable object. When one
    * axis alone is asked for and the player overlaps two rows (columns) at the obstacle, it
    * slides onto the row (column) of its centre, so it passes a corner or lines up for a push.
    */
   private static boolean moveAxis(boolean horizontal, int d, boolean alone, int dt)
   {
      int size = horizontal ? GridMap.tileWidth : GridMap.tileHeight;
      int crossSize = horizontal ? GridMap.tileHeight : GridMap.tileWidth;
      int half = size * BOX >> 4;
      int other = crossSize * BOX >> 4;
      int pos = horizontal ? posX : posY;
      int cross = (horizontal ? posY : posX) >> 6;
      int next = pos + d;
      int lead = d > 0 ? (next >> 6) + half - 1 : (next >> 6) - half;
      int line = floorDiv(lead, size);
      int from = floorDiv(cross - other, crossSize);
      int to = floorDiv(cross + other - 1, crossSize);
      boolean stopped = false;
      int movable = -1;
      for(int i = from; i <= to; i++)
      {
         int index = horizontal ? cell(line, i) : cell(i, line);
         if(index < 0 || GridMap.blocked[index])
         {
            stopped = true;
         }
         else if(SpriteCounter.blocks(GridMap.objects[index]))
         {
            if(SpriteCounter.categories[GridMap.objects[index]] == SpriteCounter.MOVABLE && movable == -1)
            {
               movable = index;
            }
            else
            {
               stopped = true;
            }
         }
      }
      if(!stopped && movable == -1)
      {
         set(horizontal, next);
         return false;
      }
      // up against the obstacle: the lead edge stays in the cell before it
      int edge = d > 0 ? (line * size - half) << 6 : ((line + 1) * size + half) << 6;
      if(d > 0 ? edge > pos : edge < pos)
      {
         set(horizontal, d > 0 ? Math.min(next, edge) : Math.max(next, edge));
      }
      if(!alone)
      {
         return false;
      }
      int centreLine = floorDiv(cross, crossSize);
      int ahead = horizontal ? cell(line, centreLine) : cell(centreLine, line);
      if(from != to && ahead >= 0 && !GridMap.blocked[ahead]
            && (!SpriteCounter.blocks(GridMap.objects[ahead]) || ahead == movable))
      {
         int centre = centreLine * crossSize + (crossSize >> 1);
         int shift = Math.min(Math.abs(d), Math.abs(centre - cross) << 6);
         set(!horizontal, (horizontal ? posY : posX) + (centre > cross ? shift : -shift));
         return false;
      }
      if(!stopped && from == to)
      {
         pushTime += dt;
         if(pushTime >= PUSH_TIME)
         {
            pushTime = 0;
            push(movable, horizontal ? (d > 0 ? 1 : -1) : 0, horizontal ? 0 : (d > 0 ? 1 : -1));
         }
         return true;
      }
      return false;
   }

   private static void set(boolean horizontal, int value)
   {
      if(horizontal)
      {
         posX = value;
      }
      else
      {
         posY = value;
      }
   }

   /** Moves the object of cell index one cell by (sx, sy) when that cell is free. */
   private static void push(int index, int sx, int sy)
   {
      int target = cell(index % GridMap.columns + sx, index / GridMap.columns + sy);
      if(target < 0 || GridMap.blocked[target] || GridMap.objects[target] != -2 || GridMap.cellKinds[target] != -5)
      {
         return;
      }
      GridMap.objects[target] = GridMap.objects[index];
      GridMap.cellData[target] = GridMap.cellData[index];
      GridMap.cellKinds[target] = -4;
      SpriteCounter.take(index);
   }

   /** The walk animation (in play), and the walk into the goal once the stage is won. */
   static void advance(int dt)
   {
      if(state == 5)
      {
         // the walk into the goal: to the goal's centre (story modes) or a turn on the spot
         walkTime += dt;
         int goal = SpriteLayer.goalIndex;
         if(goal >= 0 && GameScreen.isAlternateMode())
         {
            int gx = (goal % GridMap.columns * GridMap.tileWidth + GridMap.halfTileWidth) << 6;
            int gy = (goal / GridMap.columns * GridMap.tileHeight + GridMap.halfTileHeight) << 6;
            int d = Math.max(1, step * dt >> 4);
            posX += Math.max(-d, Math.min(d, gx - posX));
            posY += Math.max(-d, Math.min(d, gy - posY));
         }
         else
         {
            dir = (walkTime / 150) & 3;
         }
         animFrame = (walkTime / FRAME_TIME) & 3;
         if(walkTime >= 800)
         {
            moving = false;
         }
         return;
      }
      if(moving)
      {
         walkTime += dt;
         animFrame = (walkTime / FRAME_TIME) & 3;
      }
      else
      {
         walkTime = 0;
         animFrame = 0;
      }
   }

   /** Draws the player at (x, y) on the view: a disc with a mark on the side it faces. */
   static void paint(Graphics g, int x, int y)
   {
      int r = GridMap.tileWidth * BOX >> 4;
      if(state == 5 && GameScreen.isAlternateMode())
      {
         // shrinks into the goal
         r = r * Math.max(0, 800 - walkTime) / 800;
      }
      if(r <= 0)
      {
         return;
      }
      // the art's place: walk frame 4 * dir + animFrame of the effects sprite
      if(state != 5)
      {
         SpriteLayer.drawFrame(g, Effects.sprite, (dir << 2) + animFrame, x, y);
      }
      g.setColor(0x000000);
      g.fillArc(x - r - 1, y - r - 1, 2 * r + 2, 2 * r + 2, 0, 360);
      g.setColor(0x3070FF);
      g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
      g.setColor(0xFFFFFF);
      g.fillArc(x - (r >> 1), y - (r >> 1), r, r, 0, 360);
      // the facing mark swings with the walk
      int swing = (animFrame & 1) == 0 ? 0 : 1;
      int fx = dir == RIGHT ? r - 2 : dir == LEFT ? -r + 2 : swing;
      int fy = dir == DOWN ? r - 2 : dir == UP ? -r + 2 : swing;
      g.setColor(0xFF2020);
      g.fillRect(x + fx - 2, y + fy - 2, 4, 4);
   }

   /** The cell index of column col and row row, or -1 outside the map. */
   static int cell(int col, int row)
   {
      if(col < 0 || row < 0 || col >= GridMap.columns || row >= GridMap.rows)
      {
         return -1;
      }
      return col + row * GridMap.columns;
   }

   private static int floorDiv(int a, int b)
   {
      return a >= 0 ? a / b : -((-a + b - 1) / b);
   }
}
