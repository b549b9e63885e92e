/*
 * Classifies input invoices for expense handling: whether an expense status counts as used, and
 * whether an invoice type code is a paper or an electronic type, or the buyer is a person. The
 * type checks all go through one varargs matcher, which compares the type id against each enum
 * code in turn.
 */
package kd.imc.irew.common.utils;

import kd.bos.dataentity.utils.StringUtils;
import kd.imc.irew.common.constant.InputInvoiceTypeEnum;
import kd.imc.irew.common.constant.IrewConstant;

/**
 * 发票类型判断
 */
public class InvoiceConvertUtils {

    /**
     * 是否已使用：占用(30) 已关联(60) 正在报销(65) 已报销(70)
     */
    public static boolean isUsed(String expenseStatus) {
        // Each constant sits on the left of equals, so a null status matches none of them and
        // gives false.
        return IrewConstant.EXPENS_STATUS_30.equals(expenseStatus) || IrewConstant.EXPENS_STATUS_60.equals(expenseStatus)
                || IrewConstant.EXPENS_STATUS_65.equals(expenseStatus) || IrewConstant.EXPENS_STATUS_70.equals(expenseStatus);
    }

    /**
     * 是否需要发票印章：纸质发票
     */
    public static boolean isCompanySealInvoice(Long invoiceType) {
        return is(invoiceType, InputInvoiceTypeEnum.SPECIAL_PAPER, InputInvoiceTypeEnum.ORDINARY_PAPER,
                InputInvoiceTypeEnum.ORDINARY_ROLL, InputInvoiceTypeEnum.GENERAL_PAPER, InputInvoiceTypeEnum.MOTOR_INVOICE,
                InputInvoiceTypeEnum.USEDCAR_INVOICE, InputInvoiceTypeEnum.QUOTA_INVOICE);
    }

    /**
     * 是否需要源文件：电子发票
     */
    public static boolean checkOriginalState(Long invoiceType, String invoiceCode, String invoiceNo) {
        return is(invoiceType, InputInvoiceTypeEnum.ORDINARY_ELECTRON, InputInvoiceTypeEnum.SPECIAL_ELECTRON,
                InputInvoiceTypeEnum.ELECTRIC_ORDINARY, InputInvoiceTypeEnum.ELECTRIC_SPECIAL, InputInvoiceTypeEnum.TOLL_ELECTRON);
    }

    /**
     * 是否个人发票：购方无税号
     */
    public static boolean isPersonInvoice(String buyerTaxNo, String buyerName, Long invoiceType) {
        // Only the tax number decides, and a whitespace-only number counts as blank, so the
        // invoice counts as personal.
        return StringUtils.isBlank(buyerTaxNo);
    }

    private static boolean is(Long invoiceType, InputInvoiceTypeEnum... types) {
        for (InputInvoiceTypeEnum type : types) {
            // The first match returns at once, and an empty type list gives false.
            if (type.getCode().equals(invoiceType)) {
                return true;
            }
        }
        return false;
    }
}
