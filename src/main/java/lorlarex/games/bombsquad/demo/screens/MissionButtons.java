/*
 * Builds one section's wheel sprite plus either a lock icon, when the section is locked or has no
 * mission ids, or one small button per mission placed on a circle around the wheel. For unlocked
 * sections, the constructor reads each mission's record from MissionDb to choose button frames and
 * alpha, sum scores and times, and decide completion. setPosition lays the buttons out, addToScene
 * adds them to the scene, and levelAt maps a touch to a mission id.
 */
package lorlarex.games.bombsquad.demo.screens;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.progress.MissionDb;
import lorlarex.games.bombsquad.demo.progress.MissionRecord;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.graphics.effects.Effect;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Scene;

public final class MissionButtons extends Actor {

    /**
     * The sheets are shared by all instances and created by the first constructor call.
     */
    private static TextureGrid wheelSheet;
    private static TextureGrid lockSheet;
    private static TextureGrid missionSheet;

    public MissionButtons(int sectionIndex, Scene view,
            String[] missionIds, boolean locked) {
        levelIds = missionIds;

        if (wheelSheet == null) {
            wheelSheet = new TextureGrid(256f, 256f, 4, 2);
            lockSheet = new TextureGrid(128f, 128f, 1);
            missionSheet = new TextureGrid(64f, 64f, 3);
        }

        sprite = new Sprite(R.raw.cat_all, wheelSheet);
        sprite.setFrame(sectionIndex);

        // The locked path leaves every button slot null, so the button loops elsewhere do nothing.
        if (locked || missionIds == null) {
            sprite.setScale(0.9f);
            lockIcon = new Sprite(R.drawable.lock, lockSheet);
            lockIcon.setScale(1.1f);
            sprite.setAlpha(0.5f);
            completed = false;
        } else {
            final MissionDb missionDb = MissionDb.getInstance(view.getStage().
                    getContext().getApplicationContext());
            sprite.setScale(0.9f);
            completed = true;
            float btnAlpha = 1f;
            // Only six button slots exist, so at most six mission ids fit.
            for (int i = 0; i < missionIds.length; i++) {
                final MissionRecord rec = missionDb.loadRecord(missionIds[i]);
                earnedTotal += rec.getBestScore();
                maxTotal += rec.getBestTime();
                final Sprite btn = new Sprite(R.raw.missionbtn, missionSheet);
                // Frame 1 for played missions; otherwise 2 for the last mission and 0 for the rest
                btn.setFrame(rec.getBestTime() == 0 ? (i == missionIds.length - 1
                        ? 2 : 0) : 1);
                // For example, with best times [5, 0, 0] the frames are 1, 0, 2 and the alphas are
                // 1, 1, 0.25. The first unplayed mission stays at full alpha. completed becomes
                // false and unlockedCount ends at 1.
                btn.setAlpha(btnAlpha);
                buttons[i] = btn;
                // Missions after the first unplayed one are dimmed
                if (rec.getBestTime() == 0) {
                    btnAlpha = 0.25f;
                    completed = false;
                }
                // Counts only the leading run of played missions, since completed stays false once
                // any mission is unplayed.
                if (completed) {
                    unlockedCount++;
                }
            }
        }
    }
    private boolean completed;
    private final Sprite[] buttons = new Sprite[6];
    private Sprite lockIcon = null;
    private String[] levelIds;
    private int earnedTotal = 0;
    private int maxTotal = 0;
    private int unlockedCount = 0;

    /**
     * Copies button 0's scale onto each later button whose alpha is above 0.5, stopping at the
     * first empty slot.
     */
    public void animate(float deltaSeconds) {
        for (int i = 1; i < buttons.length; i++) {
            if (buttons[i] == null) {
                break;
            }

            if (buttons[i].getAlpha() > 0.5) {
                buttons[i].setScale(buttons[0].getScale().x);
            }
        }
    }

    @Override
    public final void setPosition(float x, float y) {
        super.setPosition(x, y);
        if (lockIcon == null) {
            // Buttons are laid out on a circle around the wheel, 30 degrees apart
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] == null) {
                    break;
                }

                // Using i - 1 puts button 1 at angle 0 and button 0 at -30 degrees. For example, i
                // = 3 gives 60 degrees, an offset of (75, about 129.9) at radius 150.
                double angle = (Math.PI / 6) * (i - 1);
                buttons[i].setPosition(x + 150 * (float) Math.cos(angle), y + 150 * (float) Math.sin(angle));
            }
        } else {
            lockIcon.setPosition(x, y);
        }
    }

    @Override
    public void addToScene(Scene view) {
        super.addToScene(view);

        if (lockIcon != null) {
            lockIcon.setLayer(new Effect(4, 0.9f, 1f, 20f, 0f));
            view.add(lockIcon, 0);
        }
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null) {
                break;
            }

            view.add(buttons[i], 0);
        }
    }

    public String levelAt(float x, float y) {
        if (lockIcon == null) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] == null) {
                    break;
                }

                Point2D p = buttons[i].getPosition();
                // The hit box is 64 by 64 around each button's centre.
                if (x > p.x - 32 && x < p.x + 32 && y > p.y - 32
                        && y < p.y + 32) {
                    // The first button hit decides the result. Only buttons above 0.6 alpha, which
                    // are the full-alpha ones, return an id, while dimmed ones return null.
                    return buttons[i].getAlpha() > 0.6f ? levelIds[i] : null;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * False for locked sections. True for an unlocked section only if every mission has a nonzero
     * best time, which includes an empty id array.
     */
    public boolean isCompleted() {
        return completed;
    }
}
