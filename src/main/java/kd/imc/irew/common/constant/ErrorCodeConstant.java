/*
 * Builds platform ErrorCode values, each pairing a fixed code string with a message loaded through
 * ResManager from the imc-irew-common resources; every method creates a new instance on each call.
 */
package kd.imc.irew.common.constant;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class ErrorCodeConstant {

	/*默认返回码的start*/

	public static ErrorCode SUCCESS() {
		return new ErrorCode("0000", ResManager.loadKDString("成功", "ErrorCodeConstant_0", "imc-irew-common"));// 成功
	}


	/*默认返回码的end*/

	/*自定义返回扫码的start*/

	/**
	 * 未指定查询表
	 */
	public static ErrorCode TABLE_EMPTY() {
		// The 5000-range codes report a query request missing its table, field list or filter,
		// while 0000 marks success.
		return new ErrorCode("5000", ResManager.loadKDString("未指定查询表", "ErrorCodeConstant_1",
				"imc-irew-common"));
	}

	/**
	 * 未指定查询字段
	 */
	public static final ErrorCode COLUMN_EMPTY() {
		return new ErrorCode("5001", ResManager.loadKDString("未指定查询查询字段", "ErrorCodeConstant_2",
				"imc-irew-common"));
	}

	/**
	 * 查询条件为空
	 */
	public static final ErrorCode FILTER_EMPTY() {
		return new ErrorCode("5002", ResManager.loadKDString("查询条件为空", "ErrorCodeConstant_3",
				"imc-irew-common"));
	}

		/*自定义返回扫码的end*/

}
