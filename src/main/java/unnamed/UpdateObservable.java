package unnamed;

import com.belvara.nvshen.model.FetchModel;

import java.util.Observable;

/**
 * fetchInstant结果（未读数、角标）更新通知，观察者收到FetchModel。
 */
public class UpdateObservable extends Observable {

    private static final UpdateObservable instance = new UpdateObservable();

    public static UpdateObservable get() {
        return instance;
    }

    public void notfiyUpdate(FetchModel model) {
        setChanged();
        notifyObservers(model);
    }
}
