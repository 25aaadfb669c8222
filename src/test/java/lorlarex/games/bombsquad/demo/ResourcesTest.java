/*
 * Shows each scene of the game on the stage and checks that it draws only with loaded resources:
 * sprite textures that match TextureManager's cache and are large enough for their grid, tile
 * sheets at least ten tiles wide, and texts in one of the two game fonts. It then checks the first
 * four bytes of both font resources, plays each sound effect through SoundPlayer against
 * Robolectric's SoundPool shadow, and switches between the two music assets while checking each
 * file's header. Private fields are read through Play.read, and the MissionDb singleton is cleared
 * before the test so progress held from another test is not reused.
 */
package lorlarex.games.bombsquad.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.media.SoundPool;

import lorlarex.games.bombsquad.demo.level.*;
import lorlarex.games.bombsquad.demo.objects.CodeBomb;
import lorlarex.games.bombsquad.demo.progress.MissionDb;

import com.lorlarex.libs.artenus.graphics.fonts.FontManager;
import com.lorlarex.libs.artenus.graphics.textures.Texture;
import com.lorlarex.libs.artenus.graphics.textures.TextureManager;
import com.lorlarex.libs.artenus.render.*;
import com.lorlarex.libs.artenus.sound.SoundPlayer;
import com.lorlarex.libs.artenus.ui.Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Before
    public void resetDatabase() throws Exception {
        // MissionDb keeps its instance in a static field; setting it to null drops whatever an
        // earlier test in the same JVM left there.
        Field instance = MissionDb.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void everySceneOpensWithItsArtFontsAndSounds() throws Exception {
        Play play = new Play();
        Resources res = play.stage.getResources();
        // The scene the activity starts on, already drawn once by the Play constructor.
        check(play, play.scene());
        check(play, new MissionScene(play.stage));
        check(play, new HelpScene(play.stage));
        GameScene game = new GameScene(play.stage, "11");
        check(play, game);
        // As GameScene.onTrigger opens the level's code bomb.
        check(play, new BombScene(play.stage, game, (CodeBomb) game.getBombs().get(0)));
        // Built over the game scene above, so it has a played level to report on.
        check(play, new ResultScene(game, 1));
        for (int id : new int[] { R.raw.letters, R.raw.num7seg }) {
            // Both font resources must begin with the same four-byte value; the assert message
            // carries the resource entry name, so a failure names the font.
            assertEquals(res.getResourceEntryName(id), 0x00010000, head(res.openRawResource(id)));
        }

        // The pool field is static, so it is read with a null receiver.
        SoundPool pool = (SoundPool) Play.read(SoundPlayer.class, "pool", null);
        for (int id : new int[] { R.raw.bomb, R.raw.explosion, R.raw.fuse, R.raw.gun, R.raw.item, R.raw.sniper }) {
            SoundPlayer.playSound(id, 1.2f);
            // The shadow is told the sample finished loading before the test asks whether the
            // sample was played.
            shadowOf(pool).notifyResourceLoaded(id, true);
            assertTrue(res.getResourceEntryName(id), shadowOf(pool).wasResourcePlayed(id));
        }
        // Robolectric's MediaPlayer takes no asset source, so the assets are read as MP3 here.
        SoundPlayer.playMusic(null);
        // The music field is expected to hold the asset name passed in.
        for (String music : new String[] { "theme.mp3", "alert.mp3" }) {
            SoundPlayer.playMusic(music);
            assertEquals(music, Play.read(SoundPlayer.class, "music", null));
            int head = head(res.getAssets().open(music));
            // Accepts a header whose top eleven bits are all set, or whose top three bytes equal a
            // fixed tag value; for example 0xFFFB9064 & 0xffe00000 gives 0xffe00000 and passes.
            assertTrue(music, (head & 0xffe00000) == 0xffe00000 || head >>> 8 == 0x494433);
        }
        // SoundPlayer's state is static, so the music is stopped again rather than left for later
        // tests.
        SoundPlayer.playMusic(null);
    }

    /**
     * Returns the first four bytes as a big-endian int; readInt throws EOFException on a shorter
     * stream, and the try-with-resources closes the stream either way.
     */
    private static int head(InputStream in) throws Exception {
        try (DataInputStream data = new DataInputStream(in)) {
            return data.readInt();
        }
    }

    /**
     * Reads a numeric TextureGrid field as a float, whatever number type the field holds, so the
     * grid checks can mix counts and sizes.
     */
    private static float grid(String field, Object grid) {
        return ((Number) Play.read(TextureGrid.class, field, grid)).floatValue();
    }

    /** Every sprite's texture loaded, holding its grid; tiles for 10 types; texts in a game font. */
    private static void check(Play play, Scene scene) {
        // The starting scene is already showing, so it is not set again.
        if (play.scene() != scene) {
            play.stage.setScene(scene);
        }
        // The switch and the scene's setup may happen during drawing; the next line confirms that
        // the stage really switched.
        play.frames(3);
        assertSame(scene, play.scene());
        String name = scene.getClass().getSimpleName();
        int sprites = 0, texts = 0;
        for (Actor actor : Play.actors(scene)) {
            if (actor instanceof Sprite) {
                int id = (Integer) Play.read(Sprite.class, "textureId", actor);
                String what = name + " " + play.stage.getResources().getResourceEntryName(id);
                Texture texture = (Texture) Play.read(Sprite.class, "texture", actor);
                // The sprite must hold the very texture object the manager caches for its id, not
                // a separate copy.
                assertSame(what, TextureManager.get(id), texture);
                assertTrue(what, texture.isLoaded() && texture.getWidth() > 1 && texture.getHeight() > 1);
                Object grid = Play.read(Sprite.class, "grid", actor);
                // The current frame must fall inside the grid; with 4 columns and 2 rows, frames 0
                // to 7 pass and 8 fails.
                assertTrue(what, ((Sprite) actor).getFrame() < grid("columns", grid) * grid("rows", grid));
                // The grid must fit in the texture; an offset of 0 with 4 columns 64 wide needs a
                // texture at least 256 wide.
                assertTrue(what, grid("offsetX", grid) + grid("columns", grid) * grid("cellWidth", grid) <= texture.getWidth());
                assertTrue(what, grid("offsetY", grid) + grid("rows", grid) * grid("cellHeight", grid) <= texture.getHeight());
                sprites++;
            } else if (actor instanceof TileMap) {
                Texture tiles = (Texture) Play.read(TileMap.class, "texture", actor);
                // Ten tile types 64 wide in one row need a sheet at least 640 wide and 64 high.
                assertTrue(name, tiles.isLoaded() && tiles.getWidth() >= 10 * 64 && tiles.getHeight() >= 64);
            } else if (actor instanceof Text) {
                Object font = Play.read(Text.class, "font", actor);
                assertTrue(name, font == FontManager.getFont(R.raw.letters) || font == FontManager.getFont(R.raw.num7seg));
                texts++;
            }
        }
        // Every scene must show at least one sprite; only the menu and help scenes may show no
        // text.
        assertTrue(name, sprites > 0 && (texts > 0 || scene instanceof MenuScene || scene instanceof HelpScene));
    }
}
