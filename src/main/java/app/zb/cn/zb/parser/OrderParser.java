/*
 * Parses an order-creation reply: BaseParser fills the shared fields, and only on SUCCESS_CODE is
 * data.oid wrapped in an OrderModel and set as the result class.
 */
package app.zb.cn.zb.parser;

import org.json.JSONObject;

/**
 * 下单解析：结果为 OrderModel（data.oid）
 */
public class OrderParser {

	public static BaseModel parser(JSONObject json) {
		BaseModel model = BaseParser.parser(json);
		try {
			if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
				OrderModel orderModel = new OrderModel();
				orderModel.setOrderId(json.getJSONObject("data").getString("oid"));
				model.setResultClass(orderModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	public static class OrderModel {
		private String orderId;

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
	}
}
