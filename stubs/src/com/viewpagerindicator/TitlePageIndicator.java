/*
 * Stand-in for com.viewpagerindicator.TitlePageIndicator of Jake Wharton's ViewPagerIndicator (not
 * served as a jar): a small working replacement. A row of the pager adapter's titles (the adapter is
 * a TitleProvider); the current page's title is marked (selected, bold, light on dark), page changes
 * of the pager move the mark, and a tap on a title switches the pager to that page. Only what the app
 * calls: inflation from a layout and setViewPager(ViewPager).
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitlePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;

	/**
	 * Unlike the library's indicator, no style attributes are read here: the colours and padding
	 * are fixed.
	 */
	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xFF303030);
	}

	/**
	 * Shows one title per page of the pager's adapter, marks the current one and follows the pager.
	 */
	public void setViewPager(ViewPager view) {
		mPager = view;
		mPager.setOnPageChangeListener(this);
		removeAllViews();
		TitleProvider titles = (TitleProvider) mPager.getAdapter();
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView title = new TextView(getContext());
			title.setText(titles.getTitle(i));
			title.setGravity(Gravity.CENTER);
			title.setPadding(4, 12, 4, 12);
			title.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		onPageSelected(mPager.getCurrentItem());
	}

	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView title = (TextView) getChildAt(i);
			boolean current = i == position;
			title.setSelected(current);
			title.setTextColor(current ? Color.WHITE : Color.GRAY);
			title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
			title.setBackgroundColor(current ? 0xFF1E6EB4 : Color.TRANSPARENT);
		}
	}

	/**
	 * The library's indicator slides its titles and footer with the swipe offset here; this one
	 * ignores scrolling and moves the mark only in onPageSelected.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}
}
