/*
 * Decides, for one invoice record and one engine code, whether that rule is hit, returning true
 * when it fires. Manual modify, seal, reuse and expense term are evaluated for every invoice type.
 * The remaining codes are evaluated only when InputInvoiceTypeEnum.needCheck accepts the type, and
 * a code that reaches no returning branch yields false. Several branches read configuration or
 * relation tables through QueryServiceHelper, and the expense term branch also uses the private
 * date helpers at the end.
 */
package kd.imc.irew.common.engine.impl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.irew.common.constant.InputInvoiceTypeEnum;
import kd.imc.irew.common.constant.IrewConstant;
import kd.imc.irew.common.engine.SysEngineEnum;
import kd.imc.irew.common.utils.DateUtils;
import kd.imc.irew.common.utils.InvoiceConvertUtils;
import kd.imc.irew.common.utils.PropertieUtil;

/**
 * 系统引擎校验
 */
public class InputSystemEnginVerifyService {

    private static Log LOGGER = LogFactory.getLog(InputSystemEnginVerifyService.class);
    /**
     * Each branch returns directly, and sysEngineNumber is only the argument to equals, so a null
     * or unknown number passes through every test and ends at the final false.
     */
    public static boolean verifySystemEngin(DynamicObject invoice, String sysEngineNumber) {
        Long invoiceType = invoice.getLong("invoice_type_id");
        // 手工修改直接返回结果
        if (SysEngineEnum.MODIFY.getEngineCode().equals(sysEngineNumber)) {
            // Fires only when is_revise equals the yes combo value; any other value, including
            // null, counts as not revised.
            return IrewConstant.COMBO_YES.equals(invoice.getString("is_revise"));
        }else if (SysEngineEnum.COMPANY.getEngineCode().equals(sysEngineNumber)) {
            // 是否有发票印章
            return InvoiceConvertUtils.isCompanySealInvoice(invoiceType) && !IrewConstant.COMBO_YES.equals(invoice.getString("company_seal"));
        }else if ( SysEngineEnum.REUSE.getEngineCode().equals(sysEngineNumber)) {
            //是否重复使用
            String serialNo = invoice.getString("serial_no");
            String expenseStatus = invoice.getString("expense_status");
            //只有已使用的发票才校验是否重复使用
            if (! InvoiceConvertUtils.isUsed(expenseStatus)){
                // An invoice that isUsed rejects cannot be reused, so the relation query is
                // skipped and the rule does not fire.
                return false;
            }
            //默认非重复使用的业务状态  占用(30)   已关联(60)  正在报销(65)   已报销(70)
            QFilter expenseFilter = new QFilter("serial_no","=",serialNo)
                                        .and("status","in",new String[]{IrewConstant.EXPENS_STATUS_30,IrewConstant.EXPENS_STATUS_60,
                                                IrewConstant.EXPENS_STATUS_65,IrewConstant.EXPENS_STATUS_70});
            // At most two rows are fetched because only "more than one" matters: one matching
            // relation is the invoice's own use, and a second one means the same serial number is
            // linked again.
            DynamicObjectCollection collection = QueryServiceHelper.query("rim_expense_relation", "id", expenseFilter.toArray(), null, 2);
            //根据报销明细查询，如果有两条重复关联，则判定为重复使用
            return ! CollectionUtils.isEmpty(collection) && collection.size() > 1;
        }else if (SysEngineEnum.EXPENSETERM.getEngineCode().equals(sysEngineNumber)){
            //报销期限校验
            return expenseTermEngineResult(invoice);
        }
        // The engines below depend on the invoice type; for a type that needCheck rejects, all of
        // them fall through to the final false.
        if (InputInvoiceTypeEnum.needCheck(invoiceType)) {
            //发票正伪查验
            if (SysEngineEnum.CHECK.getEngineCode().equals(sysEngineNumber)) {
                // Fires unless check_status is the not-checked or the success value, so any other
                // status, including null, counts as a failed check.
                return !(IrewConstant.CHECK_STATUS_NOT.equals(invoice.getString("check_status"))
                        || IrewConstant.CHECK_STATUS_SUCCESS.equals(invoice.getString("check_status")));
            }else if (SysEngineEnum.ORIGINAL.getEngineCode().equals(sysEngineNumber)) {
                //源文件
                String invoiceCode = invoice.getString("invoice_code");
                String invoiceNo = invoice.getString("invoice_no");
                //需要校验源文件时，判断源文件状态
                if (InvoiceConvertUtils.checkOriginalState(invoiceType, invoiceCode, invoiceNo)) {
                    // Any original_state other than "1", including null, fires the rule; when
                    // checkOriginalState returns false, control falls through to the final false
                    // instead.
                    return !"1".equals(invoice.getString("original_state"));
                }
            }else if (SysEngineEnum.CANCEL.getEngineCode().equals(sysEngineNumber)) {
                //发票作废
                return IrewConstant.INVOICE_STATUS_INVALID.equals(invoice.getString("invoice_status"));
            }else if (SysEngineEnum.REDFLUSH.getEngineCode().equals(sysEngineNumber)) {
                //发票红冲
                return  IrewConstant.INVOICE_STATUS_RED.equals(invoice.getString("invoice_status")) ||
                        "7".equals(invoice.getString("invoice_status")) ||
                        "8".equals(invoice.getString("invoice_status"));
            }else if (SysEngineEnum.PERSONAL.getEngineCode().equals(sysEngineNumber)) {
                //是否是个人发票
                return InvoiceConvertUtils.isPersonInvoice(
                        invoice.getString("buyer_tax_no"),
                        invoice.getString("buyer_name"),
                        invoiceType);
            }else if (SysEngineEnum.TAXBLACK.getEngineCode().equals(sysEngineNumber)) {
				//是否税务黑名单
				String salerTaxNo = invoice.getString("saler_tax_no");
				// A seller without a tax number cannot be on the list, so no lookup is made.
				if(StringUtils.isEmpty(salerTaxNo)){
					return false;
				}
				QFilter blackListFilter = new QFilter("tax_payer_no", "=", salerTaxNo);
				QFilter blacklistTypeFilter = new QFilter("black_list_type", "!=", "4");// 税务稽查状态正常的不影响税务黑名单
				// queryOne serves only as a presence test; the selected case columns are never
				// read.
				DynamicObject blackListData = QueryServiceHelper.queryOne("rim_black_list_data", "case_detail, case_nature", new QFilter[] { blackListFilter , blacklistTypeFilter});
				// 查到数据 说明是税务黑名单，查不到数据，不是黑名单
				if(ObjectUtils.isEmpty(blackListData)){
					return false;
				}
				return true;
			}else if (SysEngineEnum.BLACKLIST.getEngineCode().equals(sysEngineNumber)) {
				
				//是否黑名单
				String salerTaxNo = invoice.getString("saler_tax_no");
				if(StringUtils.isEmpty(salerTaxNo)){
					return false;
				}
				
				QFilter enableFilter = new QFilter("enable", "=", "1");
				
				// Every enabled entry is loaded and compared in memory by exact match on number,
				// so a partial tax number never matches.
				DynamicObjectCollection blacklist = QueryServiceHelper.query("bdm_blacklist_config",
						"number, name", new QFilter[] { enableFilter });
				for (DynamicObject blackInfo : blacklist) {
					if(salerTaxNo.equals(blackInfo.getString("number"))){
						return true;
					}
				}
				return false;
			}else if (SysEngineEnum.SENSITIVEWORDLIST.getEngineCode().equals(sysEngineNumber)) {
				//是否敏感词列表
				String serialNo = invoice.getString("serial_no");
				// The entity is chosen from the invoice type, and the full record is reloaded by
				// serial number to reach its items collection.
				String entity = InputInvoiceTypeEnum.getEntity(invoiceType);
				QFilter serialFilter = new QFilter("serial_no", "=", serialNo);
				DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(entity, PropertieUtil.getAllPropertiesSplitByComma(entity, true),
						new QFilter[] { serialFilter });
				
				QFilter enableFilter = new QFilter("enable", "=", "1");
			    // Enabled words are loaded even when the invoice record is not found, in which
			    // case they go unused.
			    DynamicObjectCollection sensitiveCollect = QueryServiceHelper.query("bdm_sensitive_wordlist",
			            "number, name", new QFilter[] { enableFilter });
				
				if(dynamicObject != null) {
					try {
						DynamicObjectCollection itemsCollect = dynamicObject.getDynamicObjectCollection("items");
						// Each item's goods name is checked against each word by substring, e.g.
						// the word "abc" matches the goods name "xabcx"; empty word names are
						// skipped so they cannot match every name.
						for (DynamicObject item : itemsCollect) {
							String goodsName = item.getString("goods_name");
				            for (DynamicObject sensitive : sensitiveCollect) {
				            	String target = sensitive.getString("name");
				            	// 只要包含目标源就认为是敏感词
				            	if(goodsName != null && !StringUtils.isEmpty(target) && goodsName.contains(target)) {
				            		return true;
				            	}
				            }
						}
					} catch(Exception e) {
						// Any failure while reading items or names is reported as no hit.
						return false;
					}
				}
				return false;
			}

        }
        return false;
    }

    /**
     * Returns true when the invoice breaks the configured expense term. A null invoice, a missing
     * date or a missing config row each count as passing.
     */
    private static boolean expenseTermEngineResult(DynamicObject invoice) {
        if (invoice == null) {
            return false;
        }
        String serialNo = invoice.getString("serial_no");
        //报销时间
        Date expenseTime = invoice.getDate("expense_time");
        // 开票日期
        Date invoiceDate = invoice.getDate("invoice_date");
        if (expenseTime == null || invoiceDate == null) {
            return false;

        }
        // 查询报销期限规则中的数据
        QFilter numberFilter = new QFilter("number", "=", SysEngineEnum.EXPENSETERM.getEngineCode());
        // The single config row is keyed by the expense term engine code, the same code used to
        // choose this branch.
        DynamicObject configObject =  QueryServiceHelper.queryOne( "irew_engine", "expense_term, over_year, close_month", new QFilter[] {numberFilter});
        if (configObject == null) {
            return false;
        }
        // 报销期限
        int expenseTerm = configObject.getInt("expense_term");
        //是否允许跨年
        String overYear = configObject.getString("over_year");
        //截至月份
        String closeMonth = configObject.getString("close_month");

        // The year test uses the expense time before it is truncated below; truncation keeps the
        // date, so the result would be the same either way.
        boolean isOverYear = isOverYear(invoiceDate, expenseTime);
        Calendar expenseCalendar = Calendar.getInstance();
        expenseCalendar.setTime(expenseTime);
        // Truncating to midnight makes the deadline comparison and the day count work in whole
        // days from the start of the expense day.
        expenseCalendar.set(Calendar.HOUR_OF_DAY, 0);
        expenseCalendar.set(Calendar.MINUTE, 0);
        expenseCalendar.set(Calendar.SECOND, 0);
        expenseCalendar.set(Calendar.MILLISECOND, 0);
        expenseTime = expenseCalendar.getTime();
        if (isOverYear) {
            // When crossing years is not allowed, any cross-year expense fires, whatever the day
            // count.
            if (IrewConstant.COMBO_NO.equals(overYear)){
                LOGGER.info("{}:报销期限不允许跨年，实际跨年", serialNo);
                return true;
            }
            // A null termDate, from an unreadable closeMonth, skips the deadline test but still
            // applies the day count below.
            Date termDate = getTermDate(invoiceDate, closeMonth);
            LOGGER.info("报销期限，serialNo:{}, closeMonth：{}, termDate:{}, expenseTime:{}", serialNo, closeMonth, termDate, expenseTime);
            //报销期限允许跨年，实际跨年的情况下，如果报销时间大于跨年之后的第二年的报销截止的时间的最后一天，则认为校验失败
            if (termDate != null && expenseTime.compareTo(termDate) > 0) {
                LOGGER.info("{}:报销期限允许跨年，实际跨年，但报销时间超出第二年报销截止月份的最后一天", serialNo);
                return true;
            }
            //如果报销时间小于等于跨年之后的第二年的报销截止的时间的最后一天，则与报销期限作对比（抵扣期限）
            int days = (int) ((expenseTime.getTime() - invoiceDate.getTime()) / (1000 * 60 * 60 * 24));
            LOGGER.info("{}: 已跨年报销期限相差天数: {}", serialNo, days);
            if (days > expenseTerm) {
                LOGGER.info("{}:报销期限已跨年，但超出报销期限", serialNo);
                return true;
            }
        } else {
            // Same whole-day count as the cross-year case; without a year change only the term
            // decides.
            int days = (int) ((expenseTime.getTime() - invoiceDate.getTime()) / (1000 * 60 * 60 * 24));
            LOGGER.info("{}: 未跨年报销期限相差天数: {}", serialNo, days);
            if (days > expenseTerm) {
                LOGGER.info("{}:报销期限未跨年，但超出报销期限", serialNo);
                return true;
            }
        }
        return false;
    }
    /**
     * Takes the first four characters of DateUtils.format as the invoice year; e.g. a 2023 invoice
     * with closeMonth "03" parses "2024-03" to 2024-03-01, and adding one month and subtracting
     * one day gives 2024-03-31 00:00.
     */
    private static Date getTermDate(Date invoiceDate, String closeMonth) {
        // 计算开票次年截止月份的最后一天
        String nowDate = DateUtils.format(invoiceDate);
        // 开票日期 + 一年后的年份
        int year = Integer.parseInt(nowDate.substring(0, 4));
        int nextYear = year + 1;

        StringBuilder termYearMonth = new StringBuilder();
        termYearMonth.append(nextYear).append("-").append(closeMonth);

        // SimpleDateFormat is lenient by default, so a month value of "13" rolls over into January
        // of the following year instead of failing to parse.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        Date date = null;
        try {
            date = simpleDateFormat.parse(termYearMonth.toString());
        } catch (ParseException e) {
            // A close month that can't be read sets no deadline; the day count still applies.
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Stepping to the first day of the next month and back one day gives the last day of the
        // close month for any month length, including February in leap years.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTime();
    }

    /**
     * Compares only the four-character year prefixes, so 2023-12-31 to 2024-01-01 counts as
     * crossing a year although the dates are one day apart.
     */
    private static boolean isOverYear(Date startDate, Date endDate) {
        String startDateStr = DateUtils.format(startDate);
        String endDateStr = DateUtils.format(endDate);
        return ! startDateStr.substring(0, 4).equals(endDateStr.substring(0, 4));
    }

}
