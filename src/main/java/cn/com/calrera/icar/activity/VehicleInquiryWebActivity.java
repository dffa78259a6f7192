/*
 * Loads one fixed page into the web view inherited from WebActivity and keeps a fixed title.
 */
package cn.com.calrera.icar.activity;

import android.os.Bundle;

public class VehicleInquiryWebActivity extends WebActivity {
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		mWebView.loadUrl( "http://wap.szicity.com/m/16Oi8vMTAuMjQ1Ljg2LjE0Nzo4MDg5L3BvcnRhbC93YXAvY2hlTGlhbmdXelFpLmRvP2lkPTQwJnVpZD0mdG9rZW49NTQxZDRkODZkODhhMjg1YTMwNGM5ZTI3NDg2ZjE4Zjc=.html" );
	}

	/**
	 * Any title passed in is replaced with the same fixed text.
	 */
	@Override
    public void setTitle(CharSequence title) {
        super.setTitle( "违章查询" );
    }
}
