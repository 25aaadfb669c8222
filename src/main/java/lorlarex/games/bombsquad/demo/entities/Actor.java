/*
 * Holds the shared state of every on-screen game character: a position in a PointF, a sprite that
 * subclasses create, and two texture grids shared by all actors. setPosition keeps the position
 * and sprite in step, and getRow and getColumn turn the position into map cells through GameMap.
 * addToScene and removeFromScene handle scene membership, and subclasses that own more than one
 * drawable override them.
 */
package lorlarex.games.bombsquad.demo.entities;

import android.graphics.PointF;
import android.graphics.RectF;

import lorlarex.games.bombsquad.demo.map.GameMap;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Scene;

/**
 * Represents a game character, which can be moved and has a location.
 * 
 */
public abstract class Actor {
    public final float getX() {
        return position.x;
    }

    public final float getY() {
        return position.y;
    }

    protected PointF position;
    protected Sprite sprite;
    protected static TextureGrid smallShape, bodyShape;

    protected Actor() {
        position = new PointF(0, 0);
        // Built on the first actor constructed and then shared by every subclass.
        if (bodyShape == null) {
            bodyShape = new TextureGrid(48, 48, 2);
            smallShape = new TextureGrid(20, 20, 1);
        }
    }

    /**
     * Euclidean distance between centres, e.g. (0,0) to (3,4) gives 5.
     */
    public final float distanceTo(Actor other) {
        return (float) Math.sqrt(Math.pow(position.x - other.position.x, 2)
                + Math.pow(position.y - other.position.y, 2));
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
        if (sprite != null)
        	sprite.setPosition(x, y);
    }

    public final void setPosition(PointF spot) {
        setPosition(spot.x, spot.y);
    }

    public final Point2D getSpritePosition() {
        return sprite.getPosition();
    }

    public void removeFromScene(Scene scene) {
        scene.remove(sprite);
    }

    public void addToScene(Scene scene) {
        scene.add(sprite, 0);
    }

    public final boolean intersectsRect(float left, float top, 
    	float right, float bottom) {
        // Tests a 40 by 40 box centred on the position; intersect changes only this temporary
        // RectF.
        return new RectF(position.x - 20, position.y - 20,
                position.x + 20, position.y + 20).intersect(left, top, right,
                        bottom);
    }

    public final int getRow() {
        return GameMap.coordToCell(position.y);
    }

    public final int getColumn() {
        return GameMap.coordToCell(position.x);
    }

}
