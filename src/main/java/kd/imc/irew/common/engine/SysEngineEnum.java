/*
 * Lists the built-in rule engines, each pairing a fixed code string with a display name held in a
 * MultiLangEnumBridge. It also decides from a set of these codes whether invoice verification is
 * needed. InputSystemEnginVerifyService picks its branch by comparing an engine number against
 * getEngineCode, so the codes here and the branches there must stay aligned.
 */
package kd.imc.irew.common.engine;

import java.util.Set;

import kd.imc.irew.common.model.MultiLangEnumBridge;

/**
 * 系统引擎的枚举
 */

public enum SysEngineEnum {
    CHECK("sys-001",new MultiLangEnumBridge("发票真伪查验", "SysEngineEnum_0", "imc-irew-common")),
    ORIGINAL("sys-002",new MultiLangEnumBridge("电子发票源文件", "SysEngineEnum_1", "imc-irew-common")),
    CANCEL("sys-003",new MultiLangEnumBridge("发票作废", "SysEngineEnum_2", "imc-irew-common")),
    REDFLUSH("sys-004",new MultiLangEnumBridge("发票红冲", "SysEngineEnum_3", "imc-irew-common")),
    MODIFY("sys-005",new MultiLangEnumBridge("发票手工修改", "SysEngineEnum_4", "imc-irew-common")),
    PERSONAL("sys-006",new MultiLangEnumBridge("个人发票", "SysEngineEnum_5", "imc-irew-common")),
    COMPANY("sys-007",new MultiLangEnumBridge("发票印章", "SysEngineEnum_6", "imc-irew-common")),
    TAXBLACK("sys-008",new MultiLangEnumBridge("税务黑名单", "SysEngineEnum_7", "imc-irew-common")),
    REUSE("sys-009",new MultiLangEnumBridge("发票重复使用", "SysEngineEnum_8", "imc-irew-common")),
    BLACKLIST("sys-010",new MultiLangEnumBridge("黑名单列表", "SysEngineEnum_9", "imc-irew-common")),
    SENSITIVEWORDLIST("sys-011",new MultiLangEnumBridge("敏感词列表", "SysEngineEnum_10", "imc-irew-common")),
    EXPENSETERM("sys-012",new MultiLangEnumBridge("报销期限校验", "SysEngineEnum_11", "imc-irew-common")),
    FALSEINVOICE("sys-013",new MultiLangEnumBridge("虚开发票", "SysEngineEnum_12", "imc-irew-common"));
    /**
     * Compared by exact string equality, both against engine numbers given to the verify service
     * and against the number column of the irew_engine query.
     */
    private String engineCode;

    private MultiLangEnumBridge bridge;

    private SysEngineEnum(String engineCode,MultiLangEnumBridge bridge) {
        this.engineCode = engineCode;
        this.bridge = bridge;
    }

    public String getEngineCode() {
        return engineCode;
    }

    public String getEngineName() {
        // The name is fetched from the bridge on each call instead of being stored in the
        // constant.
        return bridge.loadKDString();
    }

    /**！！！新增表格校验要同步到该处!!!
     * 是否需要查验发票信息
     * @param nums
     * @return true  需要查验  false 不需要查验
     */
    public static boolean needCheckTypeNums(Set<String> nums){
        // One of the four codes is enough to return false, even when other codes in the set would
        // need checking; e.g. {sys-001, sys-005} gives false, while an empty set gives true.
        if (nums.contains(MODIFY.getEngineCode()) || nums.contains(COMPANY.getEngineCode()) ||
                nums.contains(REUSE.getEngineCode()) || nums.contains(EXPENSETERM.getEngineCode())) {
            return false;
        }else{
            return true;
        }
    }
}
