/*
 * Tests GameMap on shipped levels: parsing of the size, spawns, cells, objects and triggers; the
 * rules for open, pit, wall and bomb-clear; the flood reveal and pathfinding around blocks; and
 * building every level's enemies. Some tests build a map inside a scene run through Play, while
 * the others call GameState.load first and then make a GameMap directly from a level name. The
 * last test walks every level group from LevelList until one returns null.
 */
package lorlarex.games.bombsquad.demo.map;

import static org.junit.Assert.*;

import android.graphics.Point;

import lorlarex.games.bombsquad.demo.Play;
import lorlarex.games.bombsquad.demo.bosses.*;
import lorlarex.games.bombsquad.demo.level.GameScene;
import lorlarex.games.bombsquad.demo.objects.Bomb;
import lorlarex.games.bombsquad.demo.objects.RockParams;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.progress.LevelList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GameMapTest {

    /**
     * One frame is enough for the scene's map and the level's bombs to exist.
     */
    private static GameScene firstMission() {
        Play play = new Play();
        GameScene scene = new GameScene(play.stage, "11");
        play.stage.setScene(scene);
        play.frames(1);
        return scene;
    }

    @Test
    public void loadsAShippedLevel() {
        GameState.load(RuntimeEnvironment.getApplication());
        GameMap map = new GameMap("11");
        // 14 columns and 10 rows of 60-unit cells give 840 by 600.
        assertEquals("14 10 840 600", map.getCols() + " " + map.getRows() + " " + map.getWidth()
                + " " + map.getHeight());
        assertEquals(new Point(3, 4), map.getSpawn(0));
        // Column first: (12, 1) is the block in the top right corner.
        assertEquals(1, map.cellType(1, 5));
        assertEquals(5, map.cellType(12, 1));

        MapObject enemy = map.getObjects().get(0);
        assertEquals(3, enemy.getType());
        assertEquals(new Point(4, 6), enemy.getPoint());
        // An enemy's value is its Point[] of waypoints.
        assertArrayEquals(new Point[] { new Point(5, 3), new Point(2, 5), new Point(1, 8) },
                (Point[]) enemy.getValue());
        MapObject bomb = map.getTriggers().get(0);
        assertEquals(5, bomb.getType());
        assertEquals(new Point(10, 6), bomb.getPoint());
        RockParams rp = (RockParams) bomb.getValue();
        // A code bomb's value is its RockParams.
        assertEquals("300000 5 2", rp.getTime() + " " + rp.getValueCount() + " " + rp.getPickCount());
        assertEquals(1, map.getCodeBombCount());
        // Level 12: two code bombs among three mines; level 16 has none of its own.
        assertEquals(2, new GameMap("12").getCodeBombCount());
        assertEquals(0, new GameMap("16").getCodeBombCount());

        // Level indices: "11" gives 0, "16" gives 5 and "21" gives 6, consistent with six levels
        // in group 0.
        assertEquals(0, map.getLevelIndex());
        assertEquals(5, new GameMap("16").getLevelIndex());
        assertEquals(6, new GameMap("21").getLevelIndex());
    }

    @Test
    public void openPitWallAndBlastRules() {
        GameScene scene = firstMission();
        GameMap map = scene.getLevel();
        // 60-unit cells; a negative coordinate is outside, and outside is wall.
        assertEquals(-1, GameMap.coordToCell(-1));
        // Column 1 starts at x = 60; x = 59 is still in border column 0.
        assertTrue(map.isOpenAt(60, 90));
        assertFalse(map.isOpenAt(59, 90));
        assertEquals(7, map.cellType(-1, 3));
        // Column 14 is one past the last column; like -1, it reads as wall type 7.
        assertEquals(7, map.cellType(14, 3));
        assertFalse(map.isOpenTile(3, -1));
        assertFalse(map.isPitAt(-30, 90));

        // A bomb's box: floor only (type 1 is floor too), and no other bomb's 40 x 40 box.
        Bomb code = scene.getBombs().get(0);
        // 630 = 10 * 60 + 30, the centre of the code bomb's column 10.
        assertEquals(630f, code.getX(), 0);
        float y = GameMap.cellToCoord(6);
        assertTrue(map.isAreaClear(null, 490, y - 20, 530, y + 20));
        // 580 to 620 overlaps the code bomb's box from 610 to 650 and fails, unless that bomb is
        // the one passed to be ignored.
        assertFalse(map.isAreaClear(null, 580, y - 20, 620, y + 20));
        assertTrue(map.isAreaClear(code, 580, y - 20, 620, y + 20));
        assertTrue(map.isAreaClear(null, 70, 310, 110, 350));
        float y5 = GameMap.cellToCoord(5);
        assertFalse(map.isAreaClear(null, 520, y5 - 20, 560, y5 + 20));

        // Level 12 (col, row, type): pits 3 and 4 are open and catch the player, floor 2, block 5,
        // wall 8; bombs go on floor only.
        GameMap pits = new GameMap("12");
        // Rows are column, row, type.
        int[][] cells = { { 7, 2, 3 }, { 6, 7, 4 }, { 2, 2, 2 }, { 2, 5, 5 }, { 13, 5, 8 } };
        for (int[] c : cells) {
            float x = GameMap.cellToCoord(c[0]), cy = GameMap.cellToCoord(c[1]);
            assertEquals(c[2], pits.cellType(c[0], c[1]));
            // Open means type below 5; pit means type 3 or 4; of these rows, only floor type 2
            // takes a bomb.
            assertEquals(c[2] < 5, pits.isOpenAt(x, cy));
            assertEquals(c[2] == 3 || c[2] == 4, pits.isPitAt(x, cy));
            assertEquals(c[2] == 2, pits.isAreaClear(null, x - 20, cy - 20, x + 20, cy + 20));
        }
        GameMap gas = new GameMap("13");
        assertEquals(6, gas.cellType(6, 5));
        assertFalse(gas.isOpenTile(6, 5));
    }

    @Test
    public void revealStopsAtBlocksAndABlastOpensTheRoomBehind() {
        GameState.load(RuntimeEnvironment.getApplication());
        GameMap map = new GameMap("11");
        assertFalse(map.isShown(3, 4));
        // Flood from the spawn 3,4: the blocks stop it before column 7, so 10,6 stays hidden and
        // no path links 5,6 to 7,6.
        map.floodReveal(3, 4);
        assertTrue(map.isShown(1, 8));
        assertTrue(map.isShown(2, 2));
        assertTrue(map.isShown(6, 3));
        assertFalse(map.isShown(7, 3));
        assertFalse(map.isShown(10, 6));
        assertNull(map.findPath(5, 6, 7, 6));

        // A hidden block blasted opens nothing to view.
        map.clearBlock(11, 7);
        assertEquals(0, map.cellType(11, 7));
        assertFalse(map.isShown(10, 7));

        // Clearing the shown block at 6,3 opens the way, so the room behind it, with 10,6, is
        // revealed, while 6,4 stays a block.
        map.clearBlock(6, 3);
        assertEquals(0, map.cellType(6, 3));
        assertEquals(5, map.cellType(6, 4));
        assertTrue(map.isShown(10, 6));
        // Round the wall through the gap: up first.
        assertEquals(new Point(5, 5), map.findPath(5, 6, 7, 6));
        assertEquals(new Point(7, 5), map.findPath(7, 6, 5, 6));
    }

    @Test
    public void buildsTheEnemyOfEachTypeInEveryLevel() {
        GameScene scene = firstMission();
        LevelList list = LevelList.loadLevels(scene.getStage().getContext(), "maps");
        // Group 0 holds six levels and group 1 one; group 2 is null, which ends the loop below.
        assertEquals(6, list.getLevels(0).length);
        assertEquals(1, list.getLevels(1).length);
        assertNull(list.getLevels(2));

        // Indexed by type below 16 and by type - 11 from 16 up: 16 is AchmedBoss, 18 and 19 are
        // both JayBoss, and 21 is RockWall.
        Class<?>[] kinds = { GunTurret.class, SniperTurret.class, Chaser.class, TutorialEnemy.class,
                TrackingGunner.class, AchmedBoss.class, ChaseBoss.class, JayBoss.class, JayBoss.class,
                ReaperBoss.class, RockWall.class };
        Set<String> seen = new TreeSet<>();
        for (int group = 0; list.getLevels(group) != null; group++) {
            for (String name : list.getLevels(group)) {
                GameMap map = new GameMap(name);
                Point spawn = map.getSpawn(0);
                // Every level must spawn the player on a cell of kind 0.
                assertEquals(name, 0, GameState.cellKind(map.cellType(spawn.x, spawn.y)));
                int bosses = 0;
                for (MapObject obj : map.getObjects()) {
                    int type = obj.getType();
                    Enemy enemy = map.buildObject(obj);
                    assertSame(name + " " + type, kinds[type < 16 ? type : type - 11], enemy.getClass());
                    assertEquals(GameMap.cellToCoord(obj.getPoint().x), enemy.getX(), 0);
                    assertEquals(GameMap.cellToCoord(obj.getPoint().y), enemy.getY(), 0);
                    if (enemy instanceof JayBoss) {
                        // Of the two JayBoss types, only 18 builds an easy one.
                        assertEquals(type == 18, Play.read(JayBoss.class, "isEasy", enemy));
                    }
                    // Types 16 and up count as bosses, RockWall included.
                    bosses += type >= 16 ? 1 : 0;
                    seen.add("o" + type);
                }
                for (MapObject obj : map.getTriggers()) {
                    int type = obj.getType();
                    // Type 7 triggers are keyed by the length of their Point[], so 4 and 5 points
                    // count as different entries.
                    seen.add("t" + type + (type == 7 ? "/" + ((Point[]) obj.getValue()).length : ""));
                }
                // A level with no code bomb and no boss fails the test.
                assertTrue(name + " is won at once", map.getCodeBombCount() > 0 || bosses > 0);
            }
        }
        // The exact set across all levels: an object or trigger type that is new, or no longer
        // used, fails here.
        assertEquals(new TreeSet<>(Arrays.asList("o0", "o1", "o2", "o3", "o4", "o16", "o17", "o18",
                "o19", "o20", "o21", "t5", "t6", "t7/4", "t7/5", "t8")), seen);
    }
}
