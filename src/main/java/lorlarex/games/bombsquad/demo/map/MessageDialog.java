/*
 * Dialog that centres a 512 x 128 panel and the message on the stage, then adds either a tap hint
 * or Yes and No buttons. handleTouch acts only on a finger lift. With no Yes button any lift
 * closes the dialog. Otherwise a lift on Yes sends UIEvent 1 to the scene and closes it, a lift on
 * No only closes it, and a lift anywhere else leaves it open.
 */
package lorlarex.games.bombsquad.demo.map;

import android.view.MotionEvent;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.level.BaseScene;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.graphics.fonts.FontManager;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.Text;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Dialog;
import com.lorlarex.libs.artenus.ui.Scene;
import com.lorlarex.libs.artenus.ui.UIEvent;

/**
 * A message over the scene. A plain one closes on a tap; a sticky one waits for Yes, which sends
 * the scene UIEvent 1, or No.
 */
public final class MessageDialog extends Dialog {
    /**
     * Both stay null for a plain message, and handleTouch uses a null yesButton to tell the two
     * kinds apart.
     */
    private Sprite yesButton, noButton;

    public MessageDialog(Scene scene, String message, boolean sticky) {
        super(scene);
        // Centre of the stage in GL units; every part is placed relative to it.
        final float cx = scene.getStage().getGLWidth() / 2f, cy = scene.getStage().getGLHeight() / 2f;
        final Sprite panel = new Sprite(R.raw.lmsgbg, new TextureGrid(512f, 128f, 1));
        panel.setPosition(cx, cy);
        add(panel);

        final Text text = new Text(FontManager.getFont(R.raw.letters), 24, message);
        text.setAnchor(cx, cy - 32);
        add(text);

        if (sticky) {
            // Yes and No sit under the panel.
            yesButton = addButton(3, cx - 80, cy + 104);
            // The buttons sit 80 units either side of the centre and 104 below it; on an 800-wide
            // stage, Yes is at x 320 and No at x 480.
            noButton = addButton(7, cx + 80, cy + 104);
        } else {
            final Text hint = new Text(FontManager.getFont(R.raw.letters), 18,
                    GameState.getResources().getString(R.string.dialog_tap));
            hint.setAnchor(cx, cy + 16);
            add(hint);
        }
    }

    private Sprite addButton(int frame, float x, float y) {
        // Shares BaseScene's button grid, so frame 3 and frame 7 are images from the same set the
        // scenes use.
        final Sprite button = new Sprite(R.raw.buttons, BaseScene.buttonFrames);
        button.setFrame(frame);
        button.setPosition(x, y);
        add(button);
        return button;
    }

    /**
     * The hit area is a square 80 units across. The comparisons are strict, so a touch exactly 40
     * units away misses.
     */
    private static boolean hits(Sprite button, float x, float y) {
        // 40 units either side of the centre, as the scene buttons.
        return Math.abs(x - button.getPosition().x) < 40 && Math.abs(y - button.getPosition().y) < 40;
    }

    @Override
    public void handleTouch(int action, float x, float y) {
        if (action != MotionEvent.ACTION_UP) return;

        if (yesButton == null) {
            dismiss();
        } else if (hits(yesButton, x, y)) {
            // The scene receives the event before the dialog is dismissed.
            getScene().onUiEvent(new UIEvent(1));
            dismiss();
        } else if (hits(noButton, x, y)) {
            dismiss();
        }
    }
}
