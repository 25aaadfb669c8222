package lorlarex.games.bombsquad.demo.level;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.map.MessageDialog;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.ui.Stage;
import com.lorlarex.libs.artenus.unified.b_2;

/**
 * Scene base that animates a bottom-left menu button and up to four extra bottom-right buttons,
 * and routes other touches to onTouch.
 */
public abstract class BaseScene extends com.lorlarex.libs.artenus.ui.c {
	/**
	 * Shared frame table for the button sheet: 64x64 frames, 8 of them, used by both the menu
	 * button and the extra buttons.
	 */
	public static com.lorlarex.libs.artenus.c.b.d buttonFrames = new com.lorlarex.libs.artenus.c.b.d(64, 64, 8);
	/**
	 * Menu button
	 */
	private com.lorlarex.libs.artenus.c.b.c menuButton = null;
	private boolean menuHeld = false;
	/**
	 * Extra buttons
	 */
	private com.lorlarex.libs.artenus.c.b.c buttons[] = new com.lorlarex.libs.artenus.c.b.c[4];
	/**
	 * Parallel to buttons; at most four extra buttons may be added, a fifth overflows both arrays.
	 */
	private boolean buttonPressed[] = new boolean[4];
	private int buttonCount = 0;

	/**
	 * Set when a press started on a button, so later move and up events keep belonging to that
	 * button even after the finger leaves it.
	 */
	private boolean touchOnButton = false;
	
	protected BaseScene(Stage parent) {
		super(parent);
	}
	
	public abstract void onUpdate(float tick);

	protected abstract void onTouch(int type, float x, float y);

	protected abstract void onEvent(com.lorlarex.libs.artenus.d.c event);
	
	protected void onButtonPressed(int index) {
		return;
	}
	
	@Override
	public final void a(float tick) {
		super.a(tick);
		if (!l()) {
			//Animate menu button
			if (menuButton != null) {
				float scale = menuButton.i().a;
				if (menuHeld) {
					// A held button grows by tick per frame up to a 1.26 cap; a released one
					// shrinks back to exactly 1.
					if (scale < 1.25) {
						menuButton.b(scale + tick);
					} else {
						menuButton.b(1.26f);
					}
				} else {
					if (scale > 1) {
						menuButton.b(Math.max(1, scale - tick));
					} else {
						menuButton.b(1f);
					}
				}
			}
			
			
			//Animate game buttons
			for (int i = 0; i < buttonCount; i++) {
				float scale = buttons[i].i().a;
				if (buttonPressed[i]) {
					if (scale < 1.25f) {
						buttons[i].b(scale + tick);
					} else {
						buttons[i].b(1.26f);
					}
				} else {
					if (scale > 1) {
						buttons[i].b(Math.max(1, scale - tick));
					} else {
						buttons[i].b(1f);
					}					
				}
			}
			// Subclass update runs after the button animation, on the same tick.
			onUpdate(tick);
		}
	}

	/**
	 * Handles touches on the menu and extra buttons and passes the rest to onTouch
	 */
	@Override
	public final void a(int type, float x, float y) {
		if (type == MotionEvent.ACTION_UP) {
			if (touchOnButton) {
				touchOnButton = false;
				if (menuHeld) {
					menuHeld = false;
					c();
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
			// Buttons live in the bottom 80 units of the screen; the menu button covers x below 80
			// and each extra button 40 units either side of its centre.
			boolean inTouchZone = y > d_3.getGLHeight() - 80;

			//Hold over buttons
			menuHeld = x < 80 && inTouchZone && menuButton != null && (touchOnButton || type == MotionEvent.ACTION_DOWN);
			if (y > d_3.getGLHeight() - 80 || touchOnButton) {
				boolean foundButton = false;
				for (int i = 0; i < buttonCount; i++) {
					com.lorlarex.libs.artenus.a.a_2 buttonPos = buttons[i].b();
					buttonPressed[i] = inTouchZone && x > buttonPos.a - 40 && x < buttonPos.a + 40 && (touchOnButton || type == MotionEvent.ACTION_DOWN);
					if (buttonPressed[i]) {
						foundButton = true;
					}
				}
				if (foundButton) {
					if (type == MotionEvent.ACTION_DOWN)
						touchOnButton = true;
					return;
				}
			}
			
			if (type == MotionEvent.ACTION_DOWN) {
				// Remembers a menu press so later moves still count as holding it.
				touchOnButton |= menuHeld;
			}
		}


		// While the menu button is held, touches are swallowed rather than passed on.
		if (!menuHeld) {
			onTouch(type, x, y);
		}
	}

	@Override
	public void a(com.lorlarex.libs.artenus.d.c event) {
		// Events reach the subclass only when n() is null.
		if (n() == null) {
			onEvent(event);
		}
	}
	
	/**
	 * Displays a message
	 */
	protected final void showMessage(String message) {
		MessageDialog dialog = new MessageDialog(this, message, false);
		dialog.d();
	}
	
	/**
	 * Displays a sticky message
	 */
	protected final void showMessageSticky(String message) {
		MessageDialog dialog = new MessageDialog(this, message, true);
		dialog.d();
	}
	
	/**
	 * Shows an ad of the given type, if ads are available
	 */
	protected final void showAd(int adType) {
		com.lorlarex.libs.artenus.unified.ads.a_2 ads = b_2.f().c();
		if (ads != null) {
			ads.a(adType);
		}
	}
	
	protected final void addBackground() {
		//1:1 ratio
		com.lorlarex.libs.artenus.c.b.d catFrames = new com.lorlarex.libs.artenus.c.b.d(512, 512, 1);
		for (int i = 0; i < 2; i++) {
			// Two 512-unit tiles scaled by 1.171875 give 600 units each, placed at x 300 and 900
			// so they sit edge to edge.
			com.lorlarex.libs.artenus.c.b.c cat = new com.lorlarex.libs.artenus.c.b.c(R.drawable.cat_bg, catFrames);
			cat.a(300 + 600 * i, d_3.getGLHeight() / 2f);
			cat.b(1.171875f);
			a(cat, 0);
		}
	}

	protected final void rateApp() {
		Uri uri = Uri.parse("market://details?id=" + d_3.getContext().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			d_3.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Shown when no installed app can open the market link.
			showMessage(GameState.getResources().getString(R.string.message_marketfail));
		}
	}

	protected final void addButton(int frame) {
		com.lorlarex.libs.artenus.c.b.c newButton = new com.lorlarex.libs.artenus.c.b.c(R.raw.buttons, buttonFrames);
		newButton.a(frame);
		// Buttons fill from the right edge leftward, 80 units apart: the first at width-48, the
		// second at width-128.
		newButton.a(d_3.getGLWidth() - 48 - buttonCount * 80, d_3.getGLHeight() - 48);
		a(newButton, 2);
		buttons[buttonCount] = newButton;
		buttonPressed[buttonCount] = false;

		buttonCount++;
	}

	/**
	 * Changes the frame shown by an extra button
	 */
	protected final void setButtonFrame(int index, int frame) {
		buttons[index].a(frame);
	}

	protected final void addMenuButton() {
		menuButton = new com.lorlarex.libs.artenus.c.b.c(R.raw.buttons, buttonFrames);
		menuButton.a(2);
		menuButton.a(48f, d_3.getGLHeight() - 48);
		a(menuButton, 2);
	}
}
