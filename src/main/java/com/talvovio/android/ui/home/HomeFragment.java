/*
 * Lays out the home screen as a sliding pane, with NavigationFragment in the pane and one content
 * fragment at a time in the main container. NavigationFragment and ContactUsFragment fire
 * RoboGuice events that this class observes. EventHomeOpenContainer chooses which content fragment
 * to show, and EventToggleHomeNavigation opens or closes the pane. Each content fragment is
 * created on its first request and the same instance is reused afterwards. HomeActivity calls
 * isMenuOpen, popBackStack and openMenu to decide what the back button does.
 */
package com.talvovio.android.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.ui.home.collect.CollectFragment;
import com.talvovio.android.ui.home.event.EventHomeOpenContainer;
import com.talvovio.android.ui.home.event.EventToggleHomeNavigation;
import com.talvovio.android.ui.home.index.IndexFragment;
import com.talvovio.android.ui.house.manage.HomeManageFragment;
import com.talvovio.android.ui.house.publish.HomePublishFragment;
import com.talvovio.android.ui.search.HomeSearchFragment;
import com.talvovio.android.ui.widget.OYUSlidingPaneLayout;
import com.talvovio.android.utils.ZZ;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class HomeFragment extends RoboFragment {

    /**
     * Request codes for openContainer, grouped by prefix: OPEN_ALL_* in 0x0FAxx, OPEN_CUSTOMER_*
     * in 0x0FCxx and OPEN_HOMEOWNERS_* in 0x0FExx. Only six of them have a case in openContainer,
     * and any other code just closes the pane.
     */
    public static final int OPEN_ALL = 0x0FA00;

    /**
     * 资讯详情
     */
    public static final int OPEN_ALL_INDEX = 0x0FA01;
    /**
     * 消息详情
     */
    public static final int OPEN_ALL_INBOX = 0x0FA02;
    /**
     * 全部-使用帮助
     */
    public static final int OPEN_ALL_HOW = 0x0FA03;
    /**
     * 联系我们，软件版本信息
     */
    public static final int OPEN_ALL_CONTACT = 0x0FA04;

    /**
     * OPEN_CUSTOMER has the same value as OPEN_CUSTOMER_INDEX, so an event carrying it opens the
     * index page.
     */
    public static final int OPEN_CUSTOMER = 0x0FC00;
    /**
     * 房源主页
     */
    public static final int OPEN_CUSTOMER_INDEX = 0x0FC00;
    /**
     * 找房
     */
    public static final int OPEN_CUSTOMER_SEARCH = 0x0FC01;
    /**
     * 精选房源
     */
    public static final int OPEN_CUSTOMER_CHOSEN = 0x0FC02;
    /**
     * 找中介
     */
    public static final int OPEN_CUSTOMER_FIND = 0x0FC03;
    /**
     * 找同盟
     */
    public static final int OPEN_CUSTOMER_GROUP = 0x0FC04;
    /**
     * 生活规则
     */
    public static final int OPEN_CUSTOMER_ORDER = 0x0FC05;
    /**
     * 我的收藏
     */
    public static final int OPEN_CUSTOMER_COLLECT = 0x0FC06;

    public static final int OPEN_HOMEOWNERS = 0x0FE00;
    /**
     * 发布新房源
     */
    public static final int OPEN_HOMEOWNERS_PUBLISH = 0x0FE01;
    /**
     * 管理我的房源
     */
    public static final int OPEN_HOMEOWNERS_MANAGE = 0x0FE02;
    /**
     * 业主自助申请
     */
    public static final int OPEN_HOMEOWNERS_ORDER = 0x0FE03;
    /**
     * 免费拿现金
     */
    public static final int OPEN_HOMEOWNERS_CASH = 0x0FE04;
    /**
     * 同盟帮帮忙
     */
    public static final int OPEN_HOMEOWNERS_HELPER = 0x0FE05;

    @Inject
    EventManager eventManager;

    /**
     * Injected once the view exists, so it is null before onViewCreated. isMenuOpen checks for
     * that; the other pane methods assume it is set.
     */
    @InjectView(R.id.home_sliding_layout)
    OYUSlidingPaneLayout slidingPaneLayout = null;

    /**
     * Content fragments, each created lazily by openContainer and then reused. popBackStack checks
     * them to find which one is showing. mNavigationFragment and mIndexFragment are also created
     * in onViewCreated.
     */
    NavigationFragment mNavigationFragment = null;
    CollectFragment     collectFragment    = null;
    IndexFragment       mIndexFragment     = null;

    HomeSearchFragment  homeSearchFragment = null;

    HomePublishFragment homePublishFragment = null;

    HomeManageFragment homeManageFragment = null;

    ContactUsFragment contactUsFragment = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    public boolean isMenuOpen(){
        // Returns false before the view is injected, so HomeActivity then treats the pane as
        // closed.
        return slidingPaneLayout == null ? false : slidingPaneLayout.isOpen();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A transparent fade colour leaves the main content untinted while the pane slides.
        slidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);
        slidingPaneLayout.setShadowDrawableLeft(getResources().getDrawable(R.drawable.spl_shadow_bg));

        // Each new view gets a fresh navigation fragment and index page, replacing any earlier
        // instances held by the child fragment manager.
        mNavigationFragment = new NavigationFragment();
        getChildFragmentManager().beginTransaction()
        .replace(R.id.home_navigation_list, mNavigationFragment)
        .commit();

        mIndexFragment = new IndexFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.home_main_container, mIndexFragment).commit();
    }

    /**
     * Observer for EventToggleHomeNavigation; ContactUsFragment's left title button fires it with
     * open set to true.
     */
    public void handleOpenNavigation(@Observes EventToggleHomeNavigation openNavigationEvent) {
        if(openNavigationEvent.open)
            slidingPaneLayout.openPane();
        else
            slidingPaneLayout.closePane();
    }

    /**
     * Observer for EventHomeOpenContainer, fired from the navigation pane. Each case creates its
     * fragment if needed and replaces the main container only when that fragment is not already
     * visible, so picking the page already on screen commits no transaction. None of these
     * replacements is added to the back stack.
     */
    public void openContainer(@Observes EventHomeOpenContainer event) {
        ZZ.z("on Fire : " + event.openIndex);
        switch (event.openIndex) {
            case OPEN_CUSTOMER_INDEX:{
                if(mIndexFragment == null){
                    mIndexFragment = new IndexFragment();
                }

                if(!mIndexFragment.isVisible()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.home_main_container, mIndexFragment).commit();
                }
                break;
            }

            case OPEN_CUSTOMER_SEARCH: {
                if(homeSearchFragment == null){
                    homeSearchFragment = new HomeSearchFragment();
                }

                if(!homeSearchFragment.isVisible()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.home_main_container, homeSearchFragment).commit();
                }
                break;
            }

            case OPEN_CUSTOMER_COLLECT: {
                if(collectFragment == null){
                    collectFragment = new CollectFragment();
                }

                if(!collectFragment.isVisible()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.home_main_container, collectFragment).commit();
                }
                break;
            }

            case OPEN_HOMEOWNERS_PUBLISH: {
                if(homePublishFragment == null){
                    homePublishFragment = new HomePublishFragment();
                }

                if(!homePublishFragment.isVisible()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.home_main_container, homePublishFragment).commit();
                }
                break;
            }

            case OPEN_HOMEOWNERS_MANAGE: {
                if(homeManageFragment == null){
                    homeManageFragment = new HomeManageFragment();
                }

                if(!homeManageFragment.isVisible()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.home_main_container, homeManageFragment).commit();
                }
                break;
            }

            case OPEN_ALL_CONTACT:{
                if(contactUsFragment == null){
                    contactUsFragment = new ContactUsFragment();
                }

                if(!contactUsFragment.isVisible()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.home_main_container, contactUsFragment).commit();
                }
                break;
            }
        }
        // The pane closes after every event, including codes with no case, so picking any entry
        // returns the user to the content.
        slidingPaneLayout.closePane();
    }

    /**
     * Back handling for HomeActivity. The visible content fragment gets the first chance, checked
     * in the order search, collect, publish, manage, and its answer is returned as is. Otherwise
     * one entry is popped from this fragment's child back stack, if it has any. False means
     * nothing went back, and HomeActivity then opens the pane.
     */
    public boolean popBackStack(){
        boolean canPop = false;
        if(homeSearchFragment != null && homeSearchFragment.isVisible()){
            canPop = homeSearchFragment.popBackStack();
        }else  if(collectFragment != null && collectFragment.isVisible()){
            // CollectFragment exposes onBack instead of popBackStack, but its boolean is used the
            // same way.
            canPop = collectFragment.onBack();
        }else  if(homePublishFragment != null && homePublishFragment.isVisible()){
            canPop = homePublishFragment.popBackStack();
        }else  if(homeManageFragment != null && homeManageFragment.isVisible()){
            canPop = homeManageFragment.popBackStack();
        }else{
            final int backStackEntryCount = getChildFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                getChildFragmentManager().popBackStack();
                canPop = true;
            }
        }

        return canPop;
    }

    /**
     * HomeActivity calls this with true when back has nothing left to pop.
     */
    public void openMenu(boolean open) {
        if(open) {
            slidingPaneLayout.openPane();
        }else {
            slidingPaneLayout.closePane();
        }
    }

}
