/*
 * Reads one setting from the imc_config entity by type and key and returns its value string.
 */
package kd.imc.irew.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 参数配置
 */
public class ImcConfigUtil {

    /**
     * The value of the imc_config row of that type and key, null when there is none.
     */
    public static String getValue(String type, String key) {
        QFilter filter = new QFilter("type", "=", type).and("key", "=", key);
        DynamicObject config = QueryServiceHelper.queryOne("imc_config", "value", filter.toArray());
        // A missing row gives null rather than an empty string, so callers must check for it.
        return config == null ? null : config.getString("value");
    }
}
