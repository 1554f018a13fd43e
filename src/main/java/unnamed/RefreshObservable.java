package unnamed;

import java.util.Observable;

/**
 * 礼物支付进度通知，观察者收到字符串（"progress"或结果消息）。
 */
public class RefreshObservable extends Observable {

    private static final RefreshObservable instance = new RefreshObservable();

    public static RefreshObservable get() {
        return instance;
    }

    public void notfiyUpdate(String msg) {
        setChanged();
        notifyObservers(msg);
    }
}
