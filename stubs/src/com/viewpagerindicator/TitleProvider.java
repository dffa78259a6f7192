/*
 * Stand-in for com.viewpagerindicator.TitleProvider of Jake Wharton's ViewPagerIndicator (Maven
 * Central serves that library only as apklib 2.4.1, which has no TitleProvider): a pager adapter
 * that names its pages. Only what the app calls.
 */
package com.viewpagerindicator;

public interface TitleProvider {

	/**
	 * The title of the page at position.
	 */
	String getTitle(int position);
}
