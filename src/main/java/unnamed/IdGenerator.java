package unnamed;

import java.util.UUID;

public class IdGenerator {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
