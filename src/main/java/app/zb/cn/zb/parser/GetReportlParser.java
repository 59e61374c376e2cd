/*
 * Parses a report response into a GetReportModel that holds id, message, timestamp, result and a
 * list of GetReportImgModel entries built from the imgs array. The model is then attached to the
 * BaseModel produced by BaseParser.parserList. Parsing happens only when the code equals
 * BaseParser.SUCCESS_CODE. Both model classes are Parcelable, and GetReportModel writes its image
 * list into the same parcel, using each image's own writeToParcel method and reading it back
 * through the GetReportImgModel CREATOR.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告解读
 */
public class GetReportlParser
{
	public static BaseModel	parser(JSONObject json)
	{
		BaseModel bm = BaseParser.parserList(json);
		try
		{
			if (bm.getCode().equals(BaseParser.SUCCESS_CODE))
			{
				JSONObject dataObject = json.getJSONObject("data");
				// The model is created before the emptiness check. An empty data object therefore
				// still yields an attached GetReportModel whose fields, imgList included, stay
				// null.
				GetReportModel hm = new GetReportModel();
				if(dataObject != null && dataObject.length() > 0){
					// All four fields and the imgs array are required here. A missing key throws
					// JSONException, the catch prints it, and nothing is attached, because
					// setResultClass runs only after the whole block.
					hm.setId(dataObject.getString("id"));
					hm.setMessage(dataObject.getString("message"));
					hm.setTimestamp(dataObject.getString("timestamp"));
					hm.setResult(dataObject.getString("result"));
					LinkedList<GetReportImgModel> imgList = new LinkedList<GetReportImgModel>();
					JSONArray dataArrObject = dataObject.getJSONArray("imgs");
					int dataLen = dataArrObject.length();
					GetReportImgModel hm2 = null;
					JSONObject djo = null;
					// Each image entry must carry both imgid and imgurl, and one bad entry aborts
					// the whole parse instead of being skipped. An empty imgs array gives an empty
					// list.
					for (int i = 0; i < dataLen; i++)
					{
						djo = dataArrObject.getJSONObject(i);
						hm2 = new GetReportImgModel();
						hm2.setImgid(djo.getString("imgid"));
						hm2.setImgurl(djo.getString("imgurl"));
						imgList.add(hm2);
					}
					hm.setImgList(imgList);
				}
				bm.setResultClass(hm);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return bm;
	}
	
	public static class GetReportModel implements Parcelable
	{
		private String id;
		private String message;
		private String timestamp;
		private String result;
		private List<GetReportImgModel> imgList;
		
		public String getId()
		{
			return id;
		}
		
		public void setId(String id)
		{
			this.id = id;
		}
		
		public String getMessage()
		{
			return message;
		}
		
		public void setMessage(String message)
		{
			this.message = message;
		}
		
		public String getTimestamp()
		{
			return timestamp;
		}
		
		public void setTimestamp(String timestamp)
		{
			this.timestamp = timestamp;
		}
		
		public String getResult()
		{
			return result;
		}
		
		public void setResult(String result)
		{
			this.result = result;
		}
		
		public List<GetReportImgModel> getImgList()
		{
			return imgList;
		}
		
		public void setImgList(List<GetReportImgModel> imgList)
		{
			this.imgList = imgList;
		}
		
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(this.id);
			dest.writeString(this.message);
			dest.writeString(this.timestamp);
			dest.writeString(this.result);
			// writeTypedList writes each image through its own writeToParcel method. The
			// constructor reads the list back with createTypedArrayList at the same position, so
			// it must keep that position in both methods.
			dest.writeTypedList(this.imgList);
		}
		
		public GetReportModel(){
			
		}
		
		protected GetReportModel(Parcel in)
		{
			this.id = in.readString();
			this.message = in.readString();
			this.timestamp = in.readString();
			this.result = in.readString();
			// createTypedArrayList returns an ArrayList, so after a parcel round trip imgList is
			// no longer the LinkedList the parser built.
			this.imgList = in.createTypedArrayList(GetReportImgModel.CREATOR);
		}
		
		public static final Creator<GetReportModel> CREATOR = new Creator<GetReportModel>()
		{
			@Override
			public GetReportModel createFromParcel(Parcel source)
			{
				return new GetReportModel(source);
			}
			
			@Override
			public GetReportModel[] newArray(int size)
			{
				return new GetReportModel[size];
			}
		};
	}
	
	public static class GetReportImgModel implements Parcelable
	{
		private String imgid;
		private String imgurl;
		
		public String getImgid()
		{
			return imgid;
		}
		
		public void setImgid(String imgid)
		{
			this.imgid = imgid;
		}
		
		public String getImgurl()
		{
			return imgurl;
		}
		
		public void setImgurl(String imgurl)
		{
			this.imgurl = imgurl;
		}
		
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Writing imgid and then imgurl must match the read order in the Parcel constructor
			// below.
			dest.writeString(this.imgid);
			dest.writeString(this.imgurl);
		}
		
		public GetReportImgModel(){
			
		}
		
		protected GetReportImgModel(Parcel in)
		{
			this.imgid = in.readString();
			this.imgurl = in.readString();
		}
		
		public static final Creator<GetReportImgModel> CREATOR = new Creator<GetReportImgModel>()
		{
			@Override
			public GetReportImgModel createFromParcel(Parcel source)
			{
				return new GetReportImgModel(source);
			}
			
			@Override
			public GetReportImgModel[] newArray(int size)
			{
				return new GetReportImgModel[size];
			}
		};
	}
}
