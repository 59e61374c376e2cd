/*
 * Parses a list of report summaries into a LinkedList of ReportModel, which can be passed between
 * Android components as Parcelables. parser gets the base model from BaseParser.parserList. Only
 * on BaseParser.SUCCESS_CODE does it read "data"."list" and attach the list with setResultClass. A
 * JSONException from any item is caught and printed, and the result is then not set by this
 * method.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportlParser {
    /**
     * Each element of data.list becomes one ReportModel, in array order. Only alid, before, after,
     * createtime, hasupvoted and operatetime are filled here; the other fields stay null unless
     * set elsewhere.
     */
    public static BaseModel parser(JSONObject json){
        BaseModel model = BaseParser.parserList(json);
        try {
            if(model.getCode().equals(BaseParser.SUCCESS_CODE)){
                JSONObject dataObject = json.getJSONObject("data");
                LinkedList<ReportModel> reportModelList = new LinkedList<>();
                // An empty "data" object skips the loop but still yields an empty list as the
                // result. A non-empty one must contain a "list" array, or the whole parse is
                // abandoned.
                if(dataObject != null && dataObject.length()>0){
                    JSONArray dataArrObject = dataObject.getJSONArray("list");
                    int dataLen = dataArrObject.length();
                    for(int i = 0;i<dataLen;i++){
                        JSONObject djo = dataArrObject.getJSONObject(i);
                        ReportModel hm= new ReportModel();
                        hm.setAlid(djo.getString("alid"));
                        hm.setBefore(djo.getString("before"));
                        hm.setAfter(djo.getString("after"));
                        hm.setCreatetime(djo.getString("createtime"));
                        // hasupvoted is read as a boolean here. A value that cannot be read as a
                        // boolean throws JSONException and drops every item parsed so far.
                        hm.setHasupvoted(djo.getBoolean("hasupvoted"));
                        hm.setOperatetime(djo.getString("operatetime"));
                        reportModelList.add(hm);
                    }
                }
                model.setResultClass(reportModelList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Summary of one report. Fields that parser does not fill still pass through the Parcel, as
     * null strings.
     */
    public static class ReportModel implements Parcelable {
        /**
         * 变美报告id
         */
        private String alid;

        private String before;
        private String after;
        private String projectname;
        private String operatetime;

        public String getOperatetime() {
            return operatetime;
        }

        public void setOperatetime(String operatetime) {
            this.operatetime = operatetime;
        }

        public boolean isHasupvoted() {
            return hasupvoted;
        }

        public void setHasupvoted(boolean hasupvoted) {
            this.hasupvoted = hasupvoted;
        }

        private boolean hasupvoted;

        public String getProjectname() {
            return projectname;
        }

        public void setProjectname(String projectname) {
            this.projectname = projectname;
        }

        public String getAlid() {
            return alid;
        }

        public void setAlid(String alid) {
            this.alid = alid;
        }

        public String getBefore() {
            return before;
        }

        public void setBefore(String before) {
            this.before = before;
        }

        public String getAfter() {
            return after;
        }

        public void setAfter(String after) {
            this.after = after;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPushtime() {
            return pushtime;
        }

        public void setPushtime(String pushtime) {
            this.pushtime = pushtime;
        }

        public String getZan() {
            return zan;
        }

        public void setZan(String zan) {
            this.zan = zan;
        }

        public String getPingjia() {
            return pingjia;
        }

        public void setPingjia(String pingjia) {
            this.pingjia = pingjia;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * 用户昵称
         */
        private String username;
        private String pushtime;
        /**
         * 点赞数量
         */
        private String zan;
        /**
         *  评价数量
         */
        private String pingjia;
        /**
         * 产品id
         */
        private String cid;

        private String createtime;
        /**
         * uid 用户id
         */
        private String uid;


        public ReportModel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.alid);
            dest.writeString(this.before);
            dest.writeString(this.after);
            dest.writeString(this.projectname);
            dest.writeString(this.username);
            dest.writeString(this.pushtime);
            dest.writeString(this.zan);
            dest.writeString(this.pingjia);
            dest.writeString(this.cid);
            dest.writeString(this.createtime);
            dest.writeString(this.uid);
            dest.writeByte(this.hasupvoted ? (byte) 1 : (byte) 0);
            dest.writeString(this.operatetime);
        }

        protected ReportModel(Parcel in) {
            this.alid = in.readString();
            this.before = in.readString();
            this.after = in.readString();
            this.projectname = in.readString();
            this.username = in.readString();
            this.pushtime = in.readString();
            this.zan = in.readString();
            this.pingjia = in.readString();
            this.cid = in.readString();
            this.createtime = in.readString();
            this.uid = in.readString();
            // Any non-zero byte is read back as true, which matches the 1 written for true.
            this.hasupvoted = in.readByte() != 0;
            this.operatetime = in.readString();
        }

        /**
         * Android uses this static CREATOR to rebuild ReportModel instances and arrays from a
         * Parcel.
         */
        public static final Creator<ReportModel> CREATOR = new Creator<ReportModel>() {
            @Override
            public ReportModel createFromParcel(Parcel source) {
                return new ReportModel(source);
            }

            @Override
            public ReportModel[] newArray(int size) {
                return new ReportModel[size];
            }
        };
    }
}
