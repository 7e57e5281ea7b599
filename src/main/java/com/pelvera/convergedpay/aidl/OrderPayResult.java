/*
 * Carries the outcome of an order payment (result code, return URL, reference number and pay date)
 * across process boundaries as a Parcelable. The Parcel constructor, readFromParcel and
 * writeToParcel all use the same four-string order, and CREATOR rebuilds instances through the
 * Parcel constructor. A new field has to be written and read at the same position in all three.
 */
package com.pelvera.convergedpay.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderPayResult implements Parcelable{
	/**
	 * strResult	支付结果状态
	 * 0000——成功，1111——失败
	 */
	public static String PAY_RESULT_SUCCESS = "0000";
	public static String PAY_RESULT_FAILUE = "1111";
	private String resultCode;
	/**
	 * strResulUrl	数据返回Url地址
	 */
	private String resultUrl;
	/**
	 * strReferNum	支付凭证号
	 */
	private String referNum;
	/**
	 * strPayData	支付日期
	 */
	private String payDate;
	
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultUrl() {
		return resultUrl;
	}
	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}
	public String getReferNum() {
		return referNum;
	}
	public void setReferNum(String referNum) {
		this.referNum = referNum;
	}
	public String getPayDate() {
		return payDate;
	}
	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}
	public OrderPayResult(){}
	public OrderPayResult(String resultCode, String resultUrl, String referNum, String payDate){
		super();
		this.resultCode = resultCode;
		this.resultUrl = resultUrl;
		this.referNum = referNum;
		this.payDate = payDate;
	}
	/**
	 * Reads fields in the order writeToParcel writes them. A Parcel carries no field names, so a
	 * different order would put values into the wrong fields.
	 */
	public OrderPayResult(Parcel in){
		this.resultCode = in.readString();
		this.resultUrl = in.readString();
		this.referNum = in.readString();
		this.payDate = in.readString();
	}
	@Override
	public int describeContents() {
		// Zero declares that the parcel holds no file descriptors or other special objects.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(resultCode);
		dest.writeString(resultUrl);
		dest.writeString(referNum);
		dest.writeString(payDate);
	}
	@Override
	public String toString() {
		return "OrderPayResult [resultCode=" + resultCode + ", resultUrl="
				+ resultUrl + ", referNum=" + referNum + ", payDate=" + payDate
				+ "]";
	}
	/**
	 * Fills an existing instance using the same read order as the Parcel constructor, so the
	 * object can be refreshed without allocating a new one.
	 */
	public void readFromParcel(Parcel source){
		resultCode = source.readString();
		resultUrl = source.readString();
		referNum = source.readString();
		payDate = source.readString();
	}
	/**
	 * The Parcelable contract requires this field. The framework calls createFromParcel to
	 * unmarshal one object and newArray to make typed arrays.
	 */
	public final static Creator<OrderPayResult> CREATOR = new Creator<OrderPayResult>(){

		@Override
		public OrderPayResult createFromParcel(Parcel source) {
			
			return new OrderPayResult(source);
		}

		@Override
		public OrderPayResult[] newArray(int size) {
			return new OrderPayResult[size];
		}
		
	};

}
