/*
 * Pickup items drawn from a shared 14-frame texture, where the frame number is the item type.
 * createRandom chooses a type from static weights. Each item then animates itself through its
 * update listener: it grows in and stays fresh for 20 seconds. After collect it swells and fades;
 * otherwise it shrinks away. Either way it removes itself from the game scene and from the pickups
 * list.
 */
package lorlarex.games.bombsquad.demo.objects;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.graphics.animation.UpdateListener;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Scene;

public final class Item extends Actor implements UpdateListener
{
    public static TextureGrid itemFrames;

    /**
     * All zeros until setWeights is called, so until then pickIndex returns -1 and createRandom
     * yields null.
     */
    private static float weights[] = new float[14];

    private boolean collected;
    private long spawnTime;

    public Item(int id)
    {
        if (itemFrames == null)
            itemFrames = new TextureGrid(48, 48, 14);
        sprite = new Sprite(R.drawable.items, itemFrames);
        sprite.setFrame(id);
        sprite.setScale(0.1f);
        sprite.setListener(this);
        spawnTime = System.currentTimeMillis();
    }

    public static void setWeights(float[] w)
    {
        // Stores the caller's array reference itself, so later changes to that array take effect;
        // it needs at least 14 entries.
        weights = w;
    }

    public static boolean isRare(int id)
    {
        return (id > 8);
    }

    public static boolean isMedium(int id)
    {
        // Types 5 to 8 are medium and 9 and above are rare, so 0 to 4 belong to neither group.
        return (id > 4 && id < 9);
    }

    public static Item createRandom()
    {
        int rnd = pickIndex();

        if (rnd < 0)
            return null;

        return new Item(rnd);
    }

    // 0-1.0 arasi olasiligi aliklayip saklayan dizinin hangi indexe denk geldigini bulur
    private static int pickIndex()
    {
        // Each weight owns the interval that starts at the sum of the weights before it. With
        // weights 0.5, 0.3 and 0.2, a draw of 0.6 falls in [0.5, 0.8) and returns 1. A draw beyond
        // the total of all weights returns -1.
        double rnd = Math.random();
        float start = 0;

        for (int i = 0; i < 14; i++)
        {
            if (rnd >= start && rnd < start + weights[i])
                return i;
            start += weights[i];
        }

        return -1;
    }

    @Override
    public void onUpdate(com.lorlarex.libs.artenus.render.Actor actor, float dt)
    {
        // Scale changes by 2 per unit of dt in each phase; a fresh item grows from 0.1 until it
        // passes 0.9.
        float scale = actor.getScale().x;

        if (isFresh())
        {
            if (scale < 0.9f)
                actor.setScale(scale+dt*2);
        }

        else if (collected)
        {
            if (scale < 2)
            {
                actor.setScale(scale+dt*2);
                // Alpha falls as the item swells, so scale 1.5 gives alpha 0.5, reaching 0 at
                // scale 2.
                actor.setAlpha(2-scale);
            }

            else
            {
                removeFromScene((Scene)GameState.getGame());
                GameState.getGame().getPickups().remove(this);
            }
        }

        else
        {
            if (scale > 0.1f)
            {
                actor.setScale(scale-dt*2);
                // An expired item shrinks with alpha equal to its scale and is removed once it
                // reaches 0.1.
                actor.setAlpha(scale);
            }

            else
            {
                removeFromScene((Scene)GameState.getGame());
                GameState.getGame().getPickups().remove(this);
            }
        }
    }

    public boolean isFresh()
    {
        // Collected items are never fresh, which routes onUpdate into the collected branch.
        return (System.currentTimeMillis() - spawnTime < 20000 && !collected);
    }

    public void collect()
    {
        // Only fresh items can be collected, so one older than 20 seconds cannot be picked up.
        if (isFresh())
            collected = true;
    }

    public boolean isFullyVisible()
    {
        return (sprite.getScale().x > 0.8f);
    }

    public int getType()
    {
        return sprite.getFrame();
    }
}
