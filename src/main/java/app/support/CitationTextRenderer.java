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

import androidx.emoji2.text.v_2;
import androidx.recyclerview.widget.m0_2;

import app.account.AccountUtil;
import app.agreement.AgreementConfirmListener;
import app.core.CorePlugin;
import app.core.CoreTheme;
import app.defaults.DefaultProvider;
import app.dispatch.DispatchHandler;
import app.handlers.DefaultHandler;
import app.inline.InlineFactory;
import app.markdown.BuiltinPlugin;
import app.markdown.MarkdownPlugin;
import app.markdown.MarkdownSpannable;
import app.markdown.RenderConfigBuilder;
import app.markdown.SpanCollector;
import app.markdown.SpanRecord;
import app.markdown.TypeMap;
import app.net.HttpUtil;
import app.nodes.DocumentNode;
import app.number.NumberUtil;
import app.parser.DocumentParser;
import app.parser.ParseContext;
import app.processors.ParserProcessor;
import app.registry.RenderPipeline;
import app.request.RequestBuilder;
import app.simple.SimplePlugin;
import app.spacing.SpacingPlugin;
import app.visit.VisitState;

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

    public final RenderPipeline renderer;
    public final TextView textView;
    public final StringBuilder buffer = new StringBuilder();
    public final List citations;

    public CitationTextRenderer(TextView textView, Context context, List citations) {
        this.textView = textView;
        this.citations = citations;
        ArrayList plugins = new ArrayList(3);
        TextView.BufferType bufferType = TextView.BufferType.SPANNABLE;
        plugins.add(new CorePlugin());
        plugins.add(new BuiltinPlugin(1));
        float density = context.getResources().getDisplayMetrics().density;
        m0_2 spacing = new m0_2();
        spacing.b = -1;
        // Converts dp to px rounded to nearest. For example, at density 1.5, 4dp gives 6px and 1dp
        // gives (int)2.0 = 2px.
        spacing.a = (int)(4.0F * density + 0.5F);
        spacing.b = (int)(1.0F * density + 0.5F);
        m0_2 spacingCopy = new m0_2();
        spacingCopy.a = spacing.a;
        spacingCopy.b = spacing.b;
        plugins.add(new SpacingPlugin(spacingCopy));
        plugins.add(new SimplePlugin());
        plugins.add(new BuiltinPlugin(2));
        plugins.add(new BuiltinPlugin(0));
        if (plugins.isEmpty()) {
            throw new IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them");
        } else {
            RenderPipeline registry = new RenderPipeline(plugins);
            Iterator iterator = plugins.iterator();

            while(iterator.hasNext()) {
                MarkdownPlugin plugin = (MarkdownPlugin)iterator.next();
                registry.register(plugin);
            }

            // Configuration below walks the order the registry resolved, not the order the plugins
            // were added.
            List<MarkdownPlugin> orderedPlugins = (List)registry.resolved;
            v_2 parserSetup = new v_2(6);
            float themeDensity = context.getResources().getDisplayMetrics().density;
            CoreTheme theme = new CoreTheme();
            theme.lineHeight = -1;
            theme.itemSpacing = -1;
            theme.innerPadding = (int)(8.0F * themeDensity + 0.5F);
            theme.largeMargin = (int)(24.0F * themeDensity + 0.5F);
            theme.mediumWidth = (int)(4.0F * themeDensity + 0.5F);
            theme.thinStroke = (int)(1.0F * themeDensity + 0.5F);
            theme.lineHeight = (int)(1.0F * themeDensity + 0.5F);
            theme.itemSpacing = (int)(4.0F * themeDensity + 0.5F);
            RenderConfigBuilder configBuilder = new RenderConfigBuilder();
            TypeMap visitorMap = new TypeMap(1);
            TypeMap spanMap = new TypeMap(0);
            iterator = orderedPlugins.iterator();

            // Every plugin must configure parser, theme, visitors and spans before anything below
            // reads parserSetup, visitorMap or spanMap.
            while(iterator.hasNext()) {
                MarkdownPlugin plugin = (MarkdownPlugin)iterator.next();
                plugin.configureParser(parserSetup);
                plugin.configureTheme();
                plugin.configureVisitor(visitorMap);
                plugin.configureSpans(spanMap);
            }

            CoreTheme themeCopy = new CoreTheme();
            themeCopy.largeMargin = theme.largeMargin;
            themeCopy.mediumWidth = theme.mediumWidth;
            themeCopy.thinStroke = theme.thinStroke;
            themeCopy.innerPadding = theme.innerPadding;
            themeCopy.lineHeight = theme.lineHeight;
            themeCopy.itemSpacing = theme.itemSpacing;
            // Built only after the loop, so the dispatcher sees every span registration.
            DispatchHandler handler = new DispatchHandler(20, Collections.unmodifiableMap(spanMap.entries));
            configBuilder.theme = themeCopy;
            configBuilder.dispatcher = handler;
            // Defaults fill only the slots that are still null.
            if ((DefaultProvider) configBuilder.primaryProvider == null) {
                configBuilder.primaryProvider = new DefaultProvider(0);
            }

            if ((DefaultProvider)configBuilder.secondaryProvider == null) {
                configBuilder.secondaryProvider = new DefaultProvider(5);
            }

            if ((HttpUtil)configBuilder.resolver == null) {
                configBuilder.resolver = new HttpUtil(14);
            }

            if ((DefaultHandler)configBuilder.primaryHandler == null) {
                configBuilder.primaryHandler = new DefaultHandler(3);
            }

            if ((DefaultHandler)configBuilder.secondaryHandler == null) {
                configBuilder.secondaryHandler = new DefaultHandler(1);
            }

            RequestBuilder requestBuilder = new RequestBuilder(configBuilder);
            AgreementConfirmListener renderSetup = new AgreementConfirmListener(visitorMap, requestBuilder, 29, false);
            v_2 parserConfig = new v_2();
            ArrayList blockParsers = (ArrayList)parserSetup.a;
            Set blockTypes = (Set)parserSetup.d;
            // Block parsers added by plugins come first, followed by one factory per enabled block
            // type.
            ArrayList allParsers = new ArrayList();
            allParsers.addAll(blockParsers);
            Iterator typeIterator = blockTypes.iterator();

            while(typeIterator.hasNext()) {
                Class type = (Class)typeIterator.next();
                allParsers.add(DocumentParser.blockFactories.get(type));
            }

            parserConfig.a = allParsers;
            parserConfig.c_3 = new InlineFactory();
            parserConfig.d = (ArrayList)parserSetup.c_3;
            ArrayList inlineParsers = (ArrayList)parserSetup.b;
            parserConfig.b = inlineParsers;
            Map emptyMap = Collections.EMPTY_MAP;
            new ParseContext(new AccountUtil(inlineParsers, emptyMap, 14, false));
            this.renderer = new RenderPipeline(parserConfig, renderSetup, Collections.unmodifiableList(orderedPlugins), 12);

            // Without a link movement method, the clickable citation spans would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** 追加文本并重新渲染整个已累积的内容。 */
    public void render(String accumulated) {
        // The displayed text is read before anything is set, because whether the buffer restarts
        // depends on what is on screen right now.
        String shownText = this.textView.getText().toString();
        List citations = this.citations;
        String text;
        if (citations != null && !citations.isEmpty()) {
            // Markers are rewritten per incoming chunk, before it joins the buffer, so only a
            // marker wholly inside one chunk is converted. [[3]] becomes @@2@@, a zero-based index
            // into citations.
            Matcher markerMatcher = Pattern.compile("\\[\\[(\\d+)]]").matcher(accumulated);
            StringBuffer replaced = new StringBuffer();
            while(markerMatcher.find()) {
                // A digit run beyond int range makes parseInt throw NumberFormatException.
                int index = Integer.parseInt(markerMatcher.group(1)) - 1;
                if (index >= 0 && index < citations.size()) {
                    markerMatcher.appendReplacement(replaced, String.format("@@%d@@", index));
                } else {
                    // Out-of-range numbers, such as [[0]] or one past the list size, are kept as
                    // written. The matched text holds only brackets and digits, so it is taken
                    // literally.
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
        StringBuilder accumulatedText = this.buffer;
        accumulatedText.append(text);
        text = accumulatedText.toString();
        RenderPipeline pipeline = this.renderer;
        List orderedPlugins = (List)pipeline.plugins;
        Iterator pluginIterator = orderedPlugins.iterator();

        while(pluginIterator.hasNext()) {
            ((MarkdownPlugin)pluginIterator.next()).getClass();
        }

        v_2 parserConfig = (v_2)pipeline.parserConfig;
        Objects.requireNonNull(text, "input must not be null");
        DocumentParser parser = new DocumentParser((ArrayList) parserConfig.a, (InlineFactory) parserConfig.c_3, (ArrayList) parserConfig.b);
        // 按 \n、\r 或 \r\n 分行逐行解析
        int lineStart = 0;
        // The inner loop finds the next \n or \r. A result of -1 means no terminator is left.
        while(true) {
            int length = text.length();
            int lineEnd = lineStart;
            while(true) {
                if (lineEnd >= length) {
                    lineEnd = -1;
                    break;
                }
                char ch = text.charAt(lineEnd);
                if (ch == '\n' || ch == '\r') {
                    break;
                }
                lineEnd++;
            }
            if (lineEnd == -1) {
                break;
            }
            parser.parseLine(text.substring(lineStart, lineEnd));
            lineStart = lineEnd + 1;
            // Treats \r\n as one break, so it does not produce an extra empty line.
            if (lineStart < text.length() && text.charAt(lineEnd) == '\r' && text.charAt(lineStart) == '\n') {
                lineStart = lineEnd + 2;
            }
        }
        // Parses the unterminated tail. For "a\nb", "a" is parsed in the loop and "b" here. For
        // "a\n", lineStart equals length, so no empty trailing line is parsed.
        if (text.length() > 0 && (lineStart == 0 || lineStart < text.length())) {
            parser.parseLine(text.substring(lineStart));
        }
        // The last open block is closed before inline processing starts.
        parser.finalizeBlock(parser.activeBlock);
        AccountUtil parseData = new AccountUtil(parser.inlineParsers, parser.references, 14, false);
        parser.inlineFactory.getClass();
        ParseContext parseContext = new ParseContext(parseData);
        Iterator processorIterator = parser.processors.iterator();

        while(processorIterator.hasNext()) {
            ((ParserProcessor)processorIterator.next()).prepare(parseContext);
        }

        DocumentNode document = (DocumentNode)parser.documentBlock.node;
        Iterator extraIterator = ((ArrayList)parserConfig.d).iterator();
        // Rendering proceeds only when this list is empty. Any entry makes it throw.
        if (extraIterator.hasNext()) {
            throw NumberUtil.errorFor(extraIterator);
        } else {
            for(MarkdownPlugin plugin : (List<MarkdownPlugin>) orderedPlugins) {
                plugin.beforeRender();
            }

            AgreementConfirmListener renderSetup = (AgreementConfirmListener)pipeline.resolved;
            TypeMap visitorMap = (TypeMap)renderSetup.typeMap;
            RequestBuilder requestBuilder = (RequestBuilder)renderSetup.requestBuilder;
            VisitState state = new VisitState(1);
            SpanCollector collector = new SpanCollector();
            Map visitors = Collections.unmodifiableMap(visitorMap.entries);
            v_2 visitor = new v_2();
            visitor.a = requestBuilder;
            visitor.b = state;
            visitor.c_3 = collector;
            visitor.d = visitors;
            visitor.q(document);
            // Plugin hooks run in the order beforeRender, visit, afterRender.
            for (MarkdownPlugin plugin : (List<MarkdownPlugin>) orderedPlugins) {
                plugin.afterRender(visitor);
            }

            collector = (SpanCollector) visitor.c_3;
            StringBuilder collected = collector.text;
            SpannableStringBuilder builder = new MarkdownSpannable(collected);
            for (SpanRecord record : (ArrayDeque<SpanRecord>) collector.spans) {
                builder.setSpan(record.span, record.start, record.end, record.flags);
            }

            // If rendering yields no text from non-empty input, the raw text is shown instead, so
            // the placeholders below are still replaced.
            builder = TextUtils.isEmpty(builder) && !TextUtils.isEmpty(text)
                ? new SpannableStringBuilder(text)
                : builder;

            // 将 @@N@@ 占位符替换为可点击的 [N+1] 引用
            Matcher placeholderMatcher = Pattern.compile("@@(\\d+)@@").matcher(builder.toString());
            // Offsets come from a snapshot string, while builder shrinks with each replacement.
            // The shift is the total shrinkage so far. For "@@0@@ x @@1@@", the second match is at
            // 8..13, but after "[1]" replaces the first it sits at 6..11.
            int shift = 0;
            while(placeholderMatcher.find()) {
                int index = Integer.parseInt(placeholderMatcher.group(1));
                if (index >= 0 && index < citations.size()) {
                    int start = placeholderMatcher.start() - shift;
                    int end = placeholderMatcher.end() - shift;
                    if (start >= 0 && end <= builder.length()) {
                        String label = "[" + (index + 1) + "]";
                        builder.replace(start, end, label);
                        int labelLength = label.length();
                        int labelEnd = start + labelLength;
                        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge
                        // does not extend the citation span.
                        builder.setSpan(new SourceClickSpan(this, index), start, labelEnd, 33);
                        int color = Color.parseColor("#2F4EEB");
                        builder.setSpan(new ForegroundColorSpan(color), start, labelEnd, 33);
                        color = Color.parseColor("#EBF1FF");
                        builder.setSpan(new BackgroundColorSpan(color), start, labelEnd, 33);
                        builder.setSpan(new RelativeSizeSpan(0.9F), start, labelEnd, 33);
                        // Only replaced matches add to shift. Skipped ones leave the builder
                        // length unchanged.
                        shift += placeholderMatcher.group().length() - label.length();
                    }
                }
            }
            this.textView.setText(builder);
        }
    }
}
