/*
 * Builds a UserModel from the data object of a login response and attaches it to the BaseModel
 * from BaseParser.parser, but only when the code equals BaseParser.SUCCESS_CODE.
 */
package app.zb.cn.zb.parser;

import org.json.JSONObject;

/**
 * 登录解析
 */
public class LoginParser
{
	public static BaseModel parser(JSONObject json)
	{
		JSONObject dataJson;
		BaseModel bm = BaseParser.parser(json);
		try
		{
			if (bm.getCode().equals(BaseParser.SUCCESS_CODE))
			{
				dataJson = json.getJSONObject("data");
				UserModel userModel = new UserModel();
				// uid, result and onbestie throw if absent. The isNull guards turn both a missing
				// key and an explicit JSON null into an empty string, whereas headimg uses has,
				// which checks only that the key exists.
				userModel.setUid(dataJson.getString("uid"));
				userModel.setNickname(dataJson.isNull("nickname") ? "" : dataJson.getString("nickname"));
				userModel.setGender(dataJson.isNull("gender") ? "" : dataJson.getString("gender"));
				userModel.setBirth(dataJson.isNull("birth") ? "" : dataJson.getString("birth"));
				userModel.setProvince(dataJson.isNull("province") ? "" : dataJson.getString("province"));
				userModel.setCity(dataJson.isNull("city") ? "" : dataJson.getString("city"));
				userModel.setMobileno(dataJson.isNull("mobileno") ? "" : dataJson.getString("mobileno"));
				userModel.setResult(dataJson.getString("result"));
				userModel.setEasemobno(dataJson.isNull("easemobno") ? "" : dataJson.getString("easemobno"));
				userModel.setHeadimg(dataJson.has("headimg") ? dataJson.getString("headimg") : "");
				userModel.setOnbestie(dataJson.getString("onbestie"));
				userModel.setInvitermobileno(dataJson.isNull("invitermobileno") ? "" : dataJson.getString("invitermobileno"));
				bm.setResultClass(userModel);
			}
		}
		catch (Exception e)
		{
			// This catch covers any Exception, not only JSONException, so runtime errors are also
			// printed and the BaseModel comes back without a UserModel.
			e.printStackTrace();
		}
		return bm;
	}
}
