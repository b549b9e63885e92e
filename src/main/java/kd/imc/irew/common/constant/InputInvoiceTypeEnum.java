/*
 * Lists the input invoice types, each carrying a numeric type code and a multilingual display
 * name, and classifies raw type codes given by callers. needCheckTypes and needCheck describe the
 * same ten types that need verification, one as an array and one as a test, while getEntity maps a
 * code to the name of the entity that stores invoices of that type. Every helper compares with
 * Long.equals against the enum codes, so a null or unknown code gets false or an empty string
 * instead of an exception.
 */
package kd.imc.irew.common.constant;

import kd.imc.irew.common.model.MultiLangEnumBridge;

/**
 * @description 进项发票类型
 */
public enum InputInvoiceTypeEnum {


    /**
     * ALL_INVOICE has code 0 and is the only constant that getEntity maps to the general
     * rim_invoice entity rather than to a type-specific one.
     */
    ALL_INVOICE(Long.valueOf(0), new MultiLangEnumBridge("全部", "InputInvoiceTypeEnum_0", "imc-irew-common")),// 全部
    ORDINARY_ELECTRON(Long.valueOf(961634333825754112L), new MultiLangEnumBridge("电子普通发票", "InputInvoiceTypeEnum_1", "imc-irew-common")),// "电子普通发票"
    SPECIAL_ELECTRON(Long.valueOf(961639304377984000L), new MultiLangEnumBridge("电子专用发票", "InputInvoiceTypeEnum_2", "imc-irew-common")),// "电子专用发票"
    ELECTRIC_ORDINARY(Long.valueOf(1376129501813207040L), new MultiLangEnumBridge("全电普票", "InputInvoiceTypeEnum_3", "imc-irew-common")),// "全电普票"
    ELECTRIC_SPECIAL(Long.valueOf(1376129725579325440L), new MultiLangEnumBridge("全电专票", "InputInvoiceTypeEnum_4", "imc-irew-common")),  // "全电专票"

    ORDINARY_PAPER(Long.valueOf(961639799666521088L), new MultiLangEnumBridge("纸质普通发票", "InputInvoiceTypeEnum_5", "imc-irew-common")),// "纸质普通发票"
    SPECIAL_PAPER(Long.valueOf(961640097369875456L), new MultiLangEnumBridge("纸质专用发票", "InputInvoiceTypeEnum_6", "imc-irew-common")),// 纸质专用发票
    ORDINARY_ROLL(Long.valueOf(961640365939504128L), new MultiLangEnumBridge("普通纸质卷票", "InputInvoiceTypeEnum_7", "imc-irew-common")),// 普通纸质卷票
    TOLL_ELECTRON(Long.valueOf(961642468384760832L), new MultiLangEnumBridge("通行费电子发票", "InputInvoiceTypeEnum_8", "imc-irew-common")),// 通行费电子发票
    GENERAL_PAPER(Long.valueOf(961640584051745792L), new MultiLangEnumBridge("通用机打纸质发票", "InputInvoiceTypeEnum_9", "imc-irew-common")),// 通用机打纸质发票
    GENERAL_ELECTRON(Long.valueOf(1064297140039193600L), new MultiLangEnumBridge("通用机打电子发票", "InputInvoiceTypeEnum_10", "imc-irew-common")),// 通用机打电子发票
    MOTOR_INVOICE(Long.valueOf(961641829533496320L), new MultiLangEnumBridge("机动车销售发票", "InputInvoiceTypeEnum_11", "imc-irew-common")),// 机动车销售发票
    USEDCAR_INVOICE(Long.valueOf(961641980209718272L), new MultiLangEnumBridge("二手车销售发票", "InputInvoiceTypeEnum_12", "imc-irew-common")),// 二手车销售发票
    TRAIN_INVOICE(Long.valueOf(961640926684439552L), new MultiLangEnumBridge("火车/高铁票", "InputInvoiceTypeEnum_13", "imc-irew-common")),// 火车/高铁票
    AIR_INVOICE(Long.valueOf(961641064953820160L), new MultiLangEnumBridge("飞机行程单", "InputInvoiceTypeEnum_14", "imc-irew-common")),// 飞机行程单
    TRANSPORT_INVOICE(Long.valueOf(961642651029877760L), new MultiLangEnumBridge("公路汽车票", "InputInvoiceTypeEnum_15", "imc-irew-common")),  //公路汽车票
    BOAT_INVOICE(Long.valueOf(961642939052733440L), new MultiLangEnumBridge("轮船票", "InputInvoiceTypeEnum_16", "imc-irew-common")),  //轮船票
    TAXI_INVOICE(Long.valueOf(961640786812744704L), new MultiLangEnumBridge("出租车票", "InputInvoiceTypeEnum_17", "imc-irew-common")),  //出租车票
    QUOTA_INVOICE(Long.valueOf(961642274356212736L), new MultiLangEnumBridge("定额发票", "InputInvoiceTypeEnum_18", "imc-irew-common")),  //定额发票
    ROAD_BRIDGE(Long.valueOf(961642798694589440L), new MultiLangEnumBridge("过路桥费发票", "InputInvoiceTypeEnum_19", "imc-irew-common")),  //过路桥费发票
    OTHER_INVOICE(Long.valueOf(961641254855173120L), new MultiLangEnumBridge("其他票", "InputInvoiceTypeEnum_20", "imc-irew-common")),  //其他票

    TAX_PROOF(Long.valueOf(1153677132925255680L), new MultiLangEnumBridge("完税证明", "InputInvoiceTypeEnum_21", "imc-irew-common")),  //完税证明
    HGJKS(Long.valueOf(961643098478273536L), new MultiLangEnumBridge("海关缴款书", "InputInvoiceTypeEnum_22", "imc-irew-common")),  //海关缴款书
    TRAIN_REFUND(Long.valueOf(1289853151331127296L), new MultiLangEnumBridge("火车票退票凭证", "InputInvoiceTypeEnum_23", "imc-irew-common")),
    FINANCIAL_INVOICE(Long.valueOf(1289853364628262912L), new MultiLangEnumBridge("财政电子票据", "InputInvoiceTypeEnum_24", "imc-irew-common"));

    /**
     * Held as a boxed Long and always compared with equals: Long.valueOf only shares instances for
     * -128..127, so == on these large codes would compare object identity and fail for equal
     * values.
     */
    private Long code;
    private MultiLangEnumBridge bridge;

    private InputInvoiceTypeEnum(Long code, MultiLangEnumBridge bridge) {
        this.code = code;
        this.bridge = bridge;
    }

    /**
     * Returns a fresh array on each call, so callers may change it freely; its ten codes must stay
     * the same set that needCheck tests, or array-based queries and per-invoice checks will
     * disagree.
     */
    public static Long[] needCheckTypes(){
        return new Long[]{SPECIAL_PAPER.code, SPECIAL_ELECTRON.code, MOTOR_INVOICE.code, TOLL_ELECTRON.code, USEDCAR_INVOICE.code,
                ORDINARY_ELECTRON.code, ORDINARY_PAPER.code, ORDINARY_ROLL.code, ELECTRIC_SPECIAL.code, ELECTRIC_ORDINARY.code};
    }

    /**
     * Result is never null: each comparison runs equals on a non-null enum code, so a null
     * argument yields false, and a code outside the ten, such as TAXI_INVOICE's, also returns
     * false.
     */
    public static Boolean needCheck(Long invoiceType){
        return SPECIAL_PAPER.code.equals(invoiceType) || SPECIAL_ELECTRON.code.equals(invoiceType) || MOTOR_INVOICE.code.equals(invoiceType)
                || TOLL_ELECTRON.code.equals(invoiceType) || USEDCAR_INVOICE.code.equals(invoiceType)
                || ORDINARY_ELECTRON.code.equals(invoiceType) || ORDINARY_PAPER.code.equals(invoiceType) || ORDINARY_ROLL.code.equals(invoiceType)
                || ELECTRIC_SPECIAL.code.equals(invoiceType) || ELECTRIC_ORDINARY.code.equals(invoiceType);
    }

    /**
     * Several types share one entity: the three ordinary codes all give rim_inv_ordinary, general
     * paper, general electronic and road-bridge codes give rim_inv_general, and highway and boat
     * codes give rim_inv_transport. Every constant of this enum is matched by some branch and the
     * codes are distinct, so branch order does not change the result; only null or a code outside
     * the enum reaches the final branch.
     */
    public static String getEntity(Long invoiceType){
        if(ORDINARY_ELECTRON.code.equals(invoiceType) || ORDINARY_PAPER.code.equals(invoiceType) || ORDINARY_ROLL.code.equals(invoiceType)){
            return "rim_inv_ordinary";
        } else if(SPECIAL_PAPER.code.equals(invoiceType) || SPECIAL_ELECTRON.code.equals(invoiceType)){
            return "rim_inv_special";
        } else if(ELECTRIC_ORDINARY.code.equals(invoiceType) || ELECTRIC_SPECIAL.code.equals(invoiceType)){
            return "rim_inv_electric";
        } else if(AIR_INVOICE.code.equals(invoiceType)){
            return "rim_inv_air";
        } else if(TOLL_ELECTRON.code.equals(invoiceType)){
            return "rim_inv_toll";
        } else if(MOTOR_INVOICE.code.equals(invoiceType)){
            return "rim_inv_motor";
        } else if(USEDCAR_INVOICE.code.equals(invoiceType)){
            return "rim_inv_usedcar";
        } else if(GENERAL_PAPER.code.equals(invoiceType) || GENERAL_ELECTRON.code.equals(invoiceType) || ROAD_BRIDGE.code.equals(invoiceType)){
            return "rim_inv_general";
        } else if(TRAIN_INVOICE.code.equals(invoiceType)){
            return "rim_inv_train";
        } else if(TRANSPORT_INVOICE.code.equals(invoiceType) || BOAT_INVOICE.code.equals(invoiceType)){
            return "rim_inv_transport";
        } else if(TAXI_INVOICE.code.equals(invoiceType)){
            return "rim_inv_taxi";
        } else if(QUOTA_INVOICE.code.equals(invoiceType)){
            return "rim_inv_quota";
        } else if(OTHER_INVOICE.code.equals(invoiceType)){
            return "rim_inv_other";
        } else if(TAX_PROOF.code.equals(invoiceType)){
            return "rim_inv_tax_proof";
        } else if(ALL_INVOICE.code.equals(invoiceType)){
            return "rim_invoice";
        }else if(HGJKS.code.equals(invoiceType)){
            return "rim_inv_custom";//海关缴款
        }else if(TRAIN_REFUND.code.equals(invoiceType)) {
            return "rim_inv_train_refund";// 火车票退票凭证
        }else if(FINANCIAL_INVOICE.code.equals(invoiceType)) {
            return "rim_inv_financial";// 财政电子票据
        }else {
            // Callers get an empty string rather than null here, so they must test for emptiness
            // before using the result as an entity name.
            return "";
        }
    }

    /**
     * Returns the stored boxed value, so compare it with equals as the helpers above do.
     */
    public Long getCode() {
        return this.code;
    }

    /**
     * Looks the name up through the bridge on each call instead of caching it, so the text comes
     * from the resource entry named in the constant.
     */
    public String getName() {
        return bridge.loadKDString();
    }
}
