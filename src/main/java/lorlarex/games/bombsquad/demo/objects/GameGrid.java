/*
 * Teleport tile. It reads its destination from a map entry and marks itself revealed once added to
 * a scene. On each update it sends the player to that destination, with a stage blur, whenever the
 * player stands on the tile's column and row.
 */
package lorlarex.games.bombsquad.demo.objects;

import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.level.GameCallback;
import lorlarex.games.bombsquad.demo.level.GameScene;
import lorlarex.games.bombsquad.demo.map.MapObject;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.ui.Scene;

public final class GameGrid extends Actor
{
    private boolean revealed = false;
    private int targetX, targetY;

    public GameGrid(MapObject entry)
    {
        // The entry value must be a Point; its x and y are passed unchanged to teleportPlayer.
        Point target = (Point)entry.getValue();

        targetX = target.x;
        targetY = target.y;
        sprite = new Sprite(R.drawable.game_grid, GameScene.tileFrames);
        sprite.setFrame(1);
    }

    @Override
    public void addToScene(Scene scene)
    {
        super.addToScene(scene);
        revealed = true;
    }

    public boolean isRevealed()
    {
        return revealed;
    }

    public void update()
    {
        GameCallback game = GameState.getGame();
        MovingActor player = game.getPlayer();

        if (player.getColumn() == getColumn() && player.getRow() == getRow())
        {
            // The check repeats on every update, so it fires each time the player occupies this
            // tile's cell.
            game.teleportPlayer(targetX, targetY);
            ((Scene)game).getStage().setBlur(0.25f);
        }
    }
}
