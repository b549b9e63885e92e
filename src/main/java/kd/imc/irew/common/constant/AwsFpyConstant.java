/*
 * Holds request paths for invoice verification calls and resolves keys to paths through two
 * private static maps. getUrl turns the two message keys declared here into their query and submit
 * paths, getEventType reads the event-type map, and both return null for a key that has no entry.
 */
package kd.imc.irew.common.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 发票验真接口常量
 * 
 */
public class AwsFpyConstant {
	
	public static final String EVENT_TYPE_URL = "/m3/bill/firmament/img/handle";// 发票验真类事件通知请求路径
    
	//发票状态异常查询申请单ID
	public static final String MSG_QUERY_FALSE_CHECK = "false_query";
	
	//提交发票异常状态验证查询
	public static final String MSG_SUBMIT_FALSE_CHECK = "false_submit";
	
	private static final Map<String, String> EVENTTYPE_MAP = new HashMap<>();

	//根据操作状态去获取eventType
	public static String getEventType(String institutionType) {
		return EVENTTYPE_MAP.get(institutionType);
	}
	
	/**
	 * Filled by an instance initializer on an anonymous HashMap subclass when the class loads; the
	 * serialVersionUID below is there because HashMap is Serializable.
	 */
	private static final Map<String, String> URL_MAP = new HashMap<String, String>() {

		private static final long serialVersionUID = 1L;

		{
        	//发票异常状态查询
        	put(MSG_QUERY_FALSE_CHECK, "/m6/bill/saler/grade/query/applyId");
        	//提交发票异常状态验证查询
        	put(MSG_SUBMIT_FALSE_CHECK, "/m6/bill/saler/grade/submit/invoice");
        }
	};

	public static String getUrl(String url) {
        return URL_MAP.get(url);
    }

}
