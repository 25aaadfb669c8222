/*
 * Base for walking enemies that steer toward a target cell one path step at a time and report
 * arrival through onArrived. updateMovement asks the level map for the next cell, walks there in x
 * before y and snaps onto it within 3 units. It then either asks for the following step or, at the
 * target, clears the target and calls onArrived; a targetX of -1 means no target, so nothing
 * moves.
 */
package lorlarex.games.bombsquad.demo.bosses;

import android.graphics.Point;
import android.graphics.PointF;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.entities.actors.Walker;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.map.GameMap;

import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;

public abstract class Enemy extends Walker
{	
	/**
	 * Sprite frame for each regular kind, indexed by kind.
	 */
	protected static final int[] frameIndexes = new int[] {0, 5, 10, 16, 11};
	
	protected static TextureGrid enemySpriteInfo;
	
	private Point nextStep = null;
	private int targetX = -1, targetY = -1, kind = 0;
	
	public Enemy(int kind)
	{
		this.kind = kind;
		// Kind 16 and above are bosses, which set up their own sprite
		if (kind < 16)
		{
			if (enemySpriteInfo == null)
				enemySpriteInfo = new TextureGrid(
						48.0f,
						48.0f,
						18);
			sprite = new Sprite(R.drawable.enemies, enemySpriteInfo);
			sprite.setFrame(frameIndexes[kind]);
		}
	}
	
	protected final void setDirection(int dx, int dy)
	{
		directionX = dx;
		directionY = dy;
		
		float angle;
		// Right, up, left and down face 270, 180, 90 and 0 degrees; a zero or diagonal direction
		// only stops the walk animation, while both signs stay stored in directionX and directionY
		// for the movement step.
		if (directionX > 0.0f && directionY == 0.0f)
		{
			angle = 270.0f;
		}
		else if (directionX == 0.0f && directionY < 0.0f)
		{
			angle = 180.0f;
		}
		else if (directionX < 0.0f && directionY == 0.0f)
		{
			angle = 90.0f;
		}
		else if (directionX == 0.0f && directionY > 0.0f)
		{
			angle = 0.0f;
		}
		else
		{
			setWalking(false);
			return;
		}
		setWalking(true);
		setRotation(angle);
	}
	
	protected void setTarget(int cx, int cy)
	{
		this.targetX = cx;
		this.targetY = cy;
	}
	
	public abstract boolean isBoss();
	
	public abstract int getPriority();
	
	public void updateMovement(float temporalFactor)
	{
		GameMap level = GameState.getGame().getLevel();
		if (targetX >= 0)
		{
			if (nextStep == null)
			{
				// The frame that fetches a step does not move the enemy.
				nextStep = level.findPath(
						GameMap.coordToCell(position.x), 
						GameMap.coordToCell(position.y), 
						targetX, targetY);
			}
			else
			{
				PointF newPosition = new PointF(position.x, position.y);
				// Snap to the next path cell once close enough
				if (Math.abs((int) newPosition.x - GameMap.cellToCoord(nextStep.x)) < 3 &&
						Math.abs((int) newPosition.y - GameMap.cellToCoord(nextStep.y)) < 3)
				{
					newPosition.x = GameMap.cellToCoord(nextStep.x);
					newPosition.y = GameMap.cellToCoord(nextStep.y);
					
					if (nextStep.x == targetX && nextStep.y == targetY)
					{
						// The target is cleared before onArrived, so a new target set there is
						// kept.
						targetX = -1;
						nextStep = null;
						onArrived();
					}
					else
					{
						nextStep = level.findPath(nextStep.x, nextStep.y, targetX, targetY);
					}
				}
				else
				{
					setDirection((int) Math.signum(GameMap.cellToCoord(nextStep.x) - position.x), 
							     (int) Math.signum(GameMap.cellToCoord(nextStep.y) - position.y));
					
					if (newPosition.x != GameMap.cellToCoord(nextStep.x))
					{
						// Speed is 60 units per unit of temporalFactor, e.g. 0.5 moves 30 units; y
						// moves only once x matches the cell exactly.
						newPosition.x += temporalFactor * 60.0f * directionX;
					}
					else if (newPosition.y != GameMap.cellToCoord(nextStep.y))
					{
						newPosition.y += temporalFactor * 60.0f * directionY;
					}
				}
				setPosition(newPosition);
			}
		}
	}
	
	@Override
	protected void onDeath()
	{
		sprite.setListener(null);
		sprite.setFrame(17);
		sprite.setRotation(0.0f);
	}
	
	protected abstract void onArrived();
}
