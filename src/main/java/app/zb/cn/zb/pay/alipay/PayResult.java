/*
 * Splits an Alipay result string on ';' and extracts each key={value} item into resultStatus,
 * result or memo; a null input or a key that never appears leaves that field null.
 */
package app.zb.cn.zb.pay.alipay;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			// resultStatus must be tested before result, since every resultStatus item also starts
			// with result and would otherwise overwrite result.
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			}
		}
	}

	/**
	 * key={value} 中的 value
	 */
	private String getValue(String content, String key) {
		// Takes the text between key={ and the last }, so memo={ok} gives ok; a wrong prefix or no
		// closing brace after it gives an empty string.
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		return content.startsWith(prefix) && end >= prefix.length() ? content.substring(prefix.length(), end) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
