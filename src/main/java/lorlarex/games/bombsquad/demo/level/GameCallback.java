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
	 * Returns the level statistics
	 */
	LevelStats getLevelStats();
	/**
	 * Returns list of aliens
	 */
	ArrayList getAliens();
	/**
	 * Returns list of walls
	 */
	ArrayList getWalls();
	/**
	 * Spawns a new walker
	 */
	MovingActor spawnWalker(Walker sample, float gx, float gy);
	/**
	 * Adds new item to the list
	 */
	void addItem(Item item);
	/**
	 * Damages all objects with given ID
	 */
	void damageObjects(int objectID, int damage);
	/**
	 * Displays a gameplay event message
	 */
	void showEvent(String event);
	/**
	 * Triggers an animation with a message
	 */
	void triggerAnimation(String animationName, String message);
	/**
	 * Returns the hero
	 */
	MovingActor getHero();
	/**
	 * Advances scorecard
	 */
	void addScore(int points, int screenX, int screenY);
	/**
	 * Adds mine to the list
	 */
	void addMine(Mine mine);
	/**
	 * Adds a hero
	 */
	void addHero(MovingActor hero);
	/**
	 * Applies damage to a hero
	 */
	void damageHero(MovingActor hero, int damage);
	/**
	 * Retrieve terrain needed for map data purposes
	 */
	GameMap getMap();
	/**
	 * Adds bomb to the active bombs
	 */
	void addBomb(Bomb bomb);

}
