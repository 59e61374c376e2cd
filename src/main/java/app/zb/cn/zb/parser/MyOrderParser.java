/*
 * Parses an order-list response: each object in data.list becomes a MyOrderModel of 23 string
 * fields. When the code equals BaseParser.SUCCESS_CODE, the LinkedList of these models is attached
 * to the BaseModel from BaseParser.parserList. Six amount fields go through
 * BigDecimalUtil.formatPrice and store whatever it returns, while the other fields keep the
 * strings as received. MyOrderModel is Parcelable, and writeToParcel and the Parcel constructor
 * must keep the same field order for the parcel to round trip.
 */
package app.zb.cn.zb.parser;

import android.os.Parcel;
import android.os.Parcelable;

import app.zb.cn.zb.utils.BigDecimalUtil;
import app.zb.cn.zb.utils.StringUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderParser
{
	/**
	 * Returns the BaseModel whether or not parsing succeeds. On a non-success code or a
	 * JSONException, this method sets no result class, so callers should check the code before
	 * casting the result to a list.
	 */
	public static BaseModel	parser(JSONObject json)
	{
		BaseModel bm = BaseParser.parserList(json);
		try
		{
			if (bm.getCode().equals(BaseParser.SUCCESS_CODE))
			{
				JSONObject dataObject = json.getJSONObject("data");
				// Created before the emptiness check, so a successful response with an empty data
				// object still attaches an empty list.
				LinkedList<MyOrderModel> orderModelList = new LinkedList<MyOrderModel>();
				if(dataObject != null && dataObject.length() > 0){
					JSONArray dataArrObject = dataObject.getJSONArray("list");
					int dataLen = dataArrObject.length();
					MyOrderModel hm = null;
					JSONObject djo = null;
					// Entries keep the server's order. The list is attached only after every entry
					// parses, so one failing entry discards the whole page.
					for (int i = 0; i < dataLen; i++)
					{
						djo = dataArrObject.getJSONObject(i);
						hm = new MyOrderModel();
						// oid is the only required key, and a missing oid throws JSONException.
						// Every other field falls back to an empty string when its key is absent.
						hm.setOid(djo.getString("oid"));
						hm.setOrdercode(djo.has("ordercode") ? djo.getString("ordercode") : "");
						hm.setOrderstate(djo.has("orderstate") ? djo.getString("orderstate") : "");
						hm.setOrderstatedesc(djo.has("orderstatedesc") ? djo.getString("orderstatedesc") : "");
						hm.setPicurl(djo.has("picurl") ? djo.getString("picurl") : "");
						hm.setProjectname(djo.has("projectname") ? djo.getString("projectname") : "");
						hm.setDoctorname(djo.has("doctorname") ? djo.getString("doctorname") : "");
						hm.setPosition(djo.has("position") ? djo.getString("position") : "");
						hm.setHospitalname(djo.has("hospitalname") ? djo.getString("hospitalname") : "");
						hm.setYuyuenum(djo.has("yuyuenum") ? djo.getString("yuyuenum") : "");
						hm.setCasenum(djo.has("casenum") ? djo.getString("casenum") : "");
						// For these five prices and for escortfees below, the raw string goes
						// through BigDecimalUtil.formatPrice and its return value is stored. When
						// a key is missing, that method receives an empty string; for example, an
						// entry without guimijia yields formatPrice("").
						hm.setGuimijia(BigDecimalUtil.formatPrice(djo.has("guimijia") ? djo.getString("guimijia") : ""));
						hm.setPingtaijia(BigDecimalUtil.formatPrice(djo.has("pingtaijia") ? djo.getString("pingtaijia") : ""));
						hm.setYuanjia(BigDecimalUtil.formatPrice(djo.has("yuanjia") ? djo.getString("yuanjia") : ""));
						hm.setForegift(BigDecimalUtil.formatPrice(djo.has("foregift") ? djo.getString("foregift") : ""));
						hm.setOrderprice(BigDecimalUtil.formatPrice(djo.has("orderprice") ? djo.getString("orderprice") : ""));
						// offlineprice is kept exactly as received and, unlike the other amounts,
						// is not passed through formatPrice.
						hm.setOfflineprice(djo.has("offlineprice") ? djo.getString("offlineprice") : "");
						if(!StringUtil.isEmpty(hm.getOfflineprice())){
							hm.setOfflineprice(hm.getOfflineprice());
						}
						hm.setCreatetime(djo.has("createtime") ? djo.getString("createtime") : "");
						hm.setPaytime(djo.has("paytime") ? djo.getString("paytime") : "");
						// escortfees is formatted the same way as the prices above, while
						// escortfeesdesc and the remaining fields are stored raw.
						hm.setEscortfees(BigDecimalUtil.formatPrice(djo.has("escortfees") ? djo.getString("escortfees") : ""));
						hm.setEscortfeesdesc(djo.has("escortfeesdesc") ? djo.getString("escortfeesdesc") : "");
						hm.setEscortname(djo.has("escortname") ? djo.getString("escortname") : "");
						hm.setOperatetime(djo.has("operatetime") ? djo.getString("operatetime") : "");
						orderModelList.add(hm);
					}
				}
				bm.setResultClass(orderModelList);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return bm;
	}
	
	/**
	 * Holds one order row. Every value, amounts and times included, is a String, either as read or
	 * as returned by formatPrice, so no numeric parsing happens in this class.
	 */
	public static class MyOrderModel implements Parcelable
	{
		private String oid;
		private String ordercode;
		private String orderstate;
		private String orderstatedesc;
		private String picurl;
		private String projectname;
		private String doctorname;
		private String position;
		private String hospitalname;
		private String yuyuenum;
		private String casenum;
		private String guimijia;
		private String pingtaijia;
		private String yuanjia;
		private String foregift;
		private String orderprice;
		private String offlineprice;
		private String createtime;
		private String paytime;
		private String escortfees;
		private String escortfeesdesc;
		private String escortname;
		private String operatetime;
		
		public String getOid()
		{
			return oid;
		}
		
		public void setOid(String oid)
		{
			this.oid = oid;
		}
		
		public String getOrdercode()
		{
			return ordercode;
		}
		
		public void setOrdercode(String ordercode)
		{
			this.ordercode = ordercode;
		}
		
		public String getOrderstate()
		{
			return orderstate;
		}
		
		public void setOrderstate(String orderstate)
		{
			this.orderstate = orderstate;
		}
		
		public String getOrderstatedesc()
		{
			return orderstatedesc;
		}
		
		public void setOrderstatedesc(String orderstatedesc)
		{
			this.orderstatedesc = orderstatedesc;
		}
		
		public String getPicurl()
		{
			return picurl;
		}
		
		public void setPicurl(String picurl)
		{
			this.picurl = picurl;
		}
		
		public String getProjectname()
		{
			return projectname;
		}
		
		public void setProjectname(String projectname)
		{
			this.projectname = projectname;
		}
		
		public String getDoctorname()
		{
			return doctorname;
		}
		
		public void setDoctorname(String doctorname)
		{
			this.doctorname = doctorname;
		}
		
		public String getPosition()
		{
			return position;
		}
		
		public void setPosition(String position)
		{
			this.position = position;
		}
		
		public String getHospitalname()
		{
			return hospitalname;
		}
		
		public void setHospitalname(String hospitalname)
		{
			this.hospitalname = hospitalname;
		}
		
		public String getYuyuenum()
		{
			return yuyuenum;
		}
		
		public void setYuyuenum(String yuyuenum)
		{
			this.yuyuenum = yuyuenum;
		}
		
		public String getCasenum()
		{
			return casenum;
		}
		
		public void setCasenum(String casenum)
		{
			this.casenum = casenum;
		}
		
		public String getGuimijia()
		{
			return guimijia;
		}
		
		public void setGuimijia(String guimijia)
		{
			this.guimijia = guimijia;
		}
		
		public String getPingtaijia()
		{
			return pingtaijia;
		}
		
		public void setPingtaijia(String pingtaijia)
		{
			this.pingtaijia = pingtaijia;
		}
		
		public String getYuanjia()
		{
			return yuanjia;
		}
		
		public void setYuanjia(String yuanjia)
		{
			this.yuanjia = yuanjia;
		}
		
		public String getForegift()
		{
			return foregift;
		}
		
		public void setForegift(String foregift)
		{
			this.foregift = foregift;
		}
		
		public String getOrderprice()
		{
			return orderprice;
		}
		
		public void setOrderprice(String orderprice)
		{
			this.orderprice = orderprice;
		}
		
		public String getOfflineprice()
		{
			return offlineprice;
		}
		
		public void setOfflineprice(String offlineprice)
		{
			this.offlineprice = offlineprice;
		}
		
		public String getCreatetime()
		{
			return createtime;
		}
		
		public void setCreatetime(String createtime)
		{
			this.createtime = createtime;
		}
		
		public String getPaytime()
		{
			return paytime;
		}
		
		public void setPaytime(String paytime)
		{
			this.paytime = paytime;
		}
		
		public String getEscortfees()
		{
			return escortfees;
		}
		
		public void setEscortfees(String escortfees)
		{
			this.escortfees = escortfees;
		}
		
		public String getEscortfeesdesc()
		{
			return escortfeesdesc;
		}
		
		public void setEscortfeesdesc(String escortfeesdesc)
		{
			this.escortfeesdesc = escortfeesdesc;
		}
		
		public String getEscortname()
		{
			return escortname;
		}
		
		public void setEscortname(String escortname)
		{
			this.escortname = escortname;
		}
		
		public String getOperatetime()
		{
			return operatetime;
		}
		
		public void setOperatetime(String operatetime)
		{
			this.operatetime = operatetime;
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
			// Writes all 23 fields in declaration order. The Parcel constructor reads them back by
			// position, so adding a write here without the matching read would shift every later
			// value into the wrong field.
			dest.writeString(this.oid);
			dest.writeString(this.ordercode);
			dest.writeString(this.orderstate);
			dest.writeString(this.orderstatedesc);
			dest.writeString(this.picurl);
			dest.writeString(this.projectname);
			dest.writeString(this.doctorname);
			dest.writeString(this.position);
			dest.writeString(this.hospitalname);
			dest.writeString(this.yuyuenum);
			dest.writeString(this.casenum);
			dest.writeString(this.guimijia);
			dest.writeString(this.pingtaijia);
			dest.writeString(this.yuanjia);
			dest.writeString(this.foregift);
			dest.writeString(this.orderprice);
			dest.writeString(this.offlineprice);
			dest.writeString(this.createtime);
			dest.writeString(this.paytime);
			dest.writeString(this.escortfees);
			dest.writeString(this.escortfeesdesc);
			dest.writeString(this.escortname);
			dest.writeString(this.operatetime);
		}
		
		/**
		 * No-argument constructor used by the parser, which then fills the model through the
		 * setters.
		 */
		public MyOrderModel(){
			
		}
		
		/**
		 * Reads the fields in the exact order writeToParcel wrote them. A field that was null when
		 * written comes back as null, because writeString and readString carry null through.
		 */
		protected MyOrderModel(Parcel in)
		{
			this.oid = in.readString();
			this.ordercode = in.readString();
			this.orderstate = in.readString();
			this.orderstatedesc = in.readString();
			this.picurl = in.readString();
			this.projectname = in.readString();
			this.doctorname = in.readString();
			this.position = in.readString();
			this.hospitalname = in.readString();
			this.yuyuenum = in.readString();
			this.casenum = in.readString();
			this.guimijia = in.readString();
			this.pingtaijia = in.readString();
			this.yuanjia = in.readString();
			this.foregift = in.readString();
			this.orderprice = in.readString();
			this.offlineprice = in.readString();
			this.createtime = in.readString();
			this.paytime = in.readString();
			this.escortfees = in.readString();
			this.escortfeesdesc = in.readString();
			this.escortname = in.readString();
			this.operatetime = in.readString();
		}
		
		/**
		 * Android uses this Parcelable hook to rebuild MyOrderModel objects, and arrays of them,
		 * from a parcel.
		 */
		public static final Creator<MyOrderModel> CREATOR = new Creator<MyOrderModel>()
		{
			@Override
			public MyOrderModel createFromParcel(Parcel source)
			{
				return new MyOrderModel(source);
			}
			
			@Override
			public MyOrderModel[] newArray(int size)
			{
				return new MyOrderModel[size];
			}
		};
	}
}
