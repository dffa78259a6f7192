/*
 * Parses brand search results. The static builder reads a Response as a JSON array and creates one
 * instance per element, each holding an id, a name and a first-character string. The no-argument
 * constructor leaves all three fields null for callers that fill them through setters.
 */
package cn.com.calrera.icar.data;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.http.Response;
import cn.com.calrera.json.JSONArray;
import cn.com.calrera.json.JSONException;
import cn.com.calrera.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrandSearchInfo implements Serializable {

	private static final long serialVersionUID = -8292273086505607576L;
	
	private Long brandId;
	private String brandName;
	private String firstChar;
	
	public BrandSearchInfo() {}

    public BrandSearchInfo(JSONObject json) throws CommonException {
        constructJson(json);
    }
    
    /**
     * The list keeps the array's order and is presized to its length, so an empty array gives an
     * empty list. An element that is not an object raises a JSONException, which is rewrapped with
     * a generic message. A field error inside an element comes out as that element's
     * CommonException, unchanged.
     */
    public static List<BrandSearchInfo> constructBrandSearchInfoList(Response res) throws CommonException {
        try {
            JSONArray list = res.asJSONArray();
            int size = list.length();
            List<BrandSearchInfo> infoList = new ArrayList<BrandSearchInfo>(size);
            for(int i = 0; i < size; i++) {
            	infoList.add(new BrandSearchInfo(list.getJSONObject(i)));
            }

            return infoList;
        } catch (JSONException jsone) {
            throw new CommonException("Error while parse JSON object", jsone);
        } catch (CommonException te) {
            throw te;
        }
    }

    private void constructJson(JSONObject json) throws CommonException {
        try {
        	brandId = json.getLong("brandId");
        	brandName = json.getString("brandName");
        	// Stored as the raw string from JSON, with no conversion from a character code.
        	firstChar = json.getString("firstChar");
        }catch (JSONException je) {
            throw new CommonException( je.getMessage() + ":" + json.toString(), je);
        }
    }

	public Long getBrandId() {
		return brandId;
	}

	public void setBrandId(Long brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}
	
}
