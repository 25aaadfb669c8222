package lorlarex.games.bombsquad.demo.entities.actors;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.map.ProgressBar;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.c.a.b;
import com.lorlarex.libs.artenus.render.c;
import com.lorlarex.libs.artenus.render.d;

public abstract class Walker extends Actor {
    // Visual components which make the walker looks alive
    private static d shape;
    private c animatedSprite;
    private b walkAnimation;

    // Walk related data
    protected float speed;
    protected ProgressBar healthBar;
    protected float height;
    public boolean moving = false;
    public float range;

    protected Walker() {
        if (shape == null)
            shape = new d(48, 48, 5);

        range = 60;
        animatedSprite = new c(R.drawable.walk, shape);
        walkAnimation = new b(new int[] { 0, 1, 2, 3, 4 }, 2);
        healthBar = new ProgressBar(100);
    }

    public final void slowDown(float amount) {
        // Scale never goes below 0.1; reaching that floor kills the walker.
        float scale = Math.max(0.1f, animatedSprite.i().a - amount);
        moving = true;
        if(scale > 0.1f){
            sprite.b(scale);
            animatedSprite.b(scale);
        }else
            this.takeDamage(healthBar.value + 100);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        animatedSprite.a(x, y);
        // The health bar sits 60 units above the walker.
        healthBar.a(x, y - 60);
    }

    public void takeDamage(int amount) {
        // Negative damage heals, but not beyond the maximum
        healthBar.value = Math.min(healthBar.value - amount, healthBar.max);
        // Is the walker killed?
        if (healthBar.value <= 0) {
            onDeath();
            // Removal uses the database object as the scene, which must be the active scene.
            removeFromScene(((com.lorlarex.libs.artenus.ui.c) GameState.getDatabase()));
        }
    }

    protected abstract void onDeath();

    protected final void setWalking(boolean active) {
        if (active)
        	animatedSprite.a(walkAnimation);
        else
        	animatedSprite.a((com.lorlarex.libs.artenus.c.a.a_2) null);
    }

    protected final void setScale(float val) {
    	sprite.a(val);
    	animatedSprite.a(val);
    }

    public final int getHealth() {
        return healthBar.value;
    }

    public final ProgressBar getHealthBar() {
        return healthBar;
    }

    public float getSpeed() {
        return speed;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public void addToScene(com.lorlarex.libs.artenus.ui.c scene) {
        scene.a(animatedSprite, 0);
        scene.a(healthBar, 1);
        scene.a(sprite, 1);
    }

    /**
     * Leaves sprite in the scene; only the animated body and health bar go.
     */
    @Override
    public final void removeFromScene(com.lorlarex.libs.artenus.ui.c scene) {
        scene.a(animatedSprite);
        scene.a(healthBar);
    }
}
