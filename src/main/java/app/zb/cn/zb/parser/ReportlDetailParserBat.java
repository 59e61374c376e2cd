/*
 * Turns a report-detail JSON response into a tree of Parcelable models. The tree is one
 * ReportDetailModel holding header fields and a list of ReportDetailListModel entries, and each
 * entry has its own ImageModel and CommentsModel lists. The static parser first passes the
 * response to BaseParser.parserList and reads "data"."detail" only when the returned code equals
 * BaseParser.SUCCESS_CODE. It then stores the finished tree with setResultClass. Any absent key or
 * wrong type raises JSONException, which is caught and printed, so the caller gets the model
 * without a result set by this method. Each model writes and reads its fields in one fixed order,
 * so its writeToParcel and its Parcel constructor must change together.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

import app.zb.cn.zb.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportlDetailParserBat {
    /**
     * Builds the whole tree in local variables before attaching it. A failure at any depth leaves
     * nothing on the model: for example, the third comment of the second report lacking "time"
     * discards all reports already read.
     */
    public static BaseModel parser(JSONObject json) {
        BaseModel model = BaseParser.parserList(json);
        try {
            // Parsing happens only on a success code; any other code returns the parserList model
            // unchanged. getCode() must not return null here, since only JSONException is caught
            // below.
            if (model.getCode().equals(BaseParser.SUCCESS_CODE)) {
                // getJSONObject throws JSONException when "data" is absent or is not an object,
                // which ends parsing through the catch.
                JSONObject dataObject = json.getJSONObject("data");
                ReportDetailModel reportDetailModel = new ReportDetailModel();
                if (dataObject != null) {
                    // Every header field comes from "detail". getString turns numbers and booleans
                    // into their text form, so scores and counts are kept as strings, for example
                    // 4.5 becomes "4.5".
                    JSONObject detailObject = dataObject.getJSONObject("detail");
                    reportDetailModel.setProductname(detailObject.getString("productname"));
                    reportDetailModel.setDoctorname(detailObject.getString("doctorname"));
                    reportDetailModel.setHospitalname(detailObject.getString("hospitalname"));
                    reportDetailModel.setOperatetime(detailObject.getString("operatetime"));
                    reportDetailModel.setDoctorscore(detailObject.getString("doctorscore"));
                    reportDetailModel.setHospitalscore(detailObject.getString("hospitalscore"));
                    reportDetailModel.setProductscore(detailObject.getString("productscore"));
                    reportDetailModel.setBefore(detailObject.getString("before"));
                    reportDetailModel.setAfter(detailObject.getString("after"));
                    reportDetailModel.setZan(detailObject.getString("zan"));
                    reportDetailModel.setPingjia(detailObject.getString("pingjia"));
                    reportDetailModel.setPid(detailObject.getString("pid"));
                    reportDetailModel.setDoctorid(detailObject.getString("doctorid"));

                    // Each element of "reports" becomes one ReportDetailListModel, kept in array
                    // order. An empty array gives an empty list rather than null.
                    List<ReportDetailListModel> reportDetailList = new ArrayList<>();
                    JSONArray reportDetailArray = detailObject.getJSONArray("reports");
                    if (reportDetailArray != null && reportDetailArray.length() > 0) {
                        int len = reportDetailArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject reportDetailObject = reportDetailArray.getJSONObject(i);
                            ReportDetailListModel reportDetailListModel = new ReportDetailListModel();
                            // hasupvoted is kept here as the text getString returns, whereas
                            // ReportlParser reads the field of the same name as a boolean.
                            reportDetailListModel.setReportid(reportDetailObject.getString("reportid"));
                            reportDetailListModel.setDate(reportDetailObject.getString("date"));
                            reportDetailListModel.setHasupvoted(reportDetailObject.getString("hasupvoted"));
                            reportDetailListModel.setDays(reportDetailObject.getString("days"));
                            // message is optional. When it is absent or JSON null, the setter is
                            // skipped and the field stays null; when StringUtil.isEmpty reports it
                            // empty, "" is stored instead.
                            if (!reportDetailObject.isNull("message")) {
                                reportDetailListModel.setMessage(StringUtil.isEmpty(reportDetailObject.getString("message")) ? "" : reportDetailObject.getString("message"));
                            }

                            // Unlike message, "imgs" and "comments" must be present in every
                            // report, because a missing array throws and discards the whole parse.
                            List<ImageModel> imageModelList = new ArrayList<>();
                            JSONArray imgsArr = reportDetailObject.getJSONArray("imgs");
                            if (imgsArr != null && imgsArr.length() > 0) {
                                int imgsArrLen = imgsArr.length();
                                for (int j = 0; j < imgsArrLen; j++) {
                                    JSONObject imgsObject = imgsArr.getJSONObject(j);
                                    ImageModel imageModel = new ImageModel();
                                    imageModel.setImgid(imgsObject.getString("imgid"));
                                    imageModel.setImgurl(imgsObject.getString("imgurl"));
                                    imageModelList.add(imageModel);
                                }
                            }
                            // The list is set even when empty, so a parsed entry returns a list,
                            // not null, from getImageModelList.
                            reportDetailListModel.setImageModelList(imageModelList);

                            // Comments are copied field by field in array order; a comment lacking
                            // any of its five keys aborts the parse.
                            List<CommentsModel> CommentsModelList = new ArrayList<>();
                            JSONArray commentsArr = reportDetailObject.getJSONArray("comments");
                            if (commentsArr != null && commentsArr.length() > 0) {
                                int commentsArrLen = commentsArr.length();
                                for (int h = 0; h < commentsArrLen; h++) {
                                    JSONObject commentsObject = commentsArr.getJSONObject(h);
                                    CommentsModel commentsModel = new CommentsModel();
                                    commentsModel.setCommentid(commentsObject.getString("commentid"));
                                    commentsModel.setContent(commentsObject.getString("content"));
                                    commentsModel.setUsername(commentsObject.getString("username"));
                                    commentsModel.setHeadimgurl(commentsObject.getString("headimgurl"));
                                    commentsModel.setTime(commentsObject.getString("time"));
                                    CommentsModelList.add(commentsModel);
                                }
                            }
                            // Set even when empty, matching the image list above.
                            reportDetailListModel.setCommentsModellList(CommentsModelList);
                            reportDetailList.add(reportDetailListModel);
                        }
                    }
                    reportDetailModel.setReportDetailList(reportDetailList);
                }
                // Reached only after every nested list is parsed, so the result is either the
                // complete tree or not set by this method at all.
                model.setResultClass(reportDetailModel);
            }
        } catch (JSONException e) {
            // Errors are only logged. The code on the model still equals SUCCESS_CODE, so callers
            // cannot tell from the code alone whether a result was attached.
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Header of one report detail plus its dated entries. Scores, counts and ids are stored as the
     * strings the parser read.
     */
    public static class ReportDetailModel implements Parcelable {
        /**
         * 项目名称
         */
        private String productname;
        /**
         * 所属医生
         */
        private String doctorname;
        /**
         * 所在医院
         */
        private String hospitalname;
        /**
         * 执行时间
         */

        private String operatetime;
        /**
         * 整形医生
         */

        private String doctorscore;
        /**
         * 医院
         */

        private String hospitalscore;
        /**
         * 产品
         */

        private String productscore;
        private String before;
        private String after;
        private String zan;
        private String pingjia;
        private String pid;
        private String doctorid;
        /**
         * The parser sets this, possibly to an empty list, whenever it reaches the end of the
         * detail object.
         */
        private List<ReportDetailListModel> reportDetailList;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getDoctorid() {
            return doctorid;
        }

        public void setDoctorid(String doctorid) {
            this.doctorid = doctorid;
        }

        public String getHospitalname() {
            return hospitalname;
        }

        public void setHospitalname(String hospitalname) {
            this.hospitalname = hospitalname;
        }

        public String getProductscore() {
            return productscore;
        }

        public void setProductscore(String productscore) {
            this.productscore = productscore;
        }

        public String getProductname() {
            return productname;
        }

        public void setProductname(String productname) {
            this.productname = productname;
        }

        public String getDoctorname() {
            return doctorname;
        }

        public void setDoctorname(String doctorname) {
            this.doctorname = doctorname;
        }

        public String getOperatetime() {
            return operatetime;
        }

        public void setOperatetime(String operatetime) {
            this.operatetime = operatetime;
        }

        public String getDoctorscore() {
            return doctorscore;
        }

        public void setDoctorscore(String doctorscore) {
            this.doctorscore = doctorscore;
        }

        public String getHospitalscore() {
            return hospitalscore;
        }

        public void setHospitalscore(String hospitalscore) {
            this.hospitalscore = hospitalscore;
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

        public List<ReportDetailListModel> getReportDetailList() {
            return reportDetailList;
        }

        public void setReportDetailList(List<ReportDetailListModel> reportDetailList) {
            this.reportDetailList = reportDetailList;
        }

        public ReportDetailModel() {
        }

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.productname);
            dest.writeString(this.doctorname);
            dest.writeString(this.hospitalname);
            dest.writeString(this.operatetime);
            dest.writeString(this.doctorscore);
            dest.writeString(this.hospitalscore);
            dest.writeString(this.productscore);
            dest.writeString(this.before);
            dest.writeString(this.after);
            dest.writeString(this.zan);
            dest.writeString(this.pingjia);
            dest.writeString(this.pid);
            dest.writeString(this.doctorid);
            dest.writeTypedList(this.reportDetailList);
        }

        /**
         * Restores the fields in write order. createTypedArrayList uses
         * ReportDetailListModel.CREATOR for each entry and returns null when a null list was
         * written.
         */
        protected ReportDetailModel(Parcel in) {
            this.productname = in.readString();
            this.doctorname = in.readString();
            this.hospitalname = in.readString();
            this.operatetime = in.readString();
            this.doctorscore = in.readString();
            this.hospitalscore = in.readString();
            this.productscore = in.readString();
            this.before = in.readString();
            this.after = in.readString();
            this.zan = in.readString();
            this.pingjia = in.readString();
            this.pid = in.readString();
            this.doctorid = in.readString();
            this.reportDetailList = in.createTypedArrayList(ReportDetailListModel.CREATOR);
        }

        /**
         * Android looks up this static CREATOR to rebuild the class from a Parcel, including when
         * the object is an element of a typed list.
         */
        public static final Creator<ReportDetailModel> CREATOR = new Creator<ReportDetailModel>() {
            @Override
            public ReportDetailModel createFromParcel(Parcel source) {
                return new ReportDetailModel(source);
            }

            @Override
            public ReportDetailModel[] newArray(int size) {
                return new ReportDetailModel[size];
            }
        };
    }


    /**
     * One dated report entry with its message, images and comments. Some fields are declared after
     * the accessors, but only the order in writeToParcel matters for parceling.
     */
    public static class ReportDetailListModel implements Parcelable {
        /**
         * 报告id
         */
        private String reportid;
        /**
         * 执行时间
         */

        private String date;
        /**
         * 距离第多少天
         */
        private String days;
        /**
         * 是否点过赞
         */
        private String hasupvoted;
        public String getHasupvoted() {
            return hasupvoted;
        }

        public void setHasupvoted(String hasupvoted) {
            this.hasupvoted = hasupvoted;
        }

        public String getReportid() {
            return reportid;
        }

        public void setReportid(String reportid) {
            this.reportid = reportid;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public List<ImageModel> getImageModelList() {
            return imageModelList;
        }

        public void setImageModelList(List<ImageModel> imageModelList) {
            this.imageModelList = imageModelList;
        }

        public List<CommentsModel> getCommentsModellList() {
            return commentsModellList;
        }

        public void setCommentsModellList(List<CommentsModel> commentsModellList) {
            this.commentsModellList = commentsModellList;
        }

        /**
         * 执行信息
         */
        private String message;
        // 操作图
        private List<ImageModel> imageModelList;
        //评论
        private List<CommentsModel> commentsModellList;

        public ReportDetailListModel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.reportid);
            dest.writeString(this.date);
            dest.writeString(this.days);
            dest.writeString(this.hasupvoted);
            dest.writeString(this.message);
            dest.writeTypedList(this.imageModelList);
            dest.writeTypedList(this.commentsModellList);
        }

        /**
         * Each nested list is rebuilt with its element type's CREATOR in write order. Swapping the
         * two list reads would hand image data to CommentsModel and corrupt both lists.
         */
        protected ReportDetailListModel(Parcel in) {
            this.reportid = in.readString();
            this.date = in.readString();
            this.days = in.readString();
            this.hasupvoted = in.readString();
            this.message = in.readString();
            this.imageModelList = in.createTypedArrayList(ImageModel.CREATOR);
            this.commentsModellList = in.createTypedArrayList(CommentsModel.CREATOR);
        }

        public static final Creator<ReportDetailListModel> CREATOR = new Creator<ReportDetailListModel>() {
            @Override
            public ReportDetailListModel createFromParcel(Parcel source) {
                return new ReportDetailListModel(source);
            }

            @Override
            public ReportDetailListModel[] newArray(int size) {
                return new ReportDetailListModel[size];
            }
        };
    }

    /**
     * Identifier and URL of one image attached to a report entry, both read as strings.
     */
    public static class ImageModel implements Parcelable {
        private String imgid;
        private String imgurl;

        public String getImgid() {
            return imgid;
        }

        public void setImgid(String imgid) {
            this.imgid = imgid;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imgid);
            dest.writeString(this.imgurl);
        }

        public ImageModel() {
        }

        protected ImageModel(Parcel in) {
            this.imgid = in.readString();
            this.imgurl = in.readString();
        }

        public static final Parcelable.Creator<ImageModel> CREATOR = new Parcelable.Creator<ImageModel>() {
            @Override
            public ImageModel createFromParcel(Parcel source) {
                return new ImageModel(source);
            }

            @Override
            public ImageModel[] newArray(int size) {
                return new ImageModel[size];
            }
        };
    }


    /**
     * One comment on a report entry, with its text, author name, avatar URL and time, all stored
     * as strings.
     */
    public static class CommentsModel implements Parcelable {
        private String commentid;
        private String content;
        private String headimgurl;

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public String getCommentid() {
            return commentid;
        }

        public void setCommentid(String commentid) {
            this.commentid = commentid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        private String username;
        private String time;

        public CommentsModel() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.commentid);
            dest.writeString(this.content);
            dest.writeString(this.headimgurl);
            dest.writeString(this.username);
            dest.writeString(this.time);
        }

        protected CommentsModel(Parcel in) {
            this.commentid = in.readString();
            this.content = in.readString();
            this.headimgurl = in.readString();
            this.username = in.readString();
            this.time = in.readString();
        }

        public static final Parcelable.Creator<CommentsModel> CREATOR = new Parcelable.Creator<CommentsModel>() {
            @Override
            public CommentsModel createFromParcel(Parcel source) {
                return new CommentsModel(source);
            }

            @Override
            public CommentsModel[] newArray(int size) {
                return new CommentsModel[size];
            }
        };
    }
}
