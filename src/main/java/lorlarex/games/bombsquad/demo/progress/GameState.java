/*
 * Keeps process-wide game data in static fields: the squad roster, a table mapping cell types to
 * kinds, the current game callback, and two bit sets for shown guides and on/off settings. load
 * must run first, because it reads both bit sets from the default shared preferences and stores
 * the context that saveGuide, setSetting and getResources use later. markGuideShown changes memory
 * only until saveGuide writes it, while setSetting writes at once.
 */
package lorlarex.games.bombsquad.demo.progress;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import lorlarex.games.bombsquad.demo.level.GameCallback;

/**
 * The purpose of this static class is for gathering global variables and
 * functions in one place.
 * 
 */
public final class GameState {
    // Squad members
    public static final Hero[] roster = {
            new Hero("Roy", 24, 0), new Hero("Nick", 26, 0),
            new Hero("Rick", 24, 0), new Hero("Grace", 23, 0),
            new Hero("Ken", 25, 0), new Hero("Joe", 23, 0), };

    /**
     * Indexed by cell type; cellKind and isBossLevel throw for any type outside 0..9.
     */
    private static final int[] cellKinds = { 0, 0, 0, 1, 1, 2, 3, 4, 5, 0 };

    public static int cellKind(int cellType) {
        return cellKinds[cellType];
    }

    private static GameCallback game = null;
    private static int guideStatus = 0;
    /**
     * Bit mask of settings; load uses 1 when nothing is stored.
     */
    private static int otherSettings;

    private static Context appContext;

    public static void saveGuide() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("guideStatus", guideStatus);
        editor.apply();
    }

    public static void setSetting(int key, boolean on) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = settings.edit();
        if (on)
            otherSettings |= key;
        else
            otherSettings &= ~key;

        editor.putInt("otherSettings", otherSettings);
        editor.apply();
    }

    public static void load(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        guideStatus = settings.getInt("guideStatus", 0);
        otherSettings = settings.getInt("otherSettings", 1);
        appContext = context;
    }

    public static void setGame(GameCallback game) {
        GameState.game = game;
    }

    public static GameCallback getGame() {
        return game;
    }

    public static boolean isBossLevel(int lvl) {
        // Uses the level number as the index into the cell table and returns true where the entry
        // is 2 or 4, which is at indices 5 and 7.
        return cellKinds[lvl] == 2 || cellKinds[lvl] == 4;
    }

    public static Resources getResources() {
        return appContext.getResources();
    }

    public static boolean isGuideShown(int key) {
        // The key here is a bit index, whereas hasSetting and setSetting take a mask.
        return (guideStatus >> key & 1) != 0;
    }

    public static void markGuideShown(int key) {
        guideStatus |= 1 << key;
    }

    public static boolean hasSetting(int key) {
        // True only when every bit of the mask is set.
        return (otherSettings & key) == key;
    }

    public static String formatTime(int totalSeconds) {
        // Hours appear only from 60 minutes on, e.g. 3725 gives 1:02:05 and 65 gives 01:05.
        int min = totalSeconds / 60, hrs = 0;
        if (min >= 60) {
            hrs = min / 60;
            min %= 60;
        }

        String minutes = String.valueOf(min);
        String seconds = String.valueOf(totalSeconds % 60);
        if (minutes.length() == 1)
            minutes = "0" + minutes;
        if (seconds.length() == 1)
            seconds = "0" + seconds;

        return (hrs > 0 ? String.valueOf(hrs) + ":" : "") + 
        		minutes + ":" + seconds;
    }

}
