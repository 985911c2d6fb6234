/*
 * Forwards a dialog item's click to a static handler in RecyclerViewAdapter picked by kind,
 * passing dialogContext and, except for the advice action, the clicked view. Kinds 0 to 2 speak
 * the text, generate again, or run image-to-images. Any other kind goes to the health advice
 * handler.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import android.view.View;


/**
 * Click listener for a dialog item; the action is selected by {@link #kind}.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final DialogContext dialogContext;

    /**
     * The argument order is context, then kind, which is the reverse of the field order.
     */
    public DialogClickListener(DialogContext context, int kind) {
        this.kind = kind;
        dialogContext = context;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                RecyclerViewAdapter.DialogViewHolder.speakText(dialogContext, view);
                return;
            case 1:
                RecyclerViewAdapter.DialogViewHolder.onGenAgainClick(dialogContext, view);
                return;
            case 2:
                RecyclerViewAdapter.DialogViewHolder.onImageToImagesClick(dialogContext, view);
                return;
            default:
                {
                    RecyclerViewAdapter.HealthAcviceViewHolder.onAdviceClick(dialogContext);
                    return;
                }
        }
    }
}
