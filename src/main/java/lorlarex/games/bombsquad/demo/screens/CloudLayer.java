/*
 * A cloud sprite actor that starts at a given x and a random height. scroll moves it left by 10
 * units per unit of delta, and isOffScreen reports when its x drops below -256, so a caller can
 * detach it from the scene it was added to.
 */
package lorlarex.games.bombsquad.demo.screens;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;

import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Scene;

import java.lang.ref.WeakReference;

public final class CloudLayer extends Actor {

    private CloudLayer() {
    }

    public static CloudLayer create( float startX ) {
        final TextureGrid cloudSheet = new TextureGrid( 512f, 280f, 1 );
        final CloudLayer layer = new CloudLayer();
        layer.sprite = new Sprite( R.raw.clouds, cloudSheet );
        // Random height between 80 and 200
        layer.sprite.setPosition( startX, 80 + 120 * (float) Math.random() );
        return layer;
    }

    private WeakReference<Scene> viewRef = null;

    @Override
    public void addToScene(Scene view) {
        super.addToScene(view);
        viewRef = new WeakReference<Scene>(view);
    }

    public void scroll(float delta) {
        sprite.translate(-delta * 10, 0);
    }

    public void detach() {
        // Does nothing if the layer was never added, was already detached, or its scene was
        // collected. Clearing the reference makes repeat calls no-ops.
        if (viewRef != null && viewRef.get() != null) {
            super.removeFromScene( viewRef.get() );
            viewRef = null;
        }
    }

    public boolean isOffScreen() {
        return sprite.getPosition().x < -256;
    }
}
