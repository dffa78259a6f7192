/*
 * Parses one page of a dealer listing: a JSON object with paging fields and a nested dealer array
 * that goes to BrandDealerInfo's list builder. The static factory reads an HTTP Response as a JSON
 * object first, so data flows from Response to JSONObject to this parser.
 */
package cn.com.calrera.icar.data;

import cn.com.calrera.icar.CommonException;
import cn.com.calrera.icar.http.Response;
import cn.com.calrera.json.JSONArray;
import cn.com.calrera.json.JSONException;
import cn.com.calrera.json.JSONObject;

import java.io.Serializable;
import java.util.List;

public class BrandDealerResult implements Serializable {
	private static final long serialVersionUID = -5663225223791894836L;

	private Integer currentPage;
	
	/**
	 * Every constructor runs the parser, which overwrites this false default whenever construction
	 * succeeds.
	 */
	private Boolean isEnd = false;
	
	private Integer totalPage;
	
	private List<BrandDealerInfo> dealerList;

    public BrandDealerResult(JSONObject json) throws CommonException {
        constructJson(json);
    }
    
    /**
     * Parsing happens in the JSON constructor; the catch passes its CommonException on as is, with
     * no added text.
     */
    public static BrandDealerResult constructBrandDealerResult(Response res) 
    	throws CommonException {
    	try{
    		JSONObject json = res.asJSONObject();
    		return new BrandDealerResult(json);
    	}catch(CommonException te) {
    		throw te;
    	}
    }

    private void constructJson(JSONObject json) throws CommonException {
        try {
        	currentPage = json.getInt("currentPage");
        	isEnd = json.getBoolean("isEnd");
        	totalPage = json.getInt("totalPage");
        	JSONArray list = json.getJSONArray("dealerList");
        	// One bad dealer element fails the whole page. Its CommonException leaves this method
        	// untouched, because only JSONException is wrapped here.
        	dealerList = BrandDealerInfo.constructBrandDealerInfoList(list);
        }catch (JSONException je) {
            throw new CommonException( je.getMessage() + ":" + json.toString(), je);
        }
    }

	public Integer getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	public Boolean getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(Boolean isEnd) {
		this.isEnd = isEnd;
	}

	public Integer getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}

	public List<BrandDealerInfo> getDealerList() {
		return dealerList;
	}

	public void setDealerList(List<BrandDealerInfo> dealerList) {
		this.dealerList = dealerList;
	}
}
