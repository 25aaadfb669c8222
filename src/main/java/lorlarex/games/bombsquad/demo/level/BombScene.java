/*
 * Close-up defusing screen for one code bomb: fuses sit in a row of slots, and dragging a fuse
 * from an occupied slot onto an empty one toggles both slots on the bomb, changing the sum shown
 * against the target. onUpdate counts the bomb down, pulses a red tint and alert music once its
 * remaining time drops under 30000, and hands over to a result scene when time runs out. When a
 * move leaves the bomb with no charges, finishTime is stamped, and after a second of growing blur
 * the previous game scene is restored. Back also returns to that scene.
 */
package lorlarex.games.bombsquad.demo.level;

import android.view.MotionEvent;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.objects.CodeBomb;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.graphics.fonts.FontManager;
import com.lorlarex.libs.artenus.graphics.textures.Font;
import com.lorlarex.libs.artenus.graphics.textures.TextureManager;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.Text;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.sound.SoundPlayer;
import com.lorlarex.libs.artenus.ui.Stage;

public final class BombScene extends BaseScene {
	/**
	 * Reference to the previous scene, required to return
	 * the user to the view after making the bomb safe
	 */
	private GameScene previousScene;
	private CodeBomb bomb;
	/**
	 * Sprites of the fuses in each slot, null where the slot is empty
	 */
	private Sprite[] slotSprites;
	/**
	 * Fuse, which moves under the finger
	 */
	private Sprite fuseSprite = null;
	/**
	 * pulseSpeed stays 0 until the danger phase starts, then swings between 0.5 and -0.5, so it
	 * also records that the alert music was started.
	 */
	private float pulseSpeed = 0;
	private float pulseLevel = 0;
	/**
	 * Fuse used, as slot ID. If -1, no fuse is in use
	 */
	private int selectedSlot = -1;
	/**
	 * Time when the bomb was defused. 0 while the bomb is active
	 */
	private long finishTime = 0;

	/** 
	 * Sum, target and timer displays
	 */
	private Text topDigits, bottomDigits, statusText;

	public BombScene(Stage parent, GameScene previousScene, CodeBomb bomb) {
		super(parent);
		this.previousScene = previousScene;
		this.bomb = bomb;

		GameState.markGuideShown(0);
	}

	/**
	 * Slot centres are 52 units apart starting at x 24, so slot 2 sits at 128; touch zones of plus
	 * or minus 25 leave 2-unit gaps between slots.
	 */
	private float slotX(int slot) {
		return 24 + slot * 52;
	}

	private void refreshDigits() {
		// Sum and target are truncated to whole numbers before display.
		topDigits.setText("" + (int) bomb.getSum() + ";");
		bottomDigits.setText("" + (int) bomb.getTarget() + ";");
	}

	@Override
	public void load() {
		Sprite backHorizontal = new Sprite(R.drawable.hbomb, new TextureGrid(960, 512, 1));
		// Scaled so the 512-pixel-high texture fills the GL height.
		backHorizontal.setScale(stage.getGLHeight() / 512f);
		backHorizontal.setPosition(562f, stage.getGLHeight() / 2f);
		add(backHorizontal, 0);

		String title = Font.prepare(GameState.getResources().getString(R.string.message_bombscene));

		Text titleText = new Text(FontManager.getFont(R.raw.letters), 28);
		titleText.setText(title);
		titleText.setPosition((stage.getGLWidth() - FontManager.getFont(R.raw.letters).getWidth(title.toCharArray(), 24f)) / 2f, 48f);
		add(titleText, 2);

		// One entry per bomb value; only toggled values get a fuse sprite, and the rest stay null
		// and count as empty slots.
		slotSprites = new Sprite[bomb.getValueCount()];

		//Addition and target
		topDigits = new Text(FontManager.getFont(R.raw.num7seg), 19);
		topDigits.setPosition(510f, stage.getGLHeight() - 149);
		add(topDigits, 0);

		bottomDigits = new Text(FontManager.getFont(R.raw.num7seg), 19);
		bottomDigits.setPosition(510f, stage.getGLHeight() - 129);
		bottomDigits.setColor(0.2f, 0.8f, 0.2f);
		add(bottomDigits, 0);

		refreshDigits();

		//Status text
		statusText = new Text(FontManager.getFont(R.raw.num7seg), 35);
		statusText.setPosition(37f, stage.getGLHeight() - 140);
		statusText.setColor(0.6f, 0f, 0f);
		add(statusText, 0);

		TextureGrid pinFrames = new TextureGrid(24, 24, 1);
		for (int i = 0; i < bomb.getValueCount(); i++) {
			Sprite topPin = new Sprite(R.raw.pin, pinFrames);
			topPin.setScale(0.6f);
			topPin.setRotation(180f);
			topPin.setPosition(slotX(i) - 1, stage.getGLHeight() - 74);
			add(topPin, 0);

			Sprite botPin = new Sprite(R.raw.pin, pinFrames);
			botPin.setScale(0.6f);
			botPin.setRotation(0f);
			botPin.setPosition(slotX(i) - 1, stage.getGLHeight() - 20);
			add(botPin, 0);
			if (bomb.isToggled(i)) {
				Sprite slot = new Sprite(R.drawable.game_grid, GameScene.tileFrames);
				slot.setPosition(slotX(i), stage.getGLHeight() - 48);
				slotSprites[i] = slot;
				add(slot, 0);
			} else {
				slotSprites[i] = null;
			}
		}

		// A single invisible fuse follows the finger during a drag; it is shown only while a slot
		// is selected.
		fuseSprite = new Sprite(R.drawable.game_grid, GameScene.tileFrames);
		fuseSprite.setAlpha(0f);
		add(fuseSprite, 0);

		super.load();
	}

	@Override
	public void onUpdate(float tick) {
		if (finishTime == 0) {
			if (bomb.getRemainingTime() < 0) {
				SoundPlayer.playSound(R.raw.bomb);
				// Running out of time plays the blast and replaces this scene with a result scene
				// that is given the game scene.
				stage.setScene(new ResultScene(previousScene, 2));
			} else {
				//Danger music!
				if (bomb.getRemainingTime() < 30000) {
					if (this.pulseSpeed == 0) {
						pulseSpeed = 0.5f;
						SoundPlayer.playMusic("alert.mp3");
					} else {
						// pulseLevel bounces between 0 and 0.4 at 0.5 per tick unit, taking 0.8
						// units from 0 to the top, and drives a red tint whose alpha matches it.
						pulseLevel += pulseSpeed * tick;
						if (pulseLevel > 0.4f || pulseLevel < 0) {
							pulseSpeed = -pulseSpeed;
							pulseLevel = Math.min(0.4f, Math.max(0, pulseLevel));
						}
						stage.setTint(pulseLevel, 0, 0, pulseLevel);
					}
				}
				float scale = fuseSprite.getScale().x;
				// The dragged fuse grows toward twice its size while held.
				if (selectedSlot >= 0 && scale < 2) {
					fuseSprite.setScale(scale + tick);
				}
				// The status shows the bomb's string from before this frame's tick is applied.
				statusText.setText(bomb.toString());
				bomb.tick(tick);
				if (stage.getBlur() > 0) {
					stage.addBlur(-tick / 2f);
				}
			}
		} else {
			// Blur builds after defusing, and once more than 1000 ms of wall-clock time has passed
			// the previous scene comes back.
			stage.addBlur(tick / 40f);
			//Wait some time before returning to the previous screen
			if (System.currentTimeMillis() - finishTime > 1000) {
				stage.setScene(previousScene);
			}
		}
	}

	@Override
	public void onTouch(int type, float x, float y) {
		//No use in processing touches while exiting
		if (finishTime == 0) {
			if (type == MotionEvent.ACTION_DOWN) {
				//Check if an occupied slot clicked
				if (x > 0 && y > stage.getGLHeight() - 90) {
					for (int i = 0; i < slotSprites.length; i++) {
						Sprite slot = slotSprites[i];
						if (x > slotX(i) - 25 && x < slotX(i) + 25 && slot != null) {
							selectedSlot = i;
							fuseSprite.setPosition(slot.getPosition());
							fuseSprite.setAlpha(1f);
							slot.setAlpha(0.25f);

							SoundPlayer.playSound(R.raw.fuse);
							return;
						}
					}
				}
			} else if (type == MotionEvent.ACTION_UP) {
				//Drop over a free slot, or back into the original one
				if (selectedSlot >= 0) {
					// The drop target is the first empty slot under x, checked at any height;
					// otherwise the fuse returns to the slot it came from.
					int newSlot = selectedSlot;
					for (int i = 0; i < slotSprites.length; i++) {
						if (x > slotX(i) - 25 && x < slotX(i) + 25) {
							if (slotSprites[i] == null) {
								newSlot = i;
								break;
							}
						}
					}

					Sprite fuse = slotSprites[selectedSlot];
					SoundPlayer.playSound(R.raw.fuse);
					fuse.setPosition(slotX(newSlot), stage.getGLHeight() - 48);
					fuse.setAlpha(1f);
					fuseSprite.setAlpha(0f);
					fuseSprite.setScale(1f);
					// Toggling both slots moves the value; when newSlot equals selectedSlot, the
					// two toggles cancel and the bomb is unchanged.
					bomb.toggleValue(selectedSlot);
					bomb.toggleValue(newSlot);
					refreshDigits();

					// The fuse is stored at newSlot before the old slot is cleared, and the clear
					// is skipped for a drop back in place, so that slot keeps its sprite.
					slotSprites[newSlot] = fuse;
					if (selectedSlot != newSlot) {
						slotSprites[selectedSlot] = null;
					}

					selectedSlot = -1;

					// Zero charges ends the defusal: the timestamp stops touch handling and starts
					// the exit in onUpdate.
					if (bomb.getCharges() == 0) {
						GameState.markGuideShown(10);
						finishTime = System.currentTimeMillis();
					}
				}
			} else {
				if (selectedSlot >= 0) {
					// Moves other than down and up drag the floating fuse under the finger.
					fuseSprite.setPosition(x, y);
				}
			}
		}
	}

	@Override
	public void onEvent(InputState event) {
		return;
	}

	@Override
	public boolean onBackPressed() {
		// If the inherited handler returns false, back returns to the game scene; either way, true
		// is returned.
		if (!super.onBackPressed()) {
			stage.setScene(previousScene);
		}
		return true;
	}

	@Override
	public void onUnload() {
		// Only the backdrop texture is unloaded here.
		TextureManager.unloadTextures(R.drawable.hbomb);
	}
}
