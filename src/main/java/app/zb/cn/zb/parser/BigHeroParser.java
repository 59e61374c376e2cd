/*
 * Turns a successful list response into a LinkedList of BigHeroModel entries and attaches it to
 * the BaseModel from BaseParser.parser, which supplies code and message. Each element of data.list
 * becomes one model. BigHeroModel is also Parcelable, so parsed entries can be passed between
 * Android components through CREATOR and writeToParcel, which share a single field order.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BigHeroParser {

	/**
	 * Returns the base model in every case; the list is attached only when code is "200" and
	 * parsing reaches the end without a JSONException.
	 */
	public static BaseModel parser(JSONObject json) {
		BaseModel obj = BaseParser.parser(json);
		try {
			if (obj.getCode().equals(BaseParser.SUCCESS_CODE)) {				
				// getJSONObject throws instead of returning null when data is absent, which lands
				// in the catch and leaves no list attached.
				JSONObject dataObject = json.getJSONObject("data");
				LinkedList<BigHeroModel> bigHeroModelList=new LinkedList<BigHeroModel>();			
				// An empty data object such as {} still attaches an empty list, so callers get a
				// list with zero entries rather than none.
				if (dataObject != null && dataObject.length() > 0) {									
					JSONArray dataArrObject = dataObject.getJSONArray("list");
					int dataLen = dataArrObject.length();
					 for (int i = 0; i < dataLen; i++) {
						 JSONObject  djo=dataArrObject.getJSONObject(i);
						 BigHeroModel hm=new  BigHeroModel();
						 // Only id is required per item; any other missing key becomes an empty
						 // string. A missing id aborts the whole parse, so a partial list is never
						 // attached.
						 hm.setId(djo.getString("id"));
						 hm.setPicurl(djo.has("picurl")?djo.getString("picurl"):"");
						 hm.setProjectname(djo.has("projectname")?djo.getString("projectname"):"");
						 hm.setDoctorname(djo.has("doctorname")?djo.getString("doctorname"):"");
						 hm.setPosition(djo.has("position")?djo.getString("position"):"");
						 hm.setHospitalname(djo.has("hospitalname")?djo.getString("hospitalname"):"");
						 hm.setYuyuenum(djo.has("yuyuenum")?djo.getString("yuyuenum"):"");
						 hm.setCasenum(djo.has("casenum")?djo.getString("casenum"):"");
						 hm.setGuimijia(djo.has("guimijia")?djo.getString("guimijia"):"");
						 hm.setPingtaijia(djo.has("pingtaijia")?djo.getString("pingtaijia"):"");
						 hm.setYuanjia(djo.has("yuanjia")?djo.getString("yuanjia"):"");
						 bigHeroModelList.add(hm);				 
					 }				 			
				}
				obj.setResultClass(bigHeroModelList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;		
		
	}


	/**
	 * Flat string holder for one list entry; numeric-looking fields such as yuyuenum and casenum
	 * stay strings exactly as received.
	 */
	public static class BigHeroModel implements Parcelable {


	private String id;
	private String picurl;
	private String projectname;
	private String doctorname;
	private String position;
	private String hospitalname;
	private String yuyuenum;
	private String casenum;
	private String guimijia;
	private String pingtaijia;
	private String yuanjia;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public String getDoctorname() {
		return doctorname;
	}

	public void setDoctorname(String doctorname) {
		this.doctorname = doctorname;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public String getYuyuenum() {
		return yuyuenum;
	}

	public void setYuyuenum(String yuyuenum) {
		this.yuyuenum = yuyuenum;
	}

	public String getCasenum() {
		return casenum;
	}

	public void setCasenum(String casenum) {
		this.casenum = casenum;
	}

	public String getGuimijia() {
		return guimijia;
	}

	public void setGuimijia(String guimijia) {
		this.guimijia = guimijia;
	}

	public String getPingtaijia() {
		return pingtaijia;
	}

	public void setPingtaijia(String pingtaijia) {
		this.pingtaijia = pingtaijia;
	}

	public String getYuanjia() {
		return yuanjia;
	}

	public void setYuanjia(String yuanjia) {
		this.yuanjia = yuanjia;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.picurl);
		dest.writeString(this.projectname);
		dest.writeString(this.doctorname);
		dest.writeString(this.position);
		dest.writeString(this.hospitalname);
		dest.writeString(this.yuyuenum);
		dest.writeString(this.casenum);
		dest.writeString(this.guimijia);
		dest.writeString(this.pingtaijia);
		dest.writeString(this.yuanjia);
	}

	public BigHeroModel() {
	}

	protected BigHeroModel(Parcel in) {
		this.id = in.readString();
		this.picurl = in.readString();
		this.projectname = in.readString();
		this.doctorname = in.readString();
		this.position = in.readString();
		this.hospitalname = in.readString();
		this.yuyuenum = in.readString();
		this.casenum = in.readString();
		this.guimijia = in.readString();
		this.pingtaijia = in.readString();
		this.yuanjia = in.readString();
	}

	/**
	 * Rebuilds entries from a Parcel through the protected constructor; newArray only allocates,
	 * leaving every slot null.
	 */
	public static final Parcelable.Creator<BigHeroModel> CREATOR = new Parcelable.Creator<BigHeroModel>() {
		@Override
		public BigHeroModel createFromParcel(Parcel source) {
			return new BigHeroModel(source);
		}

		@Override
		public BigHeroModel[] newArray(int size) {
			return new BigHeroModel[size];
		}
	};
}
}
