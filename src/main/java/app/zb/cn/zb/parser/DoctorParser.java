/*
 * Parses a paged doctor list: BaseParser.parserList supplies code, message and the hasmore flag,
 * and each element of data.list becomes a DoctorModel in a LinkedList attached on success.
 */
package app.zb.cn.zb.parser;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorParser {

	public static BaseModel parser(JSONObject json) {
		// Uses parserList rather than parser, so the returned model also tells callers whether
		// another page exists.
		BaseModel obj = BaseParser.parserList(json);
		try {
			if (obj.getCode().equals(BaseParser.SUCCESS_CODE)) {				
				JSONObject dataObject = json.getJSONObject("data");
				LinkedList<DoctorModel> doctorModelList=new LinkedList<DoctorModel>();			
				// An empty data object attaches an empty list, which differs from a failed parse
				// where no list is attached at all.
				if (dataObject != null && dataObject.length() > 0) {									
					JSONArray dataArrObject = dataObject.getJSONArray("list");
					int dataLen = dataArrObject.length();
					 for (int i = 0; i < dataLen; i++) {
						 JSONObject  djo=dataArrObject.getJSONObject(i);
						 DoctorModel hm=new  DoctorModel();
						 // Only id is required per doctor; the other twelve keys default to an
						 // empty string, and a missing id stops the parse before any list is
						 // attached.
						 hm.setId(djo.getString("id"));
						 hm.setPicurl(djo.has("picurl")?djo.getString("picurl"):"");
						 hm.setDoctorname(djo.has("doctorname")?djo.getString("doctorname"):"");
						 hm.setHospitalname(djo.has("hospitalname")?djo.getString("hospitalname"):"");
						 hm.setPosition(djo.has("position")?djo.getString("position"):"");
						 hm.setSkills(djo.has("skills")?djo.getString("skills"):"");
						 hm.setTrumps(djo.has("trumps")?djo.getString("trumps"):"");
						 hm.setManyidu(djo.has("manyidu")?djo.getString("manyidu"):"");
						 hm.setCasenum(djo.has("casenum")?djo.getString("casenum"):"");
						 hm.setAnswernum(djo.has("answernum")?djo.getString("answernum"):"");
						 hm.setSsl(djo.has("ssl")?djo.getString("ssl"):"");
						 hm.setWorkyears(djo.has("workyears")?djo.getString("workyears"):"");
						 hm.setNationality(djo.has("nationality")?djo.getString("nationality"):"");
						 doctorModelList.add(hm);
					 }				 			
				}
				obj.setResultClass(doctorModelList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;		
		
	}	

}
