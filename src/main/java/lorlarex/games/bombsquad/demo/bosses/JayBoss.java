package lorlarex.games.bombsquad.demo.bosses;

import android.content.res.Resources;
import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.objects.Bomb;
import lorlarex.games.bombsquad.demo.objects.CodeBomb;
import lorlarex.games.bombsquad.demo.objects.RockParams;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.level.GameCallback;
import lorlarex.games.bombsquad.demo.map.GameMap;

import com.lorlarex.libs.artenus.graphics.animation.FrameAnimation;
import com.lorlarex.libs.artenus.sound.SoundPlayer;
import com.lorlarex.libs.artenus.ui.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Boss that walks its waypoints dropping bombs, then on low health places code bombs at the area
 * corners and waits for them to be cleared.
 */
public final class JayBoss extends BaseBoss
{
	private String[] quotes;
	
	private List<Bomb> droppedBombs;
	private int waypointIndex = -1;
	private long waitStart = 0;
	private boolean isEasy = false;
	
	private CodeBomb[] codeBombs = null;
	private long lastFireTime = 0;
	private boolean phaseTwo = false;
	
	public JayBoss(Point[] points, boolean easy)
	{		
		super(points);
		Resources resources = GameState.getResources();
		quotes = resources.getStringArray(R.array.jay_quotes);
		name = resources.getString(R.string.jay_name);
		droppedBombs = new ArrayList<Bomb>();
		// Easy mode gives less health and only one code bomb phase step.
		healthBar.max = easy ? 2800 : 3200;
		healthBar.value = easy ? 2800 : 3200;
		sprite.setFrame(easy ? 2 : 3);
		moveToWaypoint(0);
		isEasy = easy;
	}
	
	private void placeCodeBomb(int index, GameCallback game)
	{
		CodeBomb codeBomb;
		if (isEasy)
			codeBomb = CodeBomb.create(new RockParams(1000 * 120, 7, 3));
		else
			codeBomb = CodeBomb.create(new RockParams(1000 * 240, 8, 3));
		
		codeBomb.setPosition(
				GameMap.cellToCoord(GameMap.coordToCell(position.x)), 
				GameMap.cellToCoord(GameMap.coordToCell(position.y)));
		// Relies on codeBombs having been sized in takeDamage before any code bomb is placed.
		codeBombs[index] = codeBomb;
		game.addBomb(codeBomb);
		codeBomb.fadeIn();
	}
	
	private void moveToWaypoint(int index)
	{
		waypointIndex = index;
		setTarget(points[index].x, points[index].y);
	}
	
	private void fireVolley()
	{
		sprite.setFrame(1);
		sprite.setListener(new FrameAnimation(new int[] {4, 5, 6, 6, 7, 3}, 1));
		SoundPlayer.playSound(R.raw.gun);
	}
	
	@Override
	public void takeDamage(int value)
	{
		super.takeDamage(value);
		if (isEasy)
		{
			// Checking codeBombs == null makes the easy phase start only once; codeBombs is never
			// cleared in easy mode.
			if (getHealth() < 700 && codeBombs == null)
			{
				codeBombs = new CodeBomb[1];
				showQuote(quotes[3]);
				setTarget(bounds.left, bounds.top);
			}
		}
		else if (getHealth() < 1250 && phaseTwo == false && codeBombs == null)
		{
			// phaseTwo stays true after the codeBombs are reset to null, so the four-bomb phase
			// runs at most once.
			codeBombs = new CodeBomb[4];
			setTarget(bounds.left, bounds.top);
			phaseTwo = true;
		}
	}
	
	public void updateMovement(float temporalFactor)
	{
		super.updateMovement(temporalFactor);
		if (triggered)
		{
			MovingActor player = GameState.getGame().getPlayer();
			int playerCellX = GameMap.coordToCell(player.getX());
			int playerCellY = GameMap.coordToCell(player.getY());
			
			// Regenerate slowly while the player is outside the boss area
			if (healthBar.value < healthBar.max && 
					healthBar.value > 0 && 
					(playerCellX < bounds.left ||
					playerCellY < bounds.top ||
					playerCellX > bounds.right || 
					playerCellY > bounds.bottom))
			{
				healthBar.value++;
			}
			
			if (codeBombs == null)
			{
				if (waypointIndex < 0)
				{
					moveToWaypoint(0);
				}
				else if (waypointIndex == points.length - 1)
				{
					// At the last waypoint, after a 2.5 second pause, releases one armed bomb
					// per frame until none remain, then restarts the route.
					if (waitStart > 0 && System.currentTimeMillis() - waitStart > 1000*2.5)
					{
						if (droppedBombs.size() > 0)
						{
							Iterator<Bomb> it = droppedBombs.iterator();
							while (it.hasNext())
							{
								Bomb bomb = it.next();
								if (bomb.getCharges() != 0)
								{
									bomb.resetTimer();
									// Removing through the list while iterating is only allowed
									// because the loop breaks right after.
									droppedBombs.remove(bomb);
									break;
								}
							}
						}
						else
						{
							waitStart = 0;
							moveToWaypoint(0);
						}
					}
				}
				else if (System.currentTimeMillis() - lastFireTime > 1000*2 && isEasy == false)
				{
					GameCallback game = GameState.getGame();
					
					// Shoot along the facing direction while the line of sight is open
					for (int i = 1; i < 4; i++)
					{
						// Samples up to three cells ahead along the current direction.
						float checkX = position.x + i * GameMap.CELL * directionX;
						float checkY = position.y + i * GameMap.CELL * directionY;
						if (game.getLevel().isOpenAt(checkX, checkY))
						{
							if (player.getColumn() == GameMap.coordToCell(checkX) && 
									player.getRow() == GameMap.coordToCell(checkY))
							{
								fireVolley();
								player.takeDamage(20);
								// Resets the 2 second cooldown only when a shot actually hits.
								lastFireTime = System.currentTimeMillis();
							}
						}
						else
						{
							break;
						}
					}
				}
			}
			else if (codeBombs.length > 1 && codeBombs[3] != null && 
					codeBombs[0].getCharges() == 0 && codeBombs[1].getCharges() == 0 &&
					codeBombs[2].getCharges() == 0 && codeBombs[3].getCharges() == 0)
			{
				for (CodeBomb codeBomb : codeBombs)
				{
					codeBomb.removeFromScene((Scene) GameState.getGame());
				}
				// Clearing all code bombs costs the boss 50 health before it resumes its route.
				takeDamage(50);
				codeBombs = null;
				moveToWaypoint(0);				
			}
		}
	}
	
	@Override
	protected void onTriggered()
	{
		showQuote(quotes[isEasy ? 0 : 1]);
	}
	
	@Override
	protected void onArrived()
	{
		GameCallback game = GameState.getGame();
		float worldX = GameMap.cellToCoord(GameMap.coordToCell(position.x));
		float worldY = GameMap.cellToCoord(GameMap.coordToCell(position.y));
		
		if (codeBombs == null)
		{
			if (waypointIndex == points.length - 1)
			{
				showQuote(quotes[2]);
				waitStart = System.currentTimeMillis();
			}
			else
			{
				// A bomb is left at every waypoint except the last.
				Bomb bomb = new Bomb(this, 4, 1000*120);
				bomb.setPosition(worldX, worldY);
				droppedBombs.add(bomb);
				game.addBomb(bomb);
				moveToWaypoint(waypointIndex + 1);
			}
		}
		else if (codeBombs[0] == null)
		{
			placeCodeBomb(0, game);
			setTarget(bounds.right, bounds.top);
		}
		else if (codeBombs.length > 1)
		{
			if (codeBombs[1] == null)
			{
				placeCodeBomb(1, game);
				setTarget(bounds.right, bounds.bottom);
			}
			else if (codeBombs[2] == null)
			{
				placeCodeBomb(2, game);
				setTarget(bounds.left, bounds.bottom);
			}
			else if (codeBombs[3] == null)
			{
				placeCodeBomb(3, game);
				moveToWaypoint(points.length - 1);
			}
			else
			{
				setWalking(false);
			}
		}
		else
		{
			// With a single code bomb, the next arrival ends the fight: health drops below zero and
			// the boss leaves the scene.
			healthBar.setValue(-10);
			setWalking(false);
			showQuote(quotes[4]);
			removeFromScene((Scene) GameState.getGame());
		}	
	}
}
