package lorlarex.games.bombsquad.demo.level;

import android.view.MotionEvent;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.objects.CodeBomb;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.ui.Stage;

/**
 * Defusal screen: the player drags fuses between slots until the bomb's remaining count reaches
 * zero, then returns to previousScene.
 */
public final class BombScene extends BaseScene {
	/**
	 * Reference to the previous scene, required to return
	 * the user to the view after making the bomb safe
	 */
	private GameScene previousScene;
	private CodeBomb bombGame;
	/**
	 * Sprites of the fuses in each slot, null where the slot is empty
	 */
	private com.lorlarex.libs.artenus.c.b.c[] slotSprites;
	/**
	 * Fuse, which moves under the finger
	 */
	private com.lorlarex.libs.artenus.c.b.c fuseSprite = null;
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
	private com.lorlarex.libs.artenus.c.b.h topDigits, bottomDigits, statusText;

	public BombScene(Stage parent, GameScene previousScene, CodeBomb bombGame) {
		super(parent);
		this.previousScene = previousScene;
		this.bombGame = bombGame;

		// Opening this scene records guide 0 as shown.
		GameState.markGuideShown(0);
	}

	private float slotX(int slot) {
		// Slot centres are 52 units apart starting at 24: slot 0 at 24, slot 1 at 76.
		return 24 + slot * 52;
	}

	private void refreshDigits() {
		topDigits.a("" + (int) bombGame.getSum() + ";");
		bottomDigits.a("" + (int) bombGame.getTarget() + ";");
	}

	@Override
	public void a() {
		com.lorlarex.libs.artenus.c.b.c backHorizontal = new com.lorlarex.libs.artenus.c.b.c(R.drawable.hbomb, new com.lorlarex.libs.artenus.c.b.d(960, 512, 1));
		backHorizontal.b(d_3.getGLHeight() / 512f);
		backHorizontal.a(562f, d_3.getGLHeight() / 2f);
		a(backHorizontal, 0);

		String title = com.lorlarex.libs.artenus.c.c.a_2.a(GameState.getResources().getString(R.string.message_bombscene));

		com.lorlarex.libs.artenus.c.b.h titleText = new com.lorlarex.libs.artenus.c.b.h(com.lorlarex.libs.artenus.c.c.c.c(R.raw.letters), 28);
		titleText.a(title);
		titleText.a((d_3.getGLWidth() - com.lorlarex.libs.artenus.c.c.c.c(R.raw.letters).a(title, 24f)) / 2f, 48f);
		a(titleText, 2);

		// One entry per bomb value; a slot holds a fuse sprite only where that value is toggled.
		slotSprites = new com.lorlarex.libs.artenus.c.b.c[bombGame.getValueCount()];

		//Addition and target
		topDigits = new com.lorlarex.libs.artenus.c.b.h(com.lorlarex.libs.artenus.c.c.c.c(R.raw.num7seg), 19);
		topDigits.a(510f, d_3.getGLHeight() - 149);
		a(topDigits, 0);

		bottomDigits = new com.lorlarex.libs.artenus.c.b.h(com.lorlarex.libs.artenus.c.c.c.c(R.raw.num7seg), 19);
		bottomDigits.a(510f, d_3.getGLHeight() - 129);
		bottomDigits.b(0.2f, 0.8f, 0.2f);
		a(bottomDigits, 0);

		refreshDigits();

		//Status text
		statusText = new com.lorlarex.libs.artenus.c.b.h(com.lorlarex.libs.artenus.c.c.c.c(R.raw.num7seg), 35);
		statusText.a(37f, d_3.getGLHeight() - 140);
		statusText.b(0.6f, 0f, 0f);
		a(statusText, 0);

		com.lorlarex.libs.artenus.c.b.d pinFrames = new com.lorlarex.libs.artenus.c.b.d(24, 24, 1);
		for (int i = 0; i < bombGame.getValueCount(); i++) {
			com.lorlarex.libs.artenus.c.b.c topPin = new com.lorlarex.libs.artenus.c.b.c(R.raw.pin, pinFrames);
			topPin.b(0.6f);
			topPin.a(180f);
			topPin.a(slotX(i) - 1, d_3.getGLHeight() - 74);
			a(topPin, 0);

			com.lorlarex.libs.artenus.c.b.c botPin = new com.lorlarex.libs.artenus.c.b.c(R.raw.pin, pinFrames);
			botPin.b(0.6f);
			botPin.a(0f);
			botPin.a(slotX(i) - 1, d_3.getGLHeight() - 20);
			a(botPin, 0);
			if (bombGame.isToggled(i)) {
				com.lorlarex.libs.artenus.c.b.c slot = new com.lorlarex.libs.artenus.c.b.c(R.drawable.game_grid, GameScene.tileSize);
				slot.a(slotX(i), d_3.getGLHeight() - 48);
				slotSprites[i] = slot;
				a(slot, 0);
			} else {
				slotSprites[i] = null;
			}
		}

		fuseSprite = new com.lorlarex.libs.artenus.c.b.c(R.drawable.game_grid, GameScene.tileSize);
		fuseSprite.c(0f);
		a(fuseSprite, 0);

		// Called last so the button setup in BaseScene runs after this scene's sprites are added.
		super.a();
	}

	@Override
	public void onUpdate(float tick) {
		if (finishTime == 0) {
			// Running out of time plays the explosion and moves to a ResultScene with code 2.
			if (bombGame.getTimeLeft() < 0) {
				com.lorlarex.libs.artenus.f.a_2.b(R.raw.bomb);
				d_3.setScene(new ResultScene(previousScene, 2));
			} else {
				//Danger music!
				if (bombGame.getTimeLeft() < 30000) {
					// First frame below 30 seconds starts the alert track; later frames pulse a
					// red tint between 0 and 0.4, bouncing at each limit.
					if (this.pulseSpeed == 0) {
						pulseSpeed = 0.5f;
						com.lorlarex.libs.artenus.f.a_2.a("alert.mp3");
					} else {
						pulseLevel += pulseSpeed * tick;
						if (pulseLevel > 0.4f || pulseLevel < 0) {
							pulseSpeed = -pulseSpeed;
							pulseLevel = Math.min(0.4f, Math.max(0, pulseLevel));
						}
						d_3.a(pulseLevel, 0, 0, pulseLevel);
					}
				}
				float scale = fuseSprite.i().a;
				// The dragged fuse grows while it is held, up to twice its size.
				if (selectedSlot >= 0 && scale < 2) {
					fuseSprite.b(scale + tick);
				}
				statusText.a(bombGame.toString());
				bombGame.update(tick);
				// Clears any leftover blur at half the tick rate while the bomb is active.
				if (d_3.getBlur() > 0) {
					d_3.d(-tick / 2f);
				}
			}
		} else {
			// After defusal the blur rises, and the scene exits once a second has passed.
			d_3.d(tick / 40f);
			//Wait some time before returning to the previous screen
			if (System.currentTimeMillis() - finishTime > 1000) {
				d_3.setScene(previousScene);
			}
		}
	}

	@Override
	public void onTouch(int type, float x, float y) {
		//No use in processing touches while exiting
		if (finishTime == 0) {
			if (type == MotionEvent.ACTION_DOWN) {
				//Check if an occupied slot clicked
				if (x > 0 && y > d_3.getGLHeight() - 90) {
					for (int i = 0; i < slotSprites.length; i++) {
						com.lorlarex.libs.artenus.c.b.c slot = slotSprites[i];
						// A slot is hit within 25 units of its centre; empty slots cannot be
						// picked up.
						if (x > slotX(i) - 25 && x < slotX(i) + 25 && slot != null) {
							selectedSlot = i;
							fuseSprite.a(slot.b());
							fuseSprite.c(1f);
							slot.c(0.25f);

							com.lorlarex.libs.artenus.f.a_2.b(R.raw.fuse);
							return;
						}
					}
				}
			} else if (type == MotionEvent.ACTION_UP) {
				//Drop over a free slot, or back into the original one
				if (selectedSlot >= 0) {
					int newSlot = selectedSlot;
					// A drop only moves the fuse into an empty slot; anywhere else sends it back
					// to where it came from.
					for (int i = 0; i < slotSprites.length; i++) {
						if (x > slotX(i) - 25 && x < slotX(i) + 25) {
							if (slotSprites[i] == null) {
								newSlot = i;
								break;
							}
						}
					}

					com.lorlarex.libs.artenus.c.b.c fuse = slotSprites[selectedSlot];
					com.lorlarex.libs.artenus.f.a_2.b(R.raw.fuse);
					fuse.a(slotX(newSlot), d_3.getGLHeight() - 48);
					fuse.c(1f);
					fuseSprite.c(0f);
					fuseSprite.b(1f);
					// Toggling both slots leaves the values unchanged when newSlot equals
					// selectedSlot, because the second toggle undoes the first.
					bombGame.toggleValue(selectedSlot);
					bombGame.toggleValue(newSlot);
					refreshDigits();

					slotSprites[newSlot] = fuse;
					if (selectedSlot != newSlot) {
						slotSprites[selectedSlot] = null;
					}

					selectedSlot = -1;

					if (bombGame.getRemaining() == 0) {
						GameState.markGuideShown(10);
						finishTime = System.currentTimeMillis();
					}
				}
			} else {
				if (selectedSlot >= 0) {
					fuseSprite.a(x, y);
				}
			}
		}
	}

	@Override
	public void onEvent(com.lorlarex.libs.artenus.d.c event) {
		return;
	}

	@Override
	public boolean c() {
		// Back returns to the game scene unless the base class already handled it.
		if (!super.c()) {
			d_3.setScene(previousScene);
		}
		return true;
	}

	@Override
	public void g_() {
		com.lorlarex.libs.artenus.c.c.c.a(R.drawable.hbomb);
	}
}
