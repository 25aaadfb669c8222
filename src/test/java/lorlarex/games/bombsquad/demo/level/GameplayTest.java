/*
 * Tests that play shipped levels through Play, a test driver that owns the stage and steps frames,
 * feeds touches and taps, and reads private fields. Each test first calls start, which builds a
 * GameScene for a level name and caches the scene and its player in fields. The tests then act
 * only through touches or taps on the Hud buttons, or by setting the player's counters and adding
 * bombs and items directly. Afterwards they check the map's cells, the bomb and pickup lists, the
 * stats and the texts on screen.
 */
package lorlarex.games.bombsquad.demo.level;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlarex.libs.artenus.render.Sprite;

import lorlarex.games.bombsquad.demo.Play;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.entities.actors.Hud;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.map.ProgressBar;
import lorlarex.games.bombsquad.demo.objects.Bomb;
import lorlarex.games.bombsquad.demo.objects.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The player's jobs in GameScene as the game builds it from shipped levels. */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {
    // The Hud's bomb button (code 16) and item icon (code 32): 150 units left of the right edge.
    private static final float BUTTONS_X = 1280 / 1.2f - 150, BOMB_Y = 350, ITEM_Y = 482;

    /**
     * Set by start; every test calls start before it uses these fields.
     */
    private Play play;
    private GameScene game;
    private MovingActor player;

    /**
     * Two frames run before play.scene() and getPlayer() are read, and the cast assumes the stage
     * still shows the GameScene.
     */
    private void start(String level) {
        play = new Play();
        play.stage.setScene(new GameScene(play.stage, level));
        play.frames(2);
        game = (GameScene) play.scene();
        player = game.getPlayer();
    }

    /** A finger down mid-screen, moved by dx, dy: the stick. */
    private void stick(float dx, float dy) {
        // The finger stays down after this call, so the player keeps moving each frame until
        // release is called with the same offset.
        play.touch(ACTION_DOWN, 400, 300).touch(ACTION_MOVE, 400 + dx, 300 + dy);
    }

    private void release(float dx, float dy) {
        play.touch(ACTION_UP, 400 + dx, 300 + dy);
    }

    /**
     * Checks the cell's type and that an Item sits on that exact cell exactly when expected is
     * non-null; the expected text only labels the case. Every pickup is cast to Item, so any other
     * pickup throws ClassCastException.
     */
    private void cell(int col, int row, Object expected, int type) {
        assertEquals("cell " + col + "," + row, type, game.getLevel().cellType(col, row));
        boolean found = false;
        for (Object o : game.getPickups()) {
            // |= keeps found true once any pickup matches, so two items on one cell still pass.
            found |= ((Item) o).getColumn() == col && ((Item) o).getRow() == row;
        }
        assertEquals("item at " + col + "," + row, expected != null, found);
    }

    /**
     * Substring match over every text Play.texts finds in the scene.
     */
    private boolean shown(String text) {
        for (String t : Play.texts(game)) {
            if (t.contains(text)) return true;
        }
        return false;
    }

    /**
     * Places the item at the coordinates cellToCoord gives for its column and row.
     */
    private static Item item(int type, int col, int row) {
        Item item = new Item(type);
        item.setPosition(GameMap.cellToCoord(col), GameMap.cellToCoord(row));
        return item;
    }

    @Test
    public void stickMovesThePlayerAndStopsShortOfWalls() {
        start("16"); // spawn 3,6; cell 3,2 is a breakable block (kind 2), column 0 the border
        stick(0, -100);
        // 140 frames of holding up: the row must never drop below 3, the cell just below the
        // block.
        for (int i = 0; i < 140; i++) {
            play.frames(1);
            assertTrue(player.getRow() >= 3);
        }
        assertEquals(GameMap.cellToCoord(3), player.getX(), 0.01f);
        // The player stops 51 units below cellToCoord(2), not on a cell centre.
        assertEquals(GameMap.cellToCoord(2) + 51, player.getY(), 0.01f);
        release(0, -100);
        stick(-100, 0);
        for (int i = 0; i < 100; i++) {
            play.frames(1);
            assertTrue(player.getColumn() >= 1);
        }
        // Against the border column, x settles at cellToCoord(0) + 51, the same 51-unit gap as
        // against the block.
        assertEquals(GameMap.cellToCoord(0) + 51, player.getX(), 0.01f);
        assertEquals(3, player.getRow());
    }

    @Test
    public void bombsLiveAtMostCountersTwoPlusOne() {
        start("16");
        // counters[2] = 1 allows 1 + 1 = 2 live bombs.
        player.counters[2] = 1;
        play.tap(BUTTONS_X, BOMB_Y).tap(BUTTONS_X, BOMB_Y); // one bomb a cell
        assertEquals(1, game.getBombs().size());
        game.teleportPlayer(6, 6);
        play.tap(BUTTONS_X, BOMB_Y);
        game.teleportPlayer(8, 6);
        play.tap(BUTTONS_X, BOMB_Y);
        // The tap at 8,6 was refused: two bombs already live.
        assertEquals(2, game.getBombs().size());
        // resetTimer makes the first bomb go off within the next 3 frames, which frees one slot
        // for the next tap.
        game.getBombs().get(0).resetTimer();
        play.frames(3);
        assertEquals(1, game.getBombs().size());
        play.tap(BUTTONS_X, BOMB_Y);
        assertEquals(2, game.getBombs().size());
        // Bombs placed: 3,6, then 6,6, then the one after the blast, so 3; the refused tap and the
        // same-cell tap are not counted.
        assertEquals(3, game.getStats().bombs);
        assertEquals(0, game.getStats().kills);
    }

    @Test
    public void crossBlastStopsChainsDropsAndStacksDamage() {
        start("16");
        int[][] bombs = {{1, 6, 1}, {5, 6, 1}, {3, 8, 5}, {10, 10, 0}}; // col, row, counters[1]
        // counters[2] = 3 allows 3 + 1 = 4 bombs, one for each row of the table.
        player.counters[2] = 3;
        for (int[] b : bombs) {
            game.teleportPlayer(b[0], b[1]);
            player.counters[1] = b[2];
            play.tap(BUTTONS_X, BOMB_Y);
        }
        assertEquals(4, game.getBombs().size());
        game.teleportPlayer(3, 6); // in the arms of the first two bombs only
        float[] weights = new float[14];
        weights[4] = 1;
        Item.setWeights(weights);
        // All four timers are reset together, so the blasts overlap within the 10 frames that
        // follow.
        for (Bomb bomb : game.getBombs()) bomb.resetTimer();
        play.frames(10);

        for (Bomb bomb : game.getBombs()) assertTrue(bomb.isArmed()); // the rocks' only
        cell(3, 7, "kind 2 block opened, its item dropped", 0);
        cell(3, 2, null, 5); // the radius-6 arm stopped at 3,7
        cell(8, 8, "end of the right arm", 0);
        cell(0, 8, null, 7); // border walls stay
        cell(11, 10, "kind 3 cell beside the radius-1 bomb", 0);
        cell(4, 10, "reached only by its radius-10 blast", 0);
        cell(18, 10, "a kind 3 cell set off by that blast", 0);
        assertTrue(shown("Boom!"));
        int damage = 100 - player.getHealth(); // 30 to 49 a blast, times the two overlapping
        // Two blasts of 30 to 49 give 60 to 98.
        assertTrue("damage " + damage, damage >= 60 && damage <= 98);
    }

    @Test
    public void itemsCountUpShowOnTheHudAndTimeOut() {
        start("16");
        player.counters[1] = 5;
        int[] types = {1, 1, 5, 6, 6, 9}; // common twice, medium thrice (one held again), rare (freeze)
        // Items go on columns 4 to 9 of row 6, so the freeze item (type 9) is the last one, at
        // column 9.
        for (int i = 0; i < types.length; i++) game.addItem(item(types[i], 4 + i, 6));
        ProgressBar energy = (ProgressBar) Play.read(MovingActor.class, "energy", player);
        assertEquals(0, energy.getAlpha(), 0);
        stick(100, 0);
        // Walks right until the freeze item takes effect, at most 400 frames.
        for (int i = 0; i < 400 && player.counters[9] == 0; i++) play.frames(1);
        assertEquals(9, player.getColumn());
        assertEquals(6, player.counters[1]);
        // Expected score 2 * 6 + 3 + 3 = 18.
        assertEquals(2 * 6 + 3 + 3, game.getStats().score);
        assertEquals(0, player.counters[5]);
        assertEquals(1, player.counters[6]);
        assertTrue(shown("Freeze!"));
        play.frames(20);
        Sprite icon = (Sprite) Play.read(Hud.class, "itemsSprite", Play.read(GameScene.class, "hud", game));
        // The Hud icon shows frame 6, the held item's type.
        assertEquals(6, icon.getFrame());
        assertEquals(1, energy.getAlpha(), 0);
        float x = player.getX();
        long picked = (Long) Play.read(MovingActor.class, "effectStartTime", player);
        while (System.currentTimeMillis() - picked < 9000) play.frames(1);
        assertEquals(1, player.counters[9]);
        assertEquals(x, player.getX(), 0); // frozen
        while (System.currentTimeMillis() - picked < 10200) play.frames(1);
        play.frames(2);
        assertEquals(0, player.counters[9]);
        assertTrue(energy.getAlpha() < 1);
        play.frames(10);
        assertTrue(player.getX() > x); // the stick still held moves it again
    }

    @Test
    public void triggerButtonUsesTheHeldItem() {
        start("11"); // spawn 3,4; a code bomb at 10,6 behind the wall
        play.tap(BUTTONS_X, ITEM_Y);
        assertTrue(shown("No item to use."));

        player.counters[8] = 1;
        play.tap(BUTTONS_X, BOMB_Y);
        List<Bomb> bombs = game.getBombs(); // the level's code bomb first
        // own is the player's bomb, last in the list after the level's code bomb.
        Bomb own = bombs.get(bombs.size() - 1), other = new Bomb(null, 1, 60000);
        other.setPosition(GameMap.cellToCoord(1), GameMap.cellToCoord(1));
        game.addBomb(other);
        // The 8 frames let the triggered bombs blow up before the lists are checked.
        play.tap(BUTTONS_X, ITEM_Y).frames(8);
        assertTrue(shown("Bombs triggered!"));
        // The trigger removed only the player's own bomb; the added bomb stays.
        assertFalse(game.getBombs().contains(own));
        assertTrue(game.getBombs().contains(other));
        player.counters[8] = 0;

        int health = player.getHealth(); // hurt by its own bomb
        player.counters[7] = 1;
        play.tap(BUTTONS_X, ITEM_Y);
        // The heal item gives exactly 30 health and is used up.
        assertEquals(health + 30, player.getHealth());
        assertEquals(0, player.counters[7]);
        assertTrue(shown("Recovered!"));

        // Three frames of pushing down turn the player toward 3,5. The item and defuse checks
        // below act on that faced cell.
        stick(0, 100); // face 3,5
        play.frames(3);
        release(0, 100);
        play.frames(10);
        player.counters[6] = 1;
        Item pickup = item(2, 3, 5);
        game.addItem(pickup);
        play.tap(BUTTONS_X, ITEM_Y);
        assertFalse(game.getPickups().contains(pickup));
        assertTrue(shown("Extra bomb cleared!"));
        player.counters[6] = 0;

        player.counters[5] = 1;
        play.tap(BUTTONS_X, ITEM_Y);
        assertTrue(shown("No bomb to defuse here."));
        Bomb plain = new Bomb(null, 2, 60000);
        plain.setPosition(GameMap.cellToCoord(3), GameMap.cellToCoord(5));
        game.addBomb(plain);
        play.tap(BUTTONS_X, ITEM_Y);
        // Defusing sets the bomb's charges to 0.
        assertEquals(0, plain.getCharges());
        assertTrue(shown("Bomb defused!"));

        game.teleportPlayer(9, 6);
        stick(100, 0); // face the code bomb
        play.frames(3);
        release(100, 0);
        play.tap(BUTTONS_X, ITEM_Y);
        // Using an item while facing the level's code bomb from 9,6 switches the stage to a
        // BombScene.
        assertTrue(play.scene() instanceof BombScene);
    }

    @Test
    public void shovedBombMovesAlongTheShove() {
        start("16");
        // Bombs can be shoved only with counters[3] set; here it is 2.
        player.counters[3] = 2;
        play.tap(BUTTONS_X, BOMB_Y); // at 3,6
        Bomb bomb = game.getBombs().get(0);
        game.teleportPlayer(2, 6);
        stick(100, 0);
        play.frames(60);
        // After 60 frames of pushing right from 2,6, the bomb must be more than 10 units past its
        // cell centre, and its row coordinate must not change.
        assertTrue("x " + bomb.getX(), bomb.getX() > GameMap.cellToCoord(3) + 10);
        assertEquals(GameMap.cellToCoord(6), bomb.getY(), 0);
    }
}
