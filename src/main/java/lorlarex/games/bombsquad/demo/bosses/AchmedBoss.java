/*
 * Defines a boss that, once seen, chases the player's cell; any hit taken while chasing shows a
 * taunt, queues a blast at its own cell and sends it back to the top-right corner of its area. The
 * retreating flag links the parts: takeDamage sets it, updateMovement reads it each frame to
 * choose a target, and each arrival flips it, so reaching the corner resumes the chase.
 */
package lorlarex.games.bombsquad.demo.bosses;

import android.content.res.Resources;
import android.graphics.Point;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.actors.MovingActor;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.level.GameScene;
import lorlarex.games.bombsquad.demo.map.GameMap;

import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.ui.Scene;

public final class AchmedBoss extends BaseBoss
{
	private Sprite gridSprite;
	private String[] quotes;
	
	private boolean retreating = false;
	
	public AchmedBoss(Point[] points)
	{
		super(points);
		Resources resources = GameState.getResources();
		quotes = resources.getStringArray(R.array.achmed_quots);
		name = resources.getString(R.string.achmed_name);
		sprite.setFrame(0);
		
		gridSprite = new Sprite(R.drawable.game_grid, GameScene.tileFrames);
		gridSprite.setFrame(2);
		gridSprite.setPosition(
				GameMap.cellToCoord(bounds.right), 
				GameMap.cellToCoord(bounds.top) - 20.0f);
		
		healthBar.max = 1000;
		healthBar.value = 1000;
	}
	
	@Override
	public void takeDamage(int value)
	{
		super.takeDamage(value);
		if (healthBar.value <= 0)
		{
			showQuote(quotes[7]);
		}
		else if (retreating == false)
		{
			retreating = true;
			// Math.random() * 6 truncates to 0–5, so the taunt is one of quotes[1] to quotes[6];
			// quotes[0] is used on triggering and quotes[7] at zero health.
			showQuote(quotes[1 + (int) (Math.random() * 6)]);
			GameState.getGame().queueBlast(
					GameMap.coordToCell(position.x), GameMap.coordToCell(position.y), 3);
		}
	}
	
	@Override
	public void addToScene(Scene scene)
	{
		scene.add(gridSprite, 0);
		super.addToScene(scene);
	}
	
	@Override
	public void updateMovement(float temporalFactor)
	{
		super.updateMovement(temporalFactor);
		if (triggered)
		{
			MovingActor player = GameState.getGame().getPlayer();
			if (retreating)
			{
				setTarget(bounds.right, bounds.top);
			}
			else if (player.distanceTo(this) <= 60.0f)
			{
				// Coming within 60 units makes the boss damage itself by 30, which through
				// takeDamage starts the retreat and queues the blast.
				takeDamage(30);
			}
			else
			{
				setTarget(GameMap.coordToCell(player.getX()), GameMap.coordToCell(player.getY()));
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
		retreating = !retreating;
	}
}
