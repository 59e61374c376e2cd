/*
 * Builds the category list for a successful response; the attached list always begins with a
 * preselected catch-all entry, followed by the server's items.
 */
package app.zb.cn.zb.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesParser {
	
	public static BaseModel parser(JSONObject json){
		BaseModel obj = BaseParser.parser(json);
		// Catches any Exception, not only JSONException, so a missing field in any item leaves no
		// list attached.
		try {
			if(obj.getCode().equals(BaseParser.SUCCESS_CODE)){
				List<CategoriesModel> list = new ArrayList<CategoriesModel>();

				//第一条，默认选中的全部项目
				CategoriesModel categoriesModelDefault = new CategoriesModel();
				// The synthetic entry uses id "0" and is the only one with isSel true, so it
				// starts as the selected choice.
				categoriesModelDefault.setId("0");
				categoriesModelDefault.setItemname("全部项目");
				categoriesModelDefault.setItemdesc("全部项目");
				categoriesModelDefault.setIcon("");
				categoriesModelDefault.setIsSel(true);
				list.add(categoriesModelDefault);

				JSONObject dataJson = json.getJSONObject("data");
				if(dataJson != null){
					JSONArray dataArrJson = dataJson.getJSONArray("list");
					if(dataArrJson != null && dataArrJson.length() > 0){
						int dataArrJsonLen = dataArrJson.length();
						for(int i =0;i<dataArrJsonLen;i++){
							JSONObject itemJson = dataArrJson.getJSONObject(i);
							CategoriesModel categoriesModel = new CategoriesModel();
							categoriesModel.setId(itemJson.getString("id"));
							categoriesModel.setItemname(itemJson.getString("itemname"));
							categoriesModel.setItemdesc(itemJson.getString("itemdesc"));
							categoriesModel.setIcon(itemJson.getString("icon"));
							categoriesModel.setIsSel(false);

							// Items whose id is "10" are dropped; for server ids 1, 10, 12 the
							// result holds ids 0, 1, 12.
							if(!"10".equals(categoriesModel.getId())){
								list.add(categoriesModel);
							}
						}
					}
				}

				obj.setResultClass(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

}
