/*
 * Turns the home-page JSON reply into a BaseModel. BaseParser supplies the base model, and only on
 * the success code is data read into a MainModel of ad and activity lists. Missing array keys give
 * empty lists and missing item fields become empty strings, while a missing data object or a
 * non-object element throws JSONException; the exception is printed and the result class is left
 * as BaseParser returned it.
 */
package app.zb.cn.zb.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大白首页：轮播广告（data.ads）与活动列表（data.activities）
 */
public class AdParser {

	public static BaseModel parser(JSONObject json) {
		BaseModel model = BaseParser.parser(json);
		try {
			// Comparing from the constant side means a null code simply fails the check.
			if (BaseParser.SUCCESS_CODE.equals(model.getCode())) {
				JSONObject dataObject = json.getJSONObject("data");
				MainModel mainModel = new MainModel();
				// A missing key gives an empty array, so the loop runs zero times.
				JSONArray ads = dataObject.has("ads") ? dataObject.getJSONArray("ads") : new JSONArray();
				for (int i = 0; i < ads.length(); i++) {
					JSONObject djo = ads.getJSONObject(i);
					AdModel ad = new AdModel();
					// optString returns "" for an absent key, so fields are never null.
					ad.setAdimg(djo.optString("adimg"));
					ad.setAdtype(djo.optString("adtype"));
					ad.setObjectid(djo.optString("objectid"));
					mainModel.getAdModelList().add(ad);
				}
				JSONArray activities = dataObject.has("activities") ? dataObject.getJSONArray("activities") : new JSONArray();
				for (int i = 0; i < activities.length(); i++) {
					JSONObject djo = activities.getJSONObject(i);
					ActivitesModel activity = new ActivitesModel();
					activity.setTitle(djo.optString("title"));
					activity.setImgurl(djo.optString("imgurl"));
					activity.setIconurl(djo.optString("iconurl"));
					activity.setWeburl(djo.optString("weburl"));
					mainModel.getActivitesModellList().add(activity);
				}
				// Set only after both lists are filled, so a failure partway never exposes a
				// half-built MainModel.
				model.setResultClass(mainModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Result class on success; callers get it back from getResultClass with a cast.
	 */
	public static class MainModel {
		/**
		 * Lists start empty and are filled in place through the getters, so they are never null.
		 */
		private ArrayList<AdModel> adModelList = new ArrayList<AdModel>();
		private ArrayList<ActivitesModel> activitesModellList = new ArrayList<ActivitesModel>();

		public ArrayList<AdModel> getAdModelList() {
			return adModelList;
		}

		public ArrayList<ActivitesModel> getActivitesModellList() {
			return activitesModellList;
		}
	}

	/**
	 * 广告：adtype "2" 项目，"3" 医生；objectid 为其 id
	 */
	public static class AdModel {
		private String adimg;
		private String adtype;
		private String objectid;

		public String getAdimg() {
			return adimg;
		}

		public void setAdimg(String adimg) {
			this.adimg = adimg;
		}

		public String getAdtype() {
			return adtype;
		}

		public void setAdtype(String adtype) {
			this.adtype = adtype;
		}

		public String getObjectid() {
			return objectid;
		}

		public void setObjectid(String objectid) {
			this.objectid = objectid;
		}
	}

	/**
	 * 活动：标题、背景图、图标、网页
	 */
	public static class ActivitesModel {
		private String title;
		private String imgurl;
		private String iconurl;
		private String weburl;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getImgurl() {
			return imgurl;
		}

		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}

		public String getIconurl() {
			return iconurl;
		}

		public void setIconurl(String iconurl) {
			this.iconurl = iconurl;
		}

		public String getWeburl() {
			return weburl;
		}

		public void setWeburl(String weburl) {
			this.weburl = weburl;
		}
	}
}
