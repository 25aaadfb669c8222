package lorlarex.games.bombsquad.demo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start run: MainActivity under Robolectric, frames drawn through the GL stand-in, the taps
 * given in -Dtaps (game units, "x,y;x,y"), each followed by a second of frames, then the scene
 * shown and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void play() {
        Play play = new Play();
        show(play);
        // With no property the split gives one empty entry, which the trim check skips.
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (!tap.trim().isEmpty()) {
                String[] xy = tap.split(",");
                // Each entry must be "x,y"; anything else throws and ends the run.
                play.tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
                System.out.println("tap " + tap.trim());
                // With tap's own 3, 28 frames of 20 ms follow each tap.
                play.frames(25);
                show(play);
            }
        }
    }

    private static void show(Play play) {
        System.out.println("scene: " + play.scene().getClass().getSimpleName());
        for (String text : Play.texts(play.scene())) {
            System.out.println("  text: " + text);
        }
    }
}
