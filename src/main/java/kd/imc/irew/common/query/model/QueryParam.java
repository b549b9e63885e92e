/*
 * Input to QueryService.query, where list order matters. The first entity is the FROM table and
 * picks the database route, and each entity's position gives its alias t0, t1, …. entityIds,
 * fieldKeys and queryFilters must be non-empty or query throws; relationFilters may be null.
 * Getters return the lists as stored.
 */
package kd.imc.irew.common.query.model;

import java.util.List;

/**
 * 查询参数
 */
public class QueryParam {

    /**
     * 查询实体，主实体在前
     */
    private List<String> entityIds;

    /**
     * 查询字段：实体.字段 或 实体.分录.字段
     */
    private List<String> fieldKeys;

    /**
     * 值条件
     */
    private List<QueryFilter> queryFilters;

    /**
     * 实体关联条件
     */
    private List<QueryFilter> relationFilters;

    public List<String> getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(List<String> entityIds) {
        this.entityIds = entityIds;
    }

    /**
     * Each key is split at its first dot into entity and field, and the key order is the column
     * order of the returned rows.
     */
    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }

    public List<QueryFilter> getQueryFilters() {
        return queryFilters;
    }

    public void setQueryFilters(List<QueryFilter> queryFilters) {
        this.queryFilters = queryFilters;
    }

    public List<QueryFilter> getRelationFilters() {
        return relationFilters;
    }

    public void setRelationFilters(List<QueryFilter> relationFilters) {
        this.relationFilters = relationFilters;
    }
}
