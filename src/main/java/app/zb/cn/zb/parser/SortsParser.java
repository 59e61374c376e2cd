/*
 * Reads the sort options from a response. When BaseParser.parser returns BaseParser.SUCCESS_CODE,
 * each item of data.list becomes a SortsModel holding its sorttype and sortname, and the list is
 * stored with setResultClass.
 */
package app.zb.cn.zb.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortsParser {
    public static BaseModel parser(JSONObject json){
        BaseModel model = BaseParser.parser(json);
        try {
            if(model.getCode().equals(BaseParser.SUCCESS_CODE)){
                List<SortsModel> list = new ArrayList<>();
                JSONObject dataJson = json.getJSONObject("data");
                if(dataJson!=null){
                    JSONArray dataArrJson = dataJson.getJSONArray("list");
                    if(dataArrJson!=null && dataArrJson.length()>0){
                        int dataArrJsonLen = dataArrJson.length();
                        for(int i = 0;i< dataArrJsonLen;i++){
                            JSONObject itemJson = dataArrJson.getJSONObject(i);
                            SortsModel sortsModel = new SortsModel();
                            sortsModel.setSorttype(itemJson.getString("sorttype"));
                            sortsModel.setSortname(itemJson.getString("sortname"));
                            list.add(sortsModel);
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
