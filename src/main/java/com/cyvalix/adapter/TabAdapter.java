/*
 * Supplies a view pager with three chart fragments, created once in the constructor, and one title
 * per page. getCount reads TITLES while getItem reads listf, so both must keep the same length and
 * order.
 */
package com.cyvalix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvalix.fragment.BarChartNew2Fragment;
import com.cyvalix.fragment.LineChartFragment;
import com.cyvalix.fragment.PieChart1Fragment;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentPagerAdapter {

    public final static String[] TITLES = { "业界", "移动", "研发" };

    /**
     * Filled eagerly in the constructor; index i here must match TITLES[i].
     */
    public final List<Fragment> listf = new ArrayList<Fragment>();
 
    public TabAdapter(FragmentManager fm) {
        super(fm);
        
        listf.add(new BarChartNew2Fragment());
        listf.add(new PieChart1Fragment());
        listf.add(new LineChartFragment());
    }

    
    @Override
    public Fragment getItem(int position) {
        return listf.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any index in range, e.g. position 4 gives 4 % 3 = 1.
        return TITLES[position % TITLES.length];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

}
