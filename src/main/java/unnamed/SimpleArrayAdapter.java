package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter that uses the same one-line layout for the spinner and its drop-down, showing each
 * item's toString().
 */
public class SimpleArrayAdapter<T> extends ArrayAdapter<T> {

    public SimpleArrayAdapter(Context context, int resource) {
        super(context, resource);
        setDropDownViewResource(resource);
    }
}
