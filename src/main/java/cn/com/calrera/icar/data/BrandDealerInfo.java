/*
 * Holds one dealer record read from a JSON object, and turns a JSON array of such objects into a
 * list. The static list builder walks the array in index order and passes each element to the JSON
 * constructor. That constructor fills the fields through the private parser, and the setters let
 * callers change them afterwards.
 */
package cn.com.calrera.icar.data;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.json.JSONArray;
import cn.com.calrera.json.JSONException;
import cn.com.calrera.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrandDealerInfo implements Serializable {
	
	private static final long serialVersionUID = -8116420742945710770L;
	/** 4S店id */
    private Long dealerId;
    /** 4S店名称 */
    private String dealerName;
    /** 4S店地址 */
    private String address;
    /** 图片 */
    private String imgUrl;
    /** 主营业务 */
    private String mainBussiness;
    /** 联系号码 */
    private String tel;
    /** 地图 */
    private String mapData;
    /** 4s店品牌线 */
    private String type;

    /**
     * Throws CommonException if any field cannot be read, so a caller never receives a half-filled
     * instance.
     */
    public BrandDealerInfo(JSONObject json) throws CommonException {
        constructJson(json);
    }

    private void constructJson(JSONObject json) throws CommonException {
        try {
            // Keys are read one by one in this order, and the first getter that throws stops the
            // rest.
            dealerId = json.getLong("dealerId");
            dealerName = json.getString("dealerName");
            address = json.getString("address");
            imgUrl = json.getString("imgUrl");
            mainBussiness = json.getString("mainBussiness");
            tel  = json.getString("tel");
            mapData = json.getString("mapData");
            type = json.getString("type");
        }catch (JSONException je) {
            // The message joins the parser's own message and the full object text, as
            // "message:{...}", so the failing record shows up in logs; the JSONException is kept
            // as the cause.
            throw new CommonException( je.getMessage() + ":" + json.toString(), je);
        }
    }
    
    /**
     * Builds the list in array order, presized to the array length, so an empty array yields an
     * empty list. An element that is not an object raises a JSONException, which is rewrapped with
     * a generic message. A field error inside an element arrives as that element's CommonException
     * and is rethrown unchanged, keeping its record text.
     */
    public static List<BrandDealerInfo> constructBrandDealerInfoList(JSONArray list) throws CommonException {
        try {
            int size = list.length();
            List<BrandDealerInfo> resultList = new ArrayList<BrandDealerInfo>(size);
            for(int i = 0; i < size; i++) {
                resultList.add(new BrandDealerInfo(list.getJSONObject(i)));
            }

            return resultList;
        } catch (JSONException jsone) {
            throw new CommonException("Error while parse JSON object", jsone);
        } catch (CommonException te) {
            throw te;
        }
    }

	public Long getDealerId() {
		return dealerId;
	}

	public void setDealerId(Long dealerId) {
		this.dealerId = dealerId;
	}

	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getMainBussiness() {
		return mainBussiness;
	}

	public void setMainBussiness(String mainBussiness) {
		this.mainBussiness = mainBussiness;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMapData() {
		return mapData;
	}

	public void setMapData(String mapData) {
		this.mapData = mapData;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
