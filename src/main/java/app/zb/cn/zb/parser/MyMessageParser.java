/*
 * Parses a message-list response: each object in data.list becomes a MyMessageModel. When the code
 * equals BaseParser.SUCCESS_CODE, the resulting LinkedList is attached to the BaseModel from
 * BaseParser.parserList. MyMessageModel is Parcelable, and its five string fields are written and
 * read back in the same order.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 */
public class MyMessageParser
{
	public static BaseModel	parser(JSONObject json)
	{
		BaseModel bm = BaseParser.parserList(json);
		try
		{
			if (bm.getCode().equals(BaseParser.SUCCESS_CODE))
			{
				JSONObject dataObject = json.getJSONObject("data");
				// The list is created before the emptiness check. A successful response with an
				// empty data object therefore still attaches an empty list instead of no result.
				LinkedList<MyMessageModel> messageList = new LinkedList<MyMessageModel>();
				if(dataObject != null && dataObject.length() > 0){
					JSONArray dataArrObject = dataObject.getJSONArray("list");
					int dataLen = dataArrObject.length();
					MyMessageModel hm = null;
					JSONObject djo = null;
					// The list is attached only after the loop. A JSONException on any entry, for
					// example one without id, leaves the BaseModel with no list at all rather than
					// a partial one.
					for (int i = 0; i < dataLen; i++)
					{
						djo = dataArrObject.getJSONObject(i);
						hm = new MyMessageModel();
						// id is mandatory; tips, content, sendtime and type default to empty
						// strings when their keys are absent.
						hm.setId(djo.getString("id"));
						hm.setTips(djo.has("tips") ? djo.getString("tips") : "");
						hm.setContent(djo.has("content") ? djo.getString("content") : "");
						hm.setSendtime(djo.has("sendtime") ? djo.getString("sendtime") : "");
						hm.setType(djo.has("type") ? djo.getString("type") : "");
						messageList.add(hm);
					}
				}
				bm.setResultClass(messageList);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return bm;
	}
	
	public static class MyMessageModel implements Parcelable
	{
		private String id;
		private String tips;
		private String content;
		private String sendtime;
		private String type;
		
		public String getId()
		{
			return id;
		}
		
		public void setId(String id)
		{
			this.id = id;
		}
		
		public String getTips()
		{
			return tips;
		}
		
		public void setTips(String tips)
		{
			this.tips = tips;
		}
		
		public String getContent()
		{
			return content;
		}
		
		public void setContent(String content)
		{
			this.content = content;
		}
		
		public String getSendtime()
		{
			return sendtime;
		}
		
		public void setSendtime(String sendtime)
		{
			this.sendtime = sendtime;
		}
		
		public String getType()
		{
			return type;
		}
		
		public void setType(String type)
		{
			this.type = type;
		}
		
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// These writes set the parcel layout. The constructor below must read the five strings
			// in this same order, or values would land in the wrong fields.
			dest.writeString(this.id);
			dest.writeString(this.tips);
			dest.writeString(this.content);
			dest.writeString(this.sendtime);
			dest.writeString(this.type);
		}
		
		public MyMessageModel(){
			
		}
		
		protected MyMessageModel(Parcel in)
		{
			this.id = in.readString();
			this.tips = in.readString();
			this.content = in.readString();
			this.sendtime = in.readString();
			this.type = in.readString();
		}
		
		public static final Creator<MyMessageModel> CREATOR = new Creator<MyMessageModel>()
		{
			@Override
			public MyMessageModel createFromParcel(Parcel source)
			{
				return new MyMessageModel(source);
			}
			
			@Override
			public MyMessageModel[] newArray(int size)
			{
				return new MyMessageModel[size];
			}
		};
	}
}
