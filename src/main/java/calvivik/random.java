package calvivik;

import java.util.Random;

public class random {
    /**
     * Inclusive on both ends. For example, (0, 3) gives 0 to 3. max must be at least min, or
     * nextInt throws.
     */
    public static int randomNum(int min, int max) { //returns a random number between the 2 (inclusive)
        max++;
        Random r = new Random();
        return r.nextInt(max - min) + min;
    }
}
