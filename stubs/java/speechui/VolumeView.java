/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's internal volume view, which no registry serves as
 * a public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature
 * runs through it.
 */
package speechui;

import android.content.Context;
import android.view.View;

/** Shows the input volume as a level. */
public class VolumeView extends View {
    public int volume;

    public VolumeView(Context context) {
        super(context);
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
