package cn.com.calrera.icar.status;

import java.io.Serializable;
import java.util.List;

/**
 * State of the drive helper, passed to its list as the extra "status": which search ran and the
 * places it found.
 */
public class DriveHelperStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 停车场查找 */
	private boolean parking;
	/** 店铺查找 */
	private boolean dealer;
	/** 查找结果 */
	private List<MapDataInfo> parkList;

	public boolean getParking() {
		return parking;
	}

	public void setParking(boolean parking) {
		this.parking = parking;
	}

	public boolean getDealer() {
		return dealer;
	}

	public void setDealer(boolean dealer) {
		this.dealer = dealer;
	}

	public List<MapDataInfo> getParkList() {
		return parkList;
	}

	public void setParkList(List<MapDataInfo> parkList) {
		this.parkList = parkList;
	}

	/**
	 * One place found, passed back from the list as the extra "dataInfo"; distance in metres from
	 * my position.
	 */
	public static class MapDataInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private String name;
		private String address;
		private int latitudeE6;
		private int longitudeE6;
		private int distance;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public int getLatitudeE6() {
			return latitudeE6;
		}

		public void setLatitudeE6(int latitudeE6) {
			this.latitudeE6 = latitudeE6;
		}

		public int getLongitudeE6() {
			return longitudeE6;
		}

		public void setLongitudeE6(int longitudeE6) {
			this.longitudeE6 = longitudeE6;
		}

		public int getDistance() {
			return distance;
		}

		public void setDistance(int distance) {
			this.distance = distance;
		}
	}
}
