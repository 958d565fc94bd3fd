/*
 * Pager adapter over a caller-supplied fragment list, with optional titles, that rebuilds every
 * page whenever the data set changes.
 */
package com.seldenix.common.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages; getItem still requires a non-null list.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and re-request each page on
        // notifyDataSetChanged, so a changed list shows up.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Requires the three-argument constructor; titles must cover every position.
        return titles[position];
    }
}
