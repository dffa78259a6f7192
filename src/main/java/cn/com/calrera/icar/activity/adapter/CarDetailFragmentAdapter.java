/*
 * Supplies the three pages of a brand's detail screen and their indicator titles, building each
 * page from the same BrandSearchInfo; the third title carries the current city's name in
 * parentheses.
 */
package cn.com.calrera.icar.activity.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.calrera.icar.CarApp;
import cn.com.calrera.icar.data.BrandSearchInfo;

import com.viewpagerindicator.TitleProvider;

public class CarDetailFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {

    protected static final String[] CONTENT = new String[] { "品牌介绍", "热门车型", "经销商" };

    /**
     * Starts at three; setCount accepts 1 to 10 and ignores any other value.
     */
    private int mCount = CONTENT.length;

    /**
     * The key of the brand in each page's arguments, which a page that the system re-creates gets
     * back.
     */
    static final String KEY_INFO = "BrandSearchInfo";

    private BrandSearchInfo mSearchInfo;

    public CarDetailFragmentAdapter(FragmentManager fm, BrandSearchInfo searchInfo) {
        super(fm);
        this.mSearchInfo = searchInfo;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the brand page, position 1 the hot models page, and any other position the
        // dealer page.
        return (position == 0) ? new BrandFragment(mSearchInfo) : (position == 1) ? new HotCarModelFragment(
                mSearchInfo) : new DealerFragment(mSearchInfo);
    }

    /**
     * Each page's constructor uses this, so the brand travels in the fragment arguments.
     */
    static Bundle arguments(BrandSearchInfo searchInfo) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_INFO, searchInfo);
        return args;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }

    @Override
    public String getTitle(int position) {
        // The modulo wraps the titles when the count exceeds three: position 4 gets CONTENT[1].
        String title = CONTENT[position % CONTENT.length];

        if (position == 2) {
            String cityName = ((CarApp) CarApp.app).getFoundationService().getCurCity().getName();
            title += "(" + cityName + ")";
        }
        return title;
    }

}
