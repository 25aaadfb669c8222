/*
 * Base for grid-walking actors: it turns requested directions into a heading and speed, moves the
 * actor against walls, pits and bombs, collects pickups and drops bombs. The 14-slot counters
 * array is the shared state. pickUp raises counters, setDirection reads them to derive heading and
 * speedFactor, update runs the ten-second timed effect that zeroes slots 9 to 13, and
 * performAction reads them for bomb count, power and fuse. After changing counters, pickUp and
 * update call setDirection again with the stored raw direction so speed and heading follow at
 * once. An energy bar kept 40 units above the actor shows the effect's remaining time and fades in
 * and out.
 */
package lorlarex.games.bombsquad.demo.actors;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.actors.Walker;
import lorlarex.games.bombsquad.demo.objects.Bomb;
import lorlarex.games.bombsquad.demo.objects.Item;
import lorlarex.games.bombsquad.demo.level.GameCallback;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.map.ProgressBar;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.progress.LevelStats;

import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.sound.SoundPlayer;
import com.lorlarex.libs.artenus.ui.Scene;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class MovingActor extends Walker {
    protected LevelStats stats;
    /**
     * Wall-clock milliseconds when a rare item started the timed effect; 0 means no effect is
     * running, which update and clearStun both test.
     */
    private long effectStartTime = 0;
    /**
     * Distance per unit of delta along each moving axis, set by setDirection; while it is 0 update
     * skips movement entirely, so the actor stays put until a non-zero direction is set.
     */
    public float speedFactor = 0;
    /**
     * Indexed by item type; slots 9 to 13 are the timed effects that update and clearStun zero as
     * a group.
     */
    public int[] counters = new int[14];
    /**
     * Bombs this actor has out; performAction places a new one only while this is at most
     * counters[2].
     */
    public int activeBombs;
    /**
     * Steering of -1, 0 or 1 that pulls the actor back toward its column's coordinate while it is
     * not moving horizontally; added in getDirectionX.
     */
    private float steerX;
    private float steerY;
    private boolean godMode;
    /**
     * Last non-zero heading, kept after the actor stops so getDirX and getDirY still report where
     * it last moved.
     */
    private float moveDirX;
    private float moveDirY;
    /**
     * Raw requested direction before rotation and reversal, replayed when counters change.
     */
    private int dirX;
    private int dirY;
    /**
     * Timer for the timed effect; its max of 10000 matches the 10-second limit counted in
     * milliseconds.
     */
    protected ProgressBar energy;

    protected MovingActor(int image) {
        sprite = new Sprite(R.drawable.players, new TextureGrid(48.0f, 48.0f, 8));
        sprite.setFrame(image);
        activeBombs = 0;
        energy = new ProgressBar(10000);
        energy.setBarColor(0.5f, 0, 0);
        // Hidden until a rare item starts a timed effect.
        energy.setAlpha(0);
    }

    @Override public final void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Keeping this here means every position change, including the pit snap in update, moves
        // the bar with the actor.
        energy.setPosition(x, y - 40);
    }

    @Override public final void takeDamage(int damage) {
        // In god mode the actor ignores damage, including negative damage used as
        // healing.
        if (!godMode) {
            super.takeDamage(damage);
        }
    }

    protected final void setDirection(int x, int y) {
        // Remember the requested direction so it can be applied again later.
        dirX = x;
        dirY = y;
        // A dead actor (health 0 or less) keeps its previous heading and speed; only the raw
        // direction is stored.
        if (healthBar.value > 0) {
            if (counters[12] > 0) {
                // Rotate the direction by 90 degrees.
                directionX = -y;
                // For example, a request of (1,0) becomes (0,1).
                directionY = x;
            } else {
                directionX = x;
                directionY = y;
            }

            // Reverse the direction while counter 11 is odd.
            if (counters[11] % 2 == 1) {
                directionX = -directionX;
                directionY = -directionY;
            }

            if (directionX == 0 && directionY == 0) {
                setWalking(false);
            }
            else {
                // We're moving, so copy these to animate bullets, etc.
                moveDirX = directionX;
                moveDirY = directionY;

                // Determine rotation depending on vertical/horizontal movement.
                float angle = 0;
                // A downward heading (0,1) falls through all three tests and keeps angle 0.
                if (directionX > 0 && directionY == 0) {
                    angle = 270;
                }
                else if (directionX == 0 && directionY < 0) {
                    angle = 180;
                }
                else if (directionX < 0 && directionY == 0) {
                    angle = 90;
                }

                // Counter 9 freezes the actor: speed 0 makes update skip movement, while the
                // sprite still turns and counts as walking.
                if (counters[9] > 0) {
                    speedFactor = 0;
                }
                else {
                    // Speed grows with counter 0; counter 13 adds a large boost.
                    speedFactor = (counters[13] > 0 ? 1680.0f : 0) + (counters[0] + 4) * 20.0f;
                }

                setRotation(angle);
                setWalking(true);
            }
        }
    }

    public final void setStats(LevelStats stats) {
        this.stats = stats;
    }

    @Override public final void addToScene(Scene scene) {
        super.addToScene(scene);
        scene.add(energy, 1);
    }

    /**
     * Default ignores input and reports it as unhandled.
     */
    public boolean handleInput(InputState input) {
        return false;
    }

    /**
     * Rare items start the timed effect, medium items replace whichever of slots 5 to 8 is held,
     * and other types stack up to 6; surplus pickups become 3 score points when stats is set.
     */
    public void pickUp(int type) {
        if (Item.isRare(type)) {
            // A second rare pickup restarts the clock, so the effect again lasts a full ten
            // seconds from now.
            effectStartTime = System.currentTimeMillis();
            energy.setValue(100);
            energy.setAlpha(1);
            counters[type] = 1;
            // Re-applied so a rotation, reversal, freeze or boost takes effect now instead of on
            // the next direction change.
            setDirection(dirX, dirY);
        } else if (Item.isMedium(type)) {
            // Taking an item that is already held gives bonus points instead.
            boolean held = counters[type] != 0;
            // Clearing slots 5 to 8 before setting the new type means picking a medium item drops
            // any other held in those slots.
            counters[8] = counters[7] = counters[6] = counters[5] = 0;
            counters[type] = 1;
            if (held) {
                if (stats != null) {
                    stats.score += 3;
                }
            }
            GameState.getGame().selectItem(this, type);
        }
        else {
            // For example, a count of 5 rises to 6; at 6, further pickups only add score.
            if (counters[type] < 6) {
                counters[type]++;
            }
            else {
                if (stats != null) {
                    stats.score += 3;
                }
            }
        }
    }

    public final void setGodMode(boolean godMode) {
        this.godMode = godMode;
    }

    public void update(float delta) {
        GameCallback game = GameState.getGame();
        GameMap map = game.getLevel();

        // Outside a 4-unit dead zone, steer toward the column's coordinate; e.g. 10 units to its
        // left gives steerX = 1, and 3 units off gives 0.
        if (directionX == 0) {
            if (Math.abs(GameMap.cellToCoord(getColumn()) - position.x)
                    > 4.0f) {
                steerX = Math.signum(GameMap.cellToCoord(getColumn()) - position.x);
            } else {
                steerX = 0;
            }
        }
        else {
            steerX = 0;
        }
        if (directionY == 0) {
            if (Math.abs(GameMap.cellToCoord(getRow()) - position.y)
                    > 4.0f) {
                steerY = Math.signum(GameMap.cellToCoord(getRow()) - position.y);
            } else {
                steerY = 0;
            }
        }
        else {
            steerY = 0;
        }

        // Timed effects run out after ten seconds.
        if (effectStartTime > 0) {
            int timeElapsed = (int)(System.currentTimeMillis() - effectStartTime);
            if (timeElapsed > 10000) {
                // Zeroes slots 9 to 13, since the end index 14 is exclusive.
                Arrays.fill(counters, 9, 14, 0);
                effectStartTime = 0;
                // Re-applying the direction lets speed and heading lose the effects at once.
                setDirection(dirX, dirY);
            }
            else {
                // For example, 3000 ms into the effect the bar shows 7000 of 10000.
                energy.setValue(10000 - timeElapsed);
                if (energy.getAlpha() < 1) {
                    // Fades in by 0.05 per update, reaching full in 20 updates.
                    energy.setAlpha(energy.getAlpha() + 0.05f);
                }
            }
        }
        else {
            if (energy.getAlpha() > 0) {
                // Fades out at the same 0.05 per update once no effect is running.
                energy.setAlpha(energy.getAlpha() - 0.05f);
            }
        }

        // Skipped when stopped, frozen or before any direction was set.
        if (speedFactor != 0) {
            // Process moving.
            int dirX = (int)Math.signum(getDirectionX());
            int dirY = (int)Math.signum(getDirectionY());
            // For example, speedFactor 120 and delta 0.05 move 6 units along each non-zero axis.
            float targetX = position.x + dirX * delta * speedFactor;
            float targetY = position.y + dirY * delta * speedFactor;
            int targetI = GameMap.coordToCell(targetX);
            int targetJ = GameMap.coordToCell(targetY);

            // God mode skips this clamp, so the actor can walk through closed tiles.
            if (!godMode && (dirX != 0 || dirY != 0)) {
                // Stop the player just before the next closed tile in the
                // direction of movement.
                int i = GameMap.coordToCell(position.x);
                int j = GameMap.coordToCell(position.y);
                // Scans cell by cell from the current cell to the first closed tile along the
                // heading.
                while (map.isOpenTile(i, j)) {
                    i += dirX;
                    j += dirY;
                }
                if (dirX > 0) {
                    // Keeps the target at least 51 units short of that tile's coordinate; e.g. a
                    // tile at 300 caps targetX at 249.
                    targetX = Math.min(GameMap.cellToCoord(i) - 51.0f, targetX);
                } else if (dirX < 0) {
                    targetX = Math.max(GameMap.cellToCoord(i) + 51.0f, targetX);
                }
                if (dirY > 0) {
                    targetY = Math.min(GameMap.cellToCoord(j) - 51.0f, targetY);
                } else if (dirY < 0) {
                    targetY = Math.max(GameMap.cellToCoord(j) + 51.0f, targetY);
                }
                // Recomputed because the clamp may have pulled the target back into another cell.
                targetI = GameMap.coordToCell(targetX);
                targetJ = GameMap.coordToCell(targetY);
            }

            // Landing on a pit snaps to the target cell's centre.
            if (map.isPitAt(targetX, targetY)) {
                // Snap to the centre of the target cell.
                setPosition(GameMap.cellToCoord(targetI),
                        GameMap.cellToCoord(targetJ));
                // A pit landing skips the bomb and pickup checks for this update.
                falling = true;
            }
            else {
                // Check if there's a bomb in the way.
                ArrayList<Bomb> bombs = game.getBombs();
                boolean pathClear = true;
                int i;
                for (i = 0; i < bombs.size(); i++) {
                    Bomb bomb = bombs.get(i);
                    // A bomb in the actor's own cell does not block, so the actor can walk off a
                    // bomb it just dropped.
                    if (bomb.getColumn() == targetI &&
                            bomb.getRow() == targetJ &&
                            (bomb.getColumn() != getColumn() ||
                             bomb.getRow() != getRow())) {
                        // It's a bomb, cannot step here. Instead, let's shove it.
                        bomb.velocityX = counters[3] * dirX * 20.0f;
                        bomb.velocityY = counters[3] * dirY * 20.0f;
                        pathClear = false;
                    }
                }
                // Any blocking bomb leaves the actor where it is for this update.
                if (pathClear) {
                    setPosition(targetX, targetY);
                    ArrayList<Item> items = game.getPickups();
                    for (i = 0; i < items.size(); i++) {
                        Item pick = items.get(i);
                        // Only the first item on the target cell is considered; one that is no
                        // longer fresh still ends the search.
                        if (pick.getColumn() == targetI && pick.getRow() == targetJ) {
                            if (pick.isFresh()) {
                                pickUp(pick.getType());
                                game.showStripMessage(GameState.getResources()
                                        .getStringArray(R.array.item_names)[pick.getType()] + '!');
                                SoundPlayer.playSound(R.raw.item);
                                // These 2 points go to the game's stats, separate from the 3-point
                                // surplus bonus in pickUp.
                                game.getStats().score += 2;
                                pick.collect();
                            }
                            break;
                        }
                    }
                    // Counter 10 tries to drop a bomb after every successful step; performAction
                    // refuses while a bomb already sits in the cell.
                    if (counters[10] > 0) {
                        performAction(16);
                    }
                }
            }
        }
    }

    /**
     * Code 16 drops a bomb at the actor's cell; any other code goes to the game's trigger handler.
     */
    protected final void performAction(int buttonCode) {
        GameCallback game = GameState.getGame();
        if (buttonCode == 16) {
            int posX = GameMap.coordToCell(position.x);
            int posY = GameMap.coordToCell(position.y);

            // Check for a conflicting bomb. There should be at most one per cell.
            ArrayList<Bomb> bombs = game.getBombs();
            boolean bombFound = false;
            for (int i = 0; i < bombs.size(); i++) {
                Bomb bomb = bombs.get(i);
                if (bomb.getColumn() == posX && bomb.getRow() == posY) {
                    bombFound = true;
                    break;
                }
            }
            // Allows counters[2] + 1 bombs at once; with counters[2] = 0 one bomb can be out.
            if (!bombFound && activeBombs <= counters[2]) {
                int power = counters[1] + 1;
                Bomb bomb = new Bomb(this, power,
                        counters[8] > 0 ? 16000 : 4000);
                // Placed at the cell's coordinate, not the actor's exact position.
                bomb.setPosition(GameMap.cellToCoord(posX),
                        GameMap.cellToCoord(posY));
                stats.bombs += 1;
                game.addBomb(bomb);
                activeBombs++;
            }
        }
        else {
            game.onTrigger(this);
        }
    }

    @Override public final float getDirectionX() {
        // The steering term is scaled so that, multiplied by speedFactor, it comes to 60; e.g.
        // speedFactor 120 and steerX 1 add 0.5. update uses only the sign.
        return super.getDirectionX() + steerX * 60.0f / speedFactor;
    }

    @Override public final float getDirectionY() {
        return super.getDirectionY() + steerY * 60.0f / speedFactor;
    }

    @Override protected final void onDeath() {
        // For example, health at -150 shows frame 7, and health at -50 shows frame 6.
        if (healthBar.value < -100) {
            sprite.setFrame(7);
        }
        else {
            sprite.setFrame(6);
        }
    }

    public final LevelStats getStats() {
        return stats;
    }

    public final float getDirX() {
        return moveDirX;
    }

    public final float getDirY() {
        return moveDirY;
    }

    /**
     * Returns whether the actor was hurt or had any timed effect; if so it also lowers counters[7]
     * and heals 30.
     */
    public final boolean clearStun() {
        boolean detected = false;
        if (healthBar.value < healthBar.max) {
            detected = true;
        }
        // Reset even when nothing is found, so update stops the timer and fades the bar.
        effectStartTime = 0;
        for (int i = 9; i < 14; i++) {
            if (counters[i] > 0) {
                counters[i] = 0;
                detected = true;
            }
        }
        if (detected) {
            counters[7]--;
            // Negative damage heals, but in god mode takeDamage ignores it.
            takeDamage(-30);
        }
        return detected;
    }
}
