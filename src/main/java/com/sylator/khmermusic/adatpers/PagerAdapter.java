/*
 * Supplies the tab fragments for a ViewPager, with positions 0 to 4 giving the latest, modern,
 * classic, production and singer tabs. The page count is the number the caller passes to the
 * constructor.
 */
package com.sylator.khmermusic.adatpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sylator.khmermusic.fragment.ClassicSongTab;
import com.sylator.khmermusic.fragment.LatestSongTab;
import com.sylator.khmermusic.fragment.ModernSongTab;
import com.sylator.khmermusic.fragment.ProductionTab;
import com.sylator.khmermusic.fragment.SingerTab;

public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new LatestSongTab();
            case 1:
                return new ModernSongTab();
            case 2:
                return new ClassicSongTab();
            case 3:
                return new ProductionTab();
            case 4:
                return new SingerTab();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
