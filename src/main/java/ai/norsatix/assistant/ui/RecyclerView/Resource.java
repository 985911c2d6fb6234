/*
 * Marker type for fastjson polymorphic parsing: the "resourceType" field selects DefaultResource,
 * WeatherResource or AroundResource.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(
        seeAlso = {DefaultResource.class, WeatherResource.class, AroundResource.class},
        typeKey = "resourceType"  // 指定类型区分字段名
)
public interface Resource {

}
