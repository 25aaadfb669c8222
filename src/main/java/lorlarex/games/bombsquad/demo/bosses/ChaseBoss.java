/*
 * Defines a boss that circles the corners of its area above a grid of hidden mines, one per cell;
 * addToScene must run before updates, since it fills the grid and sets the first corner. Once
 * triggered, updateMovement regrows one health point per call while the player is outside the area
 * and, on a timer that shortens as health drops, reshuffles which quarter of the mines is shown.
 */
package lorlarex.games.bombsquad.demo.bosses;

import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.objects.Mine;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.map.GameMap;

import com.lorlarex.libs.artenus.ui.Scene;

public final class ChaseBoss extends BaseBoss
{
	private Mine[][] grid;
	private long lastFlipTime = 0;
	private int flipCount;
	
	private int corner = 0;
	
	public ChaseBoss(Point[] points)
	{
		super(points);
		name = GameState.getResources().getString(R.string.chase_name);
		// The +1 makes both edges inclusive: an area from column 2 to column 6 gives 5 columns.
		grid = new Mine[bounds.width() + 1][bounds.height() + 1];
		// Integer division rounds down, e.g. a 5 by 5 grid gives 25 / 4 = 6 mines per flip.
		flipCount = (grid.length * grid[0].length) / 4;
		
		healthBar.max = 2100;
		healthBar.value = 2100;
		sprite.setFrame(1);
	}
	
	@Override
	public void addToScene(Scene scene)
	{
		for (int column = 0; column < grid.length; column++)
		{
			for (int row = 0; row < grid[0].length; row++)
			{
				Mine mine = new Mine(new Point(0, -1));
				mine.setPosition(
						GameMap.cellToCoord(bounds.left + column), 
						GameMap.cellToCoord(bounds.top + row));
				mine.setShown(false);
				GameState.getGame().addMine(mine);
				grid[column][row] = mine;
				grid[column][row].setShown(false);
			}
		}
		setTarget(bounds.right, bounds.top);
		// Dating the last flip 5 seconds ahead delays the first reshuffle; at full health of 2100
		// it comes 8.5 seconds after entry.
		lastFlipTime = System.currentTimeMillis() + 5000;
		super.addToScene(scene);
	}
	
	@Override
	public void updateMovement(float temporalFactor)
	{
		super.updateMovement(temporalFactor);
		if (triggered)
		{
			MovingActor player = GameState.getGame().getPlayer();
			int playerCellX = GameMap.coordToCell(player.getX());
			int playerCellY = GameMap.coordToCell(player.getY());
			long now = System.currentTimeMillis();
			
			// Regenerate slowly while the player is outside the boss area
			if (healthBar.value < healthBar.max &&
					(playerCellX < bounds.left ||
					playerCellY < bounds.top ||
					playerCellX > bounds.right ||
					playerCellY > bounds.bottom))
			{
				healthBar.value++;
			}
			
			// The wait is health + 1400 ms with a floor of 1800: 2100 health waits 3500 ms, 1000
			// waits 2400, and 400 or less waits 1800.
			if (now - lastFlipTime > Math.max(healthBar.value + 1400, 1800))
			{
				for (Mine[] column : grid)
				{
					for (Mine mine : column)
					{
						mine.setShown(false);
					}
				}
				
				// Show a quarter of the mines, never under the player
				for (int i = 0; i < flipCount; i++)
				{
					int column = 0, row = 0;
					do
					{
						column = (int) (Math.random() * grid.length);
						row = (int) (Math.random() * grid[0].length);
					}
					// Rerolls cells whose mine is visible or which share the player's column and
					// row.
					while (grid[column][row].isVisible() ||
						   (player.getColumn() == grid[column][row].getColumn() &&
						   player.getRow() == grid[column][row].getRow()));
					grid[column][row].setShown(true);
				}
				
				lastFlipTime = now;
			}
		}
	}
	
	@Override
	protected void onTriggered()
	{
		showQuote(GameState.getResources().getString(R.string.chase_quote));
	}
	
	@Override
	protected void onArrived()
	{
		// Corners run top-right, top-left, bottom-left, bottom-right; the first arrival, at the
		// top-right target set in addToScene, moves on to top-left.
		corner = (corner + 1) % 4;
		if (corner == 0)
		{
			setTarget(bounds.right, bounds.top);
		}
		else if (corner == 1)
		{
			setTarget(bounds.left, bounds.top);
		}
		else if (corner == 2)
		{
			setTarget(bounds.left, bounds.bottom);
		}
		else
		{
			setTarget(bounds.right, bounds.bottom);
		}
	}
}
