/*
 * Reads the shared status fields of a JSON response into a BaseModel, which the per-screen parsers
 * then fill with results when the code equals SUCCESS_CODE.
 */
package app.zb.cn.zb.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据返回，基础类
 */
public class BaseParser {
	
	public static final String SUCCESS_CODE = "200";
	
	/**
	 * 默认解析
     */
	public static BaseModel parser(JSONObject json){
		BaseModel obj = new BaseModel();
		try {
			obj.setCode(json.getString("code"));
			// A missing message becomes an empty string rather than an error.
			obj.setDesc(json.has("message") ? json.getString("message") : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 默认解析,带分页
     */
	public static BaseModel parserList(JSONObject json){
		BaseModel obj = new BaseModel();
		try {
			obj.setCode(json.getString("code"));
			obj.setDesc(json.has("message") ? json.getString("message") : "");
			if(json.has("page")){
				// If page exists but lacks hasmore, the exception is caught after code and desc
				// were already set, so hasMore is left unset.
				obj.setHasMore(json.getJSONObject("page").getBoolean("hasmore"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
