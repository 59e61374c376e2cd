/*
 * Turns a single order-evaluation response into an EvaluateModel and attaches it to the BaseModel
 * that BaseParser.parserList builds from the same JSON. The model is built only when the response
 * code equals BaseParser.SUCCESS_CODE. A JSONException is printed, and the BaseModel is then
 * returned without an EvaluateModel. EvaluateModel is Parcelable, so its writeToParcel method and
 * its Parcel constructor must handle the same nine strings in the same order.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评论
 */
public class EvaluateParser
{
	/**
	 * Returns the BaseModel whether or not parsing succeeds, so callers must check its code and
	 * whether a result class was set before casting that result to EvaluateModel.
	 */
	public static BaseModel	parser(JSONObject json)
	{
		BaseModel bm = BaseParser.parserList(json);
		try
		{
			if (bm.getCode().equals(BaseParser.SUCCESS_CODE))
			{
				JSONObject dataObject = json.getJSONObject("data");
				if(dataObject != null){
					EvaluateModel hm = new EvaluateModel();
					// id is read with getString and no has check, so a response without id throws
					// JSONException and no model is attached. Every other field falls back to an
					// empty string when its key is absent.
					hm.setId(dataObject.getString("id"));
					hm.setProductscore(dataObject.has("productscore") ? dataObject.getString("productscore") : "");
					hm.setDoctorscore(dataObject.has("doctorscore") ? dataObject.getString("doctorscore") : "");
					hm.setHospitalscore(dataObject.has("hospitalscore") ? dataObject.getString("hospitalscore") : "");
					hm.setBaymaxscore(dataObject.has("baymaxscore") ? dataObject.getString("baymaxscore") : "");
					hm.setIsanonymous(dataObject.has("isanonymous") ? dataObject.getString("isanonymous") : "");
					hm.setMessage(dataObject.has("message") ? dataObject.getString("message") : "");
					hm.setTimestamp(dataObject.has("timestamp") ? dataObject.getString("timestamp") : "");
					hm.setResult(dataObject.has("result") ? dataObject.getString("result") : "");
					// The model is attached only after every field has been read, so a failure
					// part way through leaves no half-filled model on the BaseModel.
					bm.setResultClass(hm);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return bm;
	}
	
	public static class EvaluateModel implements Parcelable
	{
		private String id;
		private String productscore;
		private String doctorscore;
		private String hospitalscore;
		private String baymaxscore;
		private String isanonymous;
		private String message;
		private String timestamp;
		private String result;
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getProductscore() {
			return productscore;
		}

		public void setProductscore(String productscore) {
			this.productscore = productscore;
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

		public String getBaymaxscore() {
			return baymaxscore;
		}

		public void setBaymaxscore(String baymaxscore) {
			this.baymaxscore = baymaxscore;
		}

		public String getIsanonymous() {
			return isanonymous;
		}

		public void setIsanonymous(String isanonymous) {
			this.isanonymous = isanonymous;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		@Override
		public int describeContents()
		{
			// Zero declares that the parcel holds no file descriptors.
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// The order of these writes defines the parcel layout. The Parcel constructor below
			// reads the strings back in exactly this order, so adding or moving a field means
			// changing both places together.
			dest.writeString(this.id);
			dest.writeString(this.productscore);
			dest.writeString(this.doctorscore);
			dest.writeString(this.hospitalscore);
			dest.writeString(this.baymaxscore);
			dest.writeString(this.isanonymous);
			dest.writeString(this.message);
			dest.writeString(this.timestamp);
			dest.writeString(this.result);
		}
		
		public EvaluateModel(){
			
		}
		
		/**
		 * Used by CREATOR to rebuild a model from a parcel written by writeToParcel; each
		 * readString here pairs with the write at the same position.
		 */
		protected EvaluateModel(Parcel in)
		{
			this.id = in.readString();
			this.productscore = in.readString();
			this.doctorscore = in.readString();
			this.hospitalscore = in.readString();
			this.baymaxscore = in.readString();
			this.isanonymous = in.readString();
			this.message = in.readString();
			this.timestamp = in.readString();
			this.result = in.readString();
		}
		
		/**
		 * Android uses this Parcelable hook to recreate EvaluateModel instances and arrays of them
		 * when a parcel is read back.
		 */
		public static final Creator<EvaluateModel> CREATOR = new Creator<EvaluateModel>()
		{
			@Override
			public EvaluateModel createFromParcel(Parcel source)
			{
				return new EvaluateModel(source);
			}
			
			@Override
			public EvaluateModel[] newArray(int size)
			{
				return new EvaluateModel[size];
			}
		};
	}
}
