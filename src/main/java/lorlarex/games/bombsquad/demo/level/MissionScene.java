package lorlarex.games.bombsquad.demo.level;

import android.view.MotionEvent;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.screens.MissionButtons;
import lorlarex.games.bombsquad.demo.map.ControlPanel;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.progress.LevelList;

import com.lorlarex.libs.artenus.ui.Stage;

/**
 * Horizontally scrolling mission selector with six blocks 400 units apart that snap to the nearest
 * one when released.
 */
public final class MissionScene extends BaseScene {
	private float scrollX = 0f;
	private float touchStartY = -1;
	private float dragOrigin;
	private MissionButtons[] missionBlocks = new MissionButtons[6];
	private boolean mapOpened = false;
	/**
	 * The -1 argument is passed as given.
	 */
	private ControlPanel swipeController = new ControlPanel(-1);

	private LevelList mapLibrary;
	
	public MissionScene(Stage parent) {
		super(parent);

		mapLibrary = LevelList.loadLevels(parent.getContext(), "maps");
		showAd(0);
	}


	private void layoutBlocks(float position) {
		for (int i = 0; i < missionBlocks.length; i++) {
			missionBlocks[i].a(i * 400 - position, d_3.getGLHeight() / 2f);
		}
	}

	private void loadMaps() {
		//Keeps track of blockades: missions that require
		//the previous one to be completed
		boolean blockade = false;
		for (int i = 0; i < 6; i++) {
			MissionButtons buttons = new MissionButtons(i, this, mapLibrary.getLevels(i), blockade);
			buttons.a(i * 400, d_3.getGLHeight() / 2f);
			buttons.a(this);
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
			com.lorlarex.libs.artenus.f.a_2.a("theme.mp3");
		} else {
			com.lorlarex.libs.artenus.f.a_2.a((String) null);
		}
	}
	
	@Override
	public void a() {
		addBackground();
		com.lorlarex.libs.artenus.c.c.a_2 letters = com.lorlarex.libs.artenus.c.c.c.c(R.raw.letters);	
		
		com.lorlarex.libs.artenus.c.b.h title = new com.lorlarex.libs.artenus.c.b.h(letters, 36);
		title.a(GameState.getResources().getString(R.string.message_chmission));
		title.b(d_3.getGLWidth() / 2f, d_3.getGLHeight() - 40);
		
		com.lorlarex.libs.artenus.c.b.a_2 shadow = new com.lorlarex.libs.artenus.c.b.a_2(0, new float[]{2f, 2f, 0.75f});
		title.a(shadow);

		a(title, 2);

		//Center on 1 screen
		scrollX = -d_3.getGLWidth() / 2f;

		loadMaps();
		layoutBlocks(scrollX);

		swipeController.build(this);

		addMenuButton();

		//Reset a touch start left at zero
		if (touchStartY == 0) {
			touchStartY = -1;
		}

		//Reset blur and tint
		d_3.setBlur(0);
		d_3.a(0, 0, 0, 0);

		//Select music to be played
		playTheme();

		super.a();
	}

	@Override
	public void onUpdate(float tick) {
		for (MissionButtons mapSet: missionBlocks) {
			mapSet.animate(tick);
		}
		swipeController.updateFade(tick);
		
		//Auto-center selected mission (if not selected by the user)

		//Find the nearest mission
		int scrollPos = (int)(scrollX + d_3.getGLWidth() / 2f);
		// Snaps only when the centre is off a 400-unit boundary and no drag is in progress. The
		// easing gets a fraction tick*4 of the remaining gap per frame.
		if (Math.abs(scrollPos % 400) > 0) {
			if (touchStartY < 0) {
				float newScrollPos = Math.round((double)scrollPos / 400.d) * 400 - d_3.getGLWidth() / 2f;
				scrollX = scrollX + (newScrollPos - scrollX) * tick * 4;
				layoutBlocks(scrollX);
			}
		}		
	}

	@Override
	public void onTouch(int type, float x, float y) {
		if (type == MotionEvent.ACTION_DOWN) {
			// Despite its name, touchStartY holds the x coordinate of the press, since scrolling
			// is horizontal.
			touchStartY = x;
			dragOrigin = scrollX;
		} else if (type == MotionEvent.ACTION_UP) {
			if (!swipeController.onTouch(x, y)) {
				// A release within 16 units of the press counts as a tap rather than a swipe.
				if (Math.abs(x - touchStartY) < 16) {
					for (MissionButtons mapSet: missionBlocks) {
						com.lorlarex.libs.artenus.a.a_2 pos = mapSet.e();
						if (x > pos.a - 200 && x < pos.a + 200 &&
								y < pos.b + 200) {
							String selectedMap = mapSet.levelAt(x, y);
							//Debounce
							if (selectedMap != null && !mapOpened) {
								d_3.setScene(new GameScene(d_3, selectedMap));
								mapOpened = true;
							}
							break;
						}
					}
				}
			}
			touchStartY = -1;
		} else {
			//Swiping
			if (touchStartY > 0) {
				// Scroll runs from minus half the width up to 1600, which is block 4's position.
				scrollX = Math.min(400 * 4, Math.max(-d_3.getGLWidth() / 2f, dragOrigin - (x - touchStartY)));
			
				float delta = Math.abs(x - touchStartY);
				if (delta > 16) {
					layoutBlocks(scrollX);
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
		d_3.setScene(new MenuScene(d_3));
		return true;
	}
	
	@Override
	public void g_() {
		com.lorlarex.libs.artenus.c.c.c.a(R.raw.cat_all, R.raw.missionbtn, R.drawable.lock);
	}
}
