package unnamed;

import java.util.Random;

/**
 *
 * 生成随机码
 *
 */
public class RandomCodeGenerator {

    /**
     * 生成五位数的随机数
     */
    public static int generateRandom5Numbers() {
        Random random = new Random();
        return random.nextInt(90000) + 10000;
    }
}
