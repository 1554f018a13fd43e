package unnamed;

import android.content.Context;

/**
 * The ring player of the ring lists: a BaseDialog under the name those screens use.
 */
public class RingPlayer extends BaseDialog {

    public RingPlayer(Context context) {
        super(context);
    }
}
