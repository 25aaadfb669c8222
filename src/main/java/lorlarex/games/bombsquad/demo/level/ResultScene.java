package lorlarex.games.bombsquad.demo.level;

import android.content.res.Resources;
import android.view.MotionEvent;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.progress.GameState;
import lorlarex.games.bombsquad.demo.progress.LevelStats;
import lorlarex.games.bombsquad.demo.progress.MissionDb;
import lorlarex.games.bombsquad.demo.progress.MissionRecord;

import com.lorlarex.libs.artenus.graphics.fonts.FontManager;
import com.lorlarex.libs.artenus.graphics.textures.Font;
import com.lorlarex.libs.artenus.input.InputState;
import com.lorlarex.libs.artenus.render.Shadow;
import com.lorlarex.libs.artenus.render.Text;

/**
 * How a mission ended (0 won, 1 killed, 2 a bomb went off), with its score and time. A win saves
 * the mission's record, which unlocks the next mission. A tap or back returns to the missions.
 */
public final class ResultScene extends BaseScene {
	/**
	 * Indexed by ending, so the order must stay 0 won, 1 killed, 2 bomb; any other ending throws
	 * in load.
	 */
	private static final int[] endings = { R.string.result_won, R.string.result_killed, R.string.result_bomb };
	private final int ending, score, seconds;
	/**
	 * Set by a press made on this screen, so a finger still down from the game does not skip it.
	 */
	private boolean pressed = false;

	public ResultScene(GameScene game, int ending) {
		super(game.getStage());
		this.ending = ending;
		// Score and time are copied here, so the result does not depend on the game scene
		// afterwards.
		LevelStats stats = game.getStats();
		score = stats.score;
		seconds = stats.elapsedSeconds();
		// Only a win writes the record, and it does so when the scene is built, before it is
		// shown.
		if (ending == 0) {
			MissionDb db = MissionDb.getInstance(stage.getContext());
			MissionRecord record = db.loadRecord(game.getLevel().getName());
			record.updateBest(seconds, score);
			db.updateRecord(record);
		}
	}

	@Override
	public void load() {
		addBackground();
		Resources res = GameState.getResources();
		Font letters = FontManager.getFont(R.raw.letters);
		Shadow shadow = new Shadow(0, new float[]{2f, 2f, 0.75f});
		String[] lines = { res.getString(endings[ending]),
				res.getString(R.string.result_score) + " " + score,
				res.getString(R.string.result_time) + " " + GameState.formatTime(seconds) };
		for (int i = 0; i < lines.length; i++) {
			// The first line is 48 units tall and the rest are 32. They sit 70 apart, at centre -
			// 90, - 20 and + 50.
			Text line = new Text(letters, i == 0 ? 48 : 32, lines[i]);
			line.setAnchor(stage.getGLWidth() / 2f, stage.getGLHeight() / 2f - 90 + i * 70);
			line.addShadow(shadow);
			add(line, 2);
		}

		// Clears the blur and tint the game left behind.
		stage.setBlur(0);
		stage.setTint(0, 0, 0, 0);

		super.load();
	}

	@Override
	public void onUpdate(float tick) {
	}

	@Override
	protected void onTouch(int type, float x, float y) {
		if (type == MotionEvent.ACTION_DOWN) {
			pressed = true;
		} else if (type == MotionEvent.ACTION_UP && pressed) {
			stage.setScene(new MissionScene(stage));
		}
	}

	@Override
	protected void onEvent(InputState event) {
	}

	@Override
	public boolean onBackPressed() {
		stage.setScene(new MissionScene(stage));
		// Handled, so the activity stays open.
		return true;
	}
}
