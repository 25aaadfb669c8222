/*
 * Robolectric tests that drive the engine through a Play harness and its Stage. They check what
 * the game depends on: touch routing into the stick and buttons, drawing of layers against the
 * camera, tile map coverage, camera clamping, scene switching, frame animations, a scaling effect,
 * texture reloads, font widths and dialogs pausing a scene. Most tests install a Probe scene,
 * which only counts the calls the stage makes on it. Draw positions are read through a GL proxy
 * that tracks translations.
 */
package com.lorlarex.libs.artenus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.lorlarex.libs.artenus.graphics.GLStub;
import com.lorlarex.libs.artenus.graphics.animation.FrameAnimation;
import com.lorlarex.libs.artenus.graphics.effects.Effect;
import com.lorlarex.libs.artenus.graphics.fonts.FontManager;
import com.lorlarex.libs.artenus.graphics.textures.Font;
import com.lorlarex.libs.artenus.graphics.textures.Texture;
import com.lorlarex.libs.artenus.graphics.textures.TextureManager;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.input.TouchButton;
import com.lorlarex.libs.artenus.input.TouchInput;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.render.TileMap;
import com.lorlarex.libs.artenus.ui.Scene;
import com.lorlarex.libs.artenus.ui.Stage;

import lorlarex.games.bombsquad.demo.Play;
import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.map.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The engine rules the game rests on, through the Stage MainActivity builds.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /** A scene that counts what the stage does to it. */
    static final class Probe extends Scene {
        /**
         * Call counters that the tests compare against expected totals.
         */
        int loads, unloads, pauses, resumes, touches, inputs;

        Probe(Stage stage) { super(stage); }
        @Override public void load() { loads++; }
        @Override public void onUnload() { unloads++; }
        @Override protected void onPause(float seconds) { pauses++; }
        @Override protected void onResume() { resumes++; }
        @Override public void handleTouch(int action, float x, float y) { touches++; }
        @Override public void handleInput(InputState input) { inputs++; }
    }

    /**
     * Runs one frame after setScene, because the new scene only becomes current, loaded and
     * resumed at a frame.
     */
    private static Probe show(Play play) {
        Probe probe = new Probe(play.stage);
        play.stage.setScene(probe);
        play.frames(1);
        return probe;
    }

    @Test
    public void stickAndButtonsThroughStageTouches() {
        Play play = new Play();
        Probe probe = show(play);
        TouchInput input = (TouchInput) play.stage.getInputManager();
        // 150 units in from the right edge, the column both buttons share.
        float x = play.stage.getGLWidth() - 150;
        // As Hud registers the bomb button and the item icon.
        input.reset();
        // Bomb button: a 120 square at (x, 350), hit for y between 290 and 410 and read as bit 16;
        // the 128 square below it is read as bit 32.
        input.addButton(new TouchButton(0, 120, 120, x, 350));
        input.addButton(new TouchButton(0, 128, 128, x, 482));

        // The first finger lands away from both buttons, so it anchors the stick at (100, 300).
        // The move of (30, 40) has length 50, giving direction (0.6, 0.8).
        play.touch(MotionEvent.ACTION_DOWN, 100, 300).touch(MotionEvent.ACTION_MOVE, 130, 340);
        assertEquals(100, input.getX(), 1e-3);
        assertEquals(300, input.getY(), 1e-3);
        assertEquals(0.6f, input.getDirection().x, 1e-4);
        assertEquals(0.8f, input.getDirection().y, 1e-4);
        // A second finger at x + 50 is within the 128 square's 64-unit half width, so it presses
        // only bit 32 while the stick keeps its finger.
        play.touch(MotionEvent.ACTION_DOWN, x + 50, 482);
        assertTrue(input.isPressed(32));
        assertFalse(input.isPressed(16));
        // y 300 is inside the bomb button's 290 to 410 span, so this press sets bit 16 and not bit
        // 32.
        play.touch(MotionEvent.ACTION_UP, x + 50, 482).touch(MotionEvent.ACTION_DOWN, x, 300);
        assertTrue(input.isPressed(16));
        assertFalse(input.isPressed(32));
        play.touch(MotionEvent.ACTION_UP, x, 300);
        assertFalse(input.isPressed(16));
        // Lifting a button finger leaves the stick direction as it was.
        assertEquals(0.8f, input.getDirection().y, 1e-4);
        // Only lifting the finger that started the stick returns the direction to zero.
        play.touch(MotionEvent.ACTION_UP, 130, 340);
        assertEquals(0, input.getDirection().x, 0);
        assertEquals(0, input.getDirection().y, 0);
        // The seven touch events all reached the scene's handleTouch, while handleInput was called
        // six times.
        assertEquals(6, probe.inputs);
        assertEquals(7, probe.touches);

        // Without buttons a touch on the old bomb button works the stick.
        input.reset();
        // With the button list emptied, the same point now anchors the stick. A move of 10 units
        // straight down gives direction (0, 1).
        play.touch(MotionEvent.ACTION_DOWN, x, 350);
        assertFalse(input.isPressed(16));
        assertEquals(x, input.getX(), 1e-3);
        play.touch(MotionEvent.ACTION_MOVE, x, 360);
        assertEquals(1, input.getDirection().y, 1e-4);
    }

    /** A GL that records where each quad is drawn (translations only, no rotation in use). */
    private static GL10 recorder(List<String> draws) {
        GL10 stub = GLStub.create();
        Deque<float[]> stack = new ArrayDeque<>();
        // Current translation: glLoadIdentity zeroes it, glPushMatrix and glPopMatrix save and
        // restore it, and glTranslatef adds to it.
        float[] at = {0, 0};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glLoadIdentity": at[0] = at[1] = 0; break;
                        case "glPushMatrix": stack.push(at.clone()); break;
                        case "glPopMatrix": float[] top = stack.pop(); at[0] = top[0]; at[1] = top[1]; break;
                        case "glTranslatef": at[0] += (Float) args[0]; at[1] += (Float) args[1]; break;
                        // Each draw records the translation in force, as "x,y".
                        case "glDrawArrays": draws.add(at[0] + "," + at[1]); break;
                        default:
                    }
                    // Every call, tracked or not, is then passed on to the stub, and the stub's
                    // result is returned.
                    return method.invoke(stub, args);
                });
    }

    @Test
    public void layersZeroAndOneFollowTheCameraLayerTwoStays() {
        Play play = new Play();
        Probe probe = show(play);
        Sprite[] sprites = new Sprite[3];
        for (int layer = 0; layer < 3; layer++) {
            sprites[layer] = new Sprite(R.raw.tiles, new TextureGrid(32, 32, 1));
            // Places the sprites at (10, 20), (30, 40) and (50, 60) on layers 0, 1 and 2.
            sprites[layer].setPosition(10 + 20 * layer, 20 + 20 * layer);
            probe.add(sprites[layer], layer);
        }
        probe.setCameraOffset(-5, -7);
        List<String> draws = new ArrayList<>();
        GL10 gl = recorder(draws);
        play.stage.onDrawFrame(gl); // resolves the textures
        // Only the second frame's draws are compared.
        draws.clear();
        play.stage.onDrawFrame(gl);
        // Layers 0 and 1 are shifted by the camera offset, so 10 - 5 and 20 - 7 give 5, 13. Layer
        // 2 is drawn where it was placed.
        assertEquals(List.of("5.0,13.0", "25.0,33.0", "50.0,60.0"), draws);

        // A removed sprite is no longer drawn, and the rest keep their places.
        probe.remove(sprites[1]);
        probe.remove(sprites[2]);
        draws.clear();
        play.stage.onDrawFrame(gl);
        assertEquals(List.of("5.0,13.0"), draws);
    }

    @Test
    public void tileMapScrolledFarStillFillsTheView() {
        Play play = new Play();
        Probe probe = show(play);
        // As GameMap: 64-unit tiles with a margin of 2, so 60 apart, in a 767 x 600 view.
        TileMap tiles = new TileMap(probe, R.raw.tiles, 64, 64, 2, 100, 100);
        tiles.setViewSize(767, 600);
        probe.add(tiles);
        // Scrolls 3000 units each way, half way across the 6000-unit map, which is 100 tiles 60
        // apart.
        probe.setCameraOffset(-3000, -3000);
        List<String> draws = new ArrayList<>();
        play.stage.onDrawFrame(recorder(draws));
        // Bounding box of the drawn tile centres.
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (String draw : draws) {
            float x = Float.parseFloat(draw.split(",")[0]), y = Float.parseFloat(draw.split(",")[1]);
            left = Math.min(left, x);
            right = Math.max(right, x);
            top = Math.min(top, y);
            bottom = Math.max(bottom, y);
        }
        // Each tile centre reaches 30 units either side; the drawn ones cover the whole view.
        assertTrue(left + " to " + right, left - 30 <= 0 && right + 30 >= 767);
        assertTrue(top + " to " + bottom, top - 30 <= 0 && bottom + 30 >= 600);
    }

    @Test
    public void centerCameraKeepsTheViewInsideTheBounds() {
        Play play = new Play();
        Scene scene = show(play);
        // As GameScene: a 2000 x 1000 level in a 767 x 600 view.
        float w = 767, h = 600;
        // Mid-level, the offset puts the target at the view centre: 383.5 - 1000 = -616.5 across
        // and 300 - 500 = -200 down.
        scene.centerCamera(1000, 500, 0, 0, 2000, 1000, w, h);
        assertEquals(w / 2 - 1000, scene.getCameraOffset().x, 1e-3);
        assertEquals(h / 2 - 500, scene.getCameraOffset().y, 1e-3);
        // Near the top-left corner the offset would come out positive, so it is held at 0 and
        // nothing beyond the level shows.
        scene.centerCamera(10, 20, 0, 0, 2000, 1000, w, h);
        assertEquals(0, scene.getCameraOffset().x, 0);
        assertEquals(0, scene.getCameraOffset().y, 0);
        // Near the far corner it is held at view size minus level size, 767 - 2000 = -1233 and 600
        // - 1000 = -400, so the level's right and bottom edges meet the view's.
        scene.centerCamera(1990, 990, 0, 0, 2000, 1000, w, h);
        assertEquals(w - 2000, scene.getCameraOffset().x, 1e-3);
        assertEquals(h - 1000, scene.getCameraOffset().y, 1e-3);
    }

    @Test
    public void setSceneLoadsOnceAndUnloadsTheOldSceneBetweenFrames() {
        Play play = new Play();
        Scene menu = play.scene();
        Probe a = new Probe(play.stage), b = new Probe(play.stage);
        // setScene only queues a; the menu stays current until a frame runs.
        play.stage.setScene(a);
        assertSame(menu, play.scene());
        assertEquals(0, a.loads);
        play.frames(1);
        assertSame(a, play.scene());
        assertEquals(1, a.loads);
        // On its first frame a new scene gets one load and one resume.
        assertEquals(1, a.resumes);

        // Switching to b unloads a at the next frame.
        play.stage.setScene(b);
        play.frames(1);
        assertEquals(1, a.unloads);
        assertEquals(1, b.loads);
        // Returning to a does not load it again; it only gets a second resume, and b is unloaded.
        play.stage.setScene(a);
        play.frames(1);
        assertSame(a, play.scene());
        assertEquals(1, a.loads);
        assertEquals(2, a.resumes);
        assertEquals(1, b.unloads);
    }

    @Test
    public void frameAnimationOnceStaysOnTheLastFrameRepeatingCycles() {
        Play play = new Play();
        Probe probe = show(play);
        Sprite shot = new Sprite(R.drawable.bosses, new TextureGrid(64, 64, 16));
        Sprite walk = new Sprite(R.drawable.walk, new TextureGrid(64, 64, 5));
        // GunTurret's shot and Walker's walk.
        shot.setListener(new FrameAnimation(new int[]{1, 2, 3, 3, 4, 0}, 1));
        walk.setListener(new FrameAnimation(new int[]{0, 1, 2, 3, 4}, 2));
        probe.add(shot);
        probe.add(walk, 1);
        int[] shots = new int[9], walks = new int[9];
        for (int i = 0; i < 9; i++) {
            probe.update(0.11f); // ten frames a second: one step an update, clear of the edges
            shots[i] = shot.getFrame();
            walks[i] = walk.getFrame();
        }
        // Each update moves one step on. The once list goes 2, 3, 3, 4 and then stays on its last
        // entry, 0.
        assertArrayEquals(new int[]{2, 3, 3, 4, 0, 0, 0, 0, 0}, shots);
        // The looping list wraps from 4 back to 0 and carries on.
        assertArrayEquals(new int[]{1, 2, 3, 4, 0, 1, 2, 3, 4}, walks);
    }

    @Test
    public void type4EffectSwingsWithinItsBounds() {
        // Hud's bomb button pulse and ControlPanel's sign-in swing (given low to high).
        float[][] cases = {{1.0f, 0.9f}, {0.2f, 1f, 45f, 7f}};
        for (float[] values : cases) {
            Effect effect = new Effect(4, values);
            Sprite sprite = new Sprite(R.raw.signin, new TextureGrid(64, 64, 1));
            // The bounds come from the first two values in either order; the pulse case gives the
            // high value first.
            float low = Math.min(values[0], values[1]), high = Math.max(values[0], values[1]);
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            // 600 steps of 1/60 second, ten seconds in all.
            for (int i = 0; i < 600; i++) {
                effect.apply(sprite, 1 / 60f);
                float scale = sprite.getScale().x;
                assertTrue(scale + " in " + low + ".." + high, scale >= low - 1e-5f && scale <= high + 1e-5f);
                min = Math.min(min, scale);
                max = Math.max(max, scale);
            }
            // The scale must cover more than 90 percent of the range: over 0.09 for 0.9 to 1.0,
            // and over 0.72 for 0.2 to 1.
            assertTrue(max - min > (high - low) * 0.9f);
        }
    }

    @Test
    public void texturesLoadAgainAfterUnloadAndANewSurface() {
        Play play = new Play();
        Texture tiles = TextureManager.get(R.raw.tiles);
        // After get, the texture is loaded and has a real size.
        assertTrue(tiles.isLoaded());
        assertTrue(tiles.getWidth() > 0 && tiles.getHeight() > 0);
        int first = tiles.getId();

        // Unloading marks the same Texture object as unloaded. The next get reloads it under a new
        // GL id.
        TextureManager.unloadTextures(R.raw.tiles);
        assertFalse(tiles.isLoaded());
        TextureManager.get(R.raw.tiles);
        assertTrue(tiles.isLoaded());
        assertNotEquals(first, tiles.getId());

        // A new GL surface also leaves textures unloaded until get loads them again.
        play.stage.onSurfaceCreated(GLStub.create(), null);
        assertFalse(tiles.isLoaded());
        TextureManager.get(R.raw.tiles);
        assertTrue(tiles.isLoaded());
    }

    @Test
    public void fontWidthGrowsWithTextAndSize() {
        // Only the harness setup is needed here; the instance is not kept.
        new Play();
        Font letters = FontManager.getFont(R.raw.letters);
        float one = letters.getWidth("A".toCharArray(), 24);
        float two = letters.getWidth("AB".toCharArray(), 24);
        assertTrue(one > 0);
        // Width grows with each extra character and with the text size.
        assertTrue(two > one);
        assertTrue(letters.getWidth("AB".toCharArray(), 48) > two);
    }

    @Test
    public void dialogPausesTheSceneAndTakesItsTouches() {
        Play play = new Play();
        Probe probe = show(play);
        // Showing the dialog pauses the scene beneath it.
        new MessageDialog(probe, "Hello", false).show();
        assertTrue(probe.isPaused());
        play.controller.pause(); // already paused: no second onPause
        // A plain message takes the touches and closes on the release.
        play.touch(MotionEvent.ACTION_DOWN, 500, 300).touch(MotionEvent.ACTION_UP, 500, 300);
        // The dialog took both events, so the probe's handleTouch saw none, and closing the dialog
        // left the scene paused.
        assertNull(probe.getDialog());
        assertEquals(0, probe.touches);
        assertTrue(probe.isPaused());
        // Only resume clears the pause. The counts are 1 pause and 2 resumes, the first resume
        // coming from the probe's first frame.
        play.controller.resume();
        assertFalse(probe.isPaused());
        assertEquals(1, probe.pauses);
        assertEquals(2, probe.resumes);
        play.tap(500, 300);
        // With no dialog open, a tap reaches the scene as two touches.
        assertEquals(2, probe.touches);

        new MessageDialog(probe, "Sure?", true).show();
        assertTrue(probe.isPaused());
        // Back closes the sticky dialog, resumes the scene and returns true.
        assertTrue(probe.onBackPressed());
        assertFalse(probe.isPaused());
        // With no dialog left, the base onBackPressed returns false.
        assertFalse(probe.onBackPressed());
        // One more pause and resume each, bringing the counts to 2 and 3.
        assertEquals(2, probe.pauses);
        assertEquals(3, probe.resumes);
    }
}
