/*
 * Enemy that chases the player's cell and fires along its facing at any actor within three cells,
 * at most once every 2 seconds. Each movement update retargets the player while at least 60 units
 * away and stops walking when closer. It then probes up to three cells ahead, stopping at a closed
 * spot, and deals 20 damage with an animation and a sound.
 */
package lorlarex.games.bombsquad.demo.bosses;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.level.GameCallback;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.graphics.animation.FrameAnimation;
import com.lorlarex.libs.artenus.sound.SoundPlayer;

public final class TrackingGunner extends Enemy {
    private long lastFireTime = 0;

    public TrackingGunner() {
        super(4);
    }


    private void fire() {
        sprite.setFrame(12);
        sprite.setListener(new FrameAnimation(new int[]{12, 13, 14, 14, 15, 11}, 1));
        SoundPlayer.playSound(R.raw.gun);
    }

    @Override public int getPriority() {
        return 25;
    }

    @Override public void updateMovement(float delta) {
        super.updateMovement(delta);
        GameCallback game = GameState.getGame();

        MovingActor player = game.getPlayer();
        // At 60 units or more it keeps chasing; closer than that it halts and shoots along its
        // facing.
        if (distanceTo(player) >= 60.0f) {
            setTarget(GameMap.coordToCell(player.getX()),
                    GameMap.coordToCell(player.getY()));
        }
        else {
            setWalking(false);
        }

        for (int i = 1; i < 4; i++) {
            float targetX = position.x + i * GameMap.CELL * directionX;
            float targetY = position.y + i * GameMap.CELL * directionY;
            GameMap map = game.getLevel();
            if (!map.isOpenAt(targetX, targetY)) {
                break;
            }
            MovingActor target = game.findActorAt(this, targetX, targetY);
            if (target != null) {
                // The cooldown covers all three probes, so only one actor is hit per 2 seconds.
                if (System.currentTimeMillis() - lastFireTime > 2000) {
                    fire();
                    target.takeDamage(20);
                    lastFireTime = System.currentTimeMillis();
                }
            }
        }

        // The animation ends on frame 11, the gunner's resting frame.
        if (sprite.getFrame() == 11) {
            sprite.setListener(null);
        }
    }

    @Override protected void onArrived() {
        // Stops on the target cell until the next update retargets the player.
        setWalking(false);
    }

    @Override public boolean isBoss() {
        return false;
    }
}
