package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.belvara.nvshen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The row menu removes only when its remove button is chosen. */
@RunWith(RobolectricTestRunner.class)
public class RemoveDialogTest {

    @Test
    public void theListenerHearsOnlyTheConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger removed = new AtomicInteger();
        RemoveDialog dialog = new RemoveDialog(activity, removed::incrementAndGet);
        dialog.show();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.cancel();                 // back key / outside touch
        assertEquals(0, removed.get());

        dialog.show();
        dialog.findViewById(R.id.remove).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, removed.get());
    }
}
