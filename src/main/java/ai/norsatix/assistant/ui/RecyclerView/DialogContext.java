/*
 * Turns JSON arrays of dialog turns into DialogContext objects with fastjson. parseDialogContexts
 * reads each element's inputType, outputType and "resources" array. parseHotSearchDialogContexts
 * sets both types to RecyclerViewAdapter.DialogTypeText and reads resources from "documents"
 * instead. Each resource element is mapped by its resourceType string to WeatherResource,
 * AroundResource or DefaultResource. Any exception during parsing makes the public parsers return
 * an empty list instead of a partial one.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The defaults below ("" for question and answer, an empty list for resources) hold only until a
 * parser calls the setters; fastjson's getString gives null for an absent key.
 */
public class DialogContext {
    @JSONField(name = "question")
    private String question = "";
    @JSONField(name = "inputType")
    private String inputType;
    @JSONField(name = "answer")
    private String answer = "";
    @JSONField(name = "outputType")
    private String outputType;
    @JSONField(name = "attachment")
    private String attachment;
    @JSONField(name = "resources")
    private List<Resource> resources = new ArrayList<Resource>();
    /**
     * Neither parser sets this; it is filled only through the setter or by fastjson binding the
     * startTime key.
     */
    @JSONField(name = "startTime")
    private String startTime;

    /**
     * Example: {"resourceType":"around"} becomes an AroundResource. A missing or unknown type
     * falls through to DefaultResource, because "weather".equals(null) is false. An element that
     * is not a JSON object fails the cast, and the public parser catches the resulting exception.
     */
    private static Resource hotSearchResourceFromJson(Object obj) {
        JSONObject resourceJson = (JSONObject) obj;
        String resourceType = resourceJson.getString("resourceType");
        if ("weather".equals(resourceType)) {
            return resourceJson.toJavaObject(WeatherResource.class);
        } else if ("around".equals(resourceType)) {
            return resourceJson.toJavaObject(AroundResource.class);
        } else {
            return resourceJson.toJavaObject(DefaultResource.class);
        }
    }

    private static Resource parseHotSearchResource(Object obj) {
        return hotSearchResourceFromJson(obj);
    }

    /**
     * Maps resource types the same way hotSearchResourceFromJson does.
     */
    private static Resource resourceFromJson(Object obj) {
        JSONObject resourceJson = (JSONObject) obj;
        String resourceType = resourceJson.getString("resourceType");
        if ("weather".equals(resourceType)) {
            return resourceJson.toJavaObject(WeatherResource.class);
        } else if ("around".equals(resourceType)) {
            return resourceJson.toJavaObject(AroundResource.class);
        } else {
            return resourceJson.toJavaObject(DefaultResource.class);
        }
    }

    /**
     * Both types are always set to the text type, whatever the element contains, and resources are
     * read from the "documents" key.
     */
    private static DialogContext hotSearchDialogContextFromJson(Object obj) {
        DialogContext context = new DialogContext();
        JSONObject json = (JSONObject) obj;
        context.setQuestion(json.getString("question"));
        context.setInputType(RecyclerViewAdapter.DialogTypeText);
        context.setAnswer(json.getString("answer"));
        context.setOutputType(RecyclerViewAdapter.DialogTypeText);
        context.setAttachment(json.getString("attachment"));

        if (json.containsKey("documents")) {
            JSONArray resourcesArray = json.getJSONArray("documents");
            // If the key is present but its value is null, resourcesArray is null and size()
            // throws, so the public parser returns an empty list.
            if (resourcesArray.size() > 0) {
                List<Resource> resources = resourcesArray.stream()
                        .map(DialogContext::parseHotSearchResource)
                        .collect(Collectors.toList());
                context.setResources(resources);
            }
        }
        return context;
    }

    private static DialogContext dialogContextFromJson(Object obj) {
        DialogContext context = new DialogContext();
        JSONObject json = (JSONObject) obj;
        context.setQuestion(json.getString("question"));
        context.setInputType(json.getString("inputType"));
        context.setAnswer(json.getString("answer"));
        context.setOutputType(json.getString("outputType"));
        context.setAttachment(json.getString("attachment"));

        if (json.containsKey("resources")) {
            JSONArray resourcesArray = json.getJSONArray("resources");
            if (resourcesArray.size() > 0) {
                List<Resource> resources = resourcesArray.stream()
                        .map(DialogContext::resourceFromJson)
                        .collect(Collectors.toList());
                context.setResources(resources);
            }
        }
        return context;
    }

    /**
     * Package-private, unlike the other single-element parsers, so other classes in this package
     * can parse one hot-search element.
     */
    static DialogContext parseHotSearchDialogContext(Object obj) {
        return hotSearchDialogContextFromJson(obj);
    }

    private static DialogContext parseDialogContext(Object obj) {
        return dialogContextFromJson(obj);
    }

    /**
     * Example: a two-object array yields two contexts in the same order. Malformed JSON, or any
     * element that fails to parse, yields an empty list.
     */
    public static List<DialogContext> parseDialogContexts(String content) {
        try {
            return JSON.parseArray(content)
                    .stream()
                    .map(DialogContext::parseDialogContext)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            Log.e("DialogParser", "Failed to parse dialog contexts", e);
            return new ArrayList<>();
        }
    }

    public static List<DialogContext> parseHotSearchDialogContexts(String content) {
        try {
            return JSON.parseArray(content)
                    .stream()
                    .map(DialogContext::parseHotSearchDialogContext)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            Log.e("DialogParser", "Failed to parse dialog contexts", e);
            return new ArrayList<>();
        }
    }

    public String getAnswer() {
        return answer;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getInputType() {
        return inputType;
    }

    public String getOutputType() {
        return outputType;
    }

    public String getQuestion() {
        return question;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Attachment, resources and startTime are left out of this text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DialogContext=");
        sb.append("{question=").append(question);
        sb.append(", inputType=").append(inputType);
        sb.append(", answer=").append(answer);
        sb.append(", outputType=").append(outputType);
        sb.append('}');
        return sb.toString();
    }
}
