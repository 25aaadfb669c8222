/*
 * Title screen scene. load builds the background, one cloud layer, the logo on layer 1 and three
 * buttons, and sets the music from setting 1. onButtonPressed either switches to the mission or
 * help scene, or flips that setting. onUpdate keeps exactly one cloud layer drifting, swapping in
 * a new one each time the old one leaves the screen.
 */
package lorlarex.games.bombsquad.demo.level;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.screens.CloudLayer;

import com.lorlarex.libs.artenus.graphics.textures.TextureManager;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.sound.SoundPlayer;
import com.lorlarex.libs.artenus.ui.Stage;

/**
 * Title screen: the logo over drifting clouds, with Play, Help and Music buttons.
 */
public final class MenuScene extends BaseScene {
	/**
	 * Holds the single cloud layer in the scene. load sets it through newCloud, onUpdate scrolls
	 * it, and onUpdate replaces it once it is off screen.
	 */
	private CloudLayer cloud;

	public MenuScene(Stage parent) {
		super(parent);
	}

	/**
	 * Builds a fresh layer and adds it to the scene. It does not remove the old one, so onUpdate
	 * detaches that first.
	 */
	private void newCloud() {
		// Half a cloud past the right edge, so it drifts in from off screen.
		cloud = CloudLayer.create(stage.getGLWidth() + 256);
		cloud.addToScene(this);
	}

	@Override
	public void load() {
		addBackground();
		newCloud();

		Sprite logo = new Sprite(R.drawable.logo, new TextureGrid(512, 256, 1));
		logo.setPosition(stage.getGLWidth() / 2f, stage.getGLHeight() / 2f - 60);
		// Layer 1 is drawn over the background and the clouds added before it.
		add(logo, 1);

		// Button indices: 0 Play, 1 Help, 2 Music.
		boolean music = GameState.hasSetting(1);
		addButton(0);
		addButton(1);
		// The music button shows frame 5 while music is on and frame 6 while it is off;
		// onButtonPressed swaps between the same two frames.
		addButton(music ? 5 : 6);
		SoundPlayer.playMusic(music ? "theme.mp3" : null);

		super.load();
	}

	@Override
	protected void onButtonPressed(int index) {
		if (index == 0) {
			stage.setScene(new MissionScene(stage));
		} else if (index == 1) {
			stage.setScene(new HelpScene(stage));
		} else {
			boolean music = !GameState.hasSetting(1);
			GameState.setSetting(1, music);
			setButtonFrame(2, music ? 5 : 6);
			SoundPlayer.playMusic(music ? "theme.mp3" : null);
		}
	}

	@Override
	public void onUpdate(float tick) {
		cloud.scroll(tick);
		// Detaching before newCloud keeps a single layer in the scene, so clouds do not pile up as
		// they cycle.
		if (cloud.isOffScreen()) {
			cloud.detach();
			newCloud();
		}
	}

	@Override
	protected void onTouch(int type, float x, float y) {
	}

	@Override
	protected void onEvent(InputState event) {
	}

	@Override
	public boolean onBackPressed() {
		// Unhandled, so the activity closes.
		return false;
	}

	@Override
	public void onUnload() {
		TextureManager.unloadTextures(R.raw.clouds);
	}
}
