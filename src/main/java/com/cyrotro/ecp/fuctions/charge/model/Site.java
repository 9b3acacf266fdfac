/*
 * Station record that the xUtils database annotations map to the table "site", each annotated
 * field becoming a column of the same name, and that is also Serializable. The split-hour price
 * list carries no column annotation, so it is not stored in that table. Three constructors create
 * an empty record, a position-only record, or a summary with counts and distance.
 */
package com.cyrotro.ecp.fuctions.charge.model;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="site")
public class Site implements Serializable{

	/**
	 * Primary key with autoGen off, so the caller must set it before saving; it is 0 until then.
	 */
	@Column(name="id",isId=true,autoGen=false)
	public int id = 0;
	
	@Column(name="stationId")
	public int stationId = 0;
	
	@Column(name="stationName")
	public String stationName;
	
	@Column(name="fastIdleNumber")
	public int fastIdleNumber = 0;
	
	@Column(name="fastTotalNumber")
	public int fastTotalNumber = 0;
	
	@Column(name="slowIdleNumber")
	public int slowIdleNumber = 0;
	
	@Column(name="slowTotalNumber")
	public int slowTotalNumber = 0;
	
	@Column(name="lat")
	public double lat;

	@Column(name="lng")
	public double lng;
	
	@Column(name="distance")
	public double distance;

	@Column(name="stationType")
	public int stationType = 0;
	
	@Column(name="explain")
	public String explain;
	
	@Column(name="address")
	public String address;
	
	@Column(name="cityCode")
	public String cityCode;

	@Column(name="countyCode")
	public String countyCode;
	
	@Column(name="parkMoney")
	public String parkMoney;
	
	@Column(name="parkType")
	public String parkType;
	
	@Column(name="paymentMethod")
	public String paymentMethod;
	
	@Column(name="operName")
	public String operName;
	
	@Column(name="leaderPhone")
	public String leaderPhone;
	
	@Column(name="provinceCode")
	public String provinceCode;
	
	@Column(name="streetCode")
	public String streetCode;
	
	@Column(name="powerPrices")
	public String powerPrices;
	
	@Column(name="serviceFee")
	public String serviceFee;
	
	@Column(name="stationPic")
	public String stationPic;
	
	@Column(name="num")
	public int num;
	
	@Column(name="favorites")
	public boolean favorites;
	
	@Column(name="site_code")
	public int site_code;

    public List<TimeSharingModel> splitHourDTOs;

	public Site(){

	}
	/**
	 * Sets only the position; ids, counts and names keep their defaults.
	 */
	public Site(double lat, double lng){
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * Leaves stationId at 0, so code that needs it must set it separately.
	 */
	public Site(int id, String stationName, int fastIdleNumber, int fastTotalNumber, int slowIdleNumber, int slowTotalNumber, double lat, double lng, double distance){
		this.id = id;
		this.stationName = stationName;
		this.fastIdleNumber = fastIdleNumber;
		this.fastTotalNumber = fastTotalNumber;
		this.slowIdleNumber = slowIdleNumber;
		this.slowTotalNumber = slowTotalNumber;
		this.lat = lat;
		this.lng = lng;
		this.distance = distance;
	}
}
