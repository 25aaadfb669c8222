/*
 * Boss that, once triggered, lays out nine rock bombs on a 3x3 grid across its bounds. The
 * constructor passes the points to BaseBoss and sets name, quotes and 5200 health. onTriggered
 * shows the first quote. The first updateMovement after triggering creates the rocks, and a null
 * first slot marks that they have not been made yet. onArrived is empty, so reaching a point
 * starts no further movement.
 */
package lorlarex.games.bombsquad.demo.bosses;

import android.content.res.Resources;
import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.objects.CodeBomb;
import lorlarex.games.bombsquad.demo.objects.RockParams;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.progress.GameState;

public final class RockWall extends BaseBoss {
    private CodeBomb[] pieces;
    private String[] quotes;

    public RockWall(Point[] points) {
        super(points);
        pieces = new CodeBomb[9];
        Resources res = GameState.getResources();
        quotes = res.getStringArray(R.array.rocks_quotes);
        name = res.getString(R.string.rocks_name);
        // 13 * 400 gives 5200 health.
        healthBar.max = 13 * 400;
        healthBar.value = healthBar.max;
    }

    @Override protected void onTriggered() {
        showQuote(quotes[0]);
    }

    @Override protected void onArrived() {

    }

    @Override public void updateMovement(float delta) {
        super.updateMovement(delta);
        // pieces[0] is null only until the rocks exist, so the layout runs once.
        if (this.triggered && pieces[0] == null) {
            for (int i = 0; i < pieces.length; i++) {
                // Each rock is first placed on the boss's own cell and added to the game, then
                // moved into the grid below.
                pieces[i] = CodeBomb.create(new RockParams(70000, 7, 3));
                pieces[i].setPosition(
                        GameMap.cellToCoord(GameMap.coordToCell(position.x)),
                        GameMap.cellToCoord(GameMap.coordToCell(position.y)));
                GameState.getGame().addBomb(pieces[i]);
            }
            // The step is half the bounds size in cells times CELL; e.g. a width of 4 with CELL 60
            // steps 120 units, putting columns at the left edge, middle and right edge.
            float xStep = bounds.width() / 2 * GameMap.CELL;
            float yStep = bounds.height() / 2 * GameMap.CELL;
            // Slots 0 to 2 fill the left column from the top down, 3 to 5 the middle column, and 6
            // to 8 the right column.
            pieces[0].setPosition(GameMap.cellToCoord(bounds.left),
                    GameMap.cellToCoord(bounds.top));
            pieces[1].setPosition(GameMap.cellToCoord(bounds.left),
                    GameMap.cellToCoord(bounds.top) + yStep);
            pieces[2].setPosition(GameMap.cellToCoord(bounds.left),
                    GameMap.cellToCoord(bounds.top) + yStep * 2);
            pieces[3].setPosition(GameMap.cellToCoord(bounds.left) + xStep,
                    GameMap.cellToCoord(bounds.top));
            pieces[4].setPosition(GameMap.cellToCoord(bounds.left) + xStep,
                    GameMap.cellToCoord(bounds.top) + yStep);
            pieces[5].setPosition(GameMap.cellToCoord(bounds.left) + xStep,
                    GameMap.cellToCoord(bounds.top) + yStep * 2);
            pieces[6].setPosition(GameMap.cellToCoord(bounds.left) + xStep * 2,
                    GameMap.cellToCoord(bounds.top));
            pieces[7].setPosition(GameMap.cellToCoord(bounds.left) + xStep * 2,
                    GameMap.cellToCoord(bounds.top) + yStep);
            pieces[8].setPosition(GameMap.cellToCoord(bounds.left) + xStep * 2,
                    GameMap.cellToCoord(bounds.top) + yStep * 2);
        }
    }
}
