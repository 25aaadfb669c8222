package lorlarex.games.bombsquad.demo.map;

import android.graphics.Point;

/**
 * One object or trigger line of a level: its type, its cell and its value (a RockParams, a Point,
 * a Point[], an Integer or null, by type).
 */
public final class MapObject {
    private final int type;
    private final Point point;
    private final Object value;

    /**
     * point is a cell, not game units; buildObject converts it with cellToCoord. Nothing is
     * copied.
     */
    public MapObject(int type, Point point, Object value) {
        this.type = type;
        this.point = point;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Point getPoint() {
        return point;
    }

    public Object getValue() {
        return value;
    }
}
