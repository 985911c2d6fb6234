/*
 * Holds one list reference; the constructor stores it uncopied.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import java.util.ArrayList;

public final class ListHolder {
    public final ArrayList items;

    public ListHolder(ArrayList list) {
        items = list;
    }
}
