/*
 * Parses a raw payment result string made of semicolon-separated key={value} items into status,
 * result and memo fields; toString writes them back in the same shape.
 */
package com.cysanex.pay.zhifubao;

/**
 * 支付宝支付结果：原始结果形如 resultStatus={9000};memo={...};result={...}。
 * resultStatus 为 9000 表示支付成功，8000 表示结果确认中，其它都是未支付。
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		// Null or empty input leaves every field null.
		if (rawResult == null || rawResult.length() == 0) {
			return;
		}
		for (String item : rawResult.split(";")) {
			// resultStatus must be tested before result, because an item such as
			// resultStatus={9000} also starts with "result".
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			}
		}
	}

	// 取出 key={value} 里的 value
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Returns an empty string unless the item has exactly the key={...} form; for example,
		// resultStatus={9000} gives 9000.
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return "";
		}
		return content.substring(prefix.length(), content.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
