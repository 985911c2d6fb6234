/*
 * Opens the source behind a tapped citation number. It looks up the citation by index in the
 * renderer's list, then opens a document URL through DocumentUtils.openPdf or any other URL in the
 * in-app web screen, taking its context from the tapped view.
 */
package app.support;

import ai.norsatix.assistant.activity.CustomWebActivity;
import ai.norsatix.assistant.ui.RecyclerView.DefaultResource;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable [n] citation drawn by {@link CitationTextRenderer}: opens the n-th source, a document
 * through DocumentUtils.openPdf, any other link in CustomWebActivity.
 */
public final class SourceClickSpan extends ClickableSpan {
    public final CitationTextRenderer renderer;
    /** Zero-based index into the renderer's citations. */
    public final int index;

    public SourceClickSpan(CitationTextRenderer renderer, int index) {
        this.renderer = renderer;
        this.index = index;
    }

    /** Opens the cited source; a null or empty URL does nothing. */
    @Override
    public void onClick(View widget) {
        // Read at click time, so a renderer whose list changed after the span was made opens
        // whatever is now at that index.
        DefaultResource resource = (DefaultResource) renderer.citations.get(index);
        String url = resource.getUrl();
        if (url == null || url.isEmpty()) {
            return;
        }
        // Taken from the tapped view, so the web screen starts from whatever context hosts the
        // text.
        Context context = widget.getContext();
        if (DocumentUtils.isDocumentFile(url)) {
            DocumentUtils.openPdf(context, url);
        } else {
            // Title and URL travel to the web screen as the extras "title" and "url".
            Intent intent = new Intent(context, CustomWebActivity.class);
            intent.putExtra("title", resource.getTitle());
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
