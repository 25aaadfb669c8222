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
 * Boss that walks its waypoints dropping bombs, then on low health places turrets at the area
 * corners and waits for them to be cleared.
 */
public final class JayBoss extends BaseBoss
{
	private String[] quotes;
	
	private List minions;
	private int currentIndex = -1;
	private long lastWaitTime = 0;
	private boolean isEasy = false;
	
	private CodeBomb[] turrets = null;
	private long lastSpawnTime = 0;
	private boolean phaseTwo = false;
	
	public JayBoss(Point[] points, boolean easy)
	{		
		super(points);
		Resources resources = GameState.getResources();
		quotes = resources.getStringArray(R.array.jay_quotes);
		name = resources.getString(R.string.jay_name);
		minions = new ArrayList();
		// Easy mode gives less health and only one turret phase step.
		healthBar.max = easy ? 2800 : 3200;
		healthBar.value = easy ? 2800 : 3200;
		sprite.setFrame(easy ? 2 : 3);
		moveToWaypoint(0);
		isEasy = easy;
	}
	
	private void spawnTurret(int index, GameCallback game)
	{
		CodeBomb turret;
		if (isEasy)
			turret = CodeBomb.create(new RockParams(1000 * 120, 7, 3));
		else
			turret = CodeBomb.create(new RockParams(1000 * 240, 8, 3));
		
		turret.setPosition(
				GameMap.cellToCoord(GameMap.coordToCell(position.x)), 
				GameMap.cellToCoord(GameMap.coordToCell(position.y)));
		// Relies on turrets having been sized in takeDamage before any turret spawns.
		turrets[index] = turret;
		game.addBomb(turret);
		turret.fadeIn();
	}
	
	private void moveToWaypoint(int index)
	{
		currentIndex = index;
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
			// Checking turrets == null makes the easy phase start only once; turrets is never
			// cleared in easy mode.
			if (getHealth() < 700 && turrets == null)
			{
				turrets = new CodeBomb[1];
				showQuote(quotes[3]);
				setTarget(bounds.left, bounds.top);
			}
		}
		else if (getHealth() < 1250 && phaseTwo == false && turrets == null)
		{
			// phaseTwo stays true after the turrets are reset to null, so the four-turret phase
			// runs at most once.
			turrets = new CodeBomb[4];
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
			
			if (turrets == null)
			{
				if (currentIndex < 0)
				{
					moveToWaypoint(0);
				}
				else if (currentIndex == points.length - 1)
				{
					// At the last waypoint, after a 2.5 second pause, releases one armed minion
					// per frame until none remain, then restarts the route.
					if (lastWaitTime > 0 && System.currentTimeMillis() - lastWaitTime > 1000*2.5)
					{
						if (minions.size() > 0)
						{
							Iterator it = minions.iterator();
							while (it.hasNext())
							{
								Bomb bomb = (Bomb) it.next();
								if (bomb.getCharges() != 0)
								{
									bomb.resetTimer();
									// Removing through the list while iterating is only allowed
									// because the loop breaks right after.
									minions.remove(bomb);
									break;
								}
							}
						}
						else
						{
							lastWaitTime = 0;
							moveToWaypoint(0);
						}
					}
				}
				else if (System.currentTimeMillis() - lastSpawnTime > 1000*2 && isEasy == false)
				{
					GameCallback game = GameState.getGame();
					
					// Shoot along the facing direction while the line of sight is open
					for (int i = 1; i < 4; i++)
					{
						// Samples up to three cells ahead along the current direction; directionX and
						// directionY hold the unit direction set by setDirection.
						float checkX = position.x + i * 60.0f * directionX;
						float checkY = position.y + i * 60.0f * directionY;
						if (game.getLevel().isOpenAt(checkX, checkY))
						{
							if (player.getColumn() == GameMap.coordToCell(checkX) && 
									player.getRow() == GameMap.coordToCell(checkY))
							{
								fireVolley();
								player.takeDamage(20);
								// Resets the 2 second cooldown only when a shot actually hits.
								lastSpawnTime = System.currentTimeMillis();
							}
						}
						else
						{
							break;
						}
					}
				}
			}
			else if (turrets.length > 1 && turrets[3] != null && 
					turrets[0].getCharges() == 0 && turrets[1].getCharges() == 0 &&
					turrets[2].getCharges() == 0 && turrets[3].getCharges() == 0)
			{
				for (CodeBomb turret : turrets)
				{
					turret.removeFromScene((Scene) GameState.getGame());
				}
				// Clearing all turrets costs the boss 50 health before it resumes its route.
				takeDamage(50);
				turrets = null;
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
		
		if (turrets == null)
		{
			if (currentIndex == points.length - 1)
			{
				showQuote(quotes[2]);
				lastWaitTime = System.currentTimeMillis();
			}
			else
			{
				// A minion bomb is left at every waypoint except the last.
				Bomb minion = new Bomb(this, 4, 1000*120);
				minion.setPosition(worldX, worldY);
				minions.add(minion);
				game.addBomb(minion);
				moveToWaypoint(currentIndex + 1);
			}
		}
		else if (turrets[0] == null)
		{
			spawnTurret(0, game);
			setTarget(bounds.right, bounds.top);
		}
		else if (turrets.length > 1)
		{
			if (turrets[1] == null)
			{
				spawnTurret(1, game);
				setTarget(bounds.right, bounds.bottom);
			}
			else if (turrets[2] == null)
			{
				spawnTurret(2, game);
				setTarget(bounds.left, bounds.bottom);
			}
			else if (turrets[3] == null)
			{
				spawnTurret(3, game);
				moveToWaypoint(points.length - 1);
			}
			else
			{
				setWalking(false);
			}
		}
		else
		{
			// With a single turret, the next arrival ends the fight: health drops below zero and
			// the boss leaves the scene.
			healthBar.setValue(-10);
			setWalking(false);
			showQuote(quotes[4]);
			removeFromScene((Scene) GameState.getGame());
		}	
	}
}
