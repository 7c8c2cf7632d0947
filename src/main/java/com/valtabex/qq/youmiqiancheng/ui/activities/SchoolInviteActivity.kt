/*
 * Shows a campus-recruitment screen: a sliding tab bar above a swipeable pager with one page per
 * entry in mTitles. initViewPager builds one FirstSchoolInviteFragment per title, then installs an
 * adapter that looks up fragments and titles by position and binds the tab bar to the pager.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.fragments.FirstSchoolInviteFragment
import com.flyco.tablayout.SlidingTabLayout

class SchoolInviteActivity : BaseActionBarActivity() {
    private val mTitles = mutableListOf("实习就业", "假期兼职", "宣讲会")
    private val mFragments = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_invite)
        setActionBarTitle("校园招聘")
        initViewPager()
    }

    private fun initViewPager() {
        // Pages are numbered from 1, so the three titles give fragments 1, 2 and 3.
        mTitles.forEachIndexed { index, s ->
            mFragments.add(FirstSchoolInviteFragment.newInstance(index + 1, "name"))
        }
        // getCount reads mFragments but getPageTitle reads mTitles, so the two lists must stay the
        // same length.
        findViewById<ViewPager>(R.id.viewPager_school).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
                override fun getItem(position: Int): Fragment {
                    return mFragments[position]
                }

                override fun getCount(): Int {
                    return mFragments.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return mTitles[position]
                }
            }
        findViewById<SlidingTabLayout>(R.id.tabLayout_school).setViewPager(findViewById(R.id.viewPager_school))
        // Selecting tab 1 and then tab 0 makes the tab bar go through one selection change and end
        // on the first page.
        findViewById<SlidingTabLayout>(R.id.tabLayout_school).currentTab = 1
        findViewById<SlidingTabLayout>(R.id.tabLayout_school).currentTab = 0
    }

}
