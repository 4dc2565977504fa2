/*
 * Edits the house's inside facilities: a list of facility options from the cached property data,
 * plus free-text custom keywords. Options whose ids appear in the shared
 * OYU.app().roomList.HouseFacility.Sys start out selected, and tapping an item toggles it.
 * Keywords come back from an AddKeyWordFragment dialog through an observed event. Submit sends the
 * selected ids and keywords, then on a confirmed save writes them back to the shared room list and
 * navigates to either the management hub or the next publish page, depending on isManage. Back
 * asks for confirmation in a dialog, and onBack observes that dialog's confirm event before
 * navigating.
 */
package com.talvovio.android.ui.house.publish;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheProperty;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.base.ResSuccess;
import com.talvovio.android.network.entity.datatool.NWGetProperty;
import com.talvovio.android.network.entity.house.manage.NWSaveFacility;
import com.talvovio.android.network.loader.BasicLoader;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.network.loader.NWLoader;
import com.talvovio.android.ui.house.manage.EventOpenManagePage;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.house.publish.list.AdapterOutside;
import com.talvovio.android.ui.house.publish.list.InOutSideDisplayItem;
import com.talvovio.android.ui.widget.AddKeyWordFragment;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.SnackBar;
import com.talvovio.android.utils.OYUJSON;
import com.talvovio.android.utils.ParseNumberUtils;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class InfoInsideFragment extends BaseTitleFragment implements View.OnClickListener {
    @InjectView(R.id.snack_bar)
    SnackBar snackBar;
    @InjectView(R.id.listview)
    RecyclerView rvList;
    @InjectView(R.id.add_inside)
    TextView tvAdd;
    @InjectView(R.id.submit)
    Button btnSubmit;
    @Inject
    EventManager eventManager;

    LinearLayoutManager layoutManager;
    /**
     * Adapter positions correspond to indices in property.inside; each item also carries its
     * facility id as the Integer payload.
     */
    AdapterOutside<Integer> adapter = null;
    AddKeyWordFragment addKeyWordFragment;
    String customKeyword;

    /**
     * The row's position is read from its tag, and its selection is flipped.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_position);
            adapter.select(position, !adapter.isSelected(position));
        }
    };
    // 管理模式: 保存或退出后返回管理页面
    boolean isManage;
    OYUDialogFragment askForChange = null;

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    @Override
    public int fromLayout() {
        return R.layout.fragment_pub_info_inside;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        tvTitleLable.setText(R.string.pub_info_inside_title);
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if (isLeft) {
            back();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAdd.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);

        adapter = new AdapterOutside<Integer>();
        adapter.setItemClickListener(itemClickListener);
        rvList.setAdapter(adapter);

        // The button label is chosen once here, so setManage must be called before the view is
        // created.
        if (isManage) {
            btnSubmit.setText("保存");
        } else {
            btnSubmit.setText("保存并下一步");
        }
        loadData();
        // This reads the shared room list, so OYU.app().roomList must already be populated
        // (InfoGroupFragment sets it after loading).
        customKeyword = OYU.app().roomList.HouseFacility.Custom;
        showCustomKeyword();
    }

    /**
     * With no custom keywords, a prompt is shown; otherwise the keyword string is shown followed
     * by ">>".
     */
    private void showCustomKeyword() {
        if (Strings.isEmpty(customKeyword)) {
            tvAdd.setText(R.string.pub_info_inside_service_add);
        } else {
            tvAdd.setText(customKeyword + ">>");
        }
    }

    /**
     * When the property cache is empty, it is filled from the server and the list is built in the
     * completion callback; otherwise the list is built straight away.
     */
    private void loadData() {
        CacheProperty property = OyuCache.Instance().getCacheProperty();
        if (property == null) {
            BasicLoader.with(OYU.app()).savePropertyFromServer(new BasicLoader.OnLoadFinishListener() {
                @Override
                public void onFinish() {
                    loadData(OyuCache.Instance().getCacheProperty());
                }
            });
        } else {
            loadData(property);
        }
    }

    /**
     * Items are added in the ArrayMap's index order, which lets both the preselection below and
     * submit convert between adapter positions and facility ids.
     */
    private void loadData(CacheProperty property) {
        ArrayList<InOutSideDisplayItem<Integer>> items = Lists.newArrayList();
        ArrayMap<Integer, NWGetProperty.FT> insideMap = property.inside;
        for (int i = 0; i < insideMap.size(); i++) {
            NWGetProperty.FT facility = insideMap.valueAt(i);
            InOutSideDisplayItem<Integer> displayItem = new InOutSideDisplayItem<Integer>(property.getIconPath(facility.Id), facility.Name, facility.Id);
            items.add(displayItem);
        }
        adapter.setItems(items);
        // Saved ids are mapped back to positions with indexOfKey. For Sys "3,7", ids 3 and 7
        // select their indices, and ids not present in the map are skipped. An empty Sys splits
        // into one blank entry, which parses to -1.
        String[] selectIds = OYU.app().roomList.HouseFacility.Sys.split(",");
        for (String sid : selectIds) {
            int id = ParseNumberUtils.toInteger(sid, -1);
            int index = property.inside.indexOfKey(id);
            if (index >= 0) {
                adapter.select(index, true);
            }
        }
        // The full refresh is needed so the preselected rows show as selected.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            submit();
        } else if (v == tvAdd) {
            // The keyword dialog is seeded from this page's custom value, saved or not.
            ArrayList<String> lists = Lists.newArrayList();
            if (!Strings.isEmpty(customKeyword)) {
                lists = Lists.newArrayList(customKeyword.split(","));
            }
            addKeyWordFragment = new AddKeyWordFragment();
            // 15618 is the request code that onKeyWordAdd checks, so only picks from this dialog
            // update the keywords.
            addKeyWordFragment.setData(10, "添加设施与服务", 15618, lists);
            addKeyWordFragment.show(getActivity().getSupportFragmentManager());
        }
    }

    // 添加关键字
    public void onKeyWordAdd(@Observes AddKeyWordFragment.EventOnKeyWordPick event) {
        if (event.reqCode == 15618) {
            addKeyWordFragment.dismiss();

            customKeyword = NWLoader.parseToArrayString(event.data);

            showCustomKeyword();
        }
    }

    private void submit() {
        CacheProperty property = OyuCache.Instance().getCacheProperty();

        // The selection array is keyed by adapter position, and null or false entries are skipped.
        // Each selected position is turned into a facility id via keyAt. With keys [1,4,9] and
        // positions 0 and 2 selected, ids becomes [1,9].
        SparseArray<Boolean> selecteds = adapter.getSelectedItem();
        ArrayList<Integer> ids = Lists.newArrayList();
        for (int i = 0; i < selecteds.size(); i++) {
            Boolean selected = selecteds.valueAt(i);
            if(selected == null){
                continue;
            }
            if (selected) {
                ids.add(property.inside.keyAt(selecteds.keyAt(i)));
            }
        }
        // At least one selected facility or a non-empty custom keyword is required; otherwise a
        // warning is shown for 4000 ms and nothing is sent.
        if (ids.isEmpty() && Strings.isEmpty(customKeyword)) {
            snackBar.showWarning("必须选择一个设施或服务", null, 4000);
        } else {
            setLoading(true,false);
            CacheUser user = OyuCache.Instance().getCacheUser();
            NWSaveFacility.Req req = new NWSaveFacility.Req(user.LoginId, OyuCache.Instance().getHouseId(), NWSaveFacility.Facility.in, ids, customKeyword);
            HouseManageLoader.with(this).saveFacility(req, new NWListener() {
                @Override
                public void success(String success, ResError error) {
                    setLoading(false);
                    if(error != null){
                        OYUDialogFragment.error(error,getChildFragmentManager());
                    }else{
                        NWSaveFacility result = OYUJSON.parseObject(success, NWSaveFacility.Res.class).Result;
                        // The shared room list is updated and navigation happens only when the
                        // server reports IsSaved as Y. Any other value just hides the loading
                        // state and leaves the user on this page.
                        if(result.IsSaved == ResSuccess.ResYN.Y){
                            OYU.app().roomList.HouseFacility.Custom = customKeyword;
                            // Sys is stored as a string built from the id list, so the hub's
                            // filled check and the next loadData see the new selection.
                            OYU.app().roomList.HouseFacility.Sys = NWLoader.parseToArrayString(ids);
                            if(isManage){
                                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre, EventOpenManagePage.ManagePage.InfoGroup,null));
                            }else{
                                eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next, EventOpenPubPage.PublishPage.RoomList,null));
                            }
                        }
                    }
                }

                @Override
                public void error(Exception error) {
                    setLoading(false);
                    OYUDialogFragment.error(error,getChildFragmentManager());
                }
            });
        }
    }

    /**
     * Confirmation is asked on every back press, whether or not anything was changed.
     */
    public void back() {
        askForChange = OYUDialogFragment.getInstance("确定退出吗", "你还没有保存所做的修改确定退出吗?",
                OYUDialogFragment.Pair.build("退出", "INSIDE_BACK_CONMFIRM"),
                OYUDialogFragment.Pair.build("继续编辑", "INSIDE_BACK_CANCEL"));
        askForChange.show(getChildFragmentManager(), null);
    }

    /**
     * This receives confirm events from every dialog, so it filters on this dialog's action id.
     * The cancel action has no handler, so it just closes the dialog and leaves the user editing.
     */
    public void onBack(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
        if(Strings.equals("INSIDE_BACK_CONMFIRM", event.actionId)){
            // In management mode the user returns to the management hub; otherwise they go back to
            // the publish hub with the reverse animation.
            if(isManage){
                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre, EventOpenManagePage.ManagePage.InfoGroup,null));
            }else{
                eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.InfoGroup,null));
            }
        }
    }
}
