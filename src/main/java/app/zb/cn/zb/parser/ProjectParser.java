/*
 * Turns project-list responses into a LinkedList of ProjectModel rows and attaches it to a model
 * built by BaseParser.parserList. parser reads general list entries; parserSuccessProjects reads a
 * smaller entry shape keyed by "pid". Both attach a list, possibly empty, whenever the code equals
 * BaseParser.SUCCESS_CODE. A JSONException inside the loop is printed and leaves the model without
 * any list, discarding entries read so far.
 */
package app.zb.cn.zb.parser;

import app.zb.cn.zb.utils.BigDecimalUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectParser {
    public static BaseModel parser(JSONObject json) {
        BaseModel model = BaseParser.parserList(json);
        try {
            if (model.getCode().equals(BaseParser.SUCCESS_CODE)) {
                JSONObject dataObject = json.getJSONObject("data");
                LinkedList<ProjectModel> projectModelList = new LinkedList<ProjectModel>();
                // An empty data object produces an empty list that is still attached. A non-empty
                // one must contain "list", or getJSONArray throws.
                if (dataObject != null && dataObject.length() > 0) {
                    JSONArray dataArrObject = dataObject.getJSONArray("list");
                    int dataLen = dataArrObject.length();
                    for (int i = 0; i < dataLen; i++) {

                        JSONObject djo = dataArrObject.getJSONObject(i);
                        ProjectModel hm = new ProjectModel();
                        // Only "id" is required. Every other string key falls back to an empty
                        // string when absent, so sparse entries still become rows.
                        hm.setId(djo.getString("id"));
                        hm.setPicurl(djo.has("picurl") ? djo.getString("picurl") : "");
                        hm.setProjectname(djo.has("projectname") ? djo.getString("projectname") : "");
                        hm.setDoctorname(djo.has("doctorname") ? djo.getString("doctorname") : "");
                        hm.setPosition(djo.has("position") ? djo.getString("position") : "");
                        hm.setHospitalname(djo.has("hospitalname") ? djo.getString("hospitalname") : "");
                        hm.setYuyuenum(djo.has("yuyuenum") ? djo.getString("yuyuenum") : "");
                        hm.setCasenum(djo.has("casenum") ? djo.getString("casenum") : "");
                        // Missing prices go to formatPrice as an empty string. The stored value is
                        // whatever formatPrice returns for that input.
                        hm.setGuimijia(BigDecimalUtil.formatPrice(djo.has("guimijia") ? djo.getString("guimijia") : ""));
                        hm.setPingtaijia(BigDecimalUtil.formatPrice(djo.has("pingtaijia") ? djo.getString("pingtaijia") : ""));
                        hm.setYuanjia(BigDecimalUtil.formatPrice(djo.has("yuanjia") ? djo.getString("yuanjia") : ""));

                        // A missing flag becomes 0 and a missing flag image becomes an empty
                        // string, matching ProjectDetailParser.
                        hm.setFlag(djo.has("flag") ? djo.getInt("flag") : 0);
                        hm.setFlagImg(djo.has("flagimg") ? djo.getString("flagimg") : "");

                        projectModelList.add(hm);
                    }
                }
                // Set inside the success branch, so a non-success code leaves the result
                // untouched.
                model.setResultClass(projectModelList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Parses the successful-project list. Each entry's "pid" is required and becomes the model id,
     * and only picurl, projectname, doctorname and hospitalname are copied. Position, counts,
     * prices and flagImg stay null, and flag stays 0.
     */
    public static BaseModel parserSuccessProjects(JSONObject json) {
        BaseModel model = BaseParser.parserList(json);
        try {
            if (model.getCode().equals(BaseParser.SUCCESS_CODE)) {
                JSONObject dataObject = json.getJSONObject("data");
                LinkedList<ProjectModel> projectModelList = new LinkedList<ProjectModel>();
                if (dataObject != null && dataObject.length() > 0) {
                    JSONArray dataArrObject = dataObject.getJSONArray("list");
                    int dataLen = dataArrObject.length();
                    for (int i = 0; i < dataLen; i++) {
                        JSONObject djo = dataArrObject.getJSONObject(i);
                        ProjectModel hm = new ProjectModel();
                        hm.setId(djo.getString("pid"));
                        hm.setPicurl(djo.has("picurl") ? djo.getString("picurl") : "");
                        hm.setProjectname(djo.has("projectname") ? djo.getString("projectname") : "");
                        hm.setDoctorname(djo.has("doctorname") ? djo.getString("doctorname") : "");

                        hm.setHospitalname(djo.has("hospitalname") ? djo.getString("hospitalname") : "");
                        // Every row from this endpoint starts out selected; rows from parser start
                        // unselected.
                        hm.setSelectCB(true);
                        projectModelList.add(hm);
                    }
                }
                model.setResultClass(projectModelList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }
}
