package lorlarex.games.bombsquad.demo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lorlarex.libs.artenus.graphics.GLStub;
import com.lorlarex.libs.artenus.render.Actor;
import com.lorlarex.libs.artenus.render.ActorList;
import com.lorlarex.libs.artenus.render.Text;
import com.lorlarex.libs.artenus.ui.Dialog;
import com.lorlarex.libs.artenus.ui.Scene;
import com.lorlarex.libs.artenus.ui.Stage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the game as a person would: MainActivity on a 1280 x 720 screen, frames drawn through the
 * GL stand-in, taps in game units, and what the scene holds read back.
 */
public final class Play {
    /**
     * Built once per instance; each new Play is a fresh MainActivity, so settings survive only
     * through what the game stores.
     */
    public final ActivityController<MainActivity> controller;
    public final Stage stage;
    public final GL10 gl = GLStub.create();

    public Play() {
        // setup() runs the activity through create, start and resume; the Stage is the content
        // view's first child.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        stage = (Stage) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Surface created and then sized to 1280 x 720 before any frame is drawn, so the first
        // frame already knows the GL size.
        stage.onSurfaceCreated(gl, null);
        stage.onSurfaceChanged(gl, 1280, 720);
        // One frame so the first scene is set; before it, the stage has no scene.
        frames(1);
    }

    public Scene scene() {
        return stage.getScene();
    }

    /** Draws n frames, each a real 20 ms apart. */
    public Play frames(int n) {
        for (int i = 0; i < n; i++) {
            stage.onDrawFrame(gl);
            try {
                // Real time must pass because the game's timers and animations read the clock, not
                // a frame count.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return this;
    }

    public Play touch(int action, float x, float y) {
        // Game units to screen pixels: with a GL height of 360 the scale is 2, so a tap at (100,
        // 50) lands on pixel (200, 100).
        float scale = 720 / stage.getGLHeight();
        long now = SystemClock.uptimeMillis();
        stage.onTouchEvent(MotionEvent.obtain(now, now, action, x * scale, y * scale, 0));
        return this;
    }

    /** A tap at x, y in game units, then a few frames. */
    public Play tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The frames let the scene act on the tap before the caller looks at it.
        return frames(3);
    }

    /** Every actor of the scene's layers, then those of its open dialog. */
    public static List<Actor> actors(Scene scene) {
        List<Actor> result = new ArrayList<>();
        // Private fields read by name; a renamed library field fails here with a RuntimeException.
        for (ActorList list : (ActorList[]) read(Scene.class, "layers", scene)) {
            result.addAll(items(list));
        }
        Dialog dialog = scene.getDialog();
        if (dialog != null) {
            result.addAll(items((ActorList) read(Dialog.class, "layer", dialog)));
        }
        return result;
    }

    public static List<Actor> items(ActorList list) {
        Actor[] items = (Actor[]) read(ActorList.class, "items", list);
        // The backing array may be longer than the list; only the first "size" entries are live.
        return new ArrayList<>(Arrays.asList(items).subList(0, (Integer) read(ActorList.class, "size", list)));
    }

    /** The texts shown on the scene and its dialog. */
    public static List<String> texts(Scene scene) {
        List<String> result = new ArrayList<>();
        for (Actor actor : actors(scene)) {
            if (actor instanceof Text) {
                result.add(new String((char[]) read(Text.class, "chars", actor)));
            }
        }
        return result;
    }

    public static Object read(Class<?> type, String name, Object from) {
        try {
            Field field = type.getDeclaredField(name);
            // Checked reflection errors become unchecked, so tests need no throws clauses.
            field.setAccessible(true);
            return field.get(from);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
