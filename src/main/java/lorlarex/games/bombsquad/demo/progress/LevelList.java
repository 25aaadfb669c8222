package lorlarex.games.bombsquad.demo.progress;

import android.content.Context;
import android.content.res.AssetManager;

// Level names, grouped by the first digit of their asset file names.

public final class LevelList {
    private String[][] levels;

    public LevelList(){
        // At most six groups; a seventh would overflow groupSizes during loading.
        levels = new String[6][];
    }

    public String[] getLevels(int group){
        return levels[group];
    }

    /**
     * Files are named "<group><level>.bfma" with both counted from 1, e.g. "23.bfma" is group 2,
     * level 3.
     */
    public static LevelList loadLevels(Context context, String prefix){
        LevelList levelList = new LevelList();
        AssetManager assets = context.getAssets();
        int[] groupSizes = new int[6];
        int groupIndex = 0, levelCount;
        // Count the level files of each group present in the assets,
        // stopping at the first group that has none.
        do{
            levelCount = 0;
            // Up to ten levels per group; a gap ends the group, so later files are ignored.
            for(int i = 0; i < 10; i++)
                try{
                    assets.open(prefix + "/" +
                            (groupIndex + 1) + (i + 1) + ".bfma").close();
                    levelCount++;
                }catch (Exception e){ break; }

            if(levelCount > 0)
                groupSizes[groupIndex++] = levelCount;
        }while(levelCount > 0);

        // Groups after the last found one stay null in getLevels.
        for(int i = 0; i < groupIndex; i++){
            String[] array = new String[groupSizes[i]];
            for(int j = 0; j < array.length; j++)
                array[j] = String.valueOf(i + 1) + String.valueOf(j + 1);

            levelList.levels[i] = array;
        }

        return levelList;
    }

}
