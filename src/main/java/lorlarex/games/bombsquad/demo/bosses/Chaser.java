/*
 * Enemy that walks toward the player's cell and blows itself up on contact. Each movement update
 * retargets the player's cell, but within 60 units it deals itself 30 damage instead. The first
 * damage from any source queues a radius-2 blast at its own cell. Its guide banner shows only
 * while guide 5 is unmarked.
 */
package lorlarex.games.bombsquad.demo.bosses;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.level.GameCallback;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.progress.GameState;

public final class Chaser extends Enemy {
    private boolean exploded;

    public Chaser() {
        super(2);
        exploded = false;
        // 20 health, below the 30-point contact hit it deals itself.
        healthBar.max = 20;
        healthBar.value = healthBar.max;
        if (!GameState.isGuideShown(5)) {
            GameState.getGame().showBanner(GameState.getResources().getString(R.string.game_tip),
                    GameState.getResources().getStringArray(R.array.guide_items)[5]);
            GameState.markGuideShown(5);
        }
    }

    @Override public void takeDamage(int damage) {
        super.takeDamage(damage);
        // Only the first hit sets off a radius-2 blast at its cell.
        if (!exploded) {
            // Set before queuing, so later hits never queue a second blast.
            exploded = true;
            GameState.getGame().queueBlast(GameMap.coordToCell(position.x),
                    GameMap.coordToCell(position.y), 2);
        }
    }

    @Override public int getPriority() {
        return 5;
    }

    @Override public void updateMovement(float delta) {
        super.updateMovement(delta);
        GameCallback game = GameState.getGame();

        MovingActor player = game.getPlayer();
        if (player != null) {
            // Within 60 units it damages itself, which sets off the blast, instead of moving
            // closer.
            if (distanceTo(player) <= 60.0f) {
                takeDamage(30);
            }
            else {
                setTarget(GameMap.coordToCell(player.getX()),
                        GameMap.coordToCell(player.getY()));
            }
        }
    }

    @Override protected void onArrived() {
        // Stops on the target cell until the next update sets a new one.
        setWalking(false);
    }

    @Override public boolean isBoss() {
        return false;
    }
}
