package lorlarex.games.bombsquad.demo.objects;

/**
 * What a code bomb is made from: its fuse in milliseconds, how many values it shows, and the pick
 * count: its sums are built from one more value than that, at most all of them.
 */
public final class RockParams {
    private final int time;
    private final int valueCount;
    private final int pickCount;

    /**
     * Read from the three numbers of a type 5 line, with no range checks. For example, a pick
     * count of 2 builds sums from 3 values, but never more than valueCount.
     */
    public RockParams(int time, int valueCount, int pickCount) {
        this.time = time;
        this.valueCount = valueCount;
        this.pickCount = pickCount;
    }

    public int getTime() {
        return time;
    }

    public int getValueCount() {
        return valueCount;
    }

    public int getPickCount() {
        return pickCount;
    }
}
