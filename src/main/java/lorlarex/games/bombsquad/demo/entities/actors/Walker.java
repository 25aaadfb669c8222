/*
 * Adds a walking body on top of Actor: a looping five-frame walk sprite drawn under the subclass's
 * sprite, and a health bar kept 60 units above the walker. setPosition moves all three together.
 * setWalking starts or stops the walk cycle by attaching or removing the animation listener.
 * takeDamage and shrink lead to the subclass's onDeath and to removal from the active game scene.
 */
package lorlarex.games.bombsquad.demo.entities.actors;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.map.ProgressBar;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.graphics.animation.FrameAnimation;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Scene;

public abstract class Walker extends Actor {
    // Visual components which make the walker looks alive
    private static TextureGrid shape;
    private Sprite animatedSprite;
    private FrameAnimation walkAnimation;

    // Walk related data
    protected float directionX;
    protected ProgressBar healthBar;
    protected float directionY;
    public boolean falling = false;
    public float range;

    protected Walker() {
        if (shape == null)
            shape = new TextureGrid(48, 48, 5);

        // Default reach of 60 units; the field is public, so other code may change it.
        range = 60;
        animatedSprite = new Sprite(R.drawable.walk, shape);
        walkAnimation = new FrameAnimation(new int[] { 0, 1, 2, 3, 4 }, 2);
        healthBar = new ProgressBar(100);
    }

    public final void shrink(float amount) {
        // Scale never drops below 0.1, and reaching that floor kills the walker. For example,
        // scale 0.15 shrunk by 0.1 clamps to 0.1 and deals health plus 100 damage, leaving health
        // at -100.
        float scale = Math.max(0.1f, animatedSprite.getScale().x - amount);
        falling = true;
        if(scale > 0.1f){
            sprite.setScale(scale);
            animatedSprite.setScale(scale);
        }else
            this.takeDamage(healthBar.value + 100);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        animatedSprite.setPosition(x, y);
        healthBar.setPosition(x, y - 60);
    }

    /**
     * Health can go below zero, e.g. health 90 taking 95 damage gives -5, which calls onDeath
     * before removal.
     */
    public void takeDamage(int amount) {
        // Negative damage heals, but not beyond the maximum
        healthBar.value = Math.min(healthBar.value - amount, healthBar.max);
        // Is the walker killed?
        if (healthBar.value <= 0) {
            onDeath();
            // Removal uses the game as the scene, which must be the active scene.
            removeFromScene(((Scene) GameState.getGame()));
        }
    }

    protected abstract void onDeath();

    protected final void setWalking(boolean active) {
        if (active)
        	animatedSprite.setListener(walkAnimation);
        else
        	animatedSprite.setListener(null);
    }

    protected final void setRotation(float degrees) {
    	sprite.setRotation(degrees);
    	animatedSprite.setRotation(degrees);
    }

    public final int getHealth() {
        return healthBar.value;
    }

    public final ProgressBar getHealthBar() {
        return healthBar;
    }

    public float getDirectionX() {
        return directionX;
    }

    public float getDirectionY() {
        return directionY;
    }

    @Override
    public void addToScene(Scene scene) {
        // The walk sprite goes on layer 0 so the subclass sprite and the health bar on layer 1
        // draw over it.
        scene.add(animatedSprite, 0);
        scene.add(healthBar, 1);
        scene.add(sprite, 1);
    }

    @Override
    public final void removeFromScene(Scene scene) {
        scene.remove(animatedSprite);
        scene.remove(healthBar);
    }
}
