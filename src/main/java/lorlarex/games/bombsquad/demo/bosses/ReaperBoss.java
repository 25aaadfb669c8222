/*
 * Defines a boss that circles the corners of its area, guarded by four gas pillars. Its points
 * hold the gas cloud origin at index 0 and then five points per pillar, so at least 21 are needed.
 * addToScene adds the pillars and starts the clock for their gas; once triggered, updateMovement
 * regrows health while the player is away, scatters power-ups every 2.5 seconds, turns on pillar
 * gas over time and starts the corner loop.
 */
package lorlarex.games.bombsquad.demo.bosses;

import android.content.res.Resources;
import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.objects.GasMachine;
import lorlarex.games.bombsquad.demo.objects.Item;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.level.GameCallback;
import lorlarex.games.bombsquad.demo.map.GameMap;

import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.ui.Scene;

public final class ReaperBoss extends BaseBoss
{
	private GasMachine[] pillars;
	private String[] quotes;
	private long enterTime, lastSpawnTime;
	private int corner = -1;
	
	private Sprite gasCloud;
	
	public ReaperBoss(Point[] points)
	{
		super(points);
		
		pillars = new GasMachine[4];
		
		Resources resources = GameState.getResources();
		quotes = resources.getStringArray(R.array.reaper_quotes);
		name = resources.getString(R.string.reaper_name);
		
		// Each pillar takes four area points followed by its own position
		for (int i = 1; i < 21; i += 5)
		{
			// (i - 1) / 5 maps i = 1, 6, 11 and 16 to pillars 0 to 3.
			pillars[(i - 1) / 5] = new GasMachine(
					new Point[] {
						points[i + 0],
						points[i + 1],
						points[i + 2],
						points[i + 3] });
			
			pillars[(i - 1) / 5].setPosition(
					GameMap.cellToCoord(points[i + 4].x),
					GameMap.cellToCoord(points[i + 4].y));
		}
		
		// Set at construction, so a boss triggered more than 2.5 seconds later spawns on its first
		// triggered update.
		lastSpawnTime = System.currentTimeMillis();
		
		healthBar.max = 2400;
		healthBar.value = 2400;
		sprite.setFrame(8);
		
		gasCloud = GasMachine.createGasCloud(points[0]);
	}
	
	@Override
	public void addToScene(Scene scene)
	{
		for (int i = 0; i < 4; i++)
		{
			pillars[i].addToScene(scene);
			pillars[i].updateGas();
		}
		// Gas thresholds are measured from this moment, not from the trigger.
		enterTime = System.currentTimeMillis();
		super.addToScene(scene);
	}
	
	@Override
	public void updateMovement(float temporalFactor)
	{
		super.updateMovement(temporalFactor);
		if (triggered)
		{
			GameCallback game = GameState.getGame();
			MovingActor player = game.getPlayer();
			int playerCellX = GameMap.coordToCell(player.getX());
			int playerCellY = GameMap.coordToCell(player.getY());
			
			// Regenerate slowly while the player is outside the boss area
			if (healthBar.value < healthBar.max && 
					(playerCellX < bounds.left ||
					playerCellY < bounds.top ||
					playerCellX > bounds.right || 
					playerCellY > bounds.bottom))
			{
				healthBar.value++;
			}
			
			long now = System.currentTimeMillis();
			if (now - lastSpawnTime > 1000*2.5)
			{
				for (int i = 0; i < 3; i++)
				{
					// Truncation picks columns left to right - 1 and rows top to bottom - 1, so
					// the right and bottom edges get no items; tries landing on a cell whose kind
					// is not 0 are skipped, so at most three items appear.
					int xCell = (int) (Math.random() * bounds.width() + bounds.left);
					int yCell = (int) (Math.random() * bounds.height() + bounds.top);
					if (GameState.cellKind(game.getLevel().cellType(xCell, yCell)) == 0)
					{
						// Item kinds 9 to 13, since random() * 5 truncates to 0–4.
						Item powerUp = new Item((int) (9 + Math.random() * 5));
						powerUp.setPosition(GameMap.cellToCoord(xCell), GameMap.cellToCoord(yCell));
						game.addItem(powerUp);
					}
				}
				lastSpawnTime = now;
			}
			
			// Pillar i starts releasing gas after 2^i times two minutes
			for (int i = 0; i < 4; i++)
			{
				// Thresholds are 2, 4, 8 and 16 minutes; once passed, the pillar applies gas every
				// frame.
				if (now - enterTime > (1 << i) * 1000 * 120)
				{					
					// Checking for a cloud makes each pillar's quote, quotes[1] to quotes[4], show
					// once.
					if (pillars[i].hasGasCloud() == false)
					{
						showQuote(quotes[1 + i]);
						pillars[i].setGasCloud(gasCloud);
						// The pillars share one cloud, which joins the scene with the first one's gas.
						if (i == 0)
							((Scene) game).add(gasCloud, 0);
					}
					pillars[i].applyGas();
				}
			}	
			
			// Reached on the first triggered update only; after that, onArrived keeps the corner
			// loop going.
			if (corner < 0)
			{
				corner = 0;
				setTarget(bounds.right, bounds.top);
			}
		}
	}
	
	@Override
	protected void onTriggered()
	{
		showQuote(quotes[0]);
	}
	
	@Override
	protected void onArrived()
	{
		corner = (corner + 1) % 4;
		if (corner == 0)
			setTarget(bounds.right, bounds.top);
		else if (corner == 1)
			setTarget(bounds.left, bounds.top);
		else if (corner == 2)
			setTarget(bounds.left, bounds.bottom);
		else if (corner == 3)
			setTarget(bounds.right, bounds.bottom);
	}
}
