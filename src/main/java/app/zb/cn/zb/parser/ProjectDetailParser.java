/*
 * Parses a single project's detail response into a ProjectDetailModel, including its list of
 * real-story reports, and attaches it to the base model. BaseParser.parser builds the model first,
 * and the detail is filled only when the code equals BaseParser.SUCCESS_CODE. ProjectDetailModel
 * is Parcelable, so it can be passed between Android components. Its writeToParcel and Parcel
 * constructor must handle the same fields in the same order, and the nested report list relies on
 * ReportlParser.ReportModel.CREATOR.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

import app.zb.cn.zb.utils.BigDecimalUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailParser {

    /**
     * Most keys are read with getString and are required. A missing key throws JSONException,
     * which is caught at the end, and the model is returned without a ProjectDetailModel. Only
     * "flag" and "flagimg" are optional.
     */
    public static BaseModel parser(JSONObject json) {
        BaseModel model = BaseParser.parser(json);
        try {
            if (model.getCode().equals(BaseParser.SUCCESS_CODE)) {
                JSONObject dataJson = json.getJSONObject("data");
                if (dataJson != null) {
                    ProjectDetailModel projectDetail = new ProjectDetailModel();
                    projectDetail.setPid(dataJson.getString("pid"));
                    projectDetail.setItemname(dataJson.getString("itemname"));
                    projectDetail.setPicurl(dataJson.getString("picurl"));
                    // The three prices, and later the foregift and escort fee, pass through
                    // BigDecimalUtil.formatPrice before they are stored, so the model holds
                    // formatted strings rather than raw JSON values.
                    projectDetail.setGuimijia(BigDecimalUtil.formatPrice(dataJson.getString("guimijia")));
                    projectDetail.setPingtaijia(BigDecimalUtil.formatPrice(dataJson.getString("pingtaijia")));
                    projectDetail.setYuanjia(BigDecimalUtil.formatPrice(dataJson.getString("yuanjia")));
                    projectDetail.setTotaldays(dataJson.getString("totaldays"));
                    projectDetail.setDoctorid(dataJson.getString("doctorid"));
                    projectDetail.setDoctorinfo(dataJson.getString("doctorinfo"));
                    projectDetail.setHospitalname(dataJson.getString("hospitalname"));
                    projectDetail.setAddress(dataJson.getString("address"));
                    projectDetail.setForegift(BigDecimalUtil.formatPrice(dataJson.getString("foregift")));
                    projectDetail.setEscortfees(BigDecimalUtil.formatPrice(dataJson.getString("escortfees")));
                    // An absent "flag" becomes 0 and an absent "flagimg" becomes an empty string,
                    // so the detail still parses for responses without them.
                    projectDetail.setFlag(dataJson.has("flag") ? dataJson.getInt("flag") : 0);
                    projectDetail.setFlagImg(dataJson.has("flagimg") ? dataJson.getString("flagimg") : "");
                    projectDetail.setServiceinfo(dataJson.getString("serviceinfo"));

                    // getJSONArray throws when "realstory" is absent, so this key is required even
                    // though the list may be empty.
                    JSONArray realstoryArray = dataJson.getJSONArray("realstory");
                    List<ReportlParser.ReportModel> realstoryModelList = new ArrayList<>();
                    // An empty array skips the loop and leaves realstoryModelList empty but
                    // non-null. As a result, getReportModelList never returns null for a detail
                    // built here.
                    if (realstoryArray != null && realstoryArray.length() > 0) {
                        int dataLen = realstoryArray.length();
                        for (int i = 0; i < dataLen; i++) {
                            // Each story object must carry all seven keys. One incomplete entry
                            // aborts the whole parse through the catch, not just that entry.
                            JSONObject djo = realstoryArray.getJSONObject(i);
                            ReportlParser.ReportModel hm = new ReportlParser.ReportModel();
                            hm.setAlid(djo.getString("alid"));
                            hm.setBefore(djo.getString("before"));
                            hm.setAfter(djo.getString("after"));
                            hm.setUsername(djo.getString("username"));
                            hm.setPushtime(djo.getString("pushtime"));
                            hm.setPingjia(djo.getString("pingjia"));
                            hm.setZan(djo.getString("zan"));
                            realstoryModelList.add(hm);
                        }
                    }
                    projectDetail.setReportModelList(realstoryModelList);
                    model.setResultClass(projectDetail);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Holds one project's detail as parsed above. Prices are kept as already-formatted strings.
     */
    public static class ProjectDetailModel implements Parcelable {

        private String pid;
        private String itemname;
        private String picurl;
        private String guimijia;
        private String pingtaijia;
        private String yuanjia;
        private String totaldays;
        private String doctorid;
        private String doctorinfo;
        private String hospitalname;
        private String address;
        private String foregift;
        private String escortfees;
        private String serviceinfo;
        /**
         * Integer read from the "flag" key, defaulting to 0 when the response omits it.
         */
        private int flag; // 标记
        private String flagImg;


        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public String getFlagImg() {
            return flagImg;
        }

        public void setFlagImg(String flagImg) {
            this.flagImg = flagImg;
        }

        public String getDoctorid() {
            return doctorid;
        }

        public void setDoctorid(String doctorid) {
            this.doctorid = doctorid;
        }

        /**
         * Filled by the parser with the real-story reports, in the order they appear in the JSON
         * array.
         */
        private List<ReportlParser.ReportModel> reportModelList;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getItemname() {
            return itemname;
        }

        public void setItemname(String itemname) {
            this.itemname = itemname;
        }

        public String getPicurl() {
            return picurl;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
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

        public String getTotaldays() {
            return totaldays;
        }

        public void setTotaldays(String totaldays) {
            this.totaldays = totaldays;
        }

        public String getDoctorinfo() {
            return doctorinfo;
        }

        public void setDoctorinfo(String doctorinfo) {
            this.doctorinfo = doctorinfo;
        }

        public String getHospitalname() {
            return hospitalname;
        }

        public void setHospitalname(String hospitalname) {
            this.hospitalname = hospitalname;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getForegift() {
            return foregift;
        }

        public void setForegift(String foregift) {
            this.foregift = foregift;
        }

        public String getEscortfees() {
            return escortfees;
        }

        public void setEscortfees(String escortfees) {
            this.escortfees = escortfees;
        }

        public String getServiceinfo() {
            return serviceinfo;
        }

        public void setServiceinfo(String serviceinfo) {
            this.serviceinfo = serviceinfo;
        }

        public List<ReportlParser.ReportModel> getReportModelList() {
            return reportModelList;
        }

        public void setReportModelList(List<ReportlParser.ReportModel> reportModelList) {
            this.reportModelList = reportModelList;
        }

        public ProjectDetailModel() {
        }


        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here is the contract for the Parcel constructor below. Adding a field
         * means writing it and reading it at the same position in both places, or later fields
         * will be read into the wrong members.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.pid);
            dest.writeString(this.itemname);
            dest.writeString(this.picurl);
            dest.writeString(this.guimijia);
            dest.writeString(this.pingtaijia);
            dest.writeString(this.yuanjia);
            dest.writeString(this.totaldays);
            dest.writeString(this.doctorid);
            dest.writeString(this.doctorinfo);
            dest.writeString(this.hospitalname);
            dest.writeString(this.address);
            dest.writeString(this.foregift);
            dest.writeString(this.escortfees);
            dest.writeString(this.serviceinfo);
            dest.writeInt(this.flag);
            dest.writeString(this.flagImg);
            // Written as a typed list, so the reader has to rebuild it with the matching CREATOR.
            dest.writeTypedList(this.reportModelList);
        }

        /**
         * Reads the fields back in exactly the order writeToParcel wrote them: fourteen strings,
         * then the flag int, flagImg, and the report list.
         */
        protected ProjectDetailModel(Parcel in) {
            this.pid = in.readString();
            this.itemname = in.readString();
            this.picurl = in.readString();
            this.guimijia = in.readString();
            this.pingtaijia = in.readString();
            this.yuanjia = in.readString();
            this.totaldays = in.readString();
            this.doctorid = in.readString();
            this.doctorinfo = in.readString();
            this.hospitalname = in.readString();
            this.address = in.readString();
            this.foregift = in.readString();
            this.escortfees = in.readString();
            this.serviceinfo = in.readString();
            this.flag = in.readInt();
            this.flagImg = in.readString();
            // Rebuilds the report list as an ArrayList by calling ReportModel.CREATOR for each
            // element.
            this.reportModelList = in.createTypedArrayList(ReportlParser.ReportModel.CREATOR);
        }

        /**
         * Required by the Parcelable contract; Android uses it to recreate ProjectDetailModel
         * instances and arrays from a parcel.
         */
        public static final Parcelable.Creator<ProjectDetailModel> CREATOR = new Parcelable.Creator<ProjectDetailModel>() {
            @Override
            public ProjectDetailModel createFromParcel(Parcel source) {
                return new ProjectDetailModel(source);
            }

            @Override
            public ProjectDetailModel[] newArray(int size) {
                return new ProjectDetailModel[size];
            }
        };
    }


}
