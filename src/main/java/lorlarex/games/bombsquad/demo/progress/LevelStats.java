package lorlarex.games.bombsquad.demo.progress;

/**
 * The data structure which holds the statistics of the level which is
 * currently being played.
 * 
 */
public final class LevelStats {
    public long startTime;
    public int score;
    public int kills;
    public int bombs;

    public LevelStats() {
        reset();
    }

    public void reset() {
        score = kills = bombs = 0;
        // elapsedSeconds counts from here, so reset restarts the clock.
        startTime = System.currentTimeMillis();
    }

    public int elapsedSeconds() {
        long currentTime = System.currentTimeMillis();
        long difference = currentTime - startTime;
        // Truncates toward zero, so 1999 ms reports 1 second.
        return (int) (difference / 1000);
    }
}
