/*
 * A shared static Random yields an index from 0 to maxValue - 1; a maxValue of 1 returns 0 without
 * drawing.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil
{
    private static Random random = new Random();
    
    public RandomUtil()
    {
    }
    
    public static final int nextIndex(int maxValue)
    {
        if (maxValue == 1)
        {
            return 0;
        } else
        {
            return Math.abs(random.nextInt() % maxValue);
        }
    }
}
