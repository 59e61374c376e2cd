/*
 * Turns a payment-order response into a PayModel that holds the request parameters, with one
 * method for Alipay-style keys and one for WeChat-style keys. Both methods first let
 * BaseParser.parser build the model. Only when its code equals BaseParser.SUCCESS_CODE do they
 * copy each key of data.request into a new PayModel and attach it with setResultClass. Any
 * exception raised while copying is printed and swallowed, and the model is returned without a
 * result object.
 */
package app.zb.cn.zb.parser;

import app.zb.cn.zb.pay.PayModel;

import org.json.JSONObject;

/**
 *  支付解析
 */

public class PayOrderParser {

    /**
     * Every key read here is required, because org.json getString throws JSONException when a key
     * is absent. One missing key therefore skips setResultClass, and the caller gets a success
     * code with no PayModel attached.
     */
    public static BaseModel parserAliPay(JSONObject json) {
        BaseModel model = BaseParser.parser(json);
        try {
            if (model.getCode().equals(BaseParser.SUCCESS_CODE)) {
                JSONObject dataJson = json.getJSONObject("data");
                if (dataJson != null) {
                    // getJSONObject throws rather than returning null when "request" is absent, so
                    // a missing request object lands in the catch below.
                    JSONObject requestJson = dataJson.getJSONObject("request");

                    PayModel payModel = new PayModel();
                    payModel.setPartner(requestJson.getString("partner"));
                    payModel.setSellerId(requestJson.getString("seller_id"));
                    payModel.setService(requestJson.getString("service"));
                    payModel.setItBPay(requestJson.getString("it_b_pay"));
                    payModel.setNotifyUrl(requestJson.getString("notify_url"));
                    payModel.setInputCharset(requestJson.getString("_input_charset"));
                    payModel.setOutTradeNo(requestJson.getString("out_trade_no"));
                    payModel.setSubject(requestJson.getString("subject"));
                    payModel.setBody(requestJson.getString("body"));
                    payModel.setTotalFee(requestJson.getString("total_fee"));
                    payModel.setPaymentType(requestJson.getString("payment_type"));
                    payModel.setSignType(requestJson.getString("sign_type"));
                    // The Alipay "sign" value is stored through setSignZfb, apart from the sign
                    // field that parserWXPay fills.
                    payModel.setSignZfb(requestJson.getString("sign"));
                    payModel.setShowUrl(requestJson.getString("show_url"));
                    model.setResultClass(payModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * request	weixin
     */
    public static BaseModel parserWXPay(JSONObject json) {
        // Follows the same flow as parserAliPay, reading the seven WeChat-style keys from
        // data.request instead.
        BaseModel model = BaseParser.parser(json);
        try {
            if (model.getCode().equals(BaseParser.SUCCESS_CODE)) {
                JSONObject dataJson = json.getJSONObject("data");
                if (dataJson != null) {
                    JSONObject requestJson = dataJson.getJSONObject("request");

                    PayModel payModel = new PayModel();
                    payModel.setAppid(requestJson.getString("appid"));

                    payModel.setPartnerid(requestJson.getString("partnerid"));
                    payModel.setPrepayid(requestJson.getString("prepayid"));

                    payModel.setPackage_w(requestJson.getString("package"));
                    payModel.setNoncestr(requestJson.getString("noncestr"));

                    payModel.setTimestamp(requestJson.getString("timestamp"));
                    payModel.setSign(requestJson.getString("sign"));
                    // Reached only after all seven getString calls succeed; any earlier failure
                    // leaves the model without a result.
                    model.setResultClass(payModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
