/*
 * Lets the user choose outdoor facilities for a house, add custom facility keywords, and save both
 * to the server. The list is built from the cached property table. Earlier choices are restored
 * from the shared room list. Custom keywords come back from a keyword dialog as an observed event.
 * Submitting sends the selected ids and the custom string. Only a confirmed save writes them back
 * to the room list and fires a navigation event, whose target depends on the manage flag.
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

public class InfoOutsideFragment extends BaseTitleFragment implements View.OnClickListener {

    @InjectView(R.id.listview)
    RecyclerView rvList;

    @InjectView(R.id.snack_bar)
    SnackBar snackBar;

    @InjectView(R.id.submit)
    Button btnSubmit;

    @InjectView(R.id.add_outside)
    TextView tvAdd;

    @Inject
    EventManager eventManager;

    LinearLayoutManager layoutManager;
    /**
     * Created in onViewCreated; its positions follow the index order of the cached outside map,
     * which submit relies on to turn positions back into ids.
     */
    AdapterOutside<Integer> adapter = null;

    /**
     * Decides the submit button text, which is read once in onViewCreated, and which page the save
     * and exit paths open, so it must be set before the view is created.
     */
    boolean isManage = false;

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean isManage) {
        this.isManage = isManage;
    }

    @Override
    public int fromLayout() {
        return R.layout.fragment_pub_info_outside;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        tvTitleLable.setText(R.string.pub_info_outside_title);
        left.setImageResource(R.drawable.icon_back);
        right.setVisibility(View.GONE);
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if (isLeft)
            back();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAdd.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        adapter = new AdapterOutside<>();
        adapter.setItemClickListener(itemClickListener);
        rvList.setAdapter(adapter);

        if(isManage) {
            btnSubmit.setText("保存");
        } else {
            btnSubmit.setText("保存并下一步");
        }

        // The adapter must already exist here, because loadData fills it, possibly later from the
        // server callback.
        loadData();
        // Starts from the last saved custom keywords in the shared room list rather than from an
        // empty value.
        customKeyword = OYU.app().roomList.OutFacility.Custom;
        showCustomKeyword();
    }

    private void loadData() {
        CacheProperty property = OyuCache.Instance().getCacheProperty();
        // With no cached property table, the table is fetched first and the cache is read again
        // once loading finishes.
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

    private void loadData(CacheProperty property) {
        ArrayList<InOutSideDisplayItem<Integer>> items = Lists.newArrayList();
        ArrayMap<Integer, NWGetProperty.FT> outsideMap = property.outside;
        // Items are added in the map's index order, so adapter position i stands for the facility
        // keyed at outside.keyAt(i).
        for (int i = 0; i < outsideMap.size(); i++) {
            NWGetProperty.FT facility = outsideMap.valueAt(i);
            InOutSideDisplayItem<Integer> displayItem = new InOutSideDisplayItem<>(
                    property.getIconPath(facility.Id),
                    facility.Name,
                    facility.Id
            );
            items.add(displayItem);
        }
        adapter.setItems(items);

        // Restores earlier choices: with Sys "3,7" and outside keys 3, 5, 7, positions 0 and 2 are
        // selected. Tokens that fail to parse become -1 and are skipped unless -1 is a key,
        // because indexOfKey returns a negative index for a missing key.
        String[] selectIds = OYU.app().roomList.OutFacility.Sys.split(",");
        for (String sid : selectIds) {
            int id = ParseNumberUtils.toInteger(sid, -1);
            int index = property.outside.indexOfKey(id);
            if (index >= 0) {
                adapter.select(index, true);
            }
        }

        // One full refresh once both the items and their selection are set.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            submit();
        } else if (v == tvAdd) {
            // The dialog is seeded from this page's custom list, saved or not, split on commas into
            // separate entries.
            ArrayList<String> lists = Lists.newArrayList();
            if (!Strings.isEmpty(customKeyword)) {
                lists = Lists.newArrayList(customKeyword.split(","));
            }
            addKeyWordFragment = new AddKeyWordFragment();
            // 90048 is the request code that onKeyWordAdd checks to recognize this dialog's
            // result.
            addKeyWordFragment.setData(10, "添加设施",
                                       90048, lists
            );
            addKeyWordFragment.show(getActivity().getSupportFragmentManager());
        }
    }

    AddKeyWordFragment addKeyWordFragment;

    /**
     * Receives every keyword pick event; the request code filter ignores picks meant for other
     * dialogs.
     */
    public void onKeyWordAdd(@Observes AddKeyWordFragment.EventOnKeyWordPick event) {
        if (event.reqCode == 90048) {
            addKeyWordFragment.dismiss();

            // The picked keywords replace the custom list in memory only; the shared room list
            // changes only after a successful save.
            customKeyword = NWLoader.parseToArrayString(event.data);
            showCustomKeyword();
        }
    }

    private void showCustomKeyword() {
        if (Strings.isEmpty(customKeyword)) {
            tvAdd.setText(R.string.pub_info_outside_add);
        } else {
            // Shows the chosen keywords themselves as the button label, followed by >>.
            tvAdd.setText(customKeyword + ">>");
        }
    }

    private void submit() {
        CacheProperty property = OyuCache.Instance().getCacheProperty();
        // Entries can be false after a row is toggled off, so only true values become ids.
        SparseArray<Boolean> selecteds = adapter.getSelectedItem();
        ArrayList<Integer> ids = Lists.newArrayList();
        // selected adapter positions map back to facility ids by index
        for (int i = 0; i < selecteds.size(); i++) {
            Boolean selected = selecteds.valueAt(i);
            if (selected != null && selected) {
                // For example, position 2 with outside keys 3, 5, 7 sends id 7.
                ids.add(property.outside.keyAt(selecteds.keyAt(i)));
            }
        }
        // A save needs at least one selected facility or a non-empty custom string.
        if (ids.isEmpty() && Strings.isEmpty(customKeyword)) {
            snackBar.showWarning("必须选择一个室外设施", null, 4000L);
        } else {
            CacheUser user = OyuCache.Instance().getCacheUser();
            NWSaveFacility.Req req = new NWSaveFacility.Req(
                    user.LoginId, OyuCache.Instance().getHouseId(),
                    NWSaveFacility.Facility.out, ids, customKeyword
            );

            setLoading(true, false);

            HouseManageLoader.with(this).saveFacility(req, new NWListener() {
                @Override
                public void success(String success, ResError error) {
                    setLoading(false);
                    // Server errors show a dialog and leave both the page and the shared room list
                    // unchanged.
                    if (error != null) {
                        OYUDialogFragment.error(error, getChildFragmentManager());
                    } else {
                        NWSaveFacility result = OYUJSON.parseObject(success, NWSaveFacility.Res.class).Result;
                        // Only a confirmed save updates the shared room list, so reopening the
                        // page restores what was saved; any other answer only clears the loading
                        // state.
                        if (result.IsSaved == ResSuccess.ResYN.Y) {
                            OYU.app().roomList.OutFacility.Custom = customKeyword;
                            OYU.app().roomList.OutFacility.Sys = NWLoader.parseToArrayString(ids);
                            // Manage mode returns to the manage info group, while publishing moves
                            // forward to the inside facilities page.
                            if(isManage) {
                                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre,
                                        EventOpenManagePage.ManagePage.InfoGroup,
                                        null
                                ));
                            } else {
                                eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Next,
                                        EventOpenPubPage.PublishPage.Inside,
                                        null
                                ));
                            }
                        }
                    }
                }

                @Override
                public void error(Exception error) {
                    setLoading(false);
                    OYUDialogFragment.error(error, getChildFragmentManager());
                }
            });
        }
    }

    OYUDialogFragment askForChange = null;

    /**
     * Always asks for confirmation, since no change tracking is done; the action ids tie the
     * dialog buttons to onBack.
     */
    public void back() {
        askForChange = OYUDialogFragment.getInstance("确定退出吗", "你还没有保存所做的修改确定退出吗?",
                OYUDialogFragment.Pair.build("退出", "OUTSIDE_BACK_CONMFIRM"),
                OYUDialogFragment.Pair.build("继续编辑", "OUTSIDE_BACK_CANCEL"));
        askForChange.show(getChildFragmentManager(), null);
    }

    public void onBack(@Observes OYUDialogFragment.EventOnDialogConfirm event) {
        // Only the exit action navigates; the continue-editing action is ignored here.
        if (Strings.equals("OUTSIDE_BACK_CONMFIRM", event.actionId)) {
            if (isManage) {
                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre,
                                EventOpenManagePage.ManagePage.InfoGroup,
                                null
                        )
                );
            } else {
                eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre,
                                EventOpenPubPage.PublishPage.InfoGroup,
                                null
                        )
                );
            }
        }
    }

    /**
     * Comma-separated custom keywords as one string, coming from the room list, the keyword
     * dialog, or the last save.
     */
    String customKeyword;
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row position is read from the view tag, and each tap flips that position's
            // selection.
            int position = (int) v.getTag(R.id.tag_position);
            adapter.select(position, !adapter.isSelected(position));
        }
    };
}
