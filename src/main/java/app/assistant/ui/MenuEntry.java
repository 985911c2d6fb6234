/*
 * Lists the assistant entries shown in a menu, each with an icon resource, a label and an
 * assistant id, and builds a per-device path for an entry from the device's unique id.
 */
package app.assistant.ui;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.BasePermissionActivity;

import app.support.DocumentUtils;
import app.text.TextFormatter;

public enum MenuEntry {
    /**
     * XIAOSI and XIAOSIM share one label, so buildPath gives both of them the bare device id.
     */
    XIAOSI(R.mipmap.robot, "小思", "67c82064fcd50a4b227834e2"),
    XIAOSIM(R.mipmap.xiaosi_m, "小思", "684fda02dc2f373d80f7fb71"),
	MUSEUM(R.mipmap.menu_icon_museum, "博物馆导览", "68551d53f3c289416d1cab29"),
    HEALTH(R.mipmap.menu_icon_health, "健康专家", "6512af54fa180000070039f5"),
    HEARTRATE(R.mipmap.menu_icon_heartrate, "心率AI分析", "68d264991b64f0227ebab0d4"),
    PSYCHIC(R.mipmap.menu_icon_psychic, "心理专家", "68f1f7faddcf4f2cc08bcb10"),
    OTHERDOCTOR(R.mipmap.menu_icon_otherdoctor, "其他医生", "685523bbf3c289416d1cab2b"),
    NUTRITION(R.mipmap.menu_icon_nutrition, "营养美食专家", "685523bbf3c289416d1cab2c"),
    HOMETEST(R.mipmap.menu_icon_hometest, "居家检测", "685523bbf3c289416d1cab2d"),
    MATER(R.mipmap.menu_icon_maternal, "妇婴领域专家", "663b38bb621300006c001e89");

    public final String assistantId; // 助手 ID
    public final String label;       // 标签
    public final int iconRes;        // 图标资源 ID

    MenuEntry(int iconRes, String label, String assistantId) {
        this.iconRes = iconRes;
        this.label = label;
        this.assistantId = assistantId;
    }

    /**
     * Selects by label text, not by enum constant, so renaming a label without updating the switch
     * makes that entry fall back to the bare device id.
     */
    public final String buildPath(BasePermissionActivity activity) {
        String devId = DocumentUtils.getUniqueId(activity);

        // 优先校验主主题（"小思"）
        if (label.equals("小思")) {
            return devId;
        }

        // 其他选项的扩展路径
        String extension;
        // Every current label other than the shared main one has a case here, so the default only
        // applies to a newly added entry; for example, HEALTH yields TextFormatter.join(devId,
        // "healthExpert").
        switch (label) {
            case "博物馆导览":
                extension = "museum";
                break;
            case "健康专家":
                extension = "healthExpert";
                break;
            case "心率AI分析":
                extension = "heartrate";
                break;
            case "心理专家":
                extension = "psychic";
                break;
            case "其他医生":
                extension = "otherdoctor";
                break;
            case "营养美食专家":
                extension = "nutrition";
                break;
            case "居家检测":
                extension = "hometest";
                break;
            case "妇婴领域专家":
                extension = "maternal";
                break;
            default:
                return devId;
        }

        return TextFormatter.join(devId, extension);
    }
}
