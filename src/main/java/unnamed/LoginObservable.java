package unnamed;

import java.util.Observable;

/**
 * 登录成功通知。登录/注册页面在此登记观察者，登录完成时收到通知。
 */
public class LoginObservable extends Observable {

    private static final LoginObservable instance = new LoginObservable();
    private boolean notifying;

    public static LoginObservable get() {
        return instance;
    }

    /**
     * 通知所有观察者。观察者在收到通知时再次调用本方法（LoginActivity）不会重复通知：本轮通知已包含其余观察者。
     */
    public void loginSuccess() {
        if (notifying) {
            return;
        }
        notifying = true;
        try {
            setChanged();
            notifyObservers();
        } finally {
            notifying = false;
        }
    }
}
