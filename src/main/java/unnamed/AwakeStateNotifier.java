package unnamed;

import java.util.Observable;

/**
 * 求叫醒发布后通知发现页刷新。
 */
public class AwakeStateNotifier extends Observable {

    private static final AwakeStateNotifier instance = new AwakeStateNotifier();

    public static AwakeStateNotifier get() {
        return instance;
    }

    public void notifyUpdate() {
        setChanged();
        notifyObservers();
    }
}
