/*
 * Drives the app the way a player does, with taps in game units and back presses, and asserts
 * which scene is showing, which dialog is open, and what the music setting, login, game services
 * and ad manager record. The coordinate table at the top gives each named tap its button, and the
 * help scene's rate button sits where the menu's Play button is. UnifiedServices and MissionDb are
 * singletons shared by every test in the JVM, so the @Before signs out, zeroes the game-service
 * counters, sets an ad type no request uses, and drops the MissionDb instance. Private state such
 * as the scene buttons, the current music, cloud layers and code bomb values is read by
 * reflection.
 */
package lorlarex.games.bombsquad.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.sound.SoundPlayer;
import com.lorlarex.libs.artenus.ui.Scene;
import com.lorlarex.libs.artenus.unified.UnifiedServices;
import com.lorlarex.libs.artenus.unified.games.GameServices;

import lorlarex.games.bombsquad.demo.level.*;
import lorlarex.games.bombsquad.demo.map.ControlPanel;
import lorlarex.games.bombsquad.demo.map.MessageDialog;
import lorlarex.games.bombsquad.demo.objects.CodeBomb;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.progress.MissionDb;
import lorlarex.games.bombsquad.demo.screens.CloudLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The menu, help, mission, game, dialog and result scenes as a player meets them. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    // Game units: menu buttons (right to left), mission 1 and 2 of the first wheel, dialog Yes / No.
    private static final float[] PLAY = {1019, 552}, HELP = {939, 552}, MUSIC = {859, 552},
            MISSION1 = {663, 225}, MISSION2 = {683, 300}, YES = {453, 404}, NO = {613, 404};

    private final UnifiedServices services = UnifiedServices.getInstance();

    @Before
    public void reset() throws Exception {
        // Signs out of service id 2, the same id that missionScreenServicesAndAds later checks
        // with isLoggedIn.
        services.getLoginManager().logOut(2);
        GameServices games = services.getGameServices();
        // Zeroed so the later asserts of exactly 1 count only the taps made in that test.
        games.achievementsShown = games.leaderboardsShown = 0;
        games.leaderboardShown.clear();
        // Set to -1 so that seeing 0 or 3 afterwards proves a request was made during the test.
        services.getAdManager().lastAdType = -1;
        Field db = MissionDb.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    private static Play tap(Play play, float[] at) {
        return play.tap(at[0], at[1]);
    }

    private static Sprite button(Scene scene, int index) {
        // Index 2 is the menu's music button, whose frame is 5 while music is on and 6 while it is
        // off.
        return ((Sprite[]) Play.read(BaseScene.class, "buttons", scene))[index];
    }

    private static Object music() {
        // The static music field holds the current track name, or null when no music is playing.
        return Play.read(SoundPlayer.class, "music", null);
    }

    @Test
    public void startsOnMenuAndBackThereCloses() {
        // Built without Play, so no surface exists and no frame has been drawn.
        MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
        early.onBackPressed();  // before the first frame: no scene yet
        assertTrue(early.isFinishing());
        Play play = new Play();
        assertTrue(play.scene() instanceof MenuScene);
        // Back on the menu finishes the activity rather than changing the scene.
        play.controller.get().onBackPressed();
        assertTrue(play.controller.get().isFinishing());
    }

    @Test
    public void menuPlayAndHelpButtons() {
        Play play = tap(new Play(), HELP);
        assertTrue(play.scene() instanceof HelpScene);
        play.controller.get().onBackPressed();
        // One frame lets the scene change caused by the back press take effect.
        play.frames(1);
        assertTrue("back on help goes to the menu", play.scene() instanceof MenuScene);
        assertFalse(play.controller.get().isFinishing());
        assertTrue(tap(play, PLAY).scene() instanceof MissionScene);
    }

    @Test
    public void musicButtonFlipsSettingAndSurvivesRestart() {
        Play play = new Play();
        assertEquals(5, button(play.scene(), 2).getFrame());
        assertEquals("theme.mp3", music());
        tap(play, MUSIC);
        // Setting 1 is the music flag, cleared by the tap.
        assertFalse(GameState.hasSetting(1));
        assertEquals(6, button(play.scene(), 2).getFrame());
        assertNull(music());

        // A second activity in the same test reads the setting back, so the flag must persist
        // beyond the first activity.
        Play again = new Play();
        assertFalse("read back after a restart", GameState.hasSetting(1));
        assertEquals(6, button(again.scene(), 2).getFrame());
        assertNull(music());
        tap(again, MUSIC);
        assertTrue(GameState.hasSetting(1));
        assertEquals(5, button(again.scene(), 2).getFrame());
        assertEquals("theme.mp3", music());
    }

    @Test
    public void cloudsKeepComing() {
        Play play = new Play();
        Scene menu = play.scene();
        CloudLayer first = (CloudLayer) Play.read(MenuScene.class, "cloud", menu);
        // The game's own entities.Actor, distinct from the renderer's Actor, holds the cloud's
        // sprite.
        Sprite sprite = (Sprite) Play.read(lorlarex.games.bombsquad.demo.entities.Actor.class, "sprite", first);
        // Just on screen at the left edge: a few units more of drift take it off.
        sprite.setPosition(-253, sprite.getPosition().y);
        // At most 200 frames, each sleeping 20 ms, for the menu to replace its cloud layer.
        for (int i = 0; i < 200 && Play.read(MenuScene.class, "cloud", menu) == first; i++) {
            play.frames(1);
        }
        CloudLayer next = (CloudLayer) Play.read(MenuScene.class, "cloud", menu);
        assertNotSame(first, next);
        // The old cloud's sprite must leave the scene, and the new one's must be added.
        assertFalse(Play.actors(menu).contains(sprite));
        Sprite nextSprite = (Sprite) Play.read(lorlarex.games.bombsquad.demo.entities.Actor.class, "sprite", next);
        assertTrue(Play.actors(menu).contains(nextSprite));
        // The new cloud starts past the right edge of the screen and drifts in.
        assertTrue(nextSprite.getPosition().x > play.stage.getGLWidth());
    }

    @Test
    public void wonLevelSavesRecordAndUnlocksNextMission() {
        Play play = tap(new Play(), PLAY);
        // While mission 2 is locked, tapping it leaves the mission scene showing.
        assertTrue("mission 2 locked at first", tap(play, MISSION2).scene() instanceof MissionScene);
        GameScene game = (GameScene) tap(play, MISSION1).scene();
        assertEquals("11", game.getLevel().getName());

        // The teleport's call: the player lands beside the code bomb, which comes into view.
        game.teleportPlayer(9, 6);
        CodeBomb bomb = (CodeBomb) game.getBombs().get(0);
        // Opens the bomb scene directly, as the trigger would.
        play.stage.setScene(new BombScene(play.stage, game, bomb));
        play.frames(1);
        // Drag fuses from slots outside the target's selection into free slots inside it.
        int[] values = (int[]) Play.read(CodeBomb.class, "values", bomb);
        int n = values.length, on = 0, target = -1;
        // Bit i of on is set when slot i holds a fuse.
        for (int i = 0; i < n; i++) if (bomb.isToggled(i)) on |= 1 << i;
        // Finds the lowest mask with as many fuses as now whose values add up to the target. With
        // values {3,5,2,4}, on 0b0011 and target 6, the first such mask is 0b1100 (2 + 4).
        for (int mask = 0; mask < 1 << n && target < 0; mask++) {
            int sum = 0;
            for (int i = 0; i < n; i++) if ((mask >> i & 1) != 0) sum += values[i];
            if (Integer.bitCount(mask) == Integer.bitCount(on) && sum == (int) bomb.getTarget()) target = mask;
        }
        int from = 0, to = 0;
        // Both masks hold the same number of bits, so each slot to clear pairs with one slot to
        // fill; in the example, slot 0 goes to slot 2 and slot 1 goes to slot 3.
        while (bomb.getCharges() != 0 && from < n) {
            while (((on & ~target) >> from & 1) == 0) from++;
            while (((target & ~on) >> to & 1) == 0) to++;
            // Actions 0 and 1 are ACTION_DOWN and ACTION_UP; slot i sits at x = 24 + 52 * i on row
            // y 552, so slot 2 is at x 128.
            play.touch(0, 24 + 52 * from, 552).touch(1, 24 + 52 * to, 552).frames(1);
            from++;
            to++;
        }
        // Up to 150 frames for the solved bomb to lead to the result scene.
        for (int i = 0; i < 150 && !(play.scene() instanceof ResultScene); i++) play.frames(1);
        assertTrue(play.scene() instanceof ResultScene);
        assertTrue(Play.texts(play.scene()).contains(GameState.getResources().getString(R.string.result_won)));

        // Any tap on the result scene returns to the mission scene.
        assertTrue(tap(play, new float[]{500, 300}).scene() instanceof MissionScene);
        Scene next = tap(play, MISSION2).scene();
        // Winning mission 1 unlocks mission 2, so the same tap now opens a game.
        assertTrue("mission 2 playable", next instanceof GameScene);
        assertEquals("12", ((GameScene) next).getLevel().getName());
    }

    @Test
    public void abortPromptYesGoesToMissionsNoPlaysOn() {
        Play play = tap(tap(new Play(), PLAY), MISSION1);
        Scene game = play.scene();
        // Back in a game opens the abort dialog and pauses the scene instead of leaving it.
        play.controller.get().onBackPressed();
        assertTrue(game.getDialog() instanceof MessageDialog);
        assertTrue(game.isPaused());
        tap(play, NO);
        assertNull(game.getDialog());
        assertSame(game, play.scene());
        assertFalse(game.isPaused());

        // The first press opens the dialog and the second closes it, without finishing the
        // activity.
        play.controller.get().onBackPressed();
        play.controller.get().onBackPressed();
        assertNull("back closes the dialog", game.getDialog());
        assertFalse(play.controller.get().isFinishing());

        play.controller.get().onBackPressed();
        tap(play, YES);
        assertTrue(play.scene() instanceof MissionScene);
    }

    @Test
    public void rateWithNoMarketShowsFailure() {
        // Robolectric then throws ActivityNotFoundException when no activity resolves an intent,
        // so the rate button's market link fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Play play = tap(new Play(), HELP);
        Scene help = play.scene();
        tap(play, PLAY); // the rate button sits where the menu's Play is
        assertTrue(help.getDialog() instanceof MessageDialog);
        // The failure text is read from the help scene's dialog layer.
        assertTrue(Play.texts(help).contains(GameState.getResources().getString(R.string.message_marketfail)));
        // A tap well away from any button.
        tap(play, new float[]{500, 100});
        assertNull("a plain message closes on a tap", help.getDialog());
    }

    @Test
    public void missionScreenServicesAndAds() {
        Play play = tap(new Play(), PLAY);
        // Opening the mission screen requests ad type 0.
        assertEquals("mission screen asks for ad 0", 0, services.getAdManager().lastAdType);
        ControlPanel panel = (ControlPanel) Play.read(MissionScene.class, "controlPanel", play.scene());
        Sprite signIn = (Sprite) Play.read(ControlPanel.class, "signInButton", panel);
        Sprite achievements = (Sprite) Play.read(ControlPanel.class, "achievementsButton", panel);
        Sprite leaderboard = (Sprite) Play.read(ControlPanel.class, "leaderboardButton", panel);
        // Frame 0 means signed out and frame 1 means signed in.
        assertEquals(0, signIn.getFrame());

        // The sign-in button, then 40 frames for the login to finish and the scene to stop
        // loading.
        play.tap(190, 45).frames(40);
        assertTrue(services.getLoginManager().isLoggedIn(2));
        assertEquals(1, signIn.getFrame());
        assertFalse(play.scene().isLoading());
        assertEquals("buttons light up signed in", 1f, achievements.getAlpha(), 0.001f);
        play.tap(190, 45).frames(40);
        assertFalse(services.getLoginManager().isLoggedIn(2));
        assertEquals(0, signIn.getFrame());
        // Signed out, achievements stay half visible at alpha 0.4 while the leaderboard button is
        // hidden at 0.
        assertEquals(0.4f, achievements.getAlpha(), 0.001f);
        assertEquals(0f, leaderboard.getAlpha(), 0.001f);

        // Achievements at x 390 and the leaderboard at x 600, each counted once per tap.
        play.tap(390, 45);
        assertEquals(1, services.getGameServices().achievementsShown);
        play.tap(600, 45);
        assertEquals(1, services.getGameServices().leaderboardsShown);
        assertTrue(play.scene() instanceof MissionScene);

        tap(play, MISSION1);
        // Starting a mission requests ad type 3.
        assertEquals("game asks for ad 3", 3, services.getAdManager().lastAdType);
    }
}
