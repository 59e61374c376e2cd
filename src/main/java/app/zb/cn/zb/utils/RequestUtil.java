/*
 * Builds the loopj RequestParams for each server call. Every builder begins from getBaseRequest,
 * either directly or through getPage, getReportDetail, getProjectDetail, getDoctorDetail or
 * getOrderGetUserEvaluate, and then adds its own keys. Some public builders just return another
 * builder's result, so their parameters are identical, for example getCollectProject and
 * getProjectDetail, or getCaseDelete, getCaseUpvote and getReportDetail. Optional files go through
 * putFile, which attaches a part only when the path names an existing file.
 */
package app.zb.cn.zb.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 请求参数
 * Every request carries the logged-in user's "uid" (empty for a guest); files are sent as multipart parts.
 */
public class RequestUtil {

	/**
	 * 基础参数
	 */
	public static RequestParams getBaseRequest(Context context) {
		RequestParams params = new RequestParams();
		// Read from the uId preference at build time, so params built after AppUtil.exitApp
		// removes that key carry an empty uid.
		params.put("uid", AppUtil.getParam("uId", ""));
		return params;
	}

	/**
	 * 附件：只发送存在的文件
	 */
	private static void putFile(RequestParams params, String key, String path) {
		// An empty path, a directory or a file that does not exist is skipped, so the request goes
		// out without that part instead of failing.
		if (!StringUtil.isEmpty(path) && new File(path).isFile()) {
			try {
				params.put(key, new File(path));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public static RequestParams getSystemRegister(Context context) {
		RequestParams params = getBaseRequest(context);
		// ANDROID_ID comes from Settings.Secure, and appversion is the versionCode as text, or "0"
		// when the package lookup fails.
		params.put("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		params.put("devicetype", "android");
		params.put("devicemodel", Build.MODEL);
		params.put("osversion", Build.VERSION.RELEASE);
		params.put("appversion", CommonUtil.getVersionCode(context, 0) + "");
		return params;
	}

	public static RequestParams getLogin(Context context, String mobileno, String password) {
		RequestParams params = getBaseRequest(context);
		params.put("mobileno", mobileno);
		params.put("password", password);
		return params;
	}

	public static RequestParams getBind(Context context) {
		RequestParams params = getBaseRequest(context);
		// Sends the value saved under easemobUserName, or an empty string if nothing was saved.
		params.put("easemobno", AppUtil.getParam("easemobUserName", ""));
		return params;
	}

	/**
	 * @param type 1 注册，3 找回密码
	 */
	public static RequestParams getVCode(Context context, String mobileno, int type) {
		RequestParams params = getBaseRequest(context);
		params.put("mobileno", mobileno);
		// The int goes as decimal text; values other than 1 and 3 are not rejected here.
		params.put("type", type + "");
		return params;
	}

	public static RequestParams getReg(Context context, String mobileno, String password, String vcode, String invitermobileno) {
		RequestParams params = getBaseRequest(context);
		params.put("mobileno", mobileno);
		params.put("password", password);
		params.put("vcode", vcode);
		params.put("invitermobileno", invitermobileno);
		return params;
	}

	public static RequestParams getForgetPassword(Context context, String mobileno, String password, String vcode) {
		RequestParams params = getBaseRequest(context);
		params.put("mobileno", mobileno);
		params.put("password", password);
		params.put("vcode", vcode);
		return params;
	}

	/**
	 * @param paytype 1 微信，2 支付宝
	 */
	public static RequestParams getPayParamsOrder(Context context, String oid, String paytype) {
		RequestParams params = getBaseRequest(context);
		params.put("oid", oid);
		params.put("paytype", paytype);
		return params;
	}

	public static RequestParams getSearchProject(Context context, String itemid, String subitemid, String city, String keyword, String sorttype, String page, String pagesize) {
		// Builds the same parameters as getSearchDoctor, since both delegate to getSearch.
		return getSearch(context, itemid, subitemid, city, keyword, sorttype, page, pagesize);
	}

	public static RequestParams getSearchDoctor(Context context, String itemid, String subitemid, String city, String keyword, String sorttype, String page, String pagesize) {
		return getSearch(context, itemid, subitemid, city, keyword, sorttype, page, pagesize);
	}

	private static RequestParams getSearch(Context context, String itemid, String subitemid, String city, String keyword, String sorttype, String page, String pagesize) {
		// The page fields come from getPage, so a search carries uid, page, pagesize and the five
		// filters.
		RequestParams params = getPage(context, page, pagesize);
		params.put("itemid", itemid);
		params.put("subitemid", subitemid);
		params.put("city", city);
		params.put("keyword", keyword);
		params.put("sorttype", sorttype);
		return params;
	}

	private static RequestParams getPage(Context context, String page, String pagesize) {
		// Shared start for every paged list: uid plus page and pagesize, passed on as the strings
		// given.
		RequestParams params = getBaseRequest(context);
		params.put("page", page);
		params.put("pagesize", pagesize);
		return params;
	}

	public static RequestParams getRegions(Context context) {
		return getBaseRequest(context);
	}

	public static RequestParams getCategories(Context context, String parentid) {
		RequestParams params = getBaseRequest(context);
		params.put("parentid", parentid);
		return params;
	}

	public static RequestParams getSorts(Context context) {
		return getBaseRequest(context);
	}

	public static RequestParams getSearchReport(Context context, String itemid, String keyword, String sorttype, String page, String pagesize) {
		RequestParams params = getPage(context, page, pagesize);
		params.put("itemid", itemid);
		params.put("keyword", keyword);
		params.put("sorttype", sorttype);
		return params;
	}

	/**
	 * 我的故事：只查当前用户的故事
	 */
	public static RequestParams getSearchReport(Context context, String page, String pagesize) {
		RequestParams params = getPage(context, page, pagesize);
		// userid carries the same uId preference value as uid, so a guest sends both empty.
		params.put("userid", AppUtil.getParam("uId", ""));
		return params;
	}

	public static RequestParams getProjectDetail(Context context, String pid) {
		RequestParams params = getBaseRequest(context);
		params.put("pid", pid);
		return params;
	}

	public static RequestParams getCollectProject(Context context, String pid) {
		// Identical to getProjectDetail: uid and pid.
		return getProjectDetail(context, pid);
	}

	public static RequestParams getDoctorDetail(Context context, String doctorid) {
		RequestParams params = getBaseRequest(context);
		params.put("doctorid", doctorid);
		return params;
	}

	public static RequestParams getCollectDoctor(Context context, String doctorid) {
		// Identical to getDoctorDetail: uid and doctorid.
		return getDoctorDetail(context, doctorid);
	}

	public static RequestParams getCreateOrder(Context context, String pid, String mobileno, String remark, boolean isloan) {
		RequestParams params = getBaseRequest(context);
		params.put("pid", pid);
		params.put("mobileno", mobileno);
		params.put("remark", remark);
		// The boolean goes as the text true or false.
		params.put("isloan", isloan + "");
		return params;
	}

	public static RequestParams getCreateBigHeroOrder(Context context, String pid, String servicetime, String address, String mobileno, String remark) {
		RequestParams params = getBaseRequest(context);
		params.put("pid", pid);
		params.put("servicetime", servicetime);
		params.put("address", address);
		params.put("mobileno", mobileno);
		params.put("remark", remark);
		return params;
	}

	public static RequestParams getCollectListProject(Context context, String page, String pagesize) {
		// Paging only: uid, page and pagesize, the same as the other collect, order and message
		// lists.
		return getPage(context, page, pagesize);
	}

	public static RequestParams getCollectListDoctor(Context context, String page, String pagesize) {
		return getPage(context, page, pagesize);
	}

	/**
	 * @param id 收藏的项目或医生的 id
	 */
	public static RequestParams getCancelCollect(Context context, String id) {
		RequestParams params = getBaseRequest(context);
		params.put("id", id);
		return params;
	}

	public static RequestParams getMyOrderList(Context context, String page, String pagesize) {
		return getPage(context, page, pagesize);
	}

	public static RequestParams getOrderGetUserEvaluate(Context context, String oid) {
		RequestParams params = getBaseRequest(context);
		params.put("oid", oid);
		return params;
	}

	public static RequestParams getOrderUserEvaluate(Context context, String oid, float productscore, float doctorscore, float hospitalscore, float baymaxscore, String message, boolean isanonymous) {
		RequestParams params = getOrderGetUserEvaluate(context, oid);
		// Scores go as float text, so 4.5f gives "4.5" and 5f gives "5.0".
		params.put("productscore", productscore + "");
		params.put("doctorscore", doctorscore + "");
		params.put("hospitalscore", hospitalscore + "");
		params.put("baymaxscore", baymaxscore + "");
		params.put("message", message);
		params.put("isanonymous", isanonymous + "");
		return params;
	}

	public static RequestParams getMyMessageList(Context context, String page, String pagesize) {
		return getPage(context, page, pagesize);
	}

	public static RequestParams getCaseDelete(Context context, String caseid) {
		// Reuses getReportDetail, so only uid and caseid are sent.
		return getReportDetail(context, caseid);
	}

	public static RequestParams getSuccessProjects(Context context) {
		return getBaseRequest(context);
	}

	public static RequestParams getReportDetail(Context context, String caseid) {
		RequestParams params = getBaseRequest(context);
		params.put("caseid", caseid);
		return params;
	}

	/**
	 * @param projectids 项目 id，逗号分隔
	 * @param caseid     修改时的故事 id，新建为空
	 */
	public static RequestParams getCaseCreate(Context context, String projectids, String caseid, String operatetime, String before, String after) {
		// getReportDetail adds caseid; the before and after images are attached only when their
		// paths name existing files.
		RequestParams params = getReportDetail(context, caseid);
		params.put("projectids", projectids);
		params.put("operatetime", operatetime);
		putFile(params, "before", before);
		putFile(params, "after", after);
		return params;
	}

	public static RequestParams getNoteCreate(Context context, String caseid, String noteid, String date, String message,
											  String img1, String img2, String img3, String img4, String img5, String img6,
											  String img7, String img8, String img9, String remark) {
		RequestParams params = getReportDetail(context, caseid);
		params.put("noteid", noteid);
		params.put("date", date);
		params.put("message", message);
		String[] imgs = {img1, img2, img3, img4, img5, img6, img7, img8, img9};
		// Each slot keeps its part name by position, so files only in img1 and img3 send img1 and
		// img3 with no img2 part.
		for (int i = 0; i < imgs.length; i++) {
			putFile(params, "img" + (i + 1), imgs[i]);
		}
		params.put("remark", remark);
		return params;
	}

	public static RequestParams getNoteDelete(Context context, String noteid) {
		RequestParams params = getBaseRequest(context);
		params.put("noteid", noteid);
		return params;
	}

	public static RequestParams getReport(Context context, String oid, String date) {
		// Starts from getOrderGetUserEvaluate, so it sends uid and oid, then date.
		RequestParams params = getOrderGetUserEvaluate(context, oid);
		params.put("date", date);
		return params;
	}

	public static RequestParams getReportCreate(Context context, String oid, String reportid, String message,
												String img1, String img2, String img3, String img4, String img5, String img6) {
		RequestParams params = getOrderGetUserEvaluate(context, oid);
		params.put("reportid", reportid);
		params.put("message", message);
		String[] imgs = {img1, img2, img3, img4, img5, img6};
		// Uses the same slot rule as getNoteCreate, over six images named img1 to img6.
		for (int i = 0; i < imgs.length; i++) {
			putFile(params, "img" + (i + 1), imgs[i]);
		}
		return params;
	}

	public static RequestParams getCaseUpvote(Context context, String caseid) {
		// Identical to getReportDetail: uid and caseid.
		return getReportDetail(context, caseid);
	}

	public static RequestParams getCaseComment(Context context, String caseid, String content) {
		RequestParams params = getReportDetail(context, caseid);
		params.put("content", content);
		return params;
	}

	public static RequestParams getCommentListProject(Context context, String caseid, String page, String pagesize) {
		RequestParams params = getPage(context, page, pagesize);
		// Page parameters plus caseid.
		params.put("caseid", caseid);
		return params;
	}

	public static RequestParams getFeedback(Context context, String content) {
		RequestParams params = getBaseRequest(context);
		params.put("content", content);
		return params;
	}

	public static RequestParams getModifyUser(Context context, String nickname, String gender, String birth, String province, String city,
											  String oldpassword, String newpassword, String mobileno, String vcode, String invitermobileno) {
		// All ten keys are put on every call; this builder drops none based on their content.
		RequestParams params = getBaseRequest(context);
		params.put("nickname", nickname);
		params.put("gender", gender);
		params.put("birth", birth);
		params.put("province", province);
		params.put("city", city);
		params.put("oldpassword", oldpassword);
		params.put("newpassword", newpassword);
		params.put("mobileno", mobileno);
		params.put("vcode", vcode);
		params.put("invitermobileno", invitermobileno);
		return params;
	}

	public static RequestParams getUploadHeadImg(Context context, String path) {
		RequestParams params = getBaseRequest(context);
		// An empty path, or one that names no existing file, leaves only uid in the request.
		putFile(params, "headimg", path);
		return params;
	}
}
