/*
 * Maps a file extension to a file-type icon, falling back to a generic one for any extension it
 * does not list.
 */
package util;

import ai.norsatix.assistant.R;

import android.widget.ImageView;

/**
 * Picks the icon of a file card (the chat row of a sent file, the input bar's file preview).
 */
public final class ImageUtils {

    /**
     * Shows the icon of the file type in imageView. extension is the lowercased extension with its
     * dot (".pdf"), or "" when the name has none; unknown types get the generic file icon.
     */
    public static void setFileIcon(String extension, ImageView imageView) {
        int icon;
        // A switch on a String throws NullPointerException for a null extension, and matching is
        // case-sensitive, so ".PDF" gets the generic icon.
        switch (extension) {
            case ".pdf":
                icon = R.drawable.file_pdf;
                break;
            case ".doc":
            case ".docx":
                icon = R.drawable.file_word;
                break;
            case ".xls":
            case ".xlsx":
            // Comma-separated files share the spreadsheet icon.
            case ".csv":
                icon = R.drawable.file_excel;
                break;
            case ".ppt":
            case ".pptx":
                icon = R.drawable.file_ppt;
                break;
            case ".txt":
            // Markdown shares the plain-text icon.
            case ".md":
                icon = R.drawable.file_txt;
                break;
            default:
                icon = R.drawable.file_other;
                break;
        }
        imageView.setImageResource(icon);
    }
}
