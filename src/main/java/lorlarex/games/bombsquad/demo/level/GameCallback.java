package lorlarex.games.bombsquad.demo.level;

import lorlarex.games.bombsquad.demo.entities.actors.Walker;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.objects.Bomb;
import lorlarex.games.bombsquad.demo.objects.Item;
import lorlarex.games.bombsquad.demo.objects.Mine;
import lorlarex.games.bombsquad.demo.map.GameMap;
import lorlarex.games.bombsquad.demo.progress.LevelStats;

import java.util.ArrayList;

/**
 * Services the game scene exposes to actors and objects during play.
 */
public interface GameCallback {
	/**
	 * Returns the statistics of the level being played
	 */
	LevelStats getStats();
	/**
	 * Returns the live bombs, code bombs included
	 */
	ArrayList<Bomb> getBombs();
	/**
	 * Returns the items lying on the map
	 */
	ArrayList<Item> getPickups();
	/**
	 * Returns the player when its box overlaps the 40x40 box around x, y, else null
	 */
	MovingActor findActorAt(Walker from, float x, float y);
	/**
	 * Adds an item to the pickups and the scene
	 */
	void addItem(Item item);
	/**
	 * Moves the player to the cell, reveals the map from there and checks what became visible
	 */
	void teleportPlayer(int col, int row);
	/**
	 * Slides a one-line message into the message strip
	 */
	void showStripMessage(String info);
	/**
	 * Shows a two-line banner mid-screen for a few seconds, unless one is showing
	 */
	void showBanner(String topLine, String bottomLine);
	/**
	 * Returns the player
	 */
	MovingActor getPlayer();
	/**
	 * Queues a cross blast of the given radius at the cell
	 */
	void queueBlast(int col, int row, int radius);
	/**
	 * Adds a mine to the mines and the scene
	 */
	void addMine(Mine mine);
	/**
	 * Runs the actor's trigger button by the medium item it holds: fires its own bombs,
	 * defuses the bomb it faces, recovers, or clears the item it faces
	 */
	void onTrigger(MovingActor player);
	/**
	 * Shows the item type in the HUD's item slot
	 */
	void selectItem(MovingActor player, int type);
	/**
	 * Returns the map of the level
	 */
	GameMap getLevel();
	/**
	 * Adds a bomb to the live bombs and the scene
	 */
	void addBomb(Bomb bomb);

}
