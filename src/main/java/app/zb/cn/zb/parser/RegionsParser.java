/*
 * Builds the city list for a region picker. A fixed "全部城市" entry always comes first, followed by
 * one RegionsModel for each string in data.list. Lenient opt lookups mean a success response
 * without data or list still yields a one-entry list.
 */
package app.zb.cn.zb.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  获取 城市列表
 */
public class RegionsParser {
    //获取城市列表
    public static BaseModel parser(JSONObject json) {
        BaseModel model = BaseParser.parser(json);
        try {
            if (model.getCode().equals(BaseParser.SUCCESS_CODE)) {
                List<RegionsModel> list = new ArrayList<RegionsModel>();
                // The default entry has only cityname set, so any other RegionsModel field on it
                // keeps its default value.
                RegionsModel regionsModelDefault = new RegionsModel();
                regionsModelDefault.setCityname("全部城市");
                list.add(regionsModelDefault);//添加一个 全部城市
                // optJSONObject and optJSONArray return null instead of throwing, so a missing
                // data object or list just skips the loop.
                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null){
                    JSONArray dataArrJson = dataJson.optJSONArray("list");
                    if (dataArrJson != null && dataArrJson.length() > 0){
                        int dataArrJsonLen = dataArrJson.length();
                        for (int i = 0 ; i < dataArrJsonLen; i++){
                            RegionsModel regionsModel = new RegionsModel();
                            // Each array element is read as a plain string city name, not as an
                            // object.
                            regionsModel.setCityname(dataArrJson.getString(i));
                            list.add(regionsModel);
                        }
                    }
                }
                model.setResultClass(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
}
