/*
 * Stationary enemy that faces one fixed direction and shoots any actor in line within seven cells,
 * with the line ending at the first closed spot. A shot does 40 damage and plays an animation and
 * a sound. It fires at most once per 5 seconds. The animation listener is cleared once the sprite
 * returns to frame 5.
 */
package lorlarex.games.bombsquad.demo.bosses;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.level.GameCallback;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.graphics.animation.FrameAnimation;
import com.lorlarex.libs.artenus.sound.SoundPlayer;

public final class SniperTurret extends Enemy {
    private long lastFireTime = 0;

    public SniperTurret(int direction) {
        super(1);
        // 400 health.
        healthBar.max = 400;
        healthBar.value = healthBar.max;
        // 0 gives (1,0), 1 gives (0,-1), 2 gives (-1,0); any other value, including 3, gives
        // (0,1).
        switch (direction) {
            default:
                setDirection(0, 1);
                break;
            case 0:
                setDirection(1, 0);
                break;
            case 1:
                setDirection(0, -1);
                break;
            case 2:
                setDirection(-1, 0);
                break;
        }
        // Not walking: the direction only aims the line of fire.
        setWalking(false);

        if (!GameState.isGuideShown(8)) {
            GameState.getGame().showBanner(GameState.getResources().getString(R.string.game_tip),
                    GameState.getResources().getStringArray(R.array.guide_items)[8]);
            GameState.markGuideShown(8);
        }
    }

    private void fire() {
        sprite.setFrame(6);
        sprite.setListener(new FrameAnimation(new int[]{6, 7, 8, 9, 9, 5}, 1));
        SoundPlayer.playSound(R.raw.sniper);
    }

    @Override public int getPriority() {
        return 20;
    }

    @Override public void updateMovement(float delta) {
        super.updateMovement(delta);
        GameCallback game = GameState.getGame();

        // Probes cells 1 to 7 ahead; a closed spot ends the line of fire so shots never pass
        // through walls.
        for (int i = 1; i < 8; i++) {
            float targetX = position.x + i * GameMap.CELL * directionX;
            float targetY = position.y + i * GameMap.CELL * directionY;
            GameMap map = game.getLevel();
            if (!map.isOpenAt(targetX, targetY)) {
                break;
            }
            MovingActor target = game.findActorAt(this, targetX, targetY);
            if (target != null) {
                // The 5-second cooldown covers every probe, so only one actor is hit per shot.
                if (System.currentTimeMillis() - lastFireTime > 5000) {
                    fire();
                    target.takeDamage(40);
                    lastFireTime = System.currentTimeMillis();
                }
            }
        }

        // Frame 5 ends the sequence 6, 7, 8, 9, 9, 5, so the listener is dropped there.
        if (sprite.getFrame() == 5) {
            sprite.setListener(null);
        }
    }

    /**
     * Empty, since the turret never walks toward a target.
     */
    @Override protected void onArrived() {

    }

    @Override public boolean isBoss() {
        return false;
    }
}
