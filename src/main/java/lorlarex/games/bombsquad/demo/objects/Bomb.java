/*
 * Models a timed bomb held by a walker. The fuse counts wall-clock milliseconds from startTime, so
 * getRemainingTime and isExpired come from the same subtraction, and shiftStart and resetTimer
 * move that starting point. Defusing zeroes the charges and switches the sprite frame. Subclasses
 * that need their own sprite use the protected constructor and override isArmed.
 */
package lorlarex.games.bombsquad.demo.objects;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.entities.actors.Walker;

import com.lorlarex.libs.artenus.render.Sprite;

public class Bomb extends Actor
{
    private Walker owner = null;

    protected int charges;
    protected int fuseTime;
    protected long startTime;

    public float velocityX;
    public float velocityY;

    /**
     * Leaves sprite and owner unset, so a subclass must assign its own sprite before use.
     */
    protected Bomb(int charges, int fuseTime)
    {
        this.charges = charges;
        this.fuseTime = fuseTime;
        startTime = System.currentTimeMillis();
        velocityX = 0;
        velocityY = 0;
    }

    public Bomb(Walker owner, int charges, int fuseTime)
    {
        sprite = new Sprite(R.drawable.bomb, bodyShape);
        sprite.setFrame(0);
        this.owner = owner;
        this.charges = charges;
        this.fuseTime = fuseTime;
        startTime = System.currentTimeMillis();
        velocityX = 0;
        velocityY = 0;
    }

    /**
     * Moving the start later extends the fuse by diff milliseconds; shifting it by a paused span
     * leaves the remaining time unchanged.
     */
    public final void shiftStart(long diff)
    {
        startTime += diff;
    }

    /**
     * With a zero start, the elapsed time equals the whole current clock, so isExpired turns true
     * for any realistic fuse.
     */
    public final void resetTimer()
    {
        startTime = 0;
    }

    public final int getRemainingTime()
    {
        return (int)(fuseTime - (System.currentTimeMillis() - startTime));
    }

    public final boolean isExpired()
    {
        return (System.currentTimeMillis() - startTime > fuseTime);
    }

    public final Walker getOwner()
    {
        return owner;
    }

    public final int getCharges()
    {
        return charges;
    }

    /**
     * Zero charges with frame 1 marks the defused state.
     */
    public final void defuse()
    {
        charges = 0;
        sprite.setFrame(1);
    }

    public boolean isArmed()
    {
        return false;
    }
}
