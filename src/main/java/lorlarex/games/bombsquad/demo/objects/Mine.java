/*
 * Mine that hides and reappears on a timer and explodes when the player steps on its cell while it
 * is visible. Frame 0 means visible and frame 1 hidden. addToScene records the placement time,
 * which starts the timer: after the arm delay the mine shows itself and arms, then toggles every
 * cycle delay. A visible mine under the player removes itself, queues a blast at its cell and
 * marks itself exploded.
 */
package lorlarex.games.bombsquad.demo.objects;

import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.level.GameCallback;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Scene;

public final class Mine extends Actor
{
    public static TextureGrid mineFrames;

    private long lastFlip = 0L;
    private boolean exploded = false;
    private boolean armed = false;

    private int armDelay;
    private int cycleDelay;

    public Mine(Point delays)
    {
        // The point's x is the arm delay and y the cycle delay, both in seconds; (3, 2), for
        // example, shows the mine 3 s after placement and then flips it every 2 s.
        armDelay = delays.x * 1000; // saniye
        cycleDelay = delays.y * 1000; // saniye

        if (mineFrames == null)
            mineFrames = new TextureGrid(32, 32, 2);

        sprite = new Sprite(R.drawable.mine, mineFrames);
        sprite.setFrame(1);
    }

    @Override
    public void addToScene(Scene scene)
    {
        super.addToScene(scene);
        // A nonzero lastFlip is what isPlaced reports and what lets update start timing.
        lastFlip = System.currentTimeMillis();
    }

    public void setShown(boolean show)
    {
        sprite.setFrame(show ? 0 : 1);
    }

    public void update()
    {
        // after the arm delay the mine toggles its visibility every cycle
        if (cycleDelay >= 0 && lastFlip > 0)
        {
            // A negative cycle delay skips this whole block, so the mine keeps its current frame
            // and stays hidden unless setShown is called.
            if (armed)
            {
                if (System.currentTimeMillis() - lastFlip >= cycleDelay)
                {
                    setShown(!isVisible());
                    lastFlip = System.currentTimeMillis();
                }
            }

            else
            {
                if (System.currentTimeMillis() - lastFlip >= armDelay)
                {
                    setShown(true);
                    armed = true;
                    lastFlip = System.currentTimeMillis();
                }
            }
        }

        // Collision is tested only while the mine is shown, so a hidden mine under the player does
        // nothing.
        if (isVisible())
        {
            GameCallback game = GameState.getGame();
            MovingActor player = game.getPlayer();

            if (player.getColumn() == getColumn() && player.getRow() == getRow())
            {
                removeFromScene((Scene)game);
                game.queueBlast(GameMap.coordToCell(position.x), GameMap.coordToCell(position.y), 1);
                exploded = true;
            }
        }
    }

    public boolean isPlaced()
    {
        return (lastFlip > 0L);
    }

    public boolean hasExploded()
    {
        return exploded;
    }

    public boolean isVisible()
    {
        return (sprite.getFrame() == 0);
    }
}
