package ai.norsatix.assistant.ui.RecyclerView;

import json.TypeInfo;

/**
 * Concrete types must be listed in seeAlso, keyed by "resourceType".
 */
@TypeInfo(
        seeAlso = {DefaultResource.class, WeatherResource.class, AroundResource.class},
        typeKey = "resourceType"  // 指定类型区分字段名
)
public interface Resource {

}
