/*
 * Builds a tabbed login dialog: a sliding tab strip bound to a ViewPager whose pages are login and
 * register fragments, with a quick-login page placed first only when the cloud check says the app
 * is not running on cloud. initView fills the titles through initTitle, copies them into the array
 * the inner adapter reads for page titles, then adds the fragments in the same order so titles and
 * pages match by index. A tab-select listener repaints every tab's parent background on each
 * change.
 */
package com.cy.yyjia.sdk.dialog;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.cy.yyjia.sdk.utils.ResourceUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.xcloudplay.messagesdk.MessageSdkHelper;

import java.util.ArrayList;
import java.util.List;

public class LoginDialog extends BaseDialogFragment {

    private CustomViewpagerAdapter customViewpagerAdapter;
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Context for every name-based resource lookup; only the one-argument constructor sets it, the
     * no-argument one leaves it null.
     */
    private FragmentActivity mActivity;
    /**
     * Tab titles; initTitle appends to this list and nothing here clears it.
     */
    private List<String> mList = new ArrayList<>();
    //这个是头标题名
    private String[] list;
    private SlidingTabLayout loginTablayout;
    private ViewPager viewPager;


    public LoginDialog() {
    }

    @SuppressLint("ValidFragment")
    public LoginDialog(FragmentActivity activity) {
        mActivity = activity;
    }



    @Override
    protected int getLayoutResId() {
        // The layout id is looked up by name at runtime through ResourceUtils rather than taken
        // from a generated R constant.
        return ResourceUtils.getIdByLayout(mActivity,"yyj_sdk_dialog_login_tap");
    }



    @Override
    protected void initView(View view) {
        initTitle();
        // Snapshot taken after initTitle so the adapter's getPageTitle can index it by page
        // position.
        list = mList.toArray(new String[mList.size()]);
        viewPager = view.findViewById(ResourceUtils.getIdById(mActivity,"yyjia_sdk_loginViewPage"));
        loginTablayout = view.findViewById(ResourceUtils.getIdById(mActivity,"yyjia_sdk_loginTablayout"));
        // Same cloud check as in initTitle, so the optional first page lines up with the optional
        // first title.
        if(this.isNotRunningOnCloud()){
            fragmentList.add(new QuickLoginDialog());
            //添加三个Fragment
        }
        fragmentList.add(new TelLoginDialogFragment(this));
        fragmentList.add(new PasswordLoginDialogFragment(this));
        fragmentList.add(new QuickRegisterDialog());
        customViewpagerAdapter = new CustomViewpagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(customViewpagerAdapter);
        //loginTablayout 绑定所关联的页卡 viewPager
        loginTablayout.setViewPager(viewPager);
        loginTablayout.setCurrentTab(0);

        // Tabs 1 and 2 are middle tabs and use the plain colour, as in onTabSelect.
        RelativeLayout rl = (RelativeLayout) loginTablayout.getTitleView(1).getParent();
        rl.setBackgroundResource(ResourceUtils.getIdByColor(mActivity,"yyj_sdk_tap_bg"));
        RelativeLayout rl2 = (RelativeLayout) loginTablayout.getTitleView(2).getParent();
        rl2.setBackgroundResource(ResourceUtils.getIdByColor(mActivity,"yyj_sdk_tap_bg"));
        // Index 3 exists only in the four-tab layout; on cloud there are three tabs (0 to 2).
        if(this.isNotRunningOnCloud()) {
            RelativeLayout rl3 = (RelativeLayout) loginTablayout.getTitleView(3).getParent();
            rl3.setBackgroundResource(ResourceUtils.getIdByDrawable(mActivity,"yyj_sdk_dialog_tap_bg_right"));
        }
        loginTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Must equal the page count, or getTitleView would be asked for a missing tab.
                // Example on cloud with position 1 selected: tab 0 gets the left drawable, tab 1
                // is cleared, tab 2 gets the plain colour, and the i == 3 branch is never reached.
                int tabNumber = 0;
                if(LoginDialog.this.isNotRunningOnCloud()){
                    tabNumber = 4;//四个菜单
                }
                else{
                    tabNumber = 3;//三个菜单
                }
                for (int i = 0; i < tabNumber; i++) {

                    if (i != position) {
                        RelativeLayout rl = (RelativeLayout) loginTablayout.getTitleView(i).getParent();
                        if(i == 0){
                            rl.setBackgroundResource(ResourceUtils.getIdByDrawable(mActivity,"yyj_sdk_dialog_tap_bg_left"));
                        }
                        else if(i == 3){
                            rl.setBackgroundResource(ResourceUtils.getIdByDrawable(mActivity,"yyj_sdk_dialog_tap_bg_right"));
                        }
                        else{
                            rl.setBackgroundResource(ResourceUtils.getIdByColor(mActivity,"yyj_sdk_tap_bg"));
                        }

                    } else {
                        RelativeLayout rl = (RelativeLayout) loginTablayout.getTitleView(i).getParent();
                        // Resource id 0 removes the background, which marks the selected tab.
                        rl.setBackgroundResource(0);
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });


    }

    @Override
    protected void attachView() {

    }



    //初始化头标题
    private List<String> initTitle() {

        if(this.isNotRunningOnCloud()){
            mList.add(ResourceUtils.getStringByString(mActivity,"yyj_sdk_login_quicklogin"));//快登
        }
        mList.add(ResourceUtils.getStringByString(mActivity,"yyj_sdk_login_phonelogin"));//手机号登陆
        mList.add(ResourceUtils.getStringByString(mActivity,"yyj_sdk_login_passwordlogin"));//密码登陆
        mList.add(ResourceUtils.getStringByString(mActivity,"yyj_sdk_login_reg"));//注册
        return mList;
    }


    /**
     * Serves pages straight from the dialog's fragment list by position, and its titles come from
     * the outer class's array at the same index.
     */
    public class CustomViewpagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public CustomViewpagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            //重写此方法才能显示 tablayout的title
            return list[position];
        }


    }

    /**
     * Called from initTitle, initView and the tab listener; the title count, page count and tab
     * loop bound agree only if it returns the same answer each time.
     */
    private boolean isNotRunningOnCloud(){
        return !MessageSdkHelper.isRunningOnCloud();
    }
}
