/*
 * Parses a list of car models together with their sub-brands. The static builder reads a Response
 * as a JSON array and builds one instance per element through the private parser, which fills the
 * two ids, the two names and the image URL. The flag field is not read from JSON; only callers
 * change it, through setFlag.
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

public class HotCarModelInfo implements Serializable {
	
	private static final long serialVersionUID = 7947824873156258745L;
	
	/** 子品牌id */
	private Long subBrandId;
	/** 子品牌名称 */
	private String subBrandName;
	/** 车系id */
	private Long modelId;
	/** 车系名称 */
	private String modelName;
	/** 图片url */
	private String imgUrl;
	/** 热门标识,默认为0 */
	private Integer flag = 0;
	
	/**
	 * Leaves the ids, names and URL null and the flag at 0, for callers that build an instance by
	 * hand.
	 */
	public HotCarModelInfo() {}
	
    public HotCarModelInfo(JSONObject json) throws CommonException {
        constructJson(json);
    }

    /**
     * Keeps the array's order and presizes the list, so an empty array yields an empty list. A
     * non-object element gives a generic CommonException. A bad field inside an element gives that
     * element's own CommonException, unchanged.
     */
    public static List<HotCarModelInfo> constructHotCarModelList(Response res) throws CommonException {
        try {
            JSONArray list = res.asJSONArray();
            int size = list.length();
            List<HotCarModelInfo> modelList = new ArrayList<HotCarModelInfo>(size);
            for(int i = 0; i < size; i++) {
            	modelList.add(new HotCarModelInfo(list.getJSONObject(i)));
            }

            return modelList;
        } catch (JSONException jsone) {
            throw new CommonException("Error while parse JSON object", jsone);
        } catch (CommonException te) {
            throw te;
        }
    }

    /**
     * The flag is never touched here, so every parsed instance starts with flag 0 until a caller
     * changes it.
     */
    private void constructJson(JSONObject json) throws CommonException {
        try {
        	subBrandId = json.getLong("subBrandId");
        	subBrandName = json.getString("subBrandName");
        	modelId = json.getLong("modelId");
        	modelName = json.getString("modelName");
        	imgUrl = json.getString("imgUrl");
        }catch (JSONException je) {
            throw new CommonException( je.getMessage() + ":" + json.toString(), je);
        }
    }

	public Long getSubBrandId() {
		return subBrandId;
	}

	public void setSubBrandId(Long subBrandId) {
		this.subBrandId = subBrandId;
	}

	public String getSubBrandName() {
		return subBrandName;
	}

	public void setSubBrandName(String subBrandName) {
		this.subBrandName = subBrandName;
	}

	public Long getModelId() {
		return modelId;
	}

	public void setModelId(Long modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Returns 0 unless setFlag was called; setFlag also accepts null, after which this getter
	 * returns null.
	 */
	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}
	
	
}
