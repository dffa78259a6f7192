/*
 * Carries one city record along two paths: parsing from a JSON array through the static builder
 * and private parser, and Android Parcel transfer through writeToParcel and CREATOR. Both Parcel
 * methods move the same twelve fields in the same order and send booleans as the ints 1 or 0. The
 * first character is stored as an int code and becomes a string only in its getter.
 */
package cn.com.calrera.icar.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.http.Response;
import cn.com.calrera.json.JSONArray;
import cn.com.calrera.json.JSONException;
import cn.com.calrera.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CityInfo implements Parcelable {

	private int id;
	private String areaCode;
	/**
	 * Holds a character code, not a string; getFirstChar does the conversion.
	 */
	private int firstChar;
	private String name;
	private int provinceId;
	private boolean isTraffic;
	private boolean isPark;
	private boolean isViolation;
	private boolean isTop;
	private double latitude;
	private double longitude;
    private int orderId;

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them. Adding, removing or
	 * swapping a field on one side only shifts every later read and corrupts the city.
	 */
	public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
		@Override
		public CityInfo[] newArray(int size) {
			return new CityInfo[size];
		}

		@Override
		public CityInfo createFromParcel(Parcel source) {
			CityInfo city = new CityInfo();
			city.id = source.readInt();
			city.name = source.readString();
			city.provinceId = source.readInt();
			city.areaCode = source.readString();
			city.firstChar = source.readInt();
			// Any int other than 1 reads as false, which matches the 1/0 encoding on the write
			// side.
			city.isTraffic = source.readInt() == 1;
			city.isPark = source.readInt() == 1;
			city.isViolation = source.readInt() == 1;
			city.isTop = source.readInt() == 1;
			city.latitude = source.readDouble();
			city.longitude = source.readDouble();
			city.orderId = source.readInt();
			return city;
		}
	};

	/**
	 * Leaves every field at its Java default (0, null, false, 0.0); CREATOR uses it before filling
	 * the fields.
	 */
	public CityInfo() {
	}

	public CityInfo(int id, String areaCode, int firstChar, String name,
			int provinceId, boolean isTraffic, boolean isPark,
			boolean isViolation, boolean isTop, double latitude,
			double longitude, int orderId) {
		this.id = id;
		this.areaCode = areaCode;
		this.firstChar = firstChar;
		this.name = name;
		this.provinceId = provinceId;
		this.isTraffic = isTraffic;
		this.isPark = isPark;
		this.isViolation = isViolation;
		this.isTop = isTop;
		this.latitude = latitude;
		this.longitude = longitude;
		this.orderId = orderId;
	}

	public CityInfo(JSONObject json) throws CommonException {
		constructJson(json);
	}

	public int getId() {
		return id;
	}

	public String getAreaCode() {
		return areaCode;
	}

	/**
	 * Turns the stored code into a one-character string, so 66 gives "B". A code of 0, which is
	 * also the default when nothing was set, gives an empty string instead of a NUL character.
	 */
	public String getFirstChar() {
		return firstChar == 0 ? "" : String.valueOf((char) firstChar);
	}

	public String getName() {
		return name;
	}

	public boolean isTraffic() {
		return isTraffic;
	}

	public boolean isPark() {
		return isPark;
	}

	public boolean isViolation() {
		return isViolation;
	}

	public boolean isTop() {
		return isTop;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getProvinceId() {
		return provinceId;
	}

	/**
	 * The city id serves as the hash, so two instances with the same id land in the same bucket
	 * whatever their other fields.
	 */
	@Override
	public int hashCode() {
		return this.id;
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public int getOrderId() {
		return orderId;
	}

	/**
	 * Keeps the array's order and presizes the list, so an empty array returns an empty list. A
	 * JSONException from element access is rewrapped with a generic message. A bad element's
	 * CommonException passes through with its own record text.
	 */
	public static List<CityInfo> constructCities(Response res)
			throws CommonException {
		try {
			JSONArray list = res.asJSONArray();
			int size = list.length();
			List<CityInfo> cities = new ArrayList<CityInfo>(size);
			for (int i = 0; i < size; i++) {
				cities.add(new CityInfo(list.getJSONObject(i)));
			}
			return cities;
		} catch (JSONException jsone) {
			throw new CommonException("Error while parse JSON object", jsone);
		} catch (CommonException te) {
			throw te;
		}
	}

	private void constructJson(JSONObject json) throws CommonException {
		try {
			// The id comes from the key "cityId", and the first character arrives as an int code.
			id = json.getInt("cityId");
			areaCode = json.getString("areaCode");
			firstChar = json.getInt("firstChar");
			name = json.getString("name");
			provinceId = json.getInt("provinceId");
			isTraffic = json.getBoolean("isTraffic");
			isPark = json.getBoolean("isPark");
			isViolation = json.getBoolean("isViolation");
			isTop = json.getBoolean("isTop");
			latitude = json.getDouble("latitude");
			longitude = json.getDouble("longitude");
			orderId = json.getInt("orderId");
		} catch (JSONException je) {
			throw new CommonException(je.getMessage() + ":" + json.toString(),
					je);
		}
	}

	/**
	 * The order and the 1/0 boolean encoding here must stay in step with createFromParcel; the
	 * flags argument is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(provinceId);
		dest.writeString(areaCode);
		dest.writeInt(firstChar);
		dest.writeInt(isTraffic ? 1 : 0);
		dest.writeInt(isPark ? 1 : 0);
		dest.writeInt(isViolation ? 1 : 0);
		dest.writeInt(isTop ? 1 : 0);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(orderId);
	}
}
