package lorlarex.games.bombsquad.demo.entities.actors;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.Actor;
import lorlarex.games.bombsquad.demo.objects.Item;
import lorlarex.games.bombsquad.demo.level.GameScene;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.progress.LevelStats;

import com.lorlarex.libs.artenus.render.c;
import com.lorlarex.libs.artenus.render.d;
import com.lorlarex.libs.artenus.render.h;

public final class Hud extends Actor {
	private h scoreText, timeText, bombsText;
	private GameScene game;
	private c itemsSprite = null, bombButton = null;
	/**
	 * Item to switch to once the icon has shrunk to zero; -1 means none.
	 */
	private int pendingItem = -1;

	public Hud(GameScene owner) {
		game = owner;
		com.lorlarex.libs.artenus.c.c.a_2 gameFont = com.lorlarex.libs.artenus.c.c.c.c(R.raw.letters);

		sprite = new c(R.raw.score, new d(300, 600, 1));
		sprite.a(owner.o().getGLWidth() - 150, 
				owner.o().getGLHeight() / 2.0f);

		scoreText = new h(gameFont, 34);
		scoreText.a(owner.o().getGLWidth() - 154, 148);
		scoreText.b(1.0f, 0.9f, 0.0f);

		timeText = new h(gameFont, 34);
		timeText.a(owner.o().getGLWidth() - 154, 220);
		timeText.b(1.0f, 0.9f, 0.0f);

		if (Item.sprite7x7 == null)
			Item.sprite7x7 = new d(48, 48, 14);

		itemsSprite = new c(R.drawable.items, Item.sprite7x7);
		itemsSprite.b(0);
		itemsSprite.c(0);
		itemsSprite.a(owner.o().getGLWidth() - 150, 482);

		bombsText = new h(gameFont, 32);
		bombsText.a(owner.o().getGLWidth() - 150 + 30, 380);
		bombsText.b(1.0f, 0.9f, 0.0f);

		bombButton = new c(R.drawable.bomb_button,
				new d(128, 128, 1));
		bombButton.a(owner.o().getGLWidth() - 150, 350);

		// Clears previous touch areas, then registers the bomb button and item icon at their
		// current positions, so sprites must be placed first.
		com.lorlarex.libs.artenus.d.a_2 inputHandler = (com.lorlarex.libs.artenus.d.a_2) owner.o()
				.getInputManager();
		inputHandler.a();
		float x = bombButton.b().a;
		float y = bombButton.b().b;
		inputHandler.a(new com.lorlarex.libs.artenus.d.d(0,
				120, 120, x, y));
		x = itemsSprite.b().a;
		y = itemsSprite.b().b;
		inputHandler.a(new com.lorlarex.libs.artenus.d.d(0,
				128, 128, x, y));
	}

	public void update(float dt) {
		// Collecting the characteristics in each frame
		LevelStats s = game.getStats();
		float tmp = itemsSprite.i().a;
		// Bombs left equals the count in timedCount[2] plus one, minus nodes already placed.
		int remainingBombs = game.getBoardState().timedCount[2] + 1
				- game.getBoardState().nodes;

		scoreText.a(String.valueOf(s.score));
		timeText.a(GameState.formatTime(s.elapsedSeconds()));
		float alpha = bombButton.j();

		if (remainingBombs > 0) {
			bombsText.a("x" + String.valueOf(remainingBombs));

			// Smoothly blending the bomb button in when the user has a bomb
			if (alpha < 1.0f) {
				// Fades in at 4 per second, about a quarter second, and starts the pulse once
				// fully opaque.
				alpha = Math.min(alpha + dt * 4.0f, 1.0f);
				bombButton.c(alpha);
			} else if (bombButton.h() == null)
				bombButton.a(new com.lorlarex.libs.artenus.c.a.c(4,
						1.0f, 0.9f));
		} else {
			bombsText.a("");
			// Stops the pulse first, then shrinks and fades it out together.
			bombButton.a((com.lorlarex.libs.artenus.c.a.a_2) null);
			if (alpha > 0.0f) {
				alpha = Math.max(alpha - dt * 4.0f, 0.0f);
				bombButton.c(alpha);
				bombButton.b(alpha);
			}
		}

		// Swap animation: shrink the icon at 8 per second, change frame at zero, then regrow to
		// 2.2.
		if (pendingItem >= 0) {
			if (tmp > 0.0f) {
				tmp = Math.max(0.0f, tmp - 8.0f * dt);
				itemsSprite.b(tmp);
				itemsSprite.c(Math.min(1.0f, tmp / 2));
			} else {
				itemsSprite.a(pendingItem);
				pendingItem = -1;
			}
		} else if (itemsSprite.d() > 0 && tmp < 2.2f) {
			tmp = Math.min(2.2f, 8.0f * dt + tmp);
			itemsSprite.b(tmp);
			itemsSprite.c(Math.min(1.0f, tmp / 2));
		}
	}

	/**
	 * Empty on purpose: HUD parts are fixed to the screen edge and must not follow a world
	 * position.
	 */
	@Override
	public void setPosition(float pX, float pY) {
	}

	public void selectItem(int type) {
		// Picking the item already shown does nothing.
		if (itemsSprite.d() != type)
			pendingItem = type;
	}

	@Override
	public void addToScene(com.lorlarex.libs.artenus.ui.c currentScene) {
		currentScene.a(sprite, 2);
		currentScene.a(scoreText, 2);
		currentScene.a(timeText, 2);
		currentScene.a(itemsSprite, 2);
		currentScene.a(bombButton, 2);
		currentScene.a(bombsText, 2);
	}
}
