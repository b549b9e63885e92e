/*
 * Maps message REST error codes to localized names: each constant pairs a MultiLangEnumBridge,
 * whose loadKDString call supplies the display text, with a four-digit code string, and the static
 * getName looks a code up among the constants.
 */
package kd.imc.irew.common.message.constant;

import kd.imc.irew.common.model.MultiLangEnumBridge;

/**
 * 消息REST的错误码
 *
 */
public enum ErrorType {

    SUCCESS(new MultiLangEnumBridge("成功", "ErrorType_0", "imc-irew-common"), "0000"),
    EMPTY_PARAM(new MultiLangEnumBridge("参数为空", "ErrorType_1", "imc-irew-common"), "0001");

    private MultiLangEnumBridge bridge;
    private String code;

    ErrorType(MultiLangEnumBridge bridge, String code) {
        this.bridge = bridge;
        this.code = code;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument, or null when none matches, including a null code.
     */
    public static String getName(String code) {
        for (ErrorType c : ErrorType.values()) {
            if (c.getCode().equals(code)) {
                return c.getName();
            }
        }
        return null;
    }

    public String getName() {
        return this.bridge.loadKDString();
    }

    public String getCode() {
        return code;
    }

    protected void setCode(String code) {
        this.code = code;
    }
}
