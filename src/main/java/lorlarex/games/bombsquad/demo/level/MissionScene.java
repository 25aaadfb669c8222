/*
 * Horizontally scrolling mission picker: six mission blocks are laid out 400 units apart and
 * dragged sideways, and when no finger is down they ease back so the nearest block lands at screen
 * centre. A tap, judged by less than 16 units of travel, goes first to the control panel and then
 * to the block under it, which may open a GameScene for the chosen map. Blocks after the first
 * uncompleted mission are built as blocked, and back returns to the menu.
 */
package lorlarex.games.bombsquad.demo.level;

import android.view.MotionEvent;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.screens.MissionButtons;
import lorlarex.games.bombsquad.demo.map.ControlPanel;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.progress.LevelList;

import com.lorlarex.libs.artenus.data.Point2D;
import com.lorlarex.libs.artenus.graphics.fonts.FontManager;
import com.lorlarex.libs.artenus.graphics.textures.Font;
import com.lorlarex.libs.artenus.graphics.textures.TextureManager;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.render.Shadow;
import com.lorlarex.libs.artenus.render.Text;
import com.lorlarex.libs.artenus.sound.SoundPlayer;
import com.lorlarex.libs.artenus.ui.Stage;

public final class MissionScene extends BaseScene {
	private float scrollX = 0f;
	/**
	 * -1 means no drag; swipes scroll only while this is above 0, which is why load resets a start
	 * of exactly 0.
	 */
	private float touchStartX = -1;
	private float dragOrigin;
	private MissionButtons[] missionBlocks = new MissionButtons[6];
	/**
	 * Set once a map is opened, so a second tap can't start another game scene.
	 */
	private boolean mapOpened = false;
	private ControlPanel controlPanel = new ControlPanel(-1);

	private LevelList levelList;
	
	public MissionScene(Stage parent) {
		super(parent);

		// The level list is loaded in the constructor, ahead of load, where loadMaps uses it.
		levelList = LevelList.loadLevels(parent.getContext(), "maps");
		showAd(0);
	}


	private void layoutBlocks(float position) {
		for (int i = 0; i < missionBlocks.length; i++) {
			// Block i sits at i * 400 minus the scroll, so a scroll of -width/2 centres block 0.
			missionBlocks[i].setPosition(i * 400 - position, stage.getGLHeight() / 2f);
		}
	}

	private void loadMaps() {
		//Keeps track of blockades: missions that require
		//the previous one to be completed
		boolean blockade = false;
		// Once a block is not completed, blockade stays true for every later block; for example,
		// if blocks 0 and 1 are done and 2 is not, blocks 0 to 2 are open and 3 to 5 are blocked.
		for (int i = 0; i < 6; i++) {
			MissionButtons buttons = new MissionButtons(i, this, levelList.getLevels(i), blockade);
			buttons.setPosition(i * 400, stage.getGLHeight() / 2f);
			buttons.addToScene(this);
			missionBlocks[i] = buttons;
			
			if (!blockade) {
				if (!buttons.isCompleted()) {
					blockade = true;
				} else {
					blockade = false;
				}
			}
		}
	}

	private void playTheme() {
		if (GameState.hasSetting(1)) {
			SoundPlayer.playMusic("theme.mp3");
		} else {
			SoundPlayer.playMusic(null);
		}
	}
	
	@Override
	public void load() {
		addBackground();
		Font letters = FontManager.getFont(R.raw.letters);	
		
		Text title = new Text(letters, 36);
		title.setText(GameState.getResources().getString(R.string.message_chmission));
		title.setAnchor(stage.getGLWidth() / 2f, stage.getGLHeight() - 40);
		
		Shadow shadow = new Shadow(0, new float[]{2f, 2f, 0.75f});
		title.addShadow(shadow);

		add(title, 2);

		//Center on 1 screen
		scrollX = -stage.getGLWidth() / 2f;

		loadMaps();
		layoutBlocks(scrollX);

		controlPanel.build(this);

		addMenuButton();

		//Reset a touch start left at zero
		if (touchStartX == 0) {
			touchStartX = -1;
		}

		//Reset blur and tint
		stage.setBlur(0);
		stage.setTint(0, 0, 0, 0);

		//Select music to be played
		playTheme();

		super.load();
	}

	@Override
	public void onUpdate(float tick) {
		for (MissionButtons block: missionBlocks) {
			block.animate(tick);
		}
		controlPanel.updateFade(tick);
		
		//Auto-center selected mission (if not selected by the user)

		//Find the nearest mission
		int scrollPos = (int)(scrollX + stage.getGLWidth() / 2f);
		// scrollPos is the block-space x at screen centre: with a GL width of 800 and scrollX 250
		// it is 650, which rounds to block 2, so scrollX eases toward 400 by tick * 4 of the gap
		// each frame. The int cast stops easing once the whole-unit centre reaches a multiple of
		// 400.
		if (Math.abs(scrollPos % 400) > 0) {
			if (touchStartX < 0) {
				float newScrollPos = Math.round(scrollPos / 400.d) * 400 - stage.getGLWidth() / 2f;
				scrollX = scrollX + (newScrollPos - scrollX) * tick * 4;
				layoutBlocks(scrollX);
			}
		}		
	}

	@Override
	public void onTouch(int type, float x, float y) {
		if (type == MotionEvent.ACTION_DOWN) {
			touchStartX = x;
			dragOrigin = scrollX;
		} else if (type == MotionEvent.ACTION_UP) {
			// The control panel gets the release first; only when it declines and the finger moved
			// under 16 units does it count as a tap on a block.
			if (!controlPanel.onTouch(x, y)) {
				if (Math.abs(x - touchStartX) < 16) {
					for (MissionButtons block: missionBlocks) {
						Point2D pos = block.getSpritePosition();
						// The first block within 200 units of its centre in x, and below pos.y +
						// 200 in y, takes the tap, whether or not it names a map.
						if (x > pos.x - 200 && x < pos.x + 200 &&
								y < pos.y + 200) {
							String selectedMap = block.levelAt(x, y);
							//Debounce
							if (selectedMap != null && !mapOpened) {
								stage.setScene(new GameScene(stage, selectedMap));
								mapOpened = true;
							}
							break;
						}
					}
				}
			}
			touchStartX = -1;
		} else {
			//Swiping
			if (touchStartX > 0) {
				// scrollX is clamped between -width/2, which centres block 0, and 1600.
				scrollX = Math.min(400 * 4, Math.max(-stage.getGLWidth() / 2f, dragOrigin - (x - touchStartX)));
			
				float delta = Math.abs(x - touchStartX);
				// Blocks are re-laid out only after 16 units of drag, so a tap's jitter doesn't
				// move them, even though scrollX already follows the finger.
				if (delta > 16) {
					layoutBlocks(scrollX);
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
		stage.setScene(new MenuScene(stage));
		return true;
	}
	
	@Override
	public void onUnload() {
		TextureManager.unloadTextures(R.raw.cat_all, R.raw.missionbtn, R.drawable.lock);
	}
}
