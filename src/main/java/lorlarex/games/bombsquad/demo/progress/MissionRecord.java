/*
 * Holds one mission's saved results in memory, matching a row of MissionDb's table.
 */
package lorlarex.games.bombsquad.demo.progress;

public final class MissionRecord {
	private int bestTime;
	private int bestScore;
	
	private int bombsPlanted;
	private int enemiesKilled;
	
	// Each level is uniquely identified by its name
	private String missionFile;
	
	public MissionRecord(String name, int time, int score, int bombs, int kills){
		missionFile = name;
		bestTime = time;
		bestScore = score;
		bombsPlanted = bombs;
		enemiesKilled = kills;
	}
	
	public int getBestTime(){
		return bestTime;
	}
	
	/**
	 * Each field is replaced only by a larger value, e.g. best time 40 with time 55 becomes 55;
	 * equal or smaller values are ignored.
	 */
	public void updateBest(int time, int score){
		if(this.bestTime < time)
			this.bestTime = time;
		
		if(this.bestScore < score)
			this.bestScore = score;
	}
	
	public int getBestScore(){
		return bestScore;
	}
	
	public int getBombsPlanted(){
		return bombsPlanted;
	}
	
	public int getEnemiesKilled(){
		return enemiesKilled;
	}
	
	public String getMissionFile(){
		return missionFile;
	}
}
