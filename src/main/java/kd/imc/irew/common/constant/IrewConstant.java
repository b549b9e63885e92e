package kd.imc.irew.common.constant;

/**
 * All values are string codes. Date-range codes are option keys, not month counts: DATE_RANGE_3 is
 * "3" but means within 6 months.
 */
public class IrewConstant {

    /* 校验类型 Start */
    /** 校验类型-采集项目销项发票校验 */
    public final static String CHECK_TYPE_COLLECT_OUTPUT = "1";
    /** 校验类型-采集项目进项发票校验 */
    public final static String CHECK_TYPE_COLLECT_INTPUT = "2";
    /** 校验类型-稽核项目销项发票校验 */
    public final static String CHECK_TYPE_AUDIT_OUTPUT = "3";
    /** 校验类型-稽核项目进项发票校验 */
    public final static String CHECK_TYPE_AUDIT_INTPUT = "4";
    /* 校验类型 End */

    /* 开票日期范围 Start*/
    /** 开票日期范围-开票日期1个月内 */
    public final static String DATE_RANGE_1 = "1";
    /** 开票日期范围-开票日期3个月内 */
    public final static String DATE_RANGE_2 = "2";
    /** 开票日期范围-开票日期6个月内 */
    public final static String DATE_RANGE_3 = "3";
    /** 开票日期范围-开票日期12个月内 */
    public final static String DATE_RANGE_4 = "4";
    /** 开票日期范围-开票日期24个月内 */
    public final static String DATE_RANGE_5 = "5";
    /** 开票日期范围-全部 */
    public final static String DATE_RANGE_6 = "6";
    /* 开票日期范围 End*/

    /* 下拉框是否/有无 Start*/
    /** 是，yes */
    public final static String COMBO_YES = "1";

    /** 否，no */
    public final static String COMBO_NO = "0";
    /* 下拉框是否/有无 End*/
    /**
     * 1 发票影像™-阅读器
     * 2 发票影像™-阅读器（定制版）
     */
    public final static String SOURCE_SYSTEM = "1";
    public final static String SOURCE_CUSTOM = "2";

    /* 校验结果状态 Start*/
    /** 通过 */
    public final static String CHECK_STATUS_SUCCESS = "1";
    /** 未校验 */
    public final static String CHECK_STATUS_NOT= "4";
    /* 校验结果状态 End*/

    /* 发票状态 Start */
    public final static String INVOICE_STATUS_NORMAL = "0";
    /**
     * INVOICE_STATUS_* and CHECK_STATUS_* reuse some strings ("1", "4"), so compare a value only
     * against the constants of the field it came from.
     */
    public final static String INVOICE_STATUS_NOCONTROL= "1";
    public final static String INVOICE_STATUS_INVALID = "2";
    public final static String INVOICE_STATUS_RED = "3";
    public final static String INVOICE_STATUS_ABNORMAL = "4";
    /* 发票状态 End */

    /* 申请状态 Start */
    public final static String EXPENS_STATUS_1 = "1";
    /**
     * Application status codes are sparse; only these five values are defined here.
     */
    public final static String EXPENS_STATUS_30 = "30";
    public final static String EXPENS_STATUS_60 = "60";
    public final static String EXPENS_STATUS_65 = "65";
    public final static String EXPENS_STATUS_70 = "70";
    /* 申请状态 End */


}
