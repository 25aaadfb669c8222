/*
 * Gas trap made of a machine sprite, a rectangle of cells and an optional gas cloud sprite.
 * updateGas adds the machine to the game scene once its cell is shown on the map, and adds the
 * cloud once the cloud's cell is shown. applyGas, throttled by wall-clock time, then damages a
 * player standing inside the rectangle while the cloud exists and the machine is active. Frame 0
 * marks a machine with a cloud and frame 1 one without.
 */
package lorlarex.games.bombsquad.demo.objects;

import android.graphics.Point;
import android.graphics.Rect;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.ui.Scene;

public final class GasMachine extends Actor
{
    private Sprite gasCloud = null;
    private boolean active = false;
    private boolean triggered = false;
    private boolean warned = false;
    private long lastCheck = 0L;
    /**
     * Starting with left and top at 100 and right and bottom at 0 lets the points pull each edge
     * outward, so the loop ends with the minimum and maximum coordinates of the four points when
     * they lie within 0..100.
     */
    private Rect area = new Rect(100, 100, 0, 0);

    public GasMachine(Point[] values)
    {
        Point point;

        // the first four points span the gas area
        for (int i = 0; i < 4; i++)
        {
            // values needs at least four points; for example (3,5), (10,5), (3,9) and (10,9) give
            // left 3, right 10, top 5 and bottom 9.
            point = values[i];

            // Each point may widen both sides of an axis, so the order of the points does not
            // matter.
            if (point.x < area.left)
                area.left = point.x;

            if (point.x > area.right)
                area.right = point.x;

            if (point.y < area.top)
                area.top = point.y;

            if (point.y > area.bottom)
                area.bottom = point.y;
        }

        sprite = new Sprite(R.drawable.gas_machine, bodyShape);

        // A fifth point, if present, is the cloud's cell; any further points are ignored.
        if (values.length > 4)
        {
            gasCloud = createGasCloud(values[4]);
            sprite.setFrame(0);
        }

        else
        {
            sprite.setFrame(1);
        }
    }

    public static Sprite createGasCloud(Point coord)
    {
        Sprite cloud = new Sprite(R.raw.gas_panel, smallShape);
        // Converts the cell indexes to scene coordinates; getGasX and getGasY convert them back.
        cloud.setPosition(GameMap.cellToCoord(coord.x), GameMap.cellToCoord(coord.y));
        return cloud;
    }

    public void setGasCloud(Sprite gasCloud)
    {
        this.gasCloud = gasCloud;
        sprite.setFrame((gasCloud == null) ? 1 : 0);
    }

    @Override
    public void removeFromScene(Scene scene)
    {
        // Clearing the cloud makes hasGasCloud false and stops applyGas from dealing damage; the
        // machine sprite itself is only switched to frame 1 here.
        scene.remove(gasCloud);
        sprite.setFrame(1);
        gasCloud = null;
    }

    public boolean hasGasCloud()
    {
        return (gasCloud != null);
    }

    public int getGasX()
    {
        // Requires a cloud; updateGas checks gasCloud before calling these.
        return GameMap.coordToCell(gasCloud.getPosition().x);
    }

    public int getGasY()
    {
        return GameMap.coordToCell(gasCloud.getPosition().y);
    }

    public void updateGas()
    {
        GameMap map = GameState.getGame().getLevel();

        // The active and triggered flags make each add happen only once, even though updateGas
        // runs repeatedly.
        if (!active && map.isShown(getColumn(), getRow()))
        {
            addToScene((Scene)GameState.getGame());
            active = true;
        }

        if (!triggered && gasCloud != null && map.isShown(getGasX(), getGasY()))
        {
            ((Scene)GameState.getGame()).add(gasCloud, 0);
            triggered = true;
        }
    }

    public void applyGas()
    {
        long time = System.currentTimeMillis();

        // 50 milisaniyede birkere kontrol et
        if (time - lastCheck > 50L)
        {
            MovingActor player = GameState.getGame().getPlayer();

            // The bounds are inclusive on both ends and are compared with the player's column and
            // row. Each passing check deals 1 damage, and lastCheck advances even when the player
            // is outside the rectangle.
            if (gasCloud != null && active && player.getColumn() >= area.left && player.getRow() >= area.top
                    && player.getColumn() <= area.right && player.getRow() <= area.bottom)
            {
                // The strip message is shown only on this machine's first hit.
                if (!warned)
                {
                    GameState.getGame().showStripMessage(
                            GameState.getResources().getString(R.string.message_gas));
                    warned = true;
                }

                player.takeDamage(1);
            }

            lastCheck = time;
        }
    }
}
