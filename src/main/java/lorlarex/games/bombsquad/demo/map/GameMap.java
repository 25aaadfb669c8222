package lorlarex.games.bombsquad.demo.map;

import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.bosses.AchmedBoss;
import lorlarex.games.bombsquad.demo.bosses.ChaseBoss;
import lorlarex.games.bombsquad.demo.bosses.Chaser;
import lorlarex.games.bombsquad.demo.bosses.Enemy;
import lorlarex.games.bombsquad.demo.bosses.GunTurret;
import lorlarex.games.bombsquad.demo.bosses.JayBoss;
import lorlarex.games.bombsquad.demo.bosses.ReaperBoss;
import lorlarex.games.bombsquad.demo.bosses.RockWall;
import lorlarex.games.bombsquad.demo.bosses.SniperTurret;
import lorlarex.games.bombsquad.demo.bosses.TrackingGunner;
import lorlarex.games.bombsquad.demo.bosses.TutorialEnemy;
import lorlarex.games.bombsquad.demo.objects.Bomb;
import lorlarex.games.bombsquad.demo.objects.Item;
import lorlarex.games.bombsquad.demo.objects.RockParams;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.render.TileMap;
import com.lorlarex.libs.artenus.ui.Scene;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A level read from assets/maps/NAME.bfma: its cells (60 units each), spawn, item weights,
 * enemies and triggers, and which cells the player has seen.
 */
public final class GameMap {
    /** A cell's side in game units. */
    public static final int CELL = 60;
    /**
     * Only the four straight steps; flood and path never move diagonally.
     */
    private static final int[][] STEPS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };

    private final String name;
    private int cols, rows;
    private int[][] cells;
    private boolean[][] shown;
    /**
     * One weight for each of 14 items. The "items" line must give all 14 numbers, or parsing
     * throws.
     */
    private final float[] weights = new float[14];
    private final List<Point> spawns = new ArrayList<Point>();
    private final List<MapObject> objects = new ArrayList<MapObject>();
    private final List<MapObject> triggers = new ArrayList<MapObject>();
    private TileMap tiles;

    public GameMap(String name) {
        this.name = name;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    GameState.getResources().getAssets().open("maps/" + name + ".bfma")));
            int row = 0;
            String line;
            // The "size" line must come before any row of digits, since cells is null until then.
            // Each digit row needs at least cols characters, and more than rows such rows throw.
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] w = line.split("\\s+");

                // A line of digits is the next row of cell types, top to bottom.
                if (Character.isDigit(line.charAt(0))) {
                    // For example, '3' becomes cell type 3.
                    for (int col = 0; col < cols; col++) cells[col][row] = line.charAt(col) - '0';
                    row++;
                } else if (w[0].equals("size")) {
                    cols = Integer.parseInt(w[1]);
                    rows = Integer.parseInt(w[2]);
                    cells = new int[cols][rows];
                    shown = new boolean[cols][rows];
                } else if (w[0].equals("spawn")) {
                    spawns.add(new Point(Integer.parseInt(w[1]), Integer.parseInt(w[2])));
                } else if (w[0].equals("items")) {
                    for (int i = 0; i < 14; i++) weights[i] = Float.parseFloat(w[i + 1]);
                } else {
                    // The layout is: word, type, col, row, then value numbers. Only "object" goes
                    // to objects; any other word goes to triggers. A line with fewer than four
                    // words throws.
                    int type = Integer.parseInt(w[1]);
                    int[] n = new int[w.length - 4];
                    for (int i = 0; i < n.length; i++) n[i] = Integer.parseInt(w[i + 4]);
                    MapObject obj = new MapObject(type,
                            new Point(Integer.parseInt(w[2]), Integer.parseInt(w[3])), valueOf(type, n));
                    (w[0].equals("object") ? objects : triggers).add(obj);
                }
            }
            in.close();
        } catch (IOException e) {
            // A missing or unreadable level fails here, when the map is built.
            throw new RuntimeException("Cannot read level " + name, e);
        }
    }

    // The numbers after the cell, read by the type that uses them.
    private static Object valueOf(int type, int[] n) {
        // Type 1 gives an Integer, 5 a RockParams from three numbers, and 6 and 8 a Point. Types 2
        // and 4 carry nothing. Any other type reads the numbers in pairs as Points; an odd last
        // number is dropped.
        switch (type) {
            case 1:
                return n[0];
            case 2:
            case 4:
                return null;
            case 5:
                return new RockParams(n[0], n[1], n[2]);
            case 6:
            case 8:
                return new Point(n[0], n[1]);
            default:
                Point[] points = new Point[n.length / 2];
                for (int i = 0; i < points.length; i++) points[i] = new Point(n[2 * i], n[2 * i + 1]);
                return points;
        }
    }

    /** The centre of a cell in game units. */
    public static float cellToCoord(int cell) {
        // For example, cell 2 gives 2 * 60 + 30 = 150. CELL / 2 is exactly 30 in integer math.
        return cell * CELL + CELL / 2;
    }

    /** The cell holding a coordinate; negative coordinates give cells below 0. */
    public static int coordToCell(float coord) {
        // Uses floor, not a cast: -10 gives cell -1, where a cast would give 0. 59.9 gives 0 and
        // 60 gives 1.
        return (int) Math.floor(coord / CELL);
    }

    private boolean inside(int col, int row) {
        return col >= 0 && row >= 0 && col < cols && row < rows;
    }

    /** The cell type 0..9; outside the map counts as wall (7). */
    public int cellType(int col, int row) {
        return inside(col, row) ? cells[col][row] : 7;
    }

    private boolean isFloor(int col, int row) {
        return GameState.cellKind(cellType(col, row)) == 0;
    }

    /** Floor or pit. */
    public boolean isOpenTile(int col, int row) {
        // Kinds 0 (floor) and 1 (pit) pass; kind 2 and above blocks.
        return GameState.cellKind(cellType(col, row)) < 2;
    }

    public boolean isOpenAt(float x, float y) {
        return isOpenTile(coordToCell(x), coordToCell(y));
    }

    /** True on a pit, where a player who lands shrinks away. */
    public boolean isPitAt(float x, float y) {
        return GameState.cellKind(cellType(coordToCell(x), coordToCell(y))) == 1;
    }

    /** Every cell the box touches is floor and no other bomb's 40 x 40 box overlaps it. */
    public boolean isAreaClear(Bomb bomb, float left, float top, float right, float bottom) {
        // Both ends are inclusive. A box from 10 to 60 checks cells 0 and 1, because 60 already
        // lies in cell 1.
        for (int col = coordToCell(left); col <= coordToCell(right); col++)
            for (int row = coordToCell(top); row <= coordToCell(bottom); row++)
                if (!isFloor(col, row)) return false;

        // The bomb being placed is skipped so it does not block itself. Boxes that only touch
        // edges do not count as overlapping.
        for (Bomb other : GameState.getGame().getBombs()) {
            if (other != bomb && other.getX() - 20 < right && other.getX() + 20 > left
                    && other.getY() - 20 < bottom && other.getY() + 20 > top)
                return false;
        }
        return true;
    }

    /** Adds the tiles to layer 0 of the scene and hands the item weights to Item. */
    public void build(Scene scene) {
        // 64-unit tile images with a margin of 2 are drawn 60 apart, matching CELL.
        tiles = new TileMap(scene, R.raw.tiles, 64, 64, 2, cols, rows);
        // The map view leaves out 300 units of the stage width.
        tiles.setViewSize(scene.getStage().getGLWidth() - 300, scene.getStage().getGLHeight());
        for (int col = 0; col < cols; col++)
            for (int row = 0; row < rows; row++) {
                tiles.setTile(col, row, cells[col][row]);
                // Cells not yet seen are drawn at brightness 0; cells shown before build appear
                // lit.
                tiles.setBrightness(col, row, shown[col][row] ? 1 : 0);
            }
        scene.add(tiles, 0);
        Item.setWeights(weights);
    }

    public boolean isShown(int col, int row) {
        return inside(col, row) && shown[col][row];
    }

    private void show(int col, int row) {
        if (!inside(col, row)) return;
        shown[col][row] = true;
        // tiles is null before build; build copies shown into the brightness then.
        if (tiles != null) tiles.setBrightness(col, row, 1);
    }

    /** Shows the open cells connected to this one and every cell bordering them. */
    public void floodReveal(int col, int row) {
        boolean[][] seen = new boolean[cols][rows];
        ArrayDeque<Point> queue = new ArrayDeque<Point>();
        // The start cell is shown even when it is a wall, but only an open start spreads.
        show(col, row);
        if (isOpenTile(col, row)) {
            seen[col][row] = true;
            queue.add(new Point(col, row));
        }
        while (!queue.isEmpty()) {
            Point p = queue.poll();
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++) show(p.x + dx, p.y + dy);
            for (int[] s : STEPS) {
                int c = p.x + s[0], r = p.y + s[1];
                // seen is indexed only after isOpenTile passes, which relies on outside cells
                // (type 7) never being open.
                if (isOpenTile(c, r) && !seen[c][r]) {
                    seen[c][r] = true;
                    queue.add(new Point(c, r));
                }
            }
        }
    }

    /**
     * A blasted block becomes floor. A shown block borders a revealed open cell, so what it opens
     * onto is revealed too.
     */
    public void clearBlock(int col, int row) {
        // There is no bounds check here, so a cell outside the map throws.
        cells[col][row] = 0;
        if (tiles != null) tiles.setTile(col, row, 0);
        // A block that was not yet shown stays dark until a later flood reaches it.
        if (isShown(col, row)) floodReveal(col, row);
    }

    /** Shows the whole map. */
    public void revealAll() {
        for (int col = 0; col < cols; col++)
            for (int row = 0; row < rows; row++) show(col, row);
    }

    /** Enemies and bosses (type 16 and above). */
    public List<MapObject> getObjects() {
        return objects;
    }

    /** Code bombs (5), mines (6), gas machines (7) and teleports (8). */
    public List<MapObject> getTriggers() {
        return triggers;
    }

    /** The enemy or boss of an object, placed at its cell. */
    public Enemy buildObject(MapObject obj) {
        Object value = obj.getValue();
        Enemy enemy;
        switch (obj.getType()) {
            case 0:
                enemy = new GunTurret((Point[]) value);
                break;
            case 1:
                enemy = new SniperTurret((Integer) value);
                break;
            case 2:
                enemy = new Chaser();
                break;
            case 3:
                enemy = new TutorialEnemy((Point[]) value);
                break;
            case 4:
                enemy = new TrackingGunner();
                break;
            case 16:
                enemy = new AchmedBoss((Point[]) value);
                break;
            case 17:
                enemy = new ChaseBoss((Point[]) value);
                break;
            case 18:
                enemy = new JayBoss((Point[]) value, true);
                break;
            case 19:
                enemy = new JayBoss((Point[]) value, false);
                break;
            case 20:
                enemy = new ReaperBoss((Point[]) value);
                break;
            default:
                // Every type not listed above, such as 5 to 15 or 21 and up, becomes a RockWall.
                enemy = new RockWall((Point[]) value);
                break;
        }
        // The enemy is placed at the centre of its cell.
        enemy.setPosition(cellToCoord(obj.getPoint().x), cellToCoord(obj.getPoint().y));
        return enemy;
    }

    public Point getSpawn(int index) {
        // An index past the spawn lines read throws IndexOutOfBoundsException.
        return spawns.get(index);
    }

    public int getCols() {
        return cols;
    }

    public int getRows() {
        return rows;
    }

    public int getWidth() {
        return cols * CELL;
    }

    public int getHeight() {
        return rows * CELL;
    }

    /** The number of code bombs, each of which must be defused to win. */
    public int getCodeBombCount() {
        int count = 0;
        for (MapObject obj : triggers)
            if (obj.getType() == 5) count++;
        return count;
    }

    /** (group - 1) * 6 + level - 1, from the two digits of the name. */
    public int getLevelIndex() {
        // For example, "23" gives (2 - 1) * 6 + 3 - 1 = 8, and "11" gives 0.
        return (name.charAt(0) - '1') * 6 + name.charAt(1) - '1';
    }

    public String getName() {
        return name;
    }

    /**
     * The next cell of a shortest walk over floor cells to the goal, itself floor; null where
     * there is none or when already there.
     */
    public Point findPath(int fromCol, int fromRow, int toCol, int toRow) {
        boolean[][] seen = new boolean[cols][rows];
        ArrayDeque<Point> queue = new ArrayDeque<Point>();
        // Searching back from the goal, the first cell found beside the start is the next step.
        if ((fromCol != toCol || fromRow != toRow) && isFloor(toCol, toRow)) {
            seen[toCol][toRow] = true;
            queue.add(new Point(toCol, toRow));
        }
        while (!queue.isEmpty()) {
            Point p = queue.poll();
            // The search runs outward from the goal, so the first cell found one straight step
            // from the start lies on a shortest walk.
            if (Math.abs(p.x - fromCol) + Math.abs(p.y - fromRow) == 1) return p;
            for (int[] s : STEPS) {
                int c = p.x + s[0], r = p.y + s[1];
                // Pits and walls both block the walk; only kind 0 passes.
                if (isFloor(c, r) && !seen[c][r]) {
                    seen[c][r] = true;
                    queue.add(new Point(c, r));
                }
            }
        }
        return null;
    }
}
