/*
 * Defines a non-boss enemy that waits until its cell is shown and then loops over three waypoints:
 * it drops a bomb at the first, resets that bomb's timer at the second and pauses 2.5 seconds at
 * the third before starting again. pathIndex holds the waypoint being walked to, with -1 before
 * activation and 3 during the pause.
 */
package lorlarex.games.bombsquad.demo.bosses;

import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.objects.Bomb;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.level.GameCallback;

public final class TutorialEnemy extends Enemy
{
	private Point[] points;
	private int pathIndex = -1;
	private Bomb bomb = null;
	private long waitStart = 0;
	
	public TutorialEnemy(Point[] points)
	{
		super(3);
		healthBar.max = 200;
		healthBar.value = 200;
		this.points = points;
		
		// Once GameState marks tip 7 as shown, later enemies skip this banner.
		if (GameState.isGuideShown(7) == false)
		{
			GameState.getGame().showBanner(GameState.getResources().getString(R.string.game_tip), 
					GameState.getResources().getStringArray(R.array.guide_items)[7]);
			GameState.markGuideShown(7);
		}
	}

	private void moveToWaypoint(int index)
	{
		pathIndex = index;
		setTarget(points[index].x, points[index].y);
	}
	
	@Override
	public final void updateMovement(float temporalFactor)
	{
		super.updateMovement(temporalFactor);
		if (pathIndex < 0)
		{
			if (GameState.getGame().getLevel().isShown(getColumn(), getRow()))
			{
				pathIndex = 0;
				setTarget(points[0].x, points[0].y);
			}
		}
		else if (pathIndex == 3)
		{
			if (System.currentTimeMillis() - waitStart > 1000*2.5)
			{
				moveToWaypoint(0);
			}
		}
	}
	
	@Override
	protected final void onArrived()
	{
		GameCallback game = GameState.getGame();
		if (pathIndex == 0)
		{
			// Each loop drops a new bomb; the field keeps only the latest one for the reset at
			// waypoint 1.
			bomb = new Bomb(this, 4, 1000*20);
			bomb.setPosition(position.x, position.y);
			game.addBomb(bomb);
			moveToWaypoint(1);
		}
		else if (pathIndex == 1)
		{
			bomb.resetTimer();
			moveToWaypoint(2);
		}
		else if (pathIndex == 2)
		{
			pathIndex = 3;
			setWalking(false);
			waitStart = System.currentTimeMillis();
		}
	}
	
	@Override
	public final int getPriority()
	{
		return 5;
	}
	
	@Override
	public final boolean isBoss()
	{
		return false;
	}
}
