/*
 * Feeds a chat-style RecyclerView whose rows are dialogue turns mixed with card rows: a top hint,
 * a report menu, a nutrition menu, health advice and diet questions. itemTypes holds one view type
 * per adapter position and alone decides getItemCount. dialogContextList holds data only for
 * TYPE_ITEM rows, so getDataIndexForPosition turns a position into a data index by counting the
 * TYPE_ITEM entries before it. Turns arrive whole through addItem, addItems and insertItemsAtTop,
 * or in chunks: appendStreamText grows one row until markStreamComplete, and markStreamAgain
 * reopens the last row. mContext and onItemClickListener are static, so every instance and holder
 * shares the context of the last parent given to onCreateViewHolder and the last listener set.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.CustomWebActivity;
import ai.norsatix.assistant.activity.ImageSliderActivity;
import ai.norsatix.assistant.ui.view.TemperatureLineView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import androidx.core.content.ContextCompat;
import util.ImageUtils;

import app.support.ApiEndpoints;
import app.support.CitationTextRenderer;
import app.support.DocumentUtils;
import app.ui.adapter.AdviceAdapter;
import app.ui.adapter.DialogContextAdapter;
import app.ui.adapter.ImageGridAdapter;
import app.ui.adapter.ImageListAdapter;
import app.ui.adapter.TextLinkAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public static final String TAG = "RecyclerViewAdapter";
    // 手动保持 itemTypes 集合，用于类型判断和数量统计（对外仍通过 getItemViewType/getItemCount 暴露）
    private List<Integer> itemTypes = new ArrayList<>();
    // 实际数据集合
    private final List<DialogContext> dialogContextList = new ArrayList<>();
    /**
     * TYPE_ITEM is the only type backed by a dialogContextList entry. The other types are cards
     * whose content comes from adviceList, questionList or their own layouts, so they take a
     * position but no data index.
     */
    private static final int TYPE_TOP_HINT = 0;
    private static final int TYPE_HEALTH_ADVICE = 3;
    private static final int TYPE_DIET_QUESTION = 5;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_REPORT_MENU = 2;
    private static final int TYPE_NUTRITION_MENU = 4;

    /**
     * Shared by every instance and holder. onCreateViewHolder sets it from the parent before
     * building any holder, and the holder constructors, static click helpers and view builders
     * below read it, so it is always the context of the last parent that created a holder.
     */
    private static Context mContext;
    /**
     * These tags are compared with equals against a DialogContext's input and output types:
     * "text/image" sends the answer through displayRichText and "text/file" shows the file card
     * for the question. They are not final, so reassigning one changes the matching for every row.
     */
    public static String DialogTypeText = "text";
    public static String DialogTypeImage = "image";
    public static String DialogTypeTextAndImage = "text/image";
    public static String DialogTypeTextAndFile = "text/file";

    /**
     * Every holder raises these through the one static onItemClickListener, so a listener must be
     * set before any row is tapped.
     */
    public interface OnItemClickListener {
        void onComplaintClick();

        void onItemTTSClick(View view, String answer);

        void onShareClick();
        void onReportMenuOpenGalleryClick();
        void onReportMenuOpenCameraClick();
        void onReportMenuOpenFileClick();
        void onAdviceClick(DialogContext question);
        void onDietQuestionClick(String question);

        void onGenAgainClick(String content,String attachment, String inputType);

        void onImageToImagesClick(String attachment);
    }
    /**
     * Static like mContext: setOnItemClickListener on any instance replaces the listener for all
     * of them.
     */
    private static OnItemClickListener onItemClickListener;
    /**
     * Each card row of one kind binds the same list. The add methods store the caller's list
     * reference, not a copy.
     */
    private List<DialogContext> adviceList = new ArrayList<>();
    private List<String> questionList = new ArrayList<>();
    // 标记当前正在流式更新的条目位置，-1 表示无
    private int streamingPosition = -1;

    // 追加流式答案文本，不存在则插入新条目
    public void appendStreamText(DialogContext context) {
        // With no row streaming, the chunk opens a new TYPE_ITEM row at the end. Question and
        // input type are copied together only when the question is non-null, and answer and output
        // type together only when the answer is non-null. Example: itemTypes [hint, item, item]
        // gives streamingPosition 3, and getDataIndexForPosition(3) is 2, the index where the new
        // DialogContext lands.
        if (streamingPosition == -1) {
            DialogContext dialogContext = new DialogContext();
            if(context.getQuestion() != null){
                dialogContext.setInputType(context.getInputType());
                dialogContext.setQuestion(context.getQuestion());
            }
            if(context.getAnswer() != null){
                dialogContext.setAnswer(context.getAnswer());
                dialogContext.setOutputType(context.getOutputType());
            }
            if(context.getAttachment() != null){
                dialogContext.setAttachment(context.getAttachment());
            }
            // 新条目，添加到列表
            streamingPosition = itemTypes.size();
            dialogContextList.add(dialogContext);
            itemTypes.add(TYPE_ITEM); // 将新条目的类型标识也添加到列表中
            notifyItemInserted(streamingPosition);
        } else {
            // Later chunks find the row again through its adapter position. If the computed data
            // index falls outside the list, the chunk is dropped and nothing is notified.
            int dataIndex = getDataIndexForPosition(streamingPosition);
            if (dataIndex >= 0 && dataIndex < dialogContextList.size()) {
                DialogContext existingItem = dialogContextList.get(dataIndex);
                if(existingItem.getAnswer() != null){
                    // When the current answer contains any of these three markers, the chunk
                    // replaces it. Otherwise chunks are concatenated in arrival order.
                    // markStreamAgain writes the third marker for image input, so the first
                    // regenerated chunk overwrites it instead of extending it.
                    if(existingItem.getAnswer().contains("AI搜索中…") || existingItem.getAnswer().contains("AI整理中…") || existingItem.getAnswer().contains("AI生成中…")){
                        existingItem.setAnswer(context.getAnswer());
                    }else{
                        existingItem.setAnswer(existingItem.getAnswer() + context.getAnswer());
                    }
                }else{
                    existingItem.setAnswer(context.getAnswer());
                }
                if(context.getAttachment() != null){
                    existingItem.setAttachment(context.getAttachment());
                }
                // A "source" chunk carries no output type and keeps the row's own.
                if (context.getOutputType() != null) {
                    existingItem.setOutputType(context.getOutputType());
                }
                // A non-empty resource list in the chunk replaces the row's list whole, and an
                // empty one keeps it. The chunk's list is read without a null check, so it must
                // not be null.
                if(!context.getResources().isEmpty()){
                    existingItem.setResources(context.getResources());
                }
                notifyItemChanged(streamingPosition); // 通知指定位置更新
            }
        }
        // Runs on every chunk, not only when a row opens. Rebinding the row before the last one
        // makes setIsLastItem hide its toolbar now that it is no longer the newest turn.
        if (itemTypes.size() > 1) {
            notifyItemChanged(itemTypes.size() - 2); // 刷新前一条目的工具栏显隐
        }
    }

    // 标记流式完成，清除当前流式待更新位置
    public void markStreamComplete() {
        // The row keeps its content. The next appendStreamText opens a new row instead of
        // extending this one.
        streamingPosition = -1;
    }
    public void markStreamAgain() {
        // Points streaming back at the last position and clears its answer, so regenerated chunks
        // start fresh. For image input the answer becomes the third marker checked in
        // appendStreamText, so it is replaced rather than extended. If the last row is a card, its
        // data index equals the list size and no answer is reset, but streamingPosition still
        // moves to the card.
        if (itemTypes.isEmpty()) return;
        streamingPosition = itemTypes.size() - 1; // 移动到最后一个条目
        int dataIndex = getDataIndexForPosition(streamingPosition);
        if (dataIndex >= 0 && dataIndex < dialogContextList.size()) {
            DialogContext item = dialogContextList.get(dataIndex);
            // 重新开始流式
            if(DialogTypeImage.equals(item.getInputType())){
                item.setAnswer("AI生成中…");
            }else{
                item.setAnswer("");
            }
            notifyItemChanged(streamingPosition);
        }
    }
    public void addItems(List<DialogContext> items) {
        // Data and types are appended in the same order, which keeps the n-th TYPE_ITEM aligned
        // with dialogContextList entry n. Example: 3 rows plus 2 items gives size 5, a range
        // insert at (3, 2) and a refresh of position 2. An empty list inserts an empty range and
        // refreshes only the current last row.
        dialogContextList.addAll(items);
        for (DialogContext item : items) {
            itemTypes.add(TYPE_ITEM);
        }
        // The new rows are announced as one range at the end, and the row before them is
        // refreshed so its toolbar hides.
        notifyItemRangeInserted(itemTypes.size() - items.size(), items.size());
        if(itemTypes.size() > items.size()){
            notifyItemChanged(itemTypes.size() - items.size() - 1);
        }
    }
    public void addItem(DialogContext item) {
        // Works like addItems with a single entry: the item is appended, announced at the last
        // position, and the former last row is rebound so its toolbar hides.
        dialogContextList.add(item);
        itemTypes.add(TYPE_ITEM);
        notifyItemInserted(itemTypes.size() - 1);
        if (itemTypes.size() > 1) {
            notifyItemChanged(itemTypes.size() - 2);
        }
    }

    public void insertItemsAtTop(List<DialogContext> items) {
        // Older entries go in front, below the top hint when it shows, so the data index of every
        // existing row grows by items.size(). All added types are TYPE_ITEM, so only the count of
        // item rows changes. A row still streaming moves down with the others.
        int start = showTopHint ? 1 : 0;
        dialogContextList.addAll(0,items);
        for (DialogContext item : items) {
            // Every entry added here is TYPE_ITEM, so repeated inserts at the same index still
            // give the right types in the right order.
            itemTypes.add(start, TYPE_ITEM);
        }
        if (streamingPosition != -1) {
            streamingPosition += items.size();
        }
        // Only the new range is announced. The newest turn is still the last data entry, so no
        // toolbar needs a refresh.
        notifyItemRangeInserted(start, items.size());
    }

    public void addReportMenuItem() {
        // The card has no data entry, so getDataIndexForPosition skips it. Its taps are wired in
        // the holder constructor, so onBindViewHolder has nothing to bind for it.
        itemTypes.add(TYPE_REPORT_MENU);
        notifyItemInserted(itemTypes.size() - 1);
    }

    public void addNutritionMenuItem(){
        itemTypes.add(TYPE_NUTRITION_MENU);
        notifyItemInserted(itemTypes.size() - 1);
    }

    public void addHealthAdviceItem(List<DialogContext> itemList) {
        // The list replaces adviceList for every health-advice row, including earlier ones, which
        // show the new list the next time they bind.
        adviceList = itemList;
        itemTypes.add(TYPE_HEALTH_ADVICE);
        notifyItemInserted(itemTypes.size() - 1);
    }
    public void addDietQuestionItem(List<String> itemList) {
        // Like addHealthAdviceItem: every diet-question row binds the latest list stored here.
        questionList = itemList;
        itemTypes.add(TYPE_DIET_QUESTION);
        notifyItemInserted(itemTypes.size() - 1);
    }

    public void clear() {
        // adviceList and questionList may belong to the caller, so this clears the caller's lists
        // as well. The hint row goes with the rest, so its flag is reset too.
        adviceList.clear();
        questionList.clear();
        itemTypes.clear();
        showTopHint = false;
        dialogContextList.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // The hint check comes first and needs no lookup. While the hint shows, itemTypes[0]
        // already holds TYPE_TOP_HINT, so both paths agree.
        if(showTopHint && position == 0){
            return TYPE_TOP_HINT;
        }
        if (position < 0 || position >= itemTypes.size()) {
            // 越界访问时，返回默认类型，避免崩溃
            return TYPE_ITEM;
        }
        return itemTypes.get(position);
    }

    @Override
    public int getItemCount() {
        // Counts hint and card rows too. The number of dialogue turns is dialogContextList.size().
        return itemTypes.size();
    }

    /**
     * Mirrors whether itemTypes[0] is TYPE_TOP_HINT. insertItemsAtTop reads it so that older turns
     * go below the hint.
     */
    private boolean showTopHint = false;
    public void setShowTopHint(boolean showTopHint){
        // Only a real change touches the list, so calling this twice with true inserts just one
        // hint row.
        if(this.showTopHint != showTopHint){
            this.showTopHint = showTopHint;
            if (showTopHint) {
                itemTypes.add(0,TYPE_TOP_HINT);
                notifyItemInserted(0);
            } else {
                // Hiding takes the hint row back out of position 0.
                itemTypes.remove(0);
                notifyItemRemoved(0);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's type, not on itemTypes. Top hint, report and nutrition rows
        // are fully set up when created, so they fall through with no bind. For TYPE_ITEM the
        // position becomes a data index, and a position with no data behind it is left unbound.
        int itemViewType = holder.getItemViewType();
        if (itemViewType == TYPE_ITEM) {
            // 将列表位置（可能包含各类工具卡片）映射为实际数据索引
            int dataIndex = getDataIndexForPosition(position);
            if (dataIndex < 0 || dataIndex >= dialogContextList.size()) return;
            DialogViewHolder itemHolder = (DialogViewHolder) holder;
            itemHolder.bindData(dataIndex);
        } else if (itemViewType == TYPE_HEALTH_ADVICE) {
            // Both card kinds rebind the shared list that their add method stored, not anything
            // tied to the position.
            HealthAcviceViewHolder adviceHolder = (HealthAcviceViewHolder) holder;
            adviceHolder.bindData(adviceList);
        } else if (itemViewType == TYPE_DIET_QUESTION) {
            DietQuestionViewHolder questionHolder = (DietQuestionViewHolder) holder;
            questionHolder.bindData(questionList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Must be set before any holder is constructed, because holder constructors read mContext.
        mContext = parent.getContext();
        if (viewType == TYPE_TOP_HINT){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_message_home, parent, false);
            return new TopHintViewHolder(itemView);
        }else if (viewType == TYPE_REPORT_MENU) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_card_report, parent, false);
            return new ReportMenuViewHolder(itemView);
        }else if (viewType == TYPE_NUTRITION_MENU){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_card_nutrition, parent, false);
            return new NutritionMenuViewHolder(itemView);

        }else if (viewType == TYPE_HEALTH_ADVICE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_card_advice, parent, false);
            return new HealthAcviceViewHolder(itemView);
        } else if (viewType == TYPE_DIET_QUESTION) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_card_dietquestion, parent, false);
            return new DietQuestionViewHolder(itemView);
        } else {

            // Every type not matched above gets the dialogue layout, TYPE_ITEM included.
            View itemView = inflater.inflate(R.layout.recycler_card_w, parent, false);
            return new DialogViewHolder(itemView);
        }
    }
    /**
     * Inner (non-static) so bindData can read dialogContextList. One holder is recycled across
     * rows, so bindData sets visibility both ways for each view that only some rows show.
     */
    public class DialogViewHolder extends RecyclerView.ViewHolder {
        TextView input_question, output_answer;
        LinearLayout tools_layout, btn_share,output_answer_layout,layout_TextAndImage,layout_imageToImages;
        RelativeLayout resources_click_layout;
        LinearLayout resources_layout;
        TextView resources_tv;
        RecyclerView textlinkRecyclerView,rv_input_images, multiImgRecyclerView;
        AppCompatImageView btn_tts,btn_again,btn_complaint,btn_link;
        TextLinkAdapter textLinksAdapter;
        ImageListAdapter input_imgAdapter;
        ImageGridAdapter output_imgAdapter;
        // 文件卡片
        LinearLayout file_layout;

        // 天气卡片相关的成员
        RecyclerView horizontalRecyclerView;
        TemperatureLineView tempLineView;
        LinearLayout output_weather_layout;
        ImageView weather_img,weather_aqi_img,file_icon;
        TextView weather,wind,temperature,temperature_range,area,file_name;
        WeatherHorizontalAdapter weatherHorizontalAdapter;
        CitationTextRenderer renderer;
        public DialogViewHolder(View itemView) {
            super(itemView);
            input_question = itemView.findViewById(R.id.input_question);
            output_answer_layout = itemView.findViewById(R.id.output_answer_layout);
            output_answer = itemView.findViewById(R.id.output_answer);
            tools_layout = itemView.findViewById(R.id.tools_layout);
            btn_link =  itemView.findViewById(R.id.btn_link);
            btn_tts = itemView.findViewById(R.id.btn_tts);
            btn_again = itemView.findViewById(R.id.btn_again);
            btn_complaint = itemView.findViewById(R.id.btn_complaint);
            btn_share = itemView.findViewById(R.id.btn_share);
            resources_click_layout = itemView.findViewById(R.id.resources_click_layout);
            resources_tv = itemView.findViewById(R.id.resources_tv);
            resources_layout = itemView.findViewById(R.id.resources_layout);
            textlinkRecyclerView = itemView.findViewById(R.id.resources);
            // A one-column staggered grid, so source links stack vertically.
            textlinkRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
            this.textLinksAdapter = new TextLinkAdapter();
            textLinksAdapter.items = new ArrayList<>();
            // The context fields of the three child adapters are static, so each new holder points
            // them at the current mContext for every instance.
            TextLinkAdapter.context = mContext;
            textlinkRecyclerView.setAdapter(textLinksAdapter);

            // 输入图片列表初始化
            rv_input_images = itemView.findViewById(R.id.rv_input_images);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
            rv_input_images.setLayoutManager(layoutManager);
            this.input_imgAdapter = new ImageListAdapter();
            ImageListAdapter.context = mContext;
            // 添加自定义水平间距修饰
            int spaceInDp = mContext.getResources().getDimensionPixelSize(R.dimen.margin_10);
            HorizontalSpaceItemDecoration itemDecoration = new HorizontalSpaceItemDecoration(spaceInDp);
            rv_input_images.addItemDecoration(itemDecoration);
            rv_input_images.setAdapter(input_imgAdapter);

            multiImgRecyclerView = itemView.findViewById(R.id.rv_images);
            LinearLayoutManager imagesLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
            multiImgRecyclerView.setLayoutManager(imagesLayoutManager);
            this.output_imgAdapter = new ImageGridAdapter();
            ImageGridAdapter.context = mContext;
            // 添加自定义水平间距修饰
            multiImgRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(spaceInDp));
            multiImgRecyclerView.setAdapter(output_imgAdapter);

            layout_imageToImages =  itemView.findViewById(R.id.layout_imageToImages);

            // 初始化天气卡片相关视图
            output_weather_layout = itemView.findViewById(R.id.output_weather_layout);
            weather_img = itemView.findViewById(R.id.weather_img);
            weather = itemView.findViewById(R.id.weather);
            wind = itemView.findViewById(R.id.wind);
            temperature = itemView.findViewById(R.id.temperature);
            weather_aqi_img = itemView.findViewById(R.id.weather_aqi_img);
            temperature_range = itemView.findViewById(R.id.temperature_range);
            horizontalRecyclerView = itemView.findViewById(R.id.horizontalRecyclerView);
            tempLineView = itemView.findViewById(R.id.temperatureLine);
            area = itemView.findViewById(R.id.area);
            weatherHorizontalAdapter = new WeatherHorizontalAdapter();
            horizontalRecyclerView.setAdapter(weatherHorizontalAdapter);
            // 配置RecyclerView的水平方向LinearLayoutManager
            LinearLayoutManager weatherlayoutManager = new LinearLayoutManager(itemView.getContext(),RecyclerView.HORIZONTAL,false);
            // bindData replaces this layout manager again each time it shows a weather card.
            horizontalRecyclerView.setLayoutManager(weatherlayoutManager);

            // 图文混合布局初始化
            layout_TextAndImage = itemView.findViewById(R.id.layout_TextAndImage);

            // 文件卡片初始化
            file_layout = itemView.findViewById(R.id.file_layout);
            file_icon = itemView.findViewById(R.id.file_icon);
            file_name = itemView.findViewById(R.id.file_name);
        }
        public void bindData(int position) {

            // position is a data index, as computed in onBindViewHolder. The question area is set
            // from the input type, the answer area from the output type, then the source links,
            // weather card and toolbar. A type matching no branch leaves those views as the
            // previous row left them.
            DialogContext item = dialogContextList.get(position);
            if (DialogTypeText.equals(item.getInputType())) {
                // A null or empty question hides the question view, and the regenerate button
                // further down hides for the same condition.
                if(item.getQuestion() == null || item.getQuestion().equals("")){
                    input_question.setVisibility(View.GONE);
                }else{
                    input_question.setVisibility(View.VISIBLE);
                    input_question.setText(item.getQuestion());
                }
                rv_input_images.setVisibility(View.GONE);
                file_layout.setVisibility(View.GONE);
            } else if (DialogTypeImage.equals(item.getInputType())) {
                rv_input_images.setVisibility(View.VISIBLE);
                // A recycled row may have hidden the question of an empty text turn.
                input_question.setVisibility(View.VISIBLE);
                input_question.setText(item.getQuestion());
                file_layout.setVisibility(View.GONE);
                // The attachment holds image URLs joined by ';', so "a.jpg;b.jpg" gives two
                // images. split is called on it directly, so image input needs a non-null
                // attachment.
                String imageUrls = item.getAttachment();
                String[] imageUrlArray = imageUrls.split(";");
                List<String> imageUrlList = Arrays.asList(imageUrlArray);
                // Arrays.asList gives a fixed-size view. The copy is a resizable list, and the
                // same list object goes to both the adapter and ListHolder.
                ArrayList<String> dynamicList = new ArrayList<>(imageUrlList);
                // 将图片URL列表传递给适配器
                input_imgAdapter.imageUrls = dynamicList;
                input_imgAdapter.notifyDataSetChanged();
                input_imgAdapter.dialogHelper = new ListHolder(dynamicList);
            } else if (DialogTypeTextAndFile.equals(item.getInputType())) {
                rv_input_images.setVisibility(View.GONE);
                input_question.setVisibility(View.VISIBLE);
                input_question.setText(item.getQuestion());
                file_layout.setVisibility(View.VISIBLE);
                // 取文件扩展名（含点，小写），用于选择文件图标
                String attachment = item.getAttachment();
                // Examples: "docs/Report.PDF" gives ".pdf". An attachment whose only dot is its
                // first character, one ending in a dot such as "file.", and one with no dot all
                // give "".
                int dotIndex = attachment.lastIndexOf('.');
                String extension = dotIndex > 0 && dotIndex < attachment.length() - 1
                        ? attachment.substring(dotIndex).toLowerCase() : "";
                ImageUtils.setFileIcon(extension, file_icon);
                // The displayed name is the URI's last path segment, e.g. "report.pdf" for a path
                // ending in /files/report.pdf.
                String docName = Uri.parse(item.getAttachment()).getLastPathSegment();
                file_name.setText(docName);
                file_name.setOnClickListener(new NavigationClickListener(item, 0, docName));
            }

            // Only DefaultResource entries reach CitationTextRenderer, and a row without resources
            // gets an empty list. A new renderer is created on each bind.
            if (DialogTypeText.equals(item.getOutputType())) {
                if(item.getResources()!= null && item.getResources().size() > 0){
                    List<DefaultResource> resources = item.getResources().stream()
                            .filter(resource -> resource instanceof DefaultResource)
                            .map(resource -> (DefaultResource) resource)
                            .collect(Collectors.toList());
                    renderer = new CitationTextRenderer(output_answer, mContext, resources);
                }else{
                    renderer = new CitationTextRenderer(output_answer, mContext, new ArrayList<DefaultResource>());
                }
                renderer.render(item.getAnswer());
                output_answer_layout.setVisibility(View.VISIBLE);
                // A recycled text-and-image row had hidden the text view.
                output_answer.setVisibility(View.VISIBLE);
                multiImgRecyclerView.setVisibility(View.GONE);
                layout_TextAndImage.setVisibility(View.GONE);
            } else if (DialogTypeImage.equals(item.getOutputType())) {
                try {
                    // Image answers are JSON. An object whose "content" array holds objects with a
                    // "localUrl" string, such as {"content":[{"localUrl":"x.png"}]}, gives one
                    // image.
                    JSONObject answerJson = JSON.parseObject(item.getAnswer());
                    JSONArray parsedImages = answerJson.getJSONArray("content");
                    ArrayList<String> imgFileList = new ArrayList<>();
                    if (parsedImages.size() > 0) {
                        // 遍历JSON数组
                        for (int i = 0; i < parsedImages.size(); i++) {
                            String url = parsedImages.getJSONObject(i).getString("localUrl");
                            imgFileList.add(url);
                        }
                    }
                    // The same list object is handed to the adapter and to ListHolder.
                    output_imgAdapter.imageUrls = imgFileList;
                    output_imgAdapter.notifyDataSetChanged();
                    output_imgAdapter.dialogHelper = new ListHolder(imgFileList);
                } catch (Exception e) {
                    // A malformed answer is only logged. The grid is still made visible and shows
                    // whatever list its adapter last held.
                    e.printStackTrace();
                }
                multiImgRecyclerView.setVisibility(View.VISIBLE);
                output_answer_layout.setVisibility(View.GONE);
                layout_TextAndImage.setVisibility(View.GONE);
            } else if (DialogTypeTextAndImage.equals(item.getOutputType())) {
                // 处理文本和图片混合输出
                output_answer_layout.setVisibility(View.VISIBLE); // 显示外层文本容器
                output_answer.setVisibility(View.GONE);           // 隐藏原始的TextView
                multiImgRecyclerView.setVisibility(View.GONE);
                // The answer's [[n]] tags choose AroundResource photos from the row's resources.
                // displayRichText removes and rebuilds layout_TextAndImage's children on each
                // bind.
                layout_TextAndImage.setVisibility(View.VISIBLE);

                // 动态构建和填充内容
                displayRichText(mContext, layout_TextAndImage, item.getAnswer(),item.getResources());
            }

            // 来源链接资源
            if(item.getResources()!= null && item.getResources().size() > 0){
                // Source links come only from DefaultResource entries. Their count goes into the
                // header text, and btn_link shows only when there is at least one link.
                List<DefaultResource> textLinks = item.getResources().stream()
                        .filter(resource -> resource instanceof DefaultResource)
                        .map(resource -> (DefaultResource) resource)
                        .collect(Collectors.toList());
                if (!textLinks.isEmpty()) {
                    textLinksAdapter.items = textLinks;
                    textLinksAdapter.notifyDataSetChanged();
                    btn_link.setVisibility(View.VISIBLE);
                    resources_layout.setVisibility(View.VISIBLE);
                    String resources_text = "来源：获取到"+textLinks.size()+"篇来源资料作为参考";
                    resources_tv.setText(resources_text);
                }else{
                    resources_layout.setVisibility(View.GONE);
                    btn_link.setVisibility(View.GONE);
                }
                //设置天气卡片
                List<WeatherResource> weatherResources = item.getResources().stream()
                        .filter(resource -> resource instanceof WeatherResource)
                        .map(resource -> (WeatherResource) resource)
                        .collect(Collectors.toList());
                // Only the first WeatherResource is used. Its card is JSON with the data under
                // "showapi_res_body": "now" holds the current conditions and "f1" to "f7" the
                // forecast days. A card that parses to null leaves the weather layout's visibility
                // as it was.
                if(!weatherResources.isEmpty()){
                    JSONObject weatherJson = JSONObject.parseObject(weatherResources.get(0).getCard());
                    if(weatherJson != null)
                    {
                        JSONObject weatherJsonBody = weatherJson.getJSONObject("showapi_res_body");
                        WeatherNowInfo nowInfo = weatherJsonBody.getJSONObject("now").toJavaObject(WeatherNowInfo.class);
                        area.setText(nowInfo.getAqiDetail().getArea());
                        weather_img.setImageResource(WeatherHorizontalAdapter.getWeatherIcon(nowInfo.getWeather()));
                        weather.setText(nowInfo.getWeather());
                        wind.setText(nowInfo.getWind_direction()+nowInfo.getWind_power());
                        temperature.setText(nowInfo.getTemperature()+"°");
                        weather_aqi_img.setImageResource(WeatherHorizontalAdapter.getWeatherAQIcon(nowInfo.getAqiDetail().getQuality()));
                        // 天气预报各天的字段名 f1 ~ f7
                        List<String> weatherItemFields = List.of("f1", "f2", "f3", "f4", "f5", "f6", "f7");
                        // 使用流和过滤器解析天气项信息
                        List<WeatherItemInfo> weatherItemInfoList = weatherItemFields.stream()
                                .map(fieldName -> weatherJsonBody.containsKey(fieldName)
                                        ? weatherJsonBody.getJSONObject(fieldName).toJavaObject(WeatherItemInfo.class)
                                        : null)
                                .filter(info -> info != null)
                                .collect(Collectors.toList());
                        output_weather_layout.setVisibility(View.VISIBLE);
                        // Missing day keys are dropped, so the list holds the days present, in
                        // order. The range label reads the first of them, so at least one day key
                        // must exist. Example: a night temperature of 12 and a day temperature of
                        // 20 give "12° ~ 20°".
                        String temperatureRange = weatherItemInfoList.get(0).getNight_air_temperature()+"° ~ "+weatherItemInfoList.get(0).getDay_air_temperature()+"°";
                        temperature_range.setText(temperatureRange);

                        // 在设置完适配器后，确保 itemSpacing 参数与 itemWidth 参数一一对应
                        int itemWidth = (int) itemView.getResources().getDimension(R.dimen.weather_item_width); // 每项的固定宽度
                        // The line view gets one item width per forecast day so its points sit
                        // over the columns. For example, 7 days at a 60 px item width make it 420
                        // px wide.
                        tempLineView.weatherItems = weatherItemInfoList;
                        tempLineView.itemSpacing = itemWidth;

                        // 根据天气项数量调整折线图的宽度
                        tempLineView.getLayoutParams().width = weatherItemInfoList.size() * itemWidth;
                        tempLineView.invalidate();
                        weatherHorizontalAdapter.setData(weatherItemInfoList);

                        // 同步水平滚动和折线图滚动
                        horizontalRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));
                        horizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                tempLineView.setTranslationX(-recyclerView.computeHorizontalScrollOffset());
                            }
                        });
                    }
                }else{
                    output_weather_layout.setVisibility(View.GONE);
                }
            }else{
                resources_layout.setVisibility(View.GONE);
                output_weather_layout.setVisibility(View.GONE);
            }

            // The same sync is added on every bind, whether or not a weather card shows. Every
            // added listener sets the same translation, so together they give the same result as
            // one.
            horizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    tempLineView.setTranslationX(-recyclerView.computeHorizontalScrollOffset());
                }
            });

            // Tapping the sources header shows or hides the link list and flips the arrow.
            // bindData does not reset the list's visibility, so a recycled holder keeps the last
            // state.
            resources_click_layout.setOnClickListener((v) -> {
                if (textlinkRecyclerView.getVisibility() == View.GONE) {
                    textlinkRecyclerView.setVisibility(View.VISIBLE);
                    btn_link.setImageResource(R.mipmap.arrow_up);
                }else{
                    textlinkRecyclerView.setVisibility(View.GONE);
                    btn_link.setImageResource(R.mipmap.arrow_down);
                }
            });

            // Only the newest turn shows the toolbar. This is why the add and stream methods
            // rebind the row before the last one.
            setIsLastItem(position == dialogContextList.size() - 1);
            // The lambda captures the item at bind time, so a tap resends that row's question,
            // attachment and input type.
            btn_again.setOnClickListener(v -> onItemClickListener.onGenAgainClick(item.getQuestion(), item.getAttachment(), item.getInputType()));
            // 如果 item.getQuestion() 不为 null 且不为空字符串，则显示按钮
            if (item.getQuestion() != null && !item.getQuestion().equals("")) {
                btn_again.setVisibility(View.VISIBLE);
            } else {
                btn_again.setVisibility(View.GONE);
            }

            btn_tts.setOnClickListener(v -> onItemClickListener.onItemTTSClick(v, item.getAnswer()));

            // Image-to-images is offered only on the newest turn whose input is images and whose
            // answer is not already images.
            if(position == dialogContextList.size()-1 && DialogTypeImage.equals(item.getInputType()) && !DialogTypeImage.equals(item.getOutputType()))
            {
                layout_imageToImages.setVisibility(View.VISIBLE);
                layout_imageToImages.setOnClickListener(v -> onItemClickListener.onImageToImagesClick(item.getAttachment()));
            }else{
                layout_imageToImages.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the slider on the row's input images at index (ImageListAdapter's row click).
         */
        public static void openImageSlider(ArrayList<String> dynamicList, int index) {
            // Starts the slider from the static mContext, i.e. the context of the last parent that
            // created a holder, not necessarily this row's.
            Intent intent = new Intent(mContext, ImageSliderActivity.class);
            intent.putStringArrayListExtra("image_urls", dynamicList);
            intent.putExtra("current_position", index);
            mContext.startActivity(intent);
        }

        /**
         * Opens the slider on the row's answer images at index (ImageGridAdapter's row click).
         */
        public static void openImageGallery(ArrayList<String> imgFileList, int index) {
            Intent intent = new Intent(mContext, ImageSliderActivity.class);
            intent.putStringArrayListExtra("image_urls", imgFileList);
            intent.putExtra("current_position", index);
            mContext.startActivity(intent);
        }

        /**
         * Shows or hides the holder's source links, as the click on resources_click_layout does.
         */
        public static void toggleLinks(DialogViewHolder holder, View view) {
            if (holder.textlinkRecyclerView.getVisibility() == View.GONE) {
                holder.textlinkRecyclerView.setVisibility(View.VISIBLE);
                holder.btn_link.setImageResource(R.mipmap.arrow_up);
            } else {
                holder.textlinkRecyclerView.setVisibility(View.GONE);
                holder.btn_link.setImageResource(R.mipmap.arrow_down);
            }
        }

        /**
         * Opens a row's attached file named docName (the click on file_name): attachments
         * recognised as documents open through DocumentUtils, anything else is shown as a URL in
         * CustomWebActivity.
         */
        public static void onLinkClick(DialogContext item, String docName, View view) {
            // A document attachment is handed to DocumentUtils.openPdf, and the early return skips
            // the web fallback.
            if (DocumentUtils.isDocumentFile(item.getAttachment())) {
                DocumentUtils.openPdf(mContext, item.getAttachment());
                return;
            }
            Intent intent = new Intent(mContext, CustomWebActivity.class);
            intent.putExtra("title", docName);
            intent.putExtra("url", item.getAttachment());
            mContext.startActivity(intent);
        }

        /** Speaks a row's answer, as its TTS button does. */
        public static void speakText(DialogContext item, View view) {
            onItemClickListener.onItemTTSClick(view, item.getAnswer());
        }

        /** Asks a row's question again, as its regenerate button does. */
        public static void onGenAgainClick(DialogContext item, View view) {
            onItemClickListener.onGenAgainClick(item.getQuestion(), item.getAttachment(), item.getInputType());
        }

        /** Searches images like a row's input image, as its image-search button does. */
        public static void onImageToImagesClick(DialogContext item, View view) {
            onItemClickListener.onImageToImagesClick(item.getAttachment());
        }

        public void setIsLastItem(boolean isLastItem) {
            if (isLastItem) {
                tools_layout.setVisibility(View.VISIBLE);
            } else {
                tools_layout.setVisibility(View.GONE);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 计算真实数据索引，避免受顶部/饮食工具卡片等占位视图干扰
     */
    private int getDataIndexForPosition(int position) {
        // Counts the TYPE_ITEM entries strictly before position. Example: itemTypes [hint, item,
        // report, item] maps position 3 to 1 and position 1 to 0, and the card at position 2 maps
        // to 1, the next data index. A position past the end gives the total item count, which
        // callers reject as out of range.
        int dataIndex = 0;
        for (int i = 0; i < position && i < itemTypes.size(); i++) {
            int viewType = itemTypes.get(i);
            if (viewType == TYPE_ITEM) {
                dataIndex++;
            }
        }
        return dataIndex;
    }

    public static class TopHintViewHolder extends RecyclerView.ViewHolder{
        public TopHintViewHolder(View v) {
            super(v);
            // Chooses the header image from the stored "selected_icon" preference: 1 selects
            // message_home_m, and any other value, or no entry, selects message_home. It reads
            // mContext, which onCreateViewHolder sets just before constructing this holder.
            ImageView head = v.findViewById(R.id.head);
            if(mContext.getSharedPreferences(ApiEndpoints.prefsName, Context.MODE_PRIVATE).getInt("selected_icon",0) != 1)
            {Glide.with(mContext).load(R.mipmap.message_home).into(head);}else{ Glide.with(mContext).load(R.mipmap.message_home_m).into(head);}
        }
    }

    public static class ReportMenuViewHolder extends RecyclerView.ViewHolder {
        private TextView report_menu1,report_menu2,report_menu3;
        public ReportMenuViewHolder(View itemView) {
            super(itemView);
            report_menu1 = itemView.findViewById(R.id.report_menu1);
            report_menu2 = itemView.findViewById(R.id.report_menu2);
            report_menu3 = itemView.findViewById(R.id.report_menu3);
            // Wired once here because report cards are never rebound: the first entry opens the
            // camera, the second the gallery, the third a file picker.
            report_menu1.setOnClickListener(v -> onItemClickListener.onReportMenuOpenCameraClick());
            report_menu2.setOnClickListener(v -> onItemClickListener.onReportMenuOpenGalleryClick());
            report_menu3.setOnClickListener(v -> onItemClickListener.onReportMenuOpenFileClick());
        }

        /** The camera entry of the report card (MenuClickListener kind 2). */
        public static void onCameraClick(View view) {
            onItemClickListener.onReportMenuOpenCameraClick();
        }

        /** The gallery entry of the report card (MenuClickListener kind 3). */
        public static void onGalleryClick(View view) {
            onItemClickListener.onReportMenuOpenGalleryClick();
        }

        /** The file entry of the report card (MenuClickListener's other kinds). */
        public static void onFileClick(View view) {
            onItemClickListener.onReportMenuOpenFileClick();
        }
    }
    public static class NutritionMenuViewHolder extends RecyclerView.ViewHolder {
        private TextView report_menu1, report_menu2,report_menu3;
        public NutritionMenuViewHolder(View itemView) {
            super(itemView);
            // The nutrition card wires only camera and gallery.
            report_menu1 = itemView.findViewById(R.id.report_menu1);
            report_menu2 = itemView.findViewById(R.id.report_menu2);
            report_menu1.setOnClickListener(v -> onItemClickListener.onReportMenuOpenCameraClick());
            report_menu2.setOnClickListener(v -> onItemClickListener.onReportMenuOpenGalleryClick());
        }

        /** The camera entry of the nutrition card (MenuClickListener kind 0). */
        public static void onCameraClick(View view) {
            onItemClickListener.onReportMenuOpenCameraClick();
        }

        /** The gallery entry of the nutrition card (MenuClickListener kind 1). */
        public static void onGalleryClick(View view) {
            onItemClickListener.onReportMenuOpenGalleryClick();
        }
    }

    public static class HealthAcviceViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rl_advice;
        private DialogContextAdapter adapter;

        public HealthAcviceViewHolder(View itemView) {
            super(itemView);
            rl_advice = itemView.findViewById(R.id.rl_advice);
        }

        /** Passes a tapped health advice to the list's listener (DialogClickListener kind 3). */
        public static void onAdviceClick(DialogContext advice) {
            onItemClickListener.onAdviceClick(advice);
        }

        /**
         * Builds a new two-column adapter on each bind. DialogContextAdapter's listener and
         * contexts are static, so the last advice card bound decides the data and callback for
         * every such adapter. An empty list changes nothing, and a recycled holder keeps its
         * former adapter.
         */
        public void bindData(List<DialogContext> advices) {
            if (!advices.isEmpty()) {
                rl_advice.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

                // The listener lambda reads the static onItemClickListener at tap time, so a
                // listener set after binding is still used.
                DialogContextAdapter localAdapter = new DialogContextAdapter();
                // 处理健康建议点击事件
                DialogContextAdapter.listener = advice -> onItemClickListener.onAdviceClick(advice);
                // 保存适配器引用
                this.adapter = localAdapter;

                // 绑定 RecyclerView 的适配器
                rl_advice.setAdapter(adapter);

                // 设置数据并通知适配器数据已更新
                DialogContextAdapter.contexts = advices;
                adapter.notifyDataSetChanged();
            }
        }
    }
    public static class DietQuestionViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rl_advice;
        private AdviceAdapter adapter;

        public DietQuestionViewHolder(View itemView) {
            super(itemView);
            rl_advice = itemView.findViewById(R.id.rl_advice);
        }

        /** Passes a tapped diet question to the list's listener (ClickHandler kind 4). */
        public static void onQuestionClick(String question) {
            onItemClickListener.onDietQuestionClick(question);
        }

        /**
         * Follows the same pattern as the advice card, using AdviceAdapter's static listener and
         * adviceList with question strings. An empty list leaves the holder as it was.
         */
        public void bindData(List<String> questions) {
            if (!questions.isEmpty()) {
                rl_advice.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

                AdviceAdapter localAdapter = new AdviceAdapter();
                // 处理饮食问答点击事件
                AdviceAdapter.listener = question -> onItemClickListener.onDietQuestionClick(question);
                // 保存适配器引用
                this.adapter = localAdapter;

                // 绑定 RecyclerView 的适配器
                rl_advice.setAdapter(adapter);

                // 设置数据并通知适配器数据已更新
                AdviceAdapter.adviceList = questions;
                adapter.notifyDataSetChanged();
            }
        }
    }
    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int space;

        public HorizontalSpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item except adapter position 0 gets a left inset, so gaps appear only between
            // items: three images of width w with space s span 3w + 2s.
            int position = parent.getChildAdapterPosition(view);
            // 设置左侧间距为指定的space，第一项除外
            if (position != 0) {
                outRect.left = space;
            }
        }
    }
    private static void loadImage(String url, ImageView imageView) {
        // Makes the view a square with the imageSize_240 side and asks Glide for exactly that
        // size. The view's existing LayoutParams object is kept, so only its width and height
        // change.
        int imageSize = (int) mContext.getResources().getDimension(R.dimen.imageSize_240);

        // 保持 LayoutParams 不变，仅更改大小
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        imageView.setLayoutParams(layoutParams);

        Glide.with(imageView)
                .load(url)
                .override(layoutParams.width, layoutParams.height)  // 设置图片大小
                .placeholder(R.mipmap.img_loading)
                .error(R.mipmap.img_load_error)  // 设置错误占位符
                .transition(DrawableTransitionOptions.withCrossFade())  // 添加过渡动画
                .into(imageView);
    }

    /**
     * 动态创建并设置 TextView 的样式
     * @param text 要显示的文本
     * @return 应用了样式的 TextView
     */
    private static TextView createStyledTextView(Context context, String text) {
        TextView textView = new AppCompatTextView(context);
        // 应用文本样式
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getDimension(R.dimen.textSize_16) / context.getResources().getDisplayMetrics().scaledDensity);
        textView.setTextColor(ContextCompat.getColor(context, R.color.black));
        textView.setGravity(Gravity.START);
        // The extra line spacing is margin_6 in pixels, with a multiplier of 1.0.
        textView.setLineSpacing(context.getResources().getDimension(R.dimen.margin_6), 1.0f);
        // Each text part is rendered with an empty resource list.
        new CitationTextRenderer(textView, mContext, new ArrayList<>()).render(text);
        return textView;
    }

    /**
     * 动态创建并设置 ImageView 的样式
     * @param imageUrl 图片的 URL
     * @return 应用了样式的 ImageView
     */
    private static ImageView createStyledImageView(Context context, String imageUrl) {
        ImageView imageView = new AppCompatImageView(context, null);

        // 定义图片尺寸：120x100 dp
        int width = dpToPx(context, 120);
        int height = dpToPx(context, 100);

        // 创建布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

        // 设置边距：上、右、下各 10dp
        layoutParams.setMargins(0, dpToPx(context, 10), dpToPx(context, 10), dpToPx(context, 10)); // (left, top, right, bottom)

        // 将布局参数应用到 ImageView
        imageView.setLayoutParams(layoutParams);

        // 其他图片样式
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 加载图片
        Glide.with(context).load(imageUrl).into(imageView);

        return imageView;
    }

    private static int dpToPx(Context context, int dp) {
        // Math.round rounds half-pixels up: 10 dp is 15 px at density 1.5 and 28 px at density
        // 2.75.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
    /**
     * 根据输入的纯文本内容，动态生成包含文本和图片的视图。
     *
     * @param context   用于创建视图
     * @param container 包含所有生成视图的父容器
     * @param fullText  包含 [[number]] 标签的纯文本字符串
     * @param resources 与 fullText 中 [[number]] 对应的资源列表
     */
    public static void displayRichText(Context context, LinearLayout container, String fullText,List<Resource> resources) {
        // Clearing first makes a rebind replace the views of a recycled holder rather than add to
        // them.
        container.removeAllViews();

        // 1. 预处理资源，筛选出 AroundResource 资源列表。
        List<AroundResource> imageResourceList = resources.stream()
                .filter(resource -> resource instanceof AroundResource)
                .map(resource -> (AroundResource) resource)
                .collect(Collectors.toList());

        // 2. 正则匹配，用于分割文本和提取 [[数字]] 标签
        Pattern pattern = Pattern.compile("(\\[\\[\\d+\\]\\])");
        // 使用 split 获取文本的“块”
        String[] textParts = pattern.split(fullText);
        // 使用 Matcher 获取分割符（即 [[数字]] 标签）
        Matcher matcher = pattern.matcher(fullText);

        // Tags are 1-based indexes into the AroundResource list, not into resources: with
        // resources [Default, AroundA, AroundB], [[2]] selects AroundB. Splitting "x[[1]]y[[2]]"
        // gives ["x", "y"] while the matcher finds [[1]] and [[2]]. split drops trailing empty
        // parts, so there can be fewer text parts than tags plus one, which is why every text
        // access below is bounds-checked.
        int textPartIndex = 0;

        // 第一个标签之前的文本块（可能为空）
        if (textParts.length > 0) {
            // A text that starts with a tag yields an empty first part, which is skipped. A text
            // that is only "[[1]]" splits to no parts at all, so the index stays 0 and every later
            // bounds check fails.
            if (!textParts[0].isEmpty()) {
                container.addView(createStyledTextView(context, textParts[0]));
            }
            textPartIndex = 1;
        }

        // 3. 每个 [[数字]] 标签先添加对应图片，再添加紧随其后的文本块，保证“文本-图片-文本”的顺序
        for (; matcher.find(); textPartIndex++) {
            // The index advances once per tag, so text part i always follows tag i. Tracing
            // "x[[1]]y[[2]]": [[1]] adds the first AroundResource's photos and then "y", and [[2]]
            // adds the second one's photos and finds no part 2.
            try {
                String token = matcher.group(1);
                // The pattern guarantees digits, so parsing fails only when the number exceeds the
                // int range, e.g. [[99999999999]]. In that case the photos are skipped but the
                // following text is still added. [[0]] gives index -1 and adds no photos.
                int index = Integer.parseInt(token.replaceAll("\\D", "")) - 1;

                if (index >= 0 && index < imageResourceList.size()) {
                    AroundResource resource = imageResourceList.get(index);
                    List<AroundResource.Photo> photos = resource.getPhotos();
                    if (photos != null && !photos.isEmpty()) {

                        HorizontalScrollView scrollView = new HorizontalScrollView(context);
                        LinearLayout photoContainer = new LinearLayout(context);
                        photoContainer.setOrientation(LinearLayout.HORIZONTAL);

                        // 收集所有有效图片URL
                        ArrayList<String> imageUrls = new ArrayList<>();

                        // 为每个有效图片创建 ImageView 并添加到容器
                        for (AroundResource.Photo photo : photos) {
                            // Photos with a null URL get no view, so child i of photoContainer is
                            // always imageUrls[i], and a tap opens the slider on the image that
                            // was tapped.
                            if (photo.getUrl() != null) {
                                imageUrls.add(photo.getUrl());
                                photoContainer.addView(createStyledImageView(context, photo.getUrl()));
                            }
                        }

                        // 为容器中的每个 ImageView 设置点击事件
                        if (!imageUrls.isEmpty()) {
                            // If no photo had a URL, the empty scroller is never added to the
                            // container.
                            for (int i = 0; i < photoContainer.getChildCount(); i++) {
                                final int position = i;
                                photoContainer.getChildAt(i).setOnClickListener(v -> {
                                    Intent intent = new Intent(context, ImageSliderActivity.class);
                                    intent.putStringArrayListExtra("image_urls", imageUrls);
                                    intent.putExtra("current_position", position);
                                    context.startActivity(intent);
                                });
                            }
                            scrollView.addView(photoContainer);
                            container.addView(scrollView);
                        }
                    }
                }

                // 添加该标签之后的文本块
                if (textPartIndex < textParts.length && !textParts[textPartIndex].isEmpty()) {
                    container.addView(createStyledTextView(context, textParts[textPartIndex]));
                }

            } catch (NumberFormatException e) {
                // 如果 token 解析失败，仍添加其后的文本块
                if (textPartIndex < textParts.length && !textParts[textPartIndex].isEmpty()) {
                    container.addView(createStyledTextView(context, textParts[textPartIndex]));
                }
            }
        }

        // 4. 处理最后一个 [[数字]] 标签之后的任何剩余文本
        if (textPartIndex < textParts.length && !textParts[textPartIndex].isEmpty()) {
            container.addView(createStyledTextView(context, textParts[textPartIndex]));
        }
    }
}
