/*
 * Plays a one-shot fire animation. The constructor puts an 11-frame sprite on scene layer 1 and
 * registers itself as that sprite's update listener. Each update steps the frame and grows the
 * sprite until the last frame, when the sprite is taken out of the active game scene.
 */
package lorlarex.games.bombsquad.demo.entities.actors;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.graphics.animation.UpdateListener;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Scene;

public final class Flame extends Actor implements UpdateListener {
    private static TextureGrid flameShape;
    private long lastTick = 0;

    public Flame(Scene scene) {
        if (flameShape == null) {
            flameShape = new TextureGrid(96, 96, 11);
        }

        sprite = new Sprite(R.drawable.fire, flameShape);
        sprite.setFrame(0);
        sprite.setScale(1.25f);
        sprite.setListener(this);
        scene.add(sprite, 1);
    }

    // Advances the flame frame and grows it, removing it after the last frame
    @Override
    public void onUpdate(com.lorlarex.libs.artenus.render.Actor target, float seconds) {
        long time = System.currentTimeMillis();
        // Paced by wall-clock time, not the seconds argument: one step per 60 ms. Because lastTick
        // starts at 0, the first update steps at once.
        if (time - lastTick > 60) {
        	Sprite flame = (Sprite) target;
            lastTick = time;
            if (flame.getFrame() < 10) {
            	flame.setFrame(flame.getFrame() + 1);
            	flame.setScale(flame.getScale().x + 0.02f);
            } else
            	((Scene) GameState.getGame()).remove(sprite);
        }
    }
}
