package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in of the Baidu map SDK's MKSearch, the online map search. Its answers are computed from
 * the place list stubs/data/places.csv (name,address,city,categories,lat,lng; categories are
 * space-separated words), read at each search from the working directory, which is the repository
 * root for the tests and the start. Answers come later on the main thread through the
 * MKSearchListener; a search that finds nothing answers error 100 and a null result.
 */
public class MKSearch {
	private static final File PLACES = new File("stubs/data/places.csv");
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	private static final int TYPE_POI_LIST = 11;
	/** How near a place must be to count as one at the point asked of reverseGeocode. */
	private static final int NEAR_METRES = 500;
	/** The SDK answers a POI search a page at a time. */
	private static final int PAGE_SIZE = 10;

	private MKSearchListener mListener;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	/**
	 * The manager is ignored: the SDK's MKSearch sends its queries through the started BMapManager
	 * engine, while this one only keeps the listener.
	 */
	public void init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
	}

	/** The place of that name in that city: its point, address and itself. */
	public void geocode(final String address, final String city) {
		mMain.post(new Runnable() {
			public void run() {
				for (String[] place : places()) {
					if (place[0].equals(address) && place[2].equals(city)) {
						answerAddr(point(place), place[1], Collections.singletonList(place));
						return;
					}
				}
				answerAddr(null, null, Collections.<String[]> emptyList());
			}
		});
	}

	/** The point with the nearest place's address, and the places within NEAR_METRES. */
	public void reverseGeocode(final GeoPoint pt) {
		mMain.post(new Runnable() {
			public void run() {
				List<String[]> all = byDistance(places(), pt);
				List<String[]> near = new ArrayList<String[]>();
				for (String[] place : all)
					if (distance(pt, point(place)) <= NEAR_METRES)
						near.add(place);
				// The SDK names the address at the point itself, but here the address is the
				// nearest listed place's, however far it is, and only an empty place list gives
				// error 100.
				answerAddr(pt, all.isEmpty() ? null : all.get(0)[1], near);
			}
		});
	}

	/** The places whose name holds the key or whose categories name it, within the radius. */
	public void poiSearchNearBy(final String key, final GeoPoint pt, final int radius) {
		mMain.post(new Runnable() {
			public void run() {
				ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
				if (pt != null && key != null) {
					for (String[] place : byDistance(places(), pt)) {
						if (found.size() < PAGE_SIZE && distance(pt, point(place)) <= radius
								&& (place[0].contains(key) || Arrays.asList(place[3].split(" ")).contains(key)))
							found.add(poi(place));
					}
				}
				if (found.isEmpty())
					mListener.onGetPoiResult(null, TYPE_POI_LIST, ERROR_RESULT_NOT_FOUND);
				else
					mListener.onGetPoiResult(new MKPoiResult(found), TYPE_POI_LIST, 0);
			}
		});
	}

	private void answerAddr(GeoPoint pt, String address, List<String[]> places) {
		if (address == null) {
			mListener.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
			return;
		}
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = pt;
		info.strAddr = address;
		info.poiList = new ArrayList<MKPoiInfo>();
		for (String[] place : places)
			info.poiList.add(poi(place));
		mListener.onGetAddrResult(info, 0);
	}

	private static MKPoiInfo poi(String[] place) {
		MKPoiInfo poi = new MKPoiInfo();
		poi.name = place[0];
		poi.address = place[1];
		poi.pt = point(place);
		return poi;
	}

	private static GeoPoint point(String[] place) {
		return new GeoPoint((int) Math.round(Double.parseDouble(place[4]) * 1e6),
				(int) Math.round(Double.parseDouble(place[5]) * 1e6));
	}

	private static List<String[]> byDistance(List<String[]> places, final GeoPoint pt) {
		List<String[]> sorted = new ArrayList<String[]>(places);
		Collections.sort(sorted, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Double.compare(distance(pt, point(a)), distance(pt, point(b)));
			}
		});
		return sorted;
	}

	/** Great-circle distance in metres. */
	private static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6), lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1, dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6378137 * Math.asin(Math.sqrt(h));
	}

	/** The rows of the place list, its header left out. */
	private static List<String[]> places() {
		List<String[]> places = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(PLACES), "UTF-8"))) {
			in.readLine();
			for (String line; (line = in.readLine()) != null;) {
				if (!line.trim().isEmpty())
					places.add(line.split(",", -1));
			}
		} catch (IOException e) {
			throw new UncheckedIOException("the place list " + PLACES.getAbsolutePath(), e);
		}
		return places;
	}
}
