/*
 * Holds one enum label's default text, resource id and project. It resolves them through
 * ResManager only when loadKDString is called, so the lookup happens at each call and not at
 * construction.
 */
package kd.imc.irew.common.model;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言枚举文本
 */
public class MultiLangEnumBridge {
    private String text;
    private String resourceId;
    private String project;

    public MultiLangEnumBridge(String text, String resourceId, String project) {
        this.text = text;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resourceId, project);
    }
}
