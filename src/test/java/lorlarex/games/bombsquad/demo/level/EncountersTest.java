/*
 * Plays single encounters on a GameScene built from a shipped level: snipers, gunners, chasers,
 * mines, teleport grids, gas machines, bosses, code bombs, and the ending code the result scene
 * records. Each test starts a level with start, moves the player with teleportPlayer through go,
 * draws frames in real time, and reads health, enemy arrays, bomb lists and scene texts, some of
 * them through private fields. The @Before signs out, empties the game-service records and drops
 * the MissionDb singleton before building a fresh Play, so achievements, scores and progress from
 * other tests do not show up. Each frame sleeps 20 ms, and waits loop frame by frame up to a cap.
 */
package lorlarex.games.bombsquad.demo.level;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import com.lorlarex.libs.artenus.render.Actor;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.unified.UnifiedServices;
import com.lorlarex.libs.artenus.unified.games.GameServices;

import lorlarex.games.bombsquad.demo.Play;
import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.bosses.BaseBoss;
import lorlarex.games.bombsquad.demo.bosses.ChaseBoss;
import lorlarex.games.bombsquad.demo.bosses.Enemy;
import lorlarex.games.bombsquad.demo.bosses.ReaperBoss;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.objects.Bomb;
import lorlarex.games.bombsquad.demo.objects.CodeBomb;
import lorlarex.games.bombsquad.demo.objects.GasMachine;
import lorlarex.games.bombsquad.demo.objects.Mine;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.progress.MissionDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Enemies, hazards and the ending, played on GameScene as the game builds it from the shipped levels. */
@RunWith(RobolectricTestRunner.class)
public class EncountersTest {
    private final GameServices services = UnifiedServices.getInstance().getGameServices();
    private Play play;
    private GameScene game;

    @Before
    public void reset() throws Exception {
        // Signed out, no scores are sent unless a test signs in itself.
        UnifiedServices.getInstance().getLoginManager().logOut(2);
        // These lists are compared exactly, so they start empty.
        services.unlockedAchievements.clear();
        services.scoreBoards.clear();
        services.scores.clear();
        Field db = MissionDb.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        play = new Play();
    }

    private void start(String level) {
        // Replaces whatever scene is showing; one frame starts it.
        game = new GameScene(play.stage, level);
        play.stage.setScene(game);
        play.frames(1);
    }

    /** The teleport: the player to the cell, what it shows revealed, then frames. */
    private void go(int col, int row, int frames) {
        game.teleportPlayer(col, row);
        play.frames(frames);
    }

    private int health() {
        return game.getPlayer().getHealth();
    }

    /**
     * Element i of a private List field of GameScene, such as "mines" or "gasMachines".
     */
    private Object at(String list, int i) {
        return ((List<?>) Play.read(GameScene.class, list, game)).get(i);
    }

    private String text(int id) {
        return play.stage.getResources().getString(id);
    }

    private int ending() {
        // The read throws if the scene showing is not a ResultScene.
        return (Integer) Play.read(ResultScene.class, "ending", play.scene());
    }

    private boolean flameAt(int col, int row) {
        for (Actor a : Play.actors(game)) {
            // Counts only a fire sprite at exactly the coordinates of that cell.
            if (a instanceof Sprite && (Integer) Play.read(Sprite.class, "textureId", a) == R.drawable.fire
                    && a.getPosition().x == GameMap.cellToCoord(col) && a.getPosition().y == GameMap.cellToCoord(row))
                return true;
        }
        return false;
    }

    /** Stick pushes, each down, along y (1 down, -1 up), and release. */
    private void stick(int... dys) {
        // Each push presses at (200, 300), moves 100 units along y and releases; dy 1 ends at y
        // 400 and -1 at y 200.
        for (int dy : dys) {
            play.touch(ACTION_DOWN, 200, 300).touch(ACTION_MOVE, 200, 300 + 100 * dy).touch(ACTION_UP, 200, 300 + 100 * dy);
        }
    }

    @Test
    public void sniperHitsThePlayerInLineButNotThroughAWall() {
        start("12");  // sniper at (11,10) facing left; a breakable block at (5,10)
        // Behind the block, the player is out of the sniper's line and keeps full health.
        go(4, 10, 5);
        assertEquals(100, health());
        go(7, 10, 3);
        // In a clear line, one hit takes 40.
        assertEquals(60, health());
    }

    @Test
    public void trackingGunnerShotPlaysOnceAndABlastKillCountsAsAKill() {
        start("13");  // tracking gunner at (9,9)
        go(9, 7, 0);
        // Waits up to 300 frames for the gunner's first hit, which takes 20.
        for (int i = 0; i < 300 && health() == 100; i++) play.frames(1);
        assertEquals(80, health());
        go(2, 7, 40);  // out of its line while the shot plays
        // Index 2 of the enemies array is the tracking gunner.
        Enemy gunner = ((Enemy[]) Play.read(GameScene.class, "enemies", game))[2];
        Sprite body = (Sprite) Play.read(lorlarex.games.bombsquad.demo.entities.Actor.class, "sprite", gunner);
        // After 40 frames the body rests on frame 11 with no listener attached, so the shot
        // animation is not running again.
        assertEquals(11, body.getFrame());
        assertNull(Play.read(Actor.class, "listener", body));

        gunner.takeDamage(70);
        // A queued blast rather than a placed bomb, so kills rise to 1 while stats.bombs stays 0.
        game.queueBlast(gunner.getColumn(), gunner.getRow(), 0);  // 30 to 49 more
        play.frames(10);
        assertEquals(1, game.getStats().kills);
        assertEquals(0, game.getStats().bombs);
    }

    @Test
    public void bossAndGasAreasSpanTheirPointsInAnyOrder() {
        start("15");
        Point[] reversed = {new Point(13, 9), new Point(7, 2)};  // level 15's chase boss, listed backwards
        // The corners come from the minimum and maximum of the points: (13,9) and (7,2) give
        // Rect(7, 2, 13, 9).
        assertEquals(new Rect(7, 2, 13, 9), Play.read(BaseBoss.class, "bounds", new ChaseBoss(reversed)));
        GasMachine gas = new GasMachine(new Point[]{new Point(9, 2), new Point(7, 1), new Point(8, 1), new Point(8, 2)});
        // The x values 9, 7, 8, 8 and the y values 2, 1, 1, 2 give left 7, top 1, right 9, bottom
        // 2.
        assertEquals(new Rect(7, 1, 9, 2), Play.read(GasMachine.class, "area", gas));
    }

    @Test
    public void chaserContactSetsOffOneRadiusTwoBlastAtItsCell() {
        start("13");  // chaser at (10,4)
        // Directly above the chaser at (10,4), close enough for contact.
        go(10, 3, 10);
        assertTrue(((Enemy[]) Play.read(GameScene.class, "enemies", game))[0].getHealth() <= 0);
        // Radius two: flames reach (10,2) two cells up and (8,4) two cells left, but not (10,1) or
        // (7,4), three cells away.
        assertTrue(flameAt(10, 4) && flameAt(10, 2) && flameAt(8, 4));
        assertFalse(flameAt(10, 1) || flameAt(7, 4));
        int hurt = health();
        // One blast takes 30 to 49 from full health.
        assertTrue(hurt <= 70 && hurt >= 51);
        play.frames(20);
        // No further damage over 20 frames shows that only one blast went off.
        assertEquals(hurt, health());
    }

    @Test
    public void mineShowsAfterItsArmDelayAndBlowsUnderThePlayer() {
        start("12");
        // Taken before the reveal, so the later check measures at least the arm delay.
        long revealed = System.currentTimeMillis();
        go(8, 8, 1);  // beside the mine at (9,8), armed after 1 s
        Mine mine = (Mine) at("mines", 1);
        assertFalse(mine.isVisible());
        // Up to 100 frames, over two seconds, for the mine to show.
        for (int i = 0; i < 100 && !mine.isVisible(); i++) play.frames(1);
        assertTrue(System.currentTimeMillis() - revealed >= 1000);
        assertEquals(100, health());
        go(9, 8, 10);
        assertTrue(mine.hasExploded());
        // The blast covers the mine's cell and its right neighbour.
        assertTrue(flameAt(9, 8) && flameAt(10, 8));
        assertTrue(health() < 100);
    }

    @Test
    public void teleportGridMovesThePlayerToItsTargetAndBlurs() {
        start("13");
        go(10, 10, 1);  // the grid at (10,10) leads to (12,10)
        assertEquals(12, game.getPlayer().getColumn());
        assertEquals(10, game.getPlayer().getRow());
        // The teleport leaves the stage blurred.
        assertTrue(play.stage.getBlur() > 0.2f);
    }

    @Test
    public void gasHurtsInItsAreaWithOneMessageUntilABlastClearsTheCloud() {
        start("13");
        go(2, 9, 10);  // area (1..3, 8..10), cloud at (2,9)
        GasMachine machine = (GasMachine) at("gasMachines", 1);
        assertTrue(machine.hasGasCloud());
        int hurt = health();
        assertTrue(hurt < 100);
        play.frames(5);
        assertTrue(health() < hurt);
        // Health keeps dropping, but the gas message appears only once.
        assertEquals(1, Collections.frequency(Play.texts(game), text(R.string.message_gas)));
        play.tap(play.stage.getGLWidth() - 150, 350);  // a bomb at the player's feet
        // As in expiredCodeBombEndsTwoAndAPitDeathEndsOne, resetting the timer makes the newest
        // bomb go off within the next frames.
        game.getBombs().get(game.getBombs().size() - 1).resetTimer();
        play.frames(10);
        assertFalse(machine.hasGasCloud());
        hurt = health();
        play.frames(5);
        // With the cloud cleared, standing in the area does no more harm.
        assertEquals(hurt, health());
    }

    @Test
    public void foundAndDefusedCodeBombWinsWithNothingSentWhenSignedOut() {
        start("11");
        go(10, 6, 10);  // shows the code bomb
        assertSame(game, play.scene());
        // Defused directly; the win must then follow within 10 frames.
        game.getBombs().get(0).defuse();
        play.frames(10);
        assertTrue(play.scene() instanceof ResultScene);
        // Ending 0 is the code recorded for this win.
        assertEquals(0, ending());
        // Signed out, no leaderboard receives a score.
        assertTrue(services.scoreBoards.isEmpty());
    }

    @Test
    public void lastMissionOfGroupOneWonSignedInSendsAchievementAndScore() {
        // Signs in to service id 2 so the win sends an achievement and a score.
        UnifiedServices.getInstance().getLoginManager().logIn(2);
        start("16");
        go(13, 3, 2);   // shows Jay
        go(13, 12, 3);  // shows the rocks' boss, which drops nine code bombs
        // Index 0 is Jay and index 1 the rocks' boss.
        Enemy[] bosses = (Enemy[]) Play.read(GameScene.class, "enemies", game);
        int rocks = 0;
        for (Bomb bomb : game.getBombs()) {
            if (bomb instanceof CodeBomb) {
                // the 3 x 3 grid over the rocks' area (13,9)-(17,13), two cells apart
                assertEquals(GameMap.cellToCoord(13 + rocks / 3 * 2), bomb.getX(), 0);
                assertEquals(GameMap.cellToCoord(9 + rocks % 3 * 2), bomb.getY(), 0);
                bomb.defuse();
                rocks++;
            }
        }
        assertEquals(9, rocks);
        bosses[0].takeDamage(10000);
        play.frames(10);
        // With one boss still alive, the game goes on.
        assertSame(game, play.scene());
        bosses[1].takeDamage(10000);
        play.frames(10);
        assertEquals(0, ending());
        assertEquals(Collections.singletonList(text(R.string.achievement_detonator_detonated)), services.unlockedAchievements);
        // Level 16 sends its score to the sixth entry of level_lbs.
        assertEquals(Collections.singletonList(play.stage.getResources().getStringArray(R.array.level_lbs)[5]), services.scoreBoards);
        assertEquals(1, services.scores.size());
    }

    @Test
    public void achmedKilledPastZeroSaysHisDefeatLineAndQueuesNoBlast() {
        GameState.markGuideShown(0);  // no start tip, so no banner stands in the way
        start("14");
        go(8, 5, 0);  // shows Achmed at (10,5), not yet triggered
        ((Enemy[]) Play.read(GameScene.class, "enemies", game))[0].takeDamage(1011);
        // Damage past zero shows the eighth of Achmed's quotes.
        assertTrue(Play.texts(game).contains(play.stage.getResources().getStringArray(R.array.achmed_quots)[7]));
        // No blast is queued for his death.
        assertTrue(((Collection<?>) Play.read(GameScene.class, "pendingBlasts", game)).isEmpty());
    }

    @Test
    public void reaperPillarGasShowsItsSharedCloudOnce() throws Exception {
        start("21");
        go(5, 6, 2);  // shows the Reaper at (5,4)
        Enemy reaper = ((Enemy[]) Play.read(GameScene.class, "enemies", game))[0];
        // enterTime is set back so that pillar gas is due at once.
        Field drawn = ReaperBoss.class.getDeclaredField("enterTime");
        drawn.setAccessible(true);
        drawn.set(reaper, System.currentTimeMillis() - 250000);  // pillars 0 and 1 due
        play.frames(2);
        Object cloud = Play.read(ReaperBoss.class, "gasCloud", reaper);
        // Two pillars share one cloud, which appears once among the scene's actors.
        assertEquals(1, Collections.frequency(Play.actors(game), cloud));
    }

    @Test
    public void expiredCodeBombEndsTwoAndAPitDeathEndsOne() {
        start("11");
        // Resetting the timer lets the code bomb expire within two frames.
        game.getBombs().get(0).resetTimer();
        play.frames(2);
        assertEquals(2, ending());
        // A second level in the same test replaces the result scene.
        start("12");
        go(5, 7, 1);  // a pit at (6,7)
        // Pressed and moved right toward the pit without release, so the player keeps walking.
        play.touch(ACTION_DOWN, 300, 300).touch(ACTION_MOVE, 400, 300);
        // Up to 100 frames for the fall to end the level.
        for (int i = 0; i < 100 && play.scene() == game; i++) play.frames(1);
        assertEquals(1, ending());
    }

    @Test
    public void cheatNeedsTheItemButtonHeldThenShowsTheMapAndStopsDamage() {
        start("12");
        stick(1, -1, -1, -1, 1);
        // Without the item button held, the stick pattern does nothing.
        assertFalse(game.getLevel().isShown(14, 9));
        play.touch(ACTION_DOWN, play.stage.getGLWidth() - 150, 482);  // hold the item icon
        stick(1, -1, -1, -1, 1);
        // The same pattern with the item icon held reveals the whole map.
        assertTrue(game.getLevel().isShown(14, 9));
        assertTrue(Play.texts(game).contains(text(R.string.message_godmode)));
        go(7, 10, 3);  // in the sniper's line
        assertEquals(100, health());
    }

    @Test
    public void pausesDoNotRunTheBombFusesOrTheClock() throws Exception {
        start("11");
        Bomb bomb = game.getBombs().get(0);
        // Start time and fuse time are taken before any pause.
        long clock = game.getStats().startTime;
        int left = bomb.getRemainingTime();
        play.controller.get().onBackPressed();  // the abort dialog
        assertTrue(game.isPaused());
        // Paused under the dialog for 1.5 s.
        Thread.sleep(1500);
        play.tap(play.stage.getGLWidth() / 2 + 80, 404);  // No
        assertFalse(game.isPaused());
        // Then an activity pause and resume for 1 s.
        play.controller.pause();
        Thread.sleep(1000);
        play.controller.resume();
        play.frames(1);
        // Though about 2.5 s passed in pauses, the fuse lost less than 1.5 s.
        assertTrue(left - bomb.getRemainingTime() < 1500);
        // The clock's start time moves forward by at least the paused time, so paused time is not
        // counted as play time.
        assertTrue(game.getStats().startTime - clock >= 2500);
    }
}
