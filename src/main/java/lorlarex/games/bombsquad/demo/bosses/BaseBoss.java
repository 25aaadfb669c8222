/*
 * Holds what every boss shares: the area rectangle spanned by its points, one texture grid for all
 * boss sprites, a banner helper that prefixes the boss name, and a one-time trigger that calls
 * onTriggered when the boss's own cell is shown on the level map.
 */
package lorlarex.games.bombsquad.demo.bosses;

import android.graphics.Point;
import android.graphics.Rect;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.level.GameCallback;
import lorlarex.games.bombsquad.demo.map.GameMap;

import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.TextureGrid;

public abstract class BaseBoss extends Enemy
{
	private static TextureGrid sharedSpriteInfo;
	protected String name;
	protected Point[] points;
	protected Rect bounds;
	
	protected boolean triggered = false;	
	
	protected BaseBoss(Point[] points)
	{
		// Kind 16 tells Enemy to skip its regular sprite, which is built below instead.
		super(16);
		this.points = points;
		
		// Starts inverted (left and top 100, right and bottom 0), so that points with coordinates
		// from 0 to 100 replace each side.
		bounds = new Rect(100, 100, 0, 0);
		for (Point p : points)
		{
			// Each point may widen both sides of an axis, so the order of the points does not
			// matter.
			if (p.x < bounds.left)    bounds.left = p.x;
			if (p.x > bounds.right)  bounds.right = p.x;
			
			if (p.y < bounds.top)     bounds.top = p.y;
			if (p.y > bounds.bottom) bounds.bottom = p.y;
		}
		
		if (sharedSpriteInfo == null)
			sharedSpriteInfo = new TextureGrid(48.0f, 48.0f, 10);
		sprite = new Sprite(R.drawable.bosses, sharedSpriteInfo);
	}
	
	protected void showQuote(String quote)
	{
		GameState.getGame().showBanner(name + ":", quote);
	}
	
	@Override
	public void updateMovement(float temporalFactor)
	{
		super.updateMovement(temporalFactor);
		if (triggered == false)
		{
			GameCallback game = GameState.getGame();
			int cellX = GameMap.coordToCell(position.x);
			int cellY = GameMap.coordToCell(position.y);
			if (game.getLevel().isShown(cellX, cellY))
			{
				triggered = true;
				onTriggered();
			}
		}
	}
	
	protected abstract void onTriggered();
	
	@Override
	protected void onDeath() {}
	
	@Override
	public int getPriority()
	{
		return 240;
	}
	
	@Override
	public boolean isBoss()
	{
		return true;
	}
}
