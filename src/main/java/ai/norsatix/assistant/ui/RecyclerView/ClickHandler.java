/*
 * Handles clicks for several unrelated buttons with one View.OnClickListener: kind picks the
 * action and target is the object it acts on, cast to the type that action needs. The actions
 * toggle a dialog's links, close the image slider, dismiss a dialog, send a diet question, open a
 * resource link, stop the float-window service, clear an input field, or toggle password masking.
 * Because the cast happens only at click time, a kind paired with the wrong target type fails as a
 * ClassCastException on the first click. Kind 3 and any other unlisted value take the default
 * branch, which expects a TextInputLayout.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import ai.norsatix.assistant.activity.CustomWebActivity;
import ai.norsatix.assistant.activity.ImageSliderActivity;
import ai.norsatix.assistant.service.FloatWindowService;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.adapter.TextLinkAdapter;

import com.google.android.material.textfield.TextInputLayout;

import app.support.DocumentUtils;

import floatwindow.FloatWindowController;

/**
 * Shared click listener bound to {@link #target}; the action is selected by {@link #kind}.
 */
public final class ClickHandler implements View.OnClickListener {
    /**
     * Fixed at construction; it selects the switch branch on every click.
     */
    public final int kind;
    /**
     * Untyped on purpose: each branch casts it to its own type, so the caller must pair it with
     * the matching kind.
     */
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // The holder and the clicked view are both passed on, so the static handler can
                // tell which view was tapped.
                RecyclerViewAdapter.DialogViewHolder.toggleLinks((RecyclerViewAdapter.DialogViewHolder) target, view);
                return;
            case 1:
                {
                    Activity activity = (ImageSliderActivity) target;
                    activity.finish();
                    return;
                }
            case 2:
                ((Dialog) target).dismiss();
                return;
            case 4:
                {
                    String question = (String) target;
                    RecyclerViewAdapter.DietQuestionViewHolder.onQuestionClick(question);
                    return;
                }
            case 5:
                {
                    DefaultResource resource = (DefaultResource) target;
                    // A null or empty URL makes the click do nothing.
                    if (resource.getUrl() != null && !resource.getUrl().equals("")) {
                        // The URL decides the route: a document URL goes to the PDF opener,
                        // anything else to the in-app web page.
                        if (DocumentUtils.isDocumentFile(resource.getUrl())) {
                            // Both routes use the static TextLinkAdapter.context, so it must
                            // already be set when the click arrives.
                            DocumentUtils.openPdf(TextLinkAdapter.context, resource.getUrl());
                        } else {
                            // The resource title and URL go in as the extras "title" and "url".
                            Intent intent = new Intent(TextLinkAdapter.context, CustomWebActivity.class);
                            intent.putExtra("title", resource.getTitle());
                            intent.putExtra("url", resource.getUrl());
                            TextLinkAdapter.context.startActivity(intent);
                        }
                    }
                    return;
                }
            case 6:
                {
                    FloatWindowController controller = (FloatWindowController) target;
                    // The service is stopped through the controller's own context, so the stop
                    // applies wherever that controller started it.
                    controller.context.stopService(new Intent(controller.context, FloatWindowService.class));
                    return;
                }
            case 7:
                {
                    TextInputLayout inputFieldHolder = (TextInputLayout) target;
                    EditText editText = inputFieldHolder.getEditText();
                    // Does nothing when the holder has no EditText. The end icon's state is
                    // refreshed only after the text is cleared.
                    if (editText != null) {
                        Editable text = editText.getText();
                        if (text != null) {
                            text.clear();
                        }
                        inputFieldHolder.refreshEndIconDrawableState();
                    }
                    return;
                }
            default:
                {
                    // toggle password visibility while keeping the cursor position
                    TextInputLayout passwordFieldHolder = (TextInputLayout) target;
                    EditText textField = passwordFieldHolder.getEditText();
                    if (textField != null) {
                        // The cursor end is saved before the masking changes and put back
                        // afterwards. A value of -1 means there is no selection, so nothing is
                        // restored.
                        int selectionEnd = textField.getSelectionEnd();
                        TextView currentField = passwordFieldHolder.getEditText();
                        // Only a field that is masked now becomes plain. A field with no
                        // transformation, or with any other one, gets the password mask.
                        if (currentField != null && currentField.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            textField.setTransformationMethod(null);
                        } else {
                            textField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        if (selectionEnd >= 0) {
                            textField.setSelection(selectionEnd);
                        }
                        // Refreshed last, so the end icon's checked state matches the new masking.
                        passwordFieldHolder.refreshEndIconDrawableState();
                    }
                    return;
                }
        }
    }
}
