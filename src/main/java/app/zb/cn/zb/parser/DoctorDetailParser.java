/*
 * Parses one doctor's detail response into a DoctorDetailModel, including two nested arrays, and
 * attaches it to the BaseModel from BaseParser.parser when the code is SUCCESS_CODE. The data
 * object supplies the scalar fields, a realstory array mapped to ReportlParser.ReportModel and a
 * projects array mapped to ProjectModel; both lists are set before the model is attached.
 * DoctorDetailModel is Parcelable, writing scalars and both typed lists in one order that its
 * Parcel constructor must mirror.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorDetailParser {

	/**
	 * Returns the base model always; the detail is attached only if every required key is present,
	 * because any JSONException skips setResultClass.
	 */
	public static BaseModel parser(JSONObject json) {
		BaseModel obj = BaseParser.parser(json);
		try {
			if (obj.getCode().equals(BaseParser.SUCCESS_CODE)) {
                JSONObject dataJson = json.getJSONObject("data");
                // getJSONObject throws rather than returning null, so a missing data key reaches
                // the catch and no detail is attached.
                if (dataJson != null){
                    DoctorDetailModel doctorDetail = new DoctorDetailModel();
                    // Required keys use getString and throw when absent; only position, ssl,
                    // workyears, nationality and trumps fall back to an empty string.
                    doctorDetail.setId(dataJson.getString("id"));
                    doctorDetail.setSignimg(dataJson.getString("signimg"));
                    doctorDetail.setDoctorname(dataJson.getString("doctorname"));
                    doctorDetail.setHospitalname(dataJson.getString("hospitalname"));
                    doctorDetail.setDoctorno(dataJson.getString("doctorno"));
                    doctorDetail.setPosition(dataJson.has("position")?dataJson.getString("position"):"");
                    doctorDetail.setManyidu(dataJson.getString("manyidu"));
                    doctorDetail.setCasenum(dataJson.getString("casenum"));
                    doctorDetail.setAnswernum(dataJson.getString("answernum"));
                    doctorDetail.setSsl(dataJson.has("ssl")?dataJson.getString("ssl"):"");
                    doctorDetail.setWorkyears(dataJson.has("workyears")?dataJson.getString("workyears"):"");
                    doctorDetail.setZan(dataJson.getString("zan"));
                    doctorDetail.setIntro(dataJson.getString("intro"));
                    doctorDetail.setIntrourl(dataJson.getString("introurl"));
                    doctorDetail.setSkills(dataJson.getString("skills"));
					doctorDetail.setNationality(dataJson.has("nationality")?dataJson.getString("nationality"):"");
					doctorDetail.setTrumps(dataJson.has("trumps")?dataJson.getString("trumps"):"");

					// realstory must exist as an array; an empty array yields an empty list, and
					// each element must carry alid, before and after.
					JSONArray dataObject = dataJson.getJSONArray("realstory");
					List<ReportlParser.ReportModel> realstoryModelList=new ArrayList<ReportlParser.ReportModel>();
					if (dataObject != null && dataObject.length() > 0) {
						int dataLen = dataObject.length();
						for (int i = 0; i < dataLen; i++) {
							JSONObject  djo=dataObject.getJSONObject(i);
							ReportlParser.ReportModel hm=new ReportlParser.ReportModel();
							hm.setAlid(djo.getString("alid"));
							hm.setBefore(djo.getString("before"));
							hm.setAfter(djo.getString("after"));
							realstoryModelList.add(hm);
						}
					}
                    doctorDetail.setRealstoryList(realstoryModelList);

                    // projects is required too, and unlike the list parsers every project key,
                    // including guimijia and yuanjia, is read with getString and so must be
                    // present.
                    JSONArray dataProjectObject = dataJson.getJSONArray("projects");
                    List<ProjectModel> projectModelList=new ArrayList<ProjectModel>();
                    if (dataProjectObject != null && dataProjectObject.length() > 0) {
                        int dataLen = dataProjectObject.length();
                        for (int i = 0; i < dataLen; i++) {
                            JSONObject  djo=dataProjectObject.getJSONObject(i);
                            ProjectModel hm=new ProjectModel();
                            hm.setId(djo.getString("id"));
                            hm.setPicurl(djo.getString("picurl"));
                            hm.setProjectname(djo.getString("projectname"));
                            hm.setDoctorname(djo.getString("doctorname"));
                            hm.setPosition(djo.getString("position"));
                            hm.setHospitalname(djo.getString("hospitalname"));
                            hm.setYuyuenum(djo.getString("yuyuenum"));
                            hm.setCasenum(djo.getString("casenum"));
                            hm.setGuimijia(djo.getString("guimijia"));
                            hm.setPingtaijia(djo.getString("pingtaijia"));
                            hm.setYuanjia(djo.getString("yuanjia"));
                            projectModelList.add(hm);
                        }
                    }
                    doctorDetail.setProjectsList(projectModelList);
					// The model is attached only after both lists are set, so a detail returned by
					// this parser has non-null lists, possibly empty.
					obj.setResultClass(doctorDetail);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Holds every detail field as a string plus the two nested lists; the setters store the given
	 * list objects directly.
	 */
	public static class DoctorDetailModel implements Parcelable{
		private String id;
		private String signimg;
		private String doctorname;
		private String hospitalname;
		private String doctorno;
		private String position;
		private String manyidu;
		private String casenum;
		private String answernum;
		private String zan;
		private String intro;
		private String introurl;
		private String skills;
		private String trumps;//擅长经历
		private String nationality;//国籍
		/**
		 * Filled from the realstory array; this parser sets only alid, before and after on each
		 * element.
		 */
		private List<ReportlParser.ReportModel> realstoryList;
		/**
		 * Filled from the projects array with all eleven project fields.
		 */
		private List<ProjectModel> projectsList;
		private String ssl;//美誉度
		private String workyears;//工作年限

		public String getNationality() {
			return nationality;
		}

		public void setNationality(String nationality) {
			this.nationality = nationality;
		}

		public String getTrumps() {
			return trumps;
		}

		public void setTrumps(String trumps) {
			this.trumps = trumps;
		}

		public String getSsl() {
			return ssl;
		}

		public void setSsl(String ssl) {
			this.ssl = ssl;
		}

		public String getWorkyears() {
			return workyears;
		}

		public void setWorkyears(String workyears) {
			this.workyears = workyears;
		}

		public String getIntrourl() {
			return introurl;
		}

		public void setIntrourl(String introurl) {
			this.introurl = introurl;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSignimg() {
            return signimg;
        }

        public void setSignimg(String signimg) {
            this.signimg = signimg;
        }

        public String getDoctorname() {
            return doctorname;
        }

        public void setDoctorname(String doctorname) {
            this.doctorname = doctorname;
        }

        public String getHospitalname() {
            return hospitalname;
        }

        public void setHospitalname(String hospitalname) {
            this.hospitalname = hospitalname;
        }

        public String getDoctorno() {
            return doctorno;
        }

        public void setDoctorno(String doctorno) {
            this.doctorno = doctorno;
        }

        public String getManyidu() {
            return manyidu;
        }

        public void setManyidu(String manyidu) {
            this.manyidu = manyidu;
        }

        public String getCasenum() {
            return casenum;
        }

        public void setCasenum(String casenum) {
            this.casenum = casenum;
        }

        public String getAnswernum() {
            return answernum;
        }

        public void setAnswernum(String answernum) {
            this.answernum = answernum;
        }

        public String getZan() {
            return zan;
        }

        public void setZan(String zan) {
            this.zan = zan;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getSkills() {
            return skills;
        }

        public void setSkills(String skills) {
            this.skills = skills;
        }

        public List<ReportlParser.ReportModel> getRealstoryList() {
            return realstoryList;
        }

        public void setRealstoryList(List<ReportlParser.ReportModel> realstoryList) {
            this.realstoryList = realstoryList;
        }

        public List<ProjectModel> getProjectsList() {
            return projectsList;
        }

        public void setProjectsList(List<ProjectModel> projectsList) {
            this.projectsList = projectsList;
        }

        public DoctorDetailModel() {
        }

        @Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes in this fixed order: the thirteen strings from id to skills, then trumps and
		 * nationality, the two typed lists, then ssl and workyears; this differs from the field
		 * declaration order but matches the Parcel constructor.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.id);
			dest.writeString(this.signimg);
			dest.writeString(this.doctorname);
			dest.writeString(this.hospitalname);
			dest.writeString(this.doctorno);
			dest.writeString(this.position);
			dest.writeString(this.manyidu);
			dest.writeString(this.casenum);
			dest.writeString(this.answernum);
			dest.writeString(this.zan);
			dest.writeString(this.intro);
			dest.writeString(this.introurl);
			dest.writeString(this.skills);
			dest.writeString(this.trumps);
			dest.writeString(this.nationality);
			// writeTypedList flattens each element with its own writeToParcel, so the element
			// classes must stay Parcelable and their CREATORs must read what they write.
			dest.writeTypedList(this.realstoryList);
			dest.writeTypedList(this.projectsList);
			dest.writeString(this.ssl);
			dest.writeString(this.workyears);
		}

		/**
		 * Mirrors writeToParcel step for step; the lists are rebuilt with createTypedArrayList
		 * using each element type's CREATOR, so the list reads must stay between nationality and
		 * ssl.
		 */
		protected DoctorDetailModel(Parcel in) {
			this.id = in.readString();
			this.signimg = in.readString();
			this.doctorname = in.readString();
			this.hospitalname = in.readString();
			this.doctorno = in.readString();
			this.position = in.readString();
			this.manyidu = in.readString();
			this.casenum = in.readString();
			this.answernum = in.readString();
			this.zan = in.readString();
			this.intro = in.readString();
			this.introurl = in.readString();
			this.skills = in.readString();
			this.trumps = in.readString();
			this.nationality = in.readString();
			this.realstoryList = in.createTypedArrayList(ReportlParser.ReportModel.CREATOR);
			this.projectsList = in.createTypedArrayList(ProjectModel.CREATOR);
			this.ssl = in.readString();
			this.workyears = in.readString();
		}

		/**
		 * Lets the platform recreate a detail from a Parcel through the protected constructor;
		 * newArray only allocates an array of nulls.
		 */
		public static final Parcelable.Creator<DoctorDetailModel> CREATOR = new Parcelable.Creator<DoctorDetailModel>() {
			@Override
			public DoctorDetailModel createFromParcel(Parcel source) {
				return new DoctorDetailModel(source);
			}

			@Override
			public DoctorDetailModel[] newArray(int size) {
				return new DoctorDetailModel[size];
			}
		};
	}

}
