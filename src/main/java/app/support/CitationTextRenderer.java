/*
 * Renders streamed markdown into a TextView with a Markwon instance that has core and table
 * plugins, and turns [[n]] citation markers into tappable, coloured [n] labels. Each render call
 * converts the markers in the incoming chunk to @@index@@ placeholders and appends the chunk to
 * the shared buffer. It then parses the whole buffer as markdown and swaps the placeholders in the
 * parsed result for styled labels.
 */
package app.support;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonPlugin;
import io.noties.markwon.core.CorePlugin;
import io.noties.markwon.ext.tables.TablePlugin;
import io.noties.markwon.ext.tables.TableTheme;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 引用文本渲染器：将文本渲染为富文本显示到 TextView，
 * 并把 [[数字]] 引用标记转换为可点击的 [数字] 样式。
 */
public final class CitationTextRenderer {

    public final Markwon renderer;
    public final TextView textView;
    /**
     * Holds every chunk passed to render since the last reset, and the whole of it is parsed again
     * on each call.
     */
    public final StringBuilder buffer = new StringBuilder();
    /**
     * Sources that markers point to by 1-based position; only its size is read here, and indexes
     * into it go to SourceClickSpan. A null or empty list turns marker conversion off.
     */
    public final List citations;

    public CitationTextRenderer(TextView textView, Context context, List citations) {
        this.textView = textView;
        this.citations = citations;
        ArrayList plugins = new ArrayList(3);
        TextView.BufferType bufferType = TextView.BufferType.SPANNABLE;
        plugins.add(CorePlugin.create());
        float density = context.getResources().getDisplayMetrics().density;
        TableTheme.Builder spacing = TableTheme.emptyBuilder();
        // dp values become pixels rounded to the nearest one: at density 1.5, padding is (int)(6.0
        // + 0.5) = 6 px and the border is (int)(1.5 + 0.5) = 2 px.
        spacing.tableCellPadding((int)(4.0F * density + 0.5F));
        spacing.tableBorderWidth((int)(1.0F * density + 0.5F));
        TableTheme spacingCopy = spacing.build();
        plugins.add(TablePlugin.create(spacingCopy));
        if (plugins.isEmpty()) {
            throw new IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them");
        } else {
            // builderNoCore keeps CorePlugin from being added a second time, since it is already
            // in the list.
            Markwon.Builder registry = Markwon.builderNoCore(context).bufferType(bufferType);
            Iterator iterator = plugins.iterator();

            while(iterator.hasNext()) {
                MarkwonPlugin plugin = (MarkwonPlugin)iterator.next();
                registry.usePlugin(plugin);
            }

            this.renderer = registry.build();

            // Without this movement method, the click spans placed on citation labels would not
            // respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** 追加文本并重新渲染整个已累积的内容。 */
    public void render(String accumulated) {
        String shownText = this.textView.getText().toString();
        String text;
        if (citations != null && !citations.isEmpty()) {
            Matcher markerMatcher = Pattern.compile("\\[\\[(\\d+)]]").matcher(accumulated);
            StringBuffer replaced = new StringBuffer();
            while(markerMatcher.find()) {
                // Markers are 1-based: with three citations, [[3]] becomes @@2@@, while [[0]] or
                // [[4]] is copied back unchanged and shows as literal text.
                int index = Integer.parseInt(markerMatcher.group(1)) - 1;
                if (index >= 0 && index < citations.size()) {
                    markerMatcher.appendReplacement(replaced, String.format("@@%d@@", index));
                } else {
                    markerMatcher.appendReplacement(replaced, markerMatcher.group());
                }
            }
            markerMatcher.appendTail(replaced);
            text = replaced.toString();
        } else {
            text = accumulated;
        }
        // 占位提示文本或空内容时，从头开始累积
        if (shownText.contains("AI搜索中…") || shownText.contains("AI整理中…") || shownText.contains("AI生成中…") || shownText.isEmpty()) {
            this.buffer.setLength(0);
        }
        buffer.append(text);
        text = buffer.toString();
        Objects.requireNonNull(text, "input must not be null");
        SpannableStringBuilder builder = new SpannableStringBuilder(renderer.toMarkdown(text));

        // If parsing yields nothing for non-empty input, the raw text is shown instead so content
        // is not lost.
        builder = TextUtils.isEmpty(builder) && !TextUtils.isEmpty(text)
            ? new SpannableStringBuilder(text)
            : builder;

        // 将 @@N@@ 占位符替换为可点击的 [N+1] 引用
        Matcher placeholderMatcher = Pattern.compile("@@(\\d+)@@").matcher(builder.toString());
        // The matcher scans a fixed snapshot string while each replacement shortens the builder;
        // shift is the total shrink so far and maps later match positions back into the builder.
        int shift = 0;
        while(placeholderMatcher.find()) {
            int index = Integer.parseInt(placeholderMatcher.group(1));
            if (citations != null && index >= 0 && index < citations.size()) {
                int start = placeholderMatcher.start() - shift;
                int end = placeholderMatcher.end() - shift;
                if (start >= 0 && end <= builder.length()) {
                    String label = "[" + (index + 1) + "]";
                    builder.replace(start, end, label);
                    int labelLength = label.length();
                    int labelEnd = start + labelLength;
                    builder.setSpan(new SourceClickSpan(this, index), start, labelEnd, 33);
                    int color = Color.parseColor("#2F4EEB");
                    builder.setSpan(new ForegroundColorSpan(color), start, labelEnd, 33);
                    color = Color.parseColor("#EBF1FF");
                    builder.setSpan(new BackgroundColorSpan(color), start, labelEnd, 33);
                    builder.setSpan(new RelativeSizeSpan(0.9F), start, labelEnd, 33);
                    // A placeholder is N's digits plus 4 characters and its label is N+1's digits
                    // plus 2, so @@0@@ to [1] shrinks by 2 but @@9@@ to [10] shrinks by only 1.
                    shift += placeholderMatcher.group().length() - label.length();
                }
            }
        }
        renderer.setParsedMarkdown(this.textView, builder);
    }
}
