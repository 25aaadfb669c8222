package lorlarex.games.bombsquad.demo.entities.actors;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.render.c;
import com.lorlarex.libs.artenus.render.d;
import com.lorlarex.libs.artenus.render.f;

public final class Flame extends Actor implements com.lorlarex.libs.artenus.c.a.a_2 {
    private static d flameShape;
    private long lastTick = 0;

    public Flame(com.lorlarex.libs.artenus.ui.c scene) {
        if (flameShape == null) {
            // Shared by every flame and created on first use.
            flameShape = new d(96, 96, 11);
        }

        sprite = new c(R.drawable.fire, flameShape);
        sprite.a(0);
        sprite.b(1.25f);
        sprite.a(this);
        scene.a(sprite, 1);
    }

    // Advances the flame frame and grows it, removing it after the last frame
    @Override
    public void a(f target, float arg1) {
        long time = System.currentTimeMillis();
        // Steps at most once every 60 ms, whatever the frame rate.
        if (time - lastTick > 60) {
        	c origin = (c) target;
            lastTick = time;
            // Frames 0..10: each step advances one frame and grows the scale by 0.02, from 1.25 to
            // 1.45.
            if (origin.d() < 10) {
            	origin.a(origin.d() + 1);
            	origin.b(origin.i().a + 0.02f);
            } else
            	((com.lorlarex.libs.artenus.ui.c) GameState.getDatabase()).a(sprite);
        }
    }
}
