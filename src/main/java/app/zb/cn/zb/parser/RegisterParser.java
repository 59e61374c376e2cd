/*
 * Parses the user returned after registration into a UserModel and attaches it when the code
 * equals BaseParser.SUCCESS_CODE. "uid", "result" and "onbestie" are required. The other profile
 * keys become empty strings when they are absent or JSON null. Any exception is printed, and the
 * model is returned without a UserModel.
 */
package app.zb.cn.zb.parser;

import org.json.JSONObject;

/**
 *
 * 注册解析
 */
public class RegisterParser {
    public static BaseModel parser(JSONObject json) {
        BaseModel model = BaseParser.parser(json);
        try {
            if (model.getCode().equals(BaseParser.SUCCESS_CODE)) {
                // getJSONObject throws when "data" is missing, so a success response without it
                // reaches the catch and carries no result.
                JSONObject dataJson = json.getJSONObject("data");
                UserModel userModel = new UserModel();
                userModel.setUid(dataJson.getString("uid"));
                // isNull is true both for an absent key and for an explicit JSON null. Either case
                // stores "" instead of throwing.
                userModel.setNickname(dataJson.isNull("nickname") ? "" : dataJson.getString("nickname"));
                userModel.setGender(dataJson.isNull("gender") ? "" : dataJson.getString("gender"));
                userModel.setBirth(dataJson.isNull("birth") ? "" : dataJson.getString("birth"));
                userModel.setProvince(dataJson.isNull("province") ? "" : dataJson.getString("province"));
                userModel.setCity(dataJson.isNull("city") ? "" : dataJson.getString("city"));
                userModel.setMobileno(dataJson.isNull("mobileno") ? "" : dataJson.getString("mobileno"));
                // Unlike the optional fields, "result" and "onbestie" use plain getString. If
                // either is absent, the whole parse is abandoned.
                userModel.setResult(dataJson.getString("result"));
                userModel.setOnbestie(dataJson.getString("onbestie"));
                userModel.setEasemobno(dataJson.isNull("easemobno") ? "" : dataJson.getString("easemobno"));
                userModel.setInvitermobileno(dataJson.isNull("invitermobileno") ? "" : dataJson.getString("invitermobileno"));//邀请人手机号
                model.setResultClass(userModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
