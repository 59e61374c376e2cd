/*
 * Plain bean with one String field and a getter and setter for each payment parameter; nothing is
 * validated, computed or signed here, so amounts, timestamps and signatures are kept as the text
 * they were given and stay null until set. signZfb and sign are separate fields, so one object can
 * hold both signature values without either overwriting the other.
 */
package app.zb.cn.zb.pay;

/**
 * 支付参数：支付宝（signZfb 为其签名）与微信（sign 为其签名）
 */
public class PayModel {
    /**
     * Separate from partnerid further down; this class neither links the two nor copies one into
     * the other.
     */
    private String partner;
    private String sellerId;
    private String service;
    private String itBPay;
    /**
     * Stored as plain text with no URL parsing or encoding in this class, and the same holds for
     * showUrl.
     */
    private String notifyUrl;
    private String inputCharset;
    private String outTradeNo;
    private String subject;
    private String body;
    /**
     * Text rather than a number, so no rounding or scale is applied here.
     */
    private String totalFee;
    private String paymentType;
    /**
     * Stored apart from the signature values; nothing here checks that it matches how signZfb or
     * sign was produced.
     */
    private String signType;
    private String signZfb;
    private String showUrl;
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The suffix is needed because package is a reserved word in Java and cannot name a field.
     */
    private String package_w;
    private String noncestr;
    /**
     * Text, not a numeric type, so the value is returned exactly as it was set.
     */
    private String timestamp;
    private String sign;

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getItBPay() {
        return itBPay;
    }

    public void setItBPay(String itBPay) {
        this.itBPay = itBPay;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getInputCharset() {
        return inputCharset;
    }

    public void setInputCharset(String inputCharset) {
        this.inputCharset = inputCharset;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSignZfb() {
        return signZfb;
    }

    public void setSignZfb(String signZfb) {
        this.signZfb = signZfb;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackage_w() {
        return package_w;
    }

    public void setPackage_w(String package_w) {
        this.package_w = package_w;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
