/*
 * Enemy that patrols a loop of waypoints and shoots any actor straight ahead within three cells,
 * at most once every 2 seconds. The constructor heads for the first point, and onArrived advances
 * the index and wraps to the start. Each movement update probes along the facing and fires a
 * 20-damage shot with an animation and a sound. It drops the animation listener once the sprite is
 * back on frame 0.
 */
package lorlarex.games.bombsquad.demo.bosses;

import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.level.GameCallback;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.graphics.animation.FrameAnimation;
import com.lorlarex.libs.artenus.sound.SoundPlayer;

public final class GunTurret extends Enemy {
    private long lastFireTime = 0;
    private Point[] points;
    private int pointIndex;

    /**
     * points needs at least one entry: points[0] is read at once and onArrived wraps modulo its
     * length.
     */
    public GunTurret(Point[] points) {
        super(0);
        this.points = points;
        pointIndex = 0;
        setTarget(points[0].x, points[0].y);
        if (!GameState.isGuideShown(6)) {
            GameState.getGame().showBanner(GameState.getResources().getString(R.string.game_tip),
                    GameState.getResources().getStringArray(R.array.guide_items)[6]);
            GameState.markGuideShown(6);
        }
    }

    private void fire() {
        sprite.setFrame(1);
        // Plays the firing frames and ends on frame 0, which updateMovement watches for.
        sprite.setListener(new FrameAnimation(new int[]{1, 2, 3, 3, 4, 0}, 1));
        SoundPlayer.playSound(R.raw.gun);
    }

    @Override public int getPriority() {
        return 15;
    }

    @Override public void updateMovement(float delta) {
        super.updateMovement(delta);
        GameCallback game = GameState.getGame();

        // Probes 60, 120 and 180 units along the facing, stopping at the first
        // closed spot so shots never pass through walls.
        for (int i = 1; i < 4; i++) {
            float targetX = position.x + i * GameMap.CELL * directionX;
            float targetY = position.y + i * GameMap.CELL * directionY;
            GameMap map = game.getLevel();
            if (!map.isOpenAt(targetX, targetY)) {
                break;
            }
            MovingActor target = game.findActorAt(this, targetX, targetY);
            if (target != null) {
                // The cooldown covers all three probes, so two actors in line still take only one
                // shot per 2 seconds.
                if (System.currentTimeMillis() - lastFireTime > 2000) {
                    fire();
                    target.takeDamage(20);
                    lastFireTime = System.currentTimeMillis();
                }
            }
        }

        // Frame 0 ends the sequence 1, 2, 3, 3, 4, 0, so the listener is dropped there.
        if (sprite.getFrame() == 0) {
            sprite.setListener(null);
        }
    }

    @Override protected void onArrived() {
        // For example, with 3 points, index 2 wraps back to 0.
        pointIndex = (pointIndex + 1) % points.length;
        setTarget(points[pointIndex].x, points[pointIndex].y);
    }

    @Override public boolean isBoss() {
        return false;
    }
}
