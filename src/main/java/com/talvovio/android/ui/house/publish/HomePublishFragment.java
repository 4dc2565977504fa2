/*
 * Hosts the house-publishing flow inside the home screen and picks which child page to show from
 * the server's record of how far publishing has got. Each login check, on view creation or on an
 * EventCheckUserLogin, first needs a cached user. With one present it makes sure property data is
 * cached, then requests the step, whose Complete value selects the guide page, the info group page
 * or a switch to room management. onPageOpen swaps the child pages, and popBackStack lets the
 * visible page handle back or returns to the info group page. cancelLogin decides whether a
 * missing user opens the login screen or leaves for the customer container.
 */
package com.talvovio.android.ui.house.publish;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseFragment;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.entity.house.manage.NWGetStep;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.home.EventCheckUserLogin;
import com.talvovio.android.ui.home.HomeFragment;
import com.talvovio.android.ui.home.event.EventHomeOpenContainer;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.user.LoginActivity;
import com.talvovio.android.ui.user.UserInfoActivity;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ZZ;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.util.Strings;

public class HomePublishFragment extends BaseFragment {

    /**
     * Fires container switches to the home screen and, from popBackStack, page-open events of the
     * kind onPageOpen observes.
     */
    @Inject EventManager eventManager;

    /**
     * Each page below except RoomEmpty is created on first use and then reused. popBackStack reads
     * these fields to find which page is visible.
     */
    PublishGuideFragment publishGuideFragment;
    InfoGroupFragment infoGroupFragment;
    LocationSelectFragment locationSelectFragment;
    InfoOutsideFragment infoOutsideFragment;
    InfoInsideFragment infoInsideFragment;
    RoommateFragment roommateFragment;

    RoomListFragment roomListFragment;
    RoomCustomerFragment roomCustomerFragment;
    RoomSelfFragment roomSelfFragment;
    RoomEmptyFragment roomEmptyFragment;

    ImageUploadFragment imageUploadFragment;

    @Override
    public int fromLayout() {
        return R.layout.fragment_house_publish;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset so that the first check after the view is created opens the login screen rather
        // than leaving the publish flow.
        cancelLogin = false;
        onUserLoginStateChange(null);
    }

    /**
     * False until the login screen has been opened once. A later check that still finds no user
     * takes the login as abandoned.
     */
    boolean cancelLogin = false;

    /**
     * Reads only the cached user, never the event, which is why callers can pass null. Example:
     * with no user and cancelLogin false, login opens and the flag is set. If login returns still
     * without a user, the next call takes the else branch and leaves after 500 ms. Loading stays
     * on while the login screen is open.
     */
    public void onUserLoginStateChange(@Observes EventCheckUserLogin event) {
        setLoading(true);
        CacheUser user = OyuCache.Instance().getCacheUser();
        if (user == null) {
            if (!cancelLogin) {
                cancelLogin = true;
                LoginActivity.openLogin(getActivity(), LoginActivity.REQ_LOGIN_STATE_CHANGE);
            } else {
                // Posting on the progress text view delays the container switch by 500 ms and runs
                // it on the main thread after this call has returned.
                tvProgressText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_CUSTOMER_INDEX));
                    }
                }, 500L);
                setLoading(false);
            }
        } else {
            initData();
        }
    }

    /**
     * The step request is sent only once property data is cached, either already present or after
     * the server fetch reports it has finished.
     */
    private void initData() {
        CacheProperty property = OyuCache.Instance().getCacheProperty();
        if (property == null) {
            BasicLoader.with(this).savePropertyFromServer(new BasicLoader.OnLoadFinishListener() {
                @Override
                public void onFinish() {
                    loadStep();
                }
            });
        } else {
            loadStep();
        }
    }

    /**
     * Reads the cached user again for its LoginId. The only route here is through initData, which
     * onUserLoginStateChange calls only after finding a user.
     */
    private void loadStep() {
        CacheUser user = OyuCache.Instance().getCacheUser();
        HouseManageLoader.with(this)
                .getStep(new NWGetStep.PubReq(user.LoginId), new NWListener() {
                    @Override
                    public void success(String json, ResError err) {
                        if (err != null) {
                            // Only this error code sends the user to their profile and switches
                            // the home container once the dialog is dismissed. Other errors show
                            // the dialog and the reload state, as a failed request does.
                            if (Strings.equals(err.Code, "U109996")) {
                                OYUDialogFragment.error(err, getChildFragmentManager())
                                        .setDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // The user is read from the cache when the dialog
                                                // closes, not captured when the request was made.
                                                CacheUser user = OyuCache.Instance().getCacheUser();
                                                UserInfoActivity.openUser(getActivity(), user.UserId);
                                                eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_CUSTOMER_INDEX));
                                            }
                                        });
                            } else {
                                setError(true, "ERROR_LOAD_STEP");
                                OYUDialogFragment.error(err, getChildFragmentManager());
                            }
                        }else{
                            // Clears the error state left by an earlier failed attempt before a
                            // page is shown.
                            setError(false,"");
                            NWGetStep step = OYUJSON.parseObject(json,NWGetStep.Res.class).Result;
                            EventOpenPubPage.PublishPage page = null;
                            // Complete 0 or 1 gives Guide, 2 gives InfoGroup, and 3 hands over to
                            // room management, returning before the house id is stored or loading
                            // is cleared. Example: Complete 2 opens InfoGroup with a fade, stores
                            // HouseId, then hides the loading state.
                            switch (step.Complete) {
                                case 0:
                                case 1:
                                    page = EventOpenPubPage.PublishPage.Guide;
                                    break;
                                case 2:
                                    page = EventOpenPubPage.PublishPage.InfoGroup;
                                    break;
                                case 3:
                                    openRoomManage();
                                    return;
                            }
                            ZZ.z("publishPage : " + page);
                            // Called directly instead of fired as an event, so the first page is
                            // committed within this callback.
                            onPageOpen(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Fade, page, null));
                            OyuCache.Instance().setHouseId(step.HouseId);
                            setLoading(false);
                        }
                    }

                    @Override
                    public void error(Exception e) {
                        ZZ.e(e.getLocalizedMessage());
                        // This tag routes a reload back through onErrorReload, which checks the
                        // login again (a server that dropped it has cleared the cached user) and
                        // repeats initData, including the property fetch if it is still not cached.
                        setError(true, "ERROR_LOAD_STEP");
                        OYUDialogFragment.error(e, getChildFragmentManager());
                    }
                });
    }

    /**
     * Other tags go only to the base handler. ERROR_LOAD_STEP restarts from the login check, not
     * just the step request.
     */
    @Override
    protected void onErrorReload(String tag) {
        super.onErrorReload(tag);
        if (Strings.equals(tag, "ERROR_LOAD_STEP")) {
            onUserLoginStateChange(null);
        }
    }

    /**
     * Room management is opened by the home container, not as a child page of this fragment.
     */
    private void openRoomManage() {
        eventManager.fire(new EventHomeOpenContainer(HomeFragment.OPEN_HOMEOWNERS_MANAGE));
    }


    /**
     * Builds one replace transaction. The open type chooses the enter and exit animations, then
     * the target page chooses the fragment. The three room pages cast the SimpleRoom stored under
     * "value" in event.data and hand it over before the fragment is shown. loadStep and
     * popBackStack pass null data, so they open only pages that do not read it.
     */
    public void onPageOpen(@Observes EventOpenPubPage event) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (event.openType) {
            case Fade:
                transaction = transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                break;
            case Next:
                transaction = transaction.setCustomAnimations(R.anim.slide_from_right_in, R.anim.slide_to_left_out);
                break;
            case Pre:
                transaction = transaction.setCustomAnimations(R.anim.slide_from_left_in, R.anim.slide_to_right_out);
                break;
        }
        Fragment targetFragment = null;
        switch (event.targetPage) {
            case Guide:
                if (publishGuideFragment == null) publishGuideFragment = new PublishGuideFragment();
                targetFragment = publishGuideFragment;
                break;
            case Location:
                if (locationSelectFragment == null) locationSelectFragment = new LocationSelectFragment();
                targetFragment = locationSelectFragment;
                break;
            case InfoGroup:
                if (infoGroupFragment == null) infoGroupFragment = new InfoGroupFragment();
                targetFragment = infoGroupFragment;
                break;
            case Outside:
                if (infoOutsideFragment == null) infoOutsideFragment = new InfoOutsideFragment();
                targetFragment = infoOutsideFragment;
                break;
            case Inside:
                if (infoInsideFragment == null) infoInsideFragment = new InfoInsideFragment();
                targetFragment = infoInsideFragment;
                break;
            case Roommate:
                if (roommateFragment == null) roommateFragment = new RoommateFragment();
                targetFragment = roommateFragment;
                break;
            case RoomList:
                if (roomListFragment == null) roomListFragment = new RoomListFragment();
                targetFragment = roomListFragment;
                break;
            case RoomSelf:
                if (roomSelfFragment == null) roomSelfFragment = new RoomSelfFragment();
                roomSelfFragment.setRoom((NWGetRoomList.SimpleRoom) event.data.get("value"));
                targetFragment = roomSelfFragment;
                break;
            case RoomCustomer:
                if (roomCustomerFragment == null) roomCustomerFragment = new RoomCustomerFragment();
                roomCustomerFragment.setRoom((NWGetRoomList.SimpleRoom) event.data.get("value"));
                targetFragment = roomCustomerFragment;
                break;
            case RoomEmpty:
                // A new RoomEmptyFragment is made on every open, so it never keeps state from a
                // room shown earlier.
                roomEmptyFragment = new RoomEmptyFragment();
                roomEmptyFragment.setRoom((NWGetRoomList.SimpleRoom)event.data.get("value"));
                targetFragment = roomEmptyFragment;
                break;
            case ImageUpload:
                if (imageUploadFragment == null) imageUploadFragment = new ImageUploadFragment();
                targetFragment = imageUploadFragment;
                break;
        }
        // replace removes whichever page is in R.id.container, so one page is attached at a time.
        // Nothing is added to a back stack, which is why popBackStack below decides back
        // navigation by hand.
        transaction.replace(R.id.container, targetFragment);
        transaction.commit();
    }


    /**
     * Returns true when the back press was handled here. The roommate, location, inside and
     * outside pages run their own back(), and any other case sends a Pre event to InfoGroup. It
     * returns false while the info group or guide page is visible, leaving the back press to the
     * caller.
     */
    public boolean popBackStack() {
        if (roommateFragment != null && roommateFragment.isVisible()) {
            roommateFragment.back();
        } else if (locationSelectFragment != null && locationSelectFragment.isVisible()) {
            locationSelectFragment.back();
        } else if (infoGroupFragment != null && infoGroupFragment.isVisible()) {
            return false;
        } else if (publishGuideFragment != null && publishGuideFragment.isVisible()) {
            return false;
        } else if (infoInsideFragment != null && infoInsideFragment.isVisible()) {
            infoInsideFragment.back();
        } else if (infoOutsideFragment != null && infoOutsideFragment.isVisible()) {
            infoOutsideFragment.back();
        } else if (publishGuideFragment != null && publishGuideFragment.isVisible()) {
            return false;
        } else {
            eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.InfoGroup, null));
        }
        return true;
    }

}
