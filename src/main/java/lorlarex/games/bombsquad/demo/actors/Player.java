/*
 * Player-controlled actor that maps input to one of four directions and two edge-triggered
 * buttons, and shows one-off guide banners. handleInput keeps only the dominant stick axis and
 * passes it to setDirection, and buttons 16 and 32 reach performAction once per press. Acting
 * marks the matching guide as shown in GameState, and per-instance flags stop a banner from
 * repeating within this object.
 */
package lorlarex.games.bombsquad.demo.actors;

import android.content.res.Resources;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.objects.Item;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.input.InputState;

public final class Player extends MovingActor {
    /**
     * Whether each button was already down on the previous call, so holding a button fires only
     * once.
     */
    private boolean[] firePressed;
    private boolean showMoveTip = true;
    private boolean showAttackTip = true;
    private boolean showItemTip = true;

    public Player(int image) {
        super(image);
        firePressed = new boolean[2];
    }

    @Override public boolean handleInput(InputState input) {
        float x = input.getDirection().x;
        float y = input.getDirection().y;

        // Keeps only the dominant axis, and a tie goes to horizontal; e.g. (0.5, -0.5) becomes
        // (0.5, 0).
        if (Math.abs(x) >= Math.abs(y)) {
            y = 0;
        }
        else {
            x = 0;
        }

        // Any movement marks guide 1 as shown, which stops the move tip in update.
        if (y < 0) {
            GameState.markGuideShown(1);
            setDirection(0, -1);
        }
        else if (y > 0) {
            GameState.markGuideShown(1);
            setDirection(0, 1);
        }
        else if (x < 0) {
            GameState.markGuideShown(1);
            setDirection(-1, 0);
        }
        else if (x > 0) {
            GameState.markGuideShown(1);
            setDirection(1, 0);
        }
        else {
            // No input stops the actor.
            setDirection(0, 0);
        }

        if (input.isPressed(16)) {
            // Acts only on the press edge; releasing resets the flag for the next press.
            if (!firePressed[0]) {
                firePressed[0] = true;
                performAction(16);
                GameState.markGuideShown(2);
            }
        }
        else {
            firePressed[0] = false;
        }

        if (input.isPressed(32)) {
            if (!firePressed[1]) {
                firePressed[1] = true;
                GameState.markGuideShown(4);
                performAction(32);
            }
        }
        else {
            firePressed[1] = false;
        }
        // Always reports the input as handled.
        return true;
    }

    @Override public void pickUp(int type) {
        super.pickUp(type);
        // The item tip appears only for medium items and only while guide 4, which button 32
        // marks, is not yet shown.
        if (showItemTip && Item.isMedium(type) && !GameState.isGuideShown(4)) {
            GameState.getGame().showBanner(GameState.getResources().getString(R.string.game_tip),
                    GameState.getResources().getStringArray(R.array.guide_items)[4]);
            showItemTip = false;
        }
    }

    @Override public void update(float delta) {
        super.update(delta);
        Resources res = GameState.getResources();
        // The move tip appears once the level has run more than 8 seconds without any movement
        // input.
        if (showMoveTip && stats.elapsedSeconds() > 8 && !GameState.isGuideShown(1)) {
            GameState.getGame().showBanner(res.getString(R.string.game_tip),
                    GameState.getResources().getStringArray(R.array.guide_items)[1]);
            showMoveTip = false;
        }
        // The attack tip appears when the cell at row + 1 is of kind 2 and button 16 has not yet
        // marked guide 2.
        if (showAttackTip && !GameState.isGuideShown(2)
                && GameState.cellKind(GameState.getGame().getLevel()
                        .cellType(getColumn(), getRow() + 1)) == 2) {
            GameState.getGame().showBanner(res.getString(R.string.game_tip),
                  GameState.getResources().getStringArray(R.array.guide_items)[2]);
            showAttackTip = false;
        }
    }
}
