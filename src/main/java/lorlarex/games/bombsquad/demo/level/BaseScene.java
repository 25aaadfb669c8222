/*
 * Base for the game's scenes: it draws a bottom-edge menu button and up to four extra buttons,
 * animates their press scale each frame, and filters touches so that presses on them never reach
 * the subclass. update and handleTouch are final, so subclasses get frames through onUpdate, which
 * runs only while unpaused, and touches through onTouch. Taps on the menu button call
 * onBackPressed, and taps on extra buttons call onButtonPressed with the button's index in adding
 * order. Subclasses build their screen in load and call addMenuButton or addButton there. Helpers
 * show messages, ads, a tiled background and the store page.
 */
package lorlarex.games.bombsquad.demo.level;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.map.MessageDialog;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Scene;
import com.lorlarex.libs.artenus.ui.Stage;
import com.lorlarex.libs.artenus.unified.UnifiedServices;
import com.lorlarex.libs.artenus.unified.ads.AdManager;

public abstract class BaseScene extends Scene {
	/**
	 * Shared 64x64 button atlas used by the menu button and every extra button sprite.
	 */
	public static TextureGrid buttonFrames = new TextureGrid(64, 64, 8);
	/**
	 * Menu button
	 */
	private Sprite menuButton = null;
	/**
	 * True while a touch that began on the menu button is still over it; releasing then means
	 * back.
	 */
	private boolean menuHeld = false;
	/**
	 * Extra buttons
	 */
	private Sprite buttons[] = new Sprite[4];
	private boolean buttonPressed[] = new boolean[4];
	private int buttonCount = 0;

	/**
	 * Set on ACTION_DOWN when the touch starts on a button; only such touches can keep a button
	 * pressed as the finger moves, and the next ACTION_UP clears it.
	 */
	private boolean touchOnButton = false;
	
	protected BaseScene(Stage parent) {
		super(parent);
	}
	
	public abstract void onUpdate(float tick);

	protected abstract void onTouch(int type, float x, float y);

	protected abstract void onEvent(InputState event);
	
	protected void onButtonPressed(int index) {
		return;
	}
	
	@Override
	public final void update(float tick) {
		super.update(tick);
		if (!isPaused()) {
			//Animate menu button
			if (menuButton != null) {
				// A held button grows by tick each update up to 1.25 and then settles at 1.26; a
				// released one shrinks back to 1, so a press reads as a pop.
				float scale = menuButton.getScale().x;
				if (menuHeld) {
					if (scale < 1.25) {
						menuButton.setScale(scale + tick);
					} else {
						menuButton.setScale(1.26f);
					}
				} else {
					if (scale > 1) {
						menuButton.setScale(Math.max(1, scale - tick));
					} else {
						menuButton.setScale(1f);
					}
				}
			}
			
			
			//Animate game buttons
			for (int i = 0; i < buttonCount; i++) {
				float scale = buttons[i].getScale().x;
				if (buttonPressed[i]) {
					if (scale < 1.25f) {
						buttons[i].setScale(scale + tick);
					} else {
						buttons[i].setScale(1.26f);
					}
				} else {
					if (scale > 1) {
						buttons[i].setScale(Math.max(1, scale - tick));
					} else {
						buttons[i].setScale(1f);
					}					
				}
			}
			// Subclass logic runs after the button animation, and not at all while paused.
			onUpdate(tick);
		}
	}

	/**
	 * Handles touches on the menu and extra buttons and passes the rest to onTouch
	 */
	@Override
	public final void handleTouch(int type, float x, float y) {
		// A release fires a button only if the touch began on one: with the menu held it runs
		// onBackPressed, otherwise the first still-pressed extra button gets onButtonPressed, and
		// neither case reaches onTouch.
		if (type == MotionEvent.ACTION_UP) {
			if (touchOnButton) {
				touchOnButton = false;
				if (menuHeld) {
					menuHeld = false;
					onBackPressed();
					return;
				}
				for (int i = 0; i < buttonCount; i++) {
					if (buttonPressed[i]) {
						onButtonPressed(i);
						buttonPressed[i] = false;
						return;
					}
				}
			}
			
		} else {
			// Buttons occupy the bottom 80 units; for example, with a GL height of 480, a touch at
			// y 450 is in the zone.
			boolean inTouchZone = y > stage.getGLHeight() - 80;

			//Hold over buttons
			menuHeld = x < 80 && inTouchZone && menuButton != null && (touchOnButton || type == MotionEvent.ACTION_DOWN);
			if (y > stage.getGLHeight() - 80 || touchOnButton) {
				boolean foundButton = false;
				for (int i = 0; i < buttonCount; i++) {
					Point2D buttonPos = buttons[i].getPosition();
					// Each extra button is hit within 40 units either side of its centre, which
					// matches the 80-unit spacing from addButton, so neighbours don't overlap.
					buttonPressed[i] = inTouchZone && x > buttonPos.x - 40 && x < buttonPos.x + 40 && (touchOnButton || type == MotionEvent.ACTION_DOWN);
					if (buttonPressed[i]) {
						foundButton = true;
					}
				}
				// Touches on extra buttons end here, so the subclass never sees them.
				if (foundButton) {
					if (type == MotionEvent.ACTION_DOWN)
						touchOnButton = true;
					return;
				}
			}
			
			if (type == MotionEvent.ACTION_DOWN) {
				touchOnButton |= menuHeld;
			}
		}


		// A touch that slid off its button still reaches onTouch, including its release.
		if (!menuHeld) {
			onTouch(type, x, y);
		}
	}

	@Override
	public void handleInput(InputState event) {
		// Events reach the subclass only when getDialog() is null.
		if (getDialog() == null) {
			onEvent(event);
		}
	}
	
	/**
	 * Displays a message
	 */
	protected final void showMessage(String message) {
		MessageDialog dialog = new MessageDialog(this, message, false);
		dialog.show();
	}
	
	/**
	 * Displays a sticky message
	 */
	protected final void showMessageSticky(String message) {
		MessageDialog dialog = new MessageDialog(this, message, true);
		dialog.show();
	}
	
	/**
	 * Shows an ad of the given type, if ads are available
	 */
	protected final void showAd(int adType) {
		AdManager ads = UnifiedServices.getInstance().getAdManager();
		if (ads != null) {
			ads.showAd(adType);
		}
	}
	
	/**
	 * Two 512-pixel cat tiles scaled by 1.171875 are 600 units wide; centred at x 300 and 900,
	 * they cover 0 to 1200 on layer 0.
	 */
	protected final void addBackground() {
		//1:1 ratio
		TextureGrid catFrames = new TextureGrid(512, 512, 1);
		for (int i = 0; i < 2; i++) {
			Sprite cat = new Sprite(R.drawable.cat_bg, catFrames);
			cat.setPosition(300 + 600 * i, stage.getGLHeight() / 2f);
			cat.setScale(1.171875f);
			add(cat, 0);
		}
	}

	protected final void rateApp() {
		// Opens the store page for this app's package; if no app can handle the market URI, a
		// message is shown instead.
		Uri uri = Uri.parse("market://details?id=" + stage.getContext().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			stage.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showMessage(GameState.getResources().getString(R.string.message_marketfail));
		}
	}

	/**
	 * Buttons fill in from the right: with a GL width of 800 the first sits at x 752 and the
	 * second at 672. The arrays hold four, so at most four buttons may be added.
	 */
	protected final void addButton(int frame) {
		Sprite newButton = new Sprite(R.raw.buttons, buttonFrames);
		newButton.setFrame(frame);
		newButton.setPosition(stage.getGLWidth() - 48 - buttonCount * 80, stage.getGLHeight() - 48);
		add(newButton, 2);
		buttons[buttonCount] = newButton;
		buttonPressed[buttonCount] = false;

		buttonCount++;
	}

	/**
	 * Changes the frame shown by an extra button
	 */
	protected final void setButtonFrame(int index, int frame) {
		buttons[index].setFrame(frame);
	}

	/**
	 * The menu button uses frame 2 in the bottom-left corner; handleTouch reports its taps as
	 * onBackPressed.
	 */
	protected final void addMenuButton() {
		menuButton = new Sprite(R.raw.buttons, buttonFrames);
		menuButton.setFrame(2);
		menuButton.setPosition(48f, stage.getGLHeight() - 48);
		add(menuButton, 2);
	}
}
