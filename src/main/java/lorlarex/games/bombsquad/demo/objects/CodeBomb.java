/*
 * Builds a puzzle bomb whose fuse is stopped by choosing a subset of random numbers that sums to a
 * target. create draws distinct values and counts how many picks of a fixed size reach each sum.
 * It takes the rarest sum as the target and the commonest other sum as the start, then preselects
 * one subset that reaches the start. Toggling values updates the running sum, and tick burns the
 * fuse faster while that sum differs from the start. Reaching the target with a newly selected
 * value removes the timer text and defuses the bomb.
 */
package lorlarex.games.bombsquad.demo.objects;

import lorlarex.games.bombsquad.demo.R;
import lorlarex.games.bombsquad.demo.progress.GameState;

import com.lorlarex.libs.artenus.graphics.fonts.FontManager;
import com.lorlarex.libs.artenus.render.Sprite;
import com.lorlarex.libs.artenus.render.Text;
import com.lorlarex.libs.artenus.ui.Scene;

public final class CodeBomb extends Bomb
{
    private int sum;
    private int[] values;
    private boolean[] selections;
    private int startSum;
    private int targetSum;
    private Text display;

    private CodeBomb(int time, int startSum, int targetSum, int[] values, boolean[] selections)
    {
        // The base constructor sets no sprite, so one is built here; the sprite and the display
        // start at alpha 0 and stay hidden until fadeIn.
        super(-1, time);
        this.values = values;
        this.selections = selections;
        this.startSum = startSum;
        this.targetSum = targetSum;
        Sprite sprite = new Sprite(R.drawable.tbomb, bodyShape);
        sprite.setFrame(0);
        sprite.setScale(1.2f);
        this.sprite = sprite;
        sprite.setAlpha(0);

        display = new Text(FontManager.getFont(R.raw.num7seg), 9);
        display.setColor(1, 0, 0);
        display.setAlpha(0);
        // selections already holds the subset chosen in create, so sum starts at startSum whenever
        // such a subset was found.
        recalculateSum();
    }

    public static CodeBomb create(RockParams params)
    {
        boolean[] selections = new boolean[params.getValueCount()];
        int[] values = pickRandomValues(params.getValueCount());
        // Indexes are sums; 157 slots cover any sum of up to eight values, because the largest
        // eight of 2..23 add up to 156.
        int[] counts = new int[157];
        int targetSum = counts.length - 1;
        int startSum = counts.length - 1;
        // maxPicks is the exact subset size used for every sum: one more than the pick count,
        // capped at the number of values.
        int i, bestCount, maxPicks = Math.min(params.getPickCount() + 1, params.getValueCount());

        countSubsets(maxPicks, values, selections, counts);

        // en az kombinasyonla bulunabilen hedef toplami bulunuyor
        bestCount = 0;
        // Scanning downward with <= keeps the smallest nonzero count, and on ties the lowest sum
        // wins because later, lower indexes overwrite it.
        for (i = counts.length-1; i > 0; i--)
        {
            if (counts[i] > 0 && (bestCount == 0 || counts[i] <= bestCount))
            {
                bestCount = counts[i];
                targetSum = i;
            }
        }

        // hedeften baska, hedeften daha fazla kombinasyonla bulunabilen deger bulunuyor
        bestCount = 0;
        // Here >= keeps the largest count among sums other than the target, again favouring the
        // lowest sum on ties; if the target is the only reachable sum, startSum stays at 156.
        for (i = counts.length-1; i > 0; i--)
        {
            if (counts[i] > 0 && counts[i] >= bestCount && i != targetSum)
            {
                bestCount = counts[i];
                startSum = i;
            }
        }

        // en az toplam degerine gore valdierin acilma durumu ayarlaniyor
        hasSubsetSum(maxPicks, startSum, values, selections);

        return new CodeBomb(params.getTime(), startSum, targetSum, values, selections);
    }

    // hedef degerin kombinasyonlarini tespit eden temel fonksiyon
    // her bir olasi toplam degerinden kac adet bulundugu sayiliyor
    private static void countSubsets(int n, int[] values, boolean[] selections, int[] counts)
    {
        // secim tamamlandiginda secimlere gore toplam degeri hesaplaniyor
        if (n == 0)
        {
            int sum = 0;
            for (int i = 0; i < values.length; i++)
                if (selections[i])
                    sum += values[i];

            // Every order of the same values is visited, so each subset of size n adds n! to its
            // sum's count, which keeps the comparisons between sums the same as for plain subset
            // counts.
            counts[sum]++;
        }

        // secim tamamlanmadiysa, dongude gezinilirken tek tek kombinasyonlar
        // olusturulup n azaltilarak deger veriliyor (recursive function)
        else
        {
            for (int i = 0; i < values.length; i++)
            {
                if (!selections[i])
                {
                    selections[i] = true;
                    countSubsets(n-1, values, selections, counts);
                    // Clearing the flag after the recursive call restores the array, so selections
                    // is all false again when the top call returns.
                    selections[i] = false;
                }
            }
        }
    }

    // bu sefer hedef toplama uygun ilk alt kombinasyonu tespit ediyor
    // ulastiginda zincirleme fonksiyonlarda geriye iz sonraki true donderiyor ve sonlandiriyor
    private static boolean hasSubsetSum(int n, int target, int[] values, boolean[] selections)
    {
        if (n == 0)
        {
            int sum = 0;
            for (int i = 0; i < values.length; i++)
                if (selections[i])
                    sum += values[i];

            return (sum == target);
        }

        else
        {
            for (int i = 0; i < values.length; i++)
            {
                if (!selections[i])
                {
                    selections[i] = true;
                    // A true result returns without clearing, leaving exactly the matching subset
                    // selected; on failure every flag is reset, so the array ends all false.
                    if (hasSubsetSum(n-1, target, values, selections))
                        return true;
                    selections[i] = false;
                }
            }
        }

        return false;
    }

    private static int[] pickRandomValues(int maxPicks)
    {
        int cnt = 0;
        int[] values = new int[maxPicks];

        int[] base = new int[22];
        int baseLen = base.length;
        int index, pickLen;

        // taban dizi icindekiler 2-23 arasi degerlere atanarak tespiti kolaylasiriliyor
        for (int i = 0; i < base.length; i++)
            base[i] = i + 2;

        // secilen hedefin her seferinde baindan silinmesi ve siradaki basa gecmesi mantigi
        // choose one by one and remove the chosen one from base array logic
        for (pickLen = base.length; cnt < values.length; pickLen--)
        {
            // Drawing among the pickLen values still left and shifting the tail over the chosen
            // one removes it, so all results are distinct; the requested count must not exceed 22.
            index = (int)(Math.random() * pickLen);
            values[cnt] = base[index];
            for (int i = index; i < baseLen-1; i++)
                base[i] = base[i + 1];
            cnt++;
            baseLen--;
        }

        return values;
    }

    private void recalculateSum()
    {
        sum = 0;
        for (int i = 0; i < values.length; i++)
        {
            if (selections[i])
                sum += values[i];
        }
    }

    public void tick(float timeStep)
    {
        // The display shows the remaining seconds. While sum differs from startSum, each step also
        // cuts 2000*timeStep ms from fuseTime, never going below zero; a step of 0.016, for
        // example, removes 32 ms.
        display.setText(this.toString());

        // the fuse burns faster while the selection is changed from its start sum
        if (sum != startSum)
            fuseTime = Math.max(0, fuseTime-(int)(2000*timeStep));
    }

    @Override
    public void setPosition(float x, float y)
    {
        super.setPosition(x, y);
        // Places the timer text 15 units to the left of the bomb position.
        display.setPosition(x-15, y);
    }

    public void toggleValue(int index)
    {
        selections[index] = !selections[index];
        recalculateSum();
        // Defusal needs the target to be reached by selecting a value, so reaching it by
        // deselecting one does not defuse. The display is removed from the game scene before
        // defuse switches the sprite frame.
        if (sum == targetSum && selections[index])
        {
            ((Scene)GameState.getGame()).remove(display);
            defuse();
        }
    }

    @Override
    public void addToScene(Scene scene)
    {
        super.addToScene(scene);
        // Adds the timer text to the same scene as the body so both are shown together.
        scene.add(display, 1);
    }

    public boolean isToggled(int index)
    {
        return selections[index];
    }

    @Override
    public boolean isArmed()
    {
        return true;
    }

    public final void fadeIn()
    {
        sprite.setAlpha(1);
        display.setAlpha(1);
    }

    public boolean isFadedIn()
    {
        // Only the sprite alpha is checked; fadeIn always sets the sprite and the display
        // together.
        return (sprite.getAlpha() == 1);
    }

    public int getValueCount()
    {
        return selections.length;
    }

    public float getSum()
    {
        return sum;
    }

    public float getTarget()
    {
        return targetSum;
    }

    @Override
    public String toString()
    {
        // Integer division truncates to whole seconds, so 12750 ms remaining shows as 12.
        return GameState.formatTime(getRemainingTime()/1000);
    }
}
