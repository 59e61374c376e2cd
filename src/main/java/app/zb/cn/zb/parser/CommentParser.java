/*
 * Parses a comment-list reply. BaseParser.parserList supplies the base model, and on the success
 * code each entry of data.list becomes a CommentModel, added in order to a LinkedList that becomes
 * the result class. Absent fields become empty strings; a JSONException is printed and leaves the
 * result class unset.
 */
package app.zb.cn.zb.parser;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentParser
{
	/**
	 * With code "200", the result class is a LinkedList of CommentModel (empty for an empty data object).
	 */
	public static BaseModel parser(JSONObject json)
	{
		BaseModel bm = BaseParser.parserList(json);
		try
		{
			if (bm.getCode().equals(BaseParser.SUCCESS_CODE))
			{
				JSONObject dataObject = json.getJSONObject("data");
				// Created before the emptiness check, so an empty data object still gives an empty
				// list rather than no result.
				LinkedList<CommentModel> commentModelList = new LinkedList<CommentModel>();
				if (dataObject != null && dataObject.length() > 0)
				{
					// A non-empty data object must contain a list array, or getJSONArray throws
					// and no result class is set.
					JSONArray dataArrObject = dataObject.getJSONArray("list");
					for (int i = 0; i < dataArrObject.length(); i++)
					{
						JSONObject djo = dataArrObject.getJSONObject(i);
						CommentModel cm = new CommentModel();
						// has() guards each getString so an absent key becomes "" instead of
						// throwing.
						cm.setUsername(djo.has("username") ? djo.getString("username") : "");
						cm.setTime(djo.has("time") ? djo.getString("time") : "");
						cm.setContent(djo.has("content") ? djo.getString("content") : "");
						cm.setHeadimgurl(djo.has("headimgurl") ? djo.getString("headimgurl") : "");
						commentModelList.add(cm);
					}
				}
				bm.setResultClass(commentModelList);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 一条评论
	 */
	public static class CommentModel
	{
		/**
		 * All four fields are set by parser, never null after a successful parse.
		 */
		private String username;
		private String time;
		private String content;
		private String headimgurl;

		public String getUsername()
		{
			return username;
		}

		public void setUsername(String username)
		{
			this.username = username;
		}

		public String getTime()
		{
			return time;
		}

		public void setTime(String time)
		{
			this.time = time;
		}

		public String getContent()
		{
			return content;
		}

		public void setContent(String content)
		{
			this.content = content;
		}

		public String getHeadimgurl()
		{
			return headimgurl;
		}

		public void setHeadimgurl(String headimgurl)
		{
			this.headimgurl = headimgurl;
		}
	}
}
