/*
 * Holds one brand read from a JSON object. The constructor runs the private parser, which reads
 * the id, name, description and image URL and wraps any JSONException in a CommonException
 * carrying the object's text. There is no list builder here, so callers parse each object
 * themselves.
 */
package cn.com.calrera.icar.data;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.json.JSONException;
import cn.com.calrera.json.JSONObject;

import java.io.Serializable;

public class BrandInfo implements Serializable {
	
	private static final long serialVersionUID = 1318034862310311172L;

    /** 品牌id */
    private Long brandId;
    /** 品牌名称 */
    private String brandName;
    /** 描述 */
    private String brandDescription;
    /** 图片 */
    private String imgUrl;

    public BrandInfo(JSONObject json) throws CommonException {
        constructJson(json);
    }

    private void constructJson(JSONObject json) throws CommonException {
        try {
        	// Key order decides which failure is reported first. Fields read before a failing key
        	// are set, but the constructor then throws, so that instance never reaches the caller.
        	brandId = json.getLong("brandId");
        	brandName = json.getString("brandName");
        	brandDescription = json.getString("brandDescription");
        	imgUrl =  json.getString("imgUrl");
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

	public String getBrandDescription() {
		return brandDescription;
	}

	public void setBrandDescription(String brandDescription) {
		this.brandDescription = brandDescription;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	
}
