/*
 * Scrollable help screen: a logo sits above four 1024-high help pages stacked down the scene, and
 * dragging scrolls them vertically through the camera offset. It also starts the theme music
 * according to the settings, offers a rate button, and goes to the menu scene on back.
 */
package lorlarex.games.bombsquad.demo.level;

import android.view.MotionEvent;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.graphics.textures.TextureManager;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.sound.SoundPlayer;
import com.lorlarex.libs.artenus.ui.Stage;

public final class HelpScene extends BaseScene {
	private float scrollY = 0f;
	/**
	 * -1 while no finger is down; onTouch scrolls only while this is above 0, so a press at
	 * exactly y 0 doesn't scroll.
	 */
	private float touchStartY = -1;
	private float dragOrigin;
	
	/**
	 * Static, so the grid is created once and shared by later help scenes.
	 */
	private static TextureGrid helpFrames = null;
	private Sprite[] pages = new Sprite[5];
	
	public HelpScene(Stage parent) {
		super(parent);
	}


	private void startMusic() {
		if (!GameState.hasSetting(2)) {
			// Setting 2 is switched on if it isn't already.
			GameState.setSetting(2, true);
		}
		
		if (GameState.hasSetting(1)) {
			SoundPlayer.playMusic("theme.mp3");
		} else {
			SoundPlayer.playMusic(null);
		}
	}
	
	@Override
	public void load() {
		pages[0] = new Sprite(R.drawable.logo, new TextureGrid(512, 256, 1));
		pages[0].setScale(0.65f);
		pages[0].setPosition(stage.getGLWidth() / 2f, 100f);
		add(pages[0], 0);
		
		if (helpFrames == null) {
			helpFrames = new TextureGrid(512, 1024, 1);
		}
		pages[1] = new Sprite(R.drawable.help1, helpFrames);
		pages[2] = new Sprite(R.drawable.help2, helpFrames);
		pages[3] = new Sprite(R.drawable.help3, helpFrames);
		pages[4] = new Sprite(R.drawable.help4, helpFrames);
		for (int i = 1; i < pages.length; i++) {
			// Pages are centred at 724, 1748, 2772 and 3796, one 1024-unit page apart.
			pages[i].setPosition(stage.getGLWidth() / 2f, i * 1024 - 300);
			add(pages[i], 0);			
		}
		
		addMenuButton();
		// Frame 4 is the only extra button, so onButtonPressed ignores the index and opens the
		// store page.
		addButton(4);
		
		startMusic();
		
		super.load();
		setCameraOffset(0f, -scrollY);
	}
	
	@Override
	protected void onButtonPressed(int index) {
		rateApp();
	}
	
	@Override
	public void onUpdate(float tick) {
	}

	@Override
	public void onTouch(int type, float x, float y) {
		if (type == MotionEvent.ACTION_DOWN) {
			touchStartY = y;
			dragOrigin = scrollY;
		} else if (type == MotionEvent.ACTION_UP) {
			touchStartY = -1;
		} else {
			//Swiping			
			if (touchStartY > 0) {
				// Dragging up scrolls down: scrollY is the drag origin minus the finger's
				// movement, clamped to 0 to 3800; for example, a touch starting at 300 and moved
				// to 200 adds 100.
				scrollY = Math.min(4 * 950, Math.max(0, dragOrigin - (y - touchStartY)));
				setCameraOffset(0f, -scrollY);				
			}
		}
	}

	@Override
	public void onEvent(InputState event) {
		return;
	}
	
	@Override
	public boolean onBackPressed() {
		stage.setScene(new MenuScene(stage));
		return true;
	}
	
	@Override
	public void onUnload() {
		// The logo texture is not unloaded here.
		TextureManager.unloadTextures(R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4);
	}
	
}
