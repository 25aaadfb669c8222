/*
 * Draws the side panel with score, elapsed time, bomb count, a bomb button and the selected item.
 * It also registers two touch buttons on the stage's input handler at the bomb and item positions.
 * All parts are placed from the stage's GL width at construction, and setPosition is overridden to
 * do nothing, so moving the actor never shifts them. update must be called each frame with the
 * frame time: it refreshes the texts from the scene's stats and player and runs the fade and pop
 * animations. selectItem only queues a frame change for update to play out.
 */
package lorlarex.games.bombsquad.demo.entities.actors;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.objects.Item;
import lorlarex.games.bombsquad.demo.level.GameScene;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.progress.LevelStats;

import com.lorlarex.libs.artenus.graphics.effects.Effect;
import com.lorlarex.libs.artenus.graphics.fonts.FontManager;
import com.lorlarex.libs.artenus.graphics.textures.Font;
import com.lorlarex.libs.artenus.input.TouchButton;
import com.lorlarex.libs.artenus.input.TouchInput;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.Text;
import com.lorlarex.libs.artenus.render.TextureGrid;
import com.lorlarex.libs.artenus.ui.Scene;

public final class Hud extends Actor {
	private Text scoreText, timeText, bombsText;
	private GameScene game;
	private Sprite itemsSprite = null, bombButton = null;
	/**
	 * Item frame waiting to be shown; -1 means none pending.
	 */
	private int pendingItem = -1;

	public Hud(GameScene owner) {
		game = owner;
		Font gameFont = FontManager.getFont(R.raw.letters);

		sprite = new Sprite(R.raw.score, new TextureGrid(300, 600, 1));
		sprite.setPosition(owner.getStage().getGLWidth() - 150, 
				owner.getStage().getGLHeight() / 2.0f);

		scoreText = new Text(gameFont, 34);
		scoreText.setPosition(owner.getStage().getGLWidth() - 154, 148);
		scoreText.setColor(1.0f, 0.9f, 0.0f);

		timeText = new Text(gameFont, 34);
		timeText.setPosition(owner.getStage().getGLWidth() - 154, 220);
		timeText.setColor(1.0f, 0.9f, 0.0f);

		if (Item.itemFrames == null)
			Item.itemFrames = new TextureGrid(48, 48, 14);

		itemsSprite = new Sprite(R.drawable.items, Item.itemFrames);
		itemsSprite.setScale(0);
		itemsSprite.setAlpha(0);
		itemsSprite.setPosition(owner.getStage().getGLWidth() - 150, 482);

		bombsText = new Text(gameFont, 32);
		bombsText.setPosition(owner.getStage().getGLWidth() - 150 + 30, 380);
		bombsText.setColor(1.0f, 0.9f, 0.0f);

		bombButton = new Sprite(R.drawable.bomb_button,
				new TextureGrid(128, 128, 1));
		bombButton.setPosition(owner.getStage().getGLWidth() - 150, 350);

		TouchInput inputHandler = (TouchInput) owner.getStage()
				.getInputManager();
		// The bomb button is added first and the item button second, each centred on its sprite's
		// position.
		inputHandler.reset();
		float x = bombButton.getPosition().x;
		float y = bombButton.getPosition().y;
		inputHandler.addButton(new TouchButton(0,
				120, 120, x, y));
		x = itemsSprite.getPosition().x;
		y = itemsSprite.getPosition().y;
		inputHandler.addButton(new TouchButton(0,
				128, 128, x, y));
	}

	public void update(float dt) {
		// Collecting the characteristics in each frame
		LevelStats stats = game.getStats();
		float scale = itemsSprite.getScale().x;
		// Bombs left equals the count in counters[2] plus one, minus activeBombs already placed.
		int remainingBombs = game.getPlayer().counters[2] + 1
				- game.getPlayer().activeBombs;

		scoreText.setText(String.valueOf(stats.score));
		timeText.setText(GameState.formatTime(stats.elapsedSeconds()));
		float alpha = bombButton.getAlpha();

		if (remainingBombs > 0) {
			bombsText.setText("x" + String.valueOf(remainingBombs));

			// Smoothly blending the bomb button in when the user has a bomb
			if (alpha < 1.0f) {
				// Fades and grows in at 4 per second, about a quarter second, and starts the pulse
				// once fully opaque.
				alpha = Math.min(alpha + dt * 4.0f, 1.0f);
				bombButton.setAlpha(alpha);
				bombButton.setScale(alpha);
			} else if (bombButton.getLayer() == null)
				bombButton.setLayer(new Effect(4,
						1.0f, 0.9f));
		} else {
			bombsText.setText("");
			bombButton.setLayer(null);
			if (alpha > 0.0f) {
				alpha = Math.max(alpha - dt * 4.0f, 0.0f);
				bombButton.setAlpha(alpha);
				bombButton.setScale(alpha);
			}
		}

		if (pendingItem >= 0) {
			// The swap takes two steps: shrink at 8 per second down to zero, e.g. scale 2.2 with
			// dt 0.05 gives 1.8 and alpha 0.9, then change the frame on a later update.
			if (scale > 0.0f) {
				scale = Math.max(0.0f, scale - 8.0f * dt);
				itemsSprite.setScale(scale);
				itemsSprite.setAlpha(Math.min(1.0f, scale / 2));
			} else {
				itemsSprite.setFrame(pendingItem);
				pendingItem = -1;
			}
		} else if (itemsSprite.getFrame() > 0 && scale < 2.2f) {
			scale = Math.min(2.2f, 8.0f * dt + scale);
			itemsSprite.setScale(scale);
			itemsSprite.setAlpha(Math.min(1.0f, scale / 2));
		}
	}

	@Override
	public void setPosition(float pX, float pY) {
	}

	public void selectItem(int type) {
		// Ignored when that frame is already showing, so selecting it again does not restart the
		// animation.
		if (itemsSprite.getFrame() != type)
			pendingItem = type;
	}

	@Override
	public void addToScene(Scene currentScene) {
		currentScene.add(sprite, 2);
		currentScene.add(scoreText, 2);
		currentScene.add(timeText, 2);
		currentScene.add(itemsSprite, 2);
		currentScene.add(bombButton, 2);
		currentScene.add(bombsText, 2);
	}
}
