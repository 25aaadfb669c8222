// Stand-in for the achievements and leaderboards service, which does not run here: it only records
// what it is asked, in public fields the tests read.
package com.lorlarex.libs.artenus.unified.games;

import java.util.ArrayList;
import java.util.List;

public final class GameServices {

	public int achievementsShown;
	public int leaderboardsShown;
	/** The boards asked for by showLeaderboard. */
	public final List<String> leaderboardShown = new ArrayList<String>();
	public final List<String> unlockedAchievements = new ArrayList<String>();
	/** submitScore's boards and scores, in the order sent. */
	public final List<String> scoreBoards = new ArrayList<String>();
	public final List<Long> scores = new ArrayList<Long>();

	public void showAchievements() {
		achievementsShown++;
	}

	public void showLeaderboard(String board) {
		leaderboardShown.add(board);
	}

	public void showLeaderboards() {
		leaderboardsShown++;
	}

	public void unlockAchievement(String achievement) {
		unlockedAchievements.add(achievement);
	}

	public void submitScore(String board, long score, Object listener) {
		scoreBoards.add(board);
		scores.add(score);
	}

}
