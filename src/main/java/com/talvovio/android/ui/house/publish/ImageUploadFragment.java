/*
 * Shows each room's images for upload, lets the user add, view and delete them, and then hands the
 * list to ImageUploadService. On view creation, images cached from an earlier session are merged
 * into the app's server room list, saved back to the cache, and split into two groups for the
 * adapter. Adapter clicks, dialog choices and camera or gallery results all arrive as RoboGuice
 * events and act on the shared serverImageList. Adding images relies on an order: a room click
 * sets currentRoom first, then the dialog choice opens a picker, and the picker's result appends
 * to currentRoom.
 */
package com.talvovio.android.ui.house.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.talvovio.android.R;
import com.talvovio.android.base.BaseTitleFragment;
import com.talvovio.android.base.OYU;
import com.talvovio.android.data.CacheImageUploadList;
import com.talvovio.android.data.CacheUser;
import com.talvovio.android.data.OyuCache;
import com.talvovio.android.network.base.ResError;
import com.talvovio.android.network.entity.house.manage.NWDeleteImage;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList.AboutImagesInfo;
import com.talvovio.android.network.entity.house.manage.NWGetRoomList.RoomImage;
import com.talvovio.android.network.loader.HouseManageLoader;
import com.talvovio.android.network.loader.NWListener;
import com.talvovio.android.ui.house.manage.EventOpenManagePage;
import com.talvovio.android.ui.house.publish.event.EventOpenPubPage;
import com.talvovio.android.ui.house.publish.list.AdapterUploadPicList;
import com.talvovio.android.ui.house.publish.upload.ImageUploadService;
import com.talvovio.android.ui.widget.OYUDialogFragment;
import com.talvovio.android.ui.widget.ViewPhotoActivity;
import com.talvovio.android.ui.widget.takephoto.PickPictureFragment;
import com.talvovio.android.ui.widget.takephoto.TakePictureFragment;
import com.talvovio.android.utils.ZZ;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Lists;

import roboguice.event.EventManager;
import roboguice.event.Observes;
import roboguice.inject.InjectView;
import roboguice.util.Strings;

public class ImageUploadFragment extends BaseTitleFragment
        implements View.OnClickListener
{

    @Inject
    EventManager eventManager;

    @InjectView(R.id.pic_list)
    RecyclerView lvPicList;
    @InjectView(R.id.submit)
    Button btnSubmit;
    OYUDialogFragment oyuDialogFragment;
    OYUDialogFragment askHowtoTake;
    AdapterUploadPicList adapterUploadPicList;
    LinearLayoutManager layoutManager = null;

    /**
     * Selects which flow's InfoGroup page back() and submit() open: the management page when true,
     * the publish page otherwise.
     */
    boolean isManage;

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    @Override
    public int fromLayout() {
        return R.layout.fragment_pub_upload_pic;
    }

    @Override
    public void initButtonType(ImageButton left, ImageButton right) {
        left.setImageResource(R.drawable.icon_back);
        tvTitleLable.setText(R.string.pub_info_pics_title);
        btnTitleTextRight.setText("编辑");
        btnTitleTextRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTitleButtonClick(View button, boolean isLeft) {
        if(isLeft)
        {
            back();
            return;
        }
        edit();
    }

    /**
     * Each call flips the adapter between view and edit mode, and sets the title button to "完成"
     * while editing and "编辑" otherwise.
     */
    private void edit() {
        adapterUploadPicList.setEditMode(!adapterUploadPicList.isEditMode());
        btnTitleTextRight.setText(adapterUploadPicList.isEditMode()?"完成":"编辑");

        MobclickAgent.onEvent(getActivity(),"图片上传","编辑");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lvPicList.setLayoutManager(layoutManager);



        // The adapter reports clicks through eventManager, and onItemClick receives them.
        adapterUploadPicList = new AdapterUploadPicList(eventManager);
        lvPicList.setAdapter(adapterUploadPicList);

        btnSubmit.setOnClickListener(this);




        initData();

    }

    /**
     * Holds the rooms with their image lists, and every handler reads or changes it. After
     * initData it is the same list object as OYU.app().roomList.Images, so changes to its rooms
     * also change that app-wide list.
     */
    ArrayList<NWGetRoomList.AboutImagesInfo> serverImageList = Lists.newArrayList();
    private void initData()
    {
        CacheImageUploadList uploadList = OyuCache.Instance().getImageUploadList();
        ArrayList<NWGetRoomList.AboutImagesInfo> localUploadList = Lists.newArrayList();



        // The list is taken by reference and not copied.
        serverImageList = OYU.app().roomList.Images;


        // With no cached upload list, localUploadList stays empty and no room is merged.
        if(uploadList != null)
            localUploadList = uploadList.Rooms;

        // Indexes the cached rooms by Id so each server room can find its cached match.
        HashMap<String, NWGetRoomList.AboutImagesInfo> localMap = new HashMap<>();
        for(NWGetRoomList.AboutImagesInfo aboutImagesInfo : localUploadList)
        {
            localMap.put(aboutImagesInfo.Id, aboutImagesInfo);
        }
        for(NWGetRoomList.AboutImagesInfo serverRoom : serverImageList)
        {
            NWGetRoomList.AboutImagesInfo localRoom = localMap.get(serverRoom.Id);
            if(localRoom != null)
            {
                ArrayList<NWGetRoomList.RoomImage> lImages = localRoom.Images;
                ArrayList<NWGetRoomList.RoomImage> sImages = serverRoom.Images;
                // Drops cached images that equal a server image, then appends every server image.
                // The room keeps its local-only images first, followed by the server's. Example:
                // cached [L1, S1] and server [S1, S2] give [L1] after removeAll and [L1, S1, S2]
                // after addAll.
                lImages.removeAll(sImages);
                lImages.addAll(sImages);

                serverRoom.Images = lImages;
            }
        }

        // Saves the merged result so the cache and the screen hold the same images.
        OyuCache.Instance().setImageUploadList(new CacheImageUploadList(serverImageList));

        // Rooms where needUpload() is true go to "need" and all others go to "can", keeping their
        // order; the adapter shows the two groups.
        ArrayList<NWGetRoomList.AboutImagesInfo> need = Lists.newArrayList();
        ArrayList<NWGetRoomList.AboutImagesInfo> can = Lists.newArrayList();
        for(NWGetRoomList.AboutImagesInfo aboutImagesInfo : serverImageList)
        {
            if(aboutImagesInfo.needUpload())
            {
                need.add(aboutImagesInfo);
            }else{
                can.add(aboutImagesInfo);
            }
        }

        adapterUploadPicList.setData(need, can);
    }

    /**
     * Fires a page event with the Pre animation to go back to the InfoGroup page of the current
     * flow.
     */
    private void back()
    {
        if(isManage)
            eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre, EventOpenManagePage.ManagePage.InfoGroup, null));
        else
            eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.InfoGroup, null));
    }

    /**
     * Kept as fields so the result handlers can dismiss the picker that raised the event.
     */
    TakePictureFragment takePictureFragment;
    PickPictureFragment pickPictureFragment;
    public void onPictureTake(@Observes TakePictureFragment.EventOnPictureTake event)
    {
        // The events are broadcast, so only results from pickers tagged "ImageUploadFragment" (set
        // in onEvent) are handled here.
        if(!Strings.equals(event.ID, "ImageUploadFragment"))
            return;

        // The picker is dismissed before the cancel check, so it closes on cancel too.
        takePictureFragment.dismiss();
        if(event.isCancel)
            return;

        for(String path : event.paths)
        {
            RoomImage roomImage = new RoomImage();
            // The LocalImage prefix marks an image as not yet on the server, and delImage checks
            // this prefix. The random product only serves to make Ids differ.
            roomImage.Id = RoomImage.LocalImage + Math.random() * System.currentTimeMillis();
            roomImage.LocalPath = path;
            // Adds to the room chosen by the last type-1 click in onItemClick.
            currentRoom.Images.add(roomImage);
        }
        // Redraws the list so the new images appear.
        adapterUploadPicList.reset();
    }

    public void onPicturePick(@Observes PickPictureFragment.EventOnPicturePick event)
    {
        if(!Strings.equals(event.ID, "ImageUploadFragment"))
            return;

        // Unlike the camera result, this event has no cancel check, so every path it carries is
        // added.
        pickPictureFragment.dismiss();

        for(String path : event.paths)
        {
            RoomImage roomImage = new RoomImage();
            roomImage.Id = RoomImage.LocalImage + Math.random() * System.currentTimeMillis();
            roomImage.LocalPath = path;
            currentRoom.Images.add(roomImage);
        }
        adapterUploadPicList.reset();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops these events from reaching the fragment once its views are gone.
        eventManager.unregisterObserver(this,TakePictureFragment.EventOnPictureTake.class);
        eventManager.unregisterObserver(this, PickPictureFragment.EventOnPicturePick.class);
        eventManager.unregisterObserver(this, AdapterUploadPicList.EventClickItem.class);
        eventManager.unregisterObserver(this, OYUDialogFragment.EventOnDialogConfirm.class);
    }

    /**
     * The room the user last chose to add images to. It is set in onItemClick and read by the
     * picker handlers and by the TAKE_BY_PICTURES branch.
     */
    AboutImagesInfo currentRoom;
    public void onItemClick(@Observes AdapterUploadPicList.EventClickItem event)
    {
        // Type 1 carries an AboutImagesInfo (a room to add images to). Type 2 carries a RoomImage
        // and either opens the viewer or, in edit mode, deletes it. Type 3 carries a RoomImage to
        // delete.
        if(event.type == 1)
        {
            currentRoom = (AboutImagesInfo) event.clickItem;

            // The two action ids come back through onEvent as EventOnDialogConfirm.
            askHowtoTake = OYUDialogFragment.getInstance(
                    "请选择图片方式",
                    null,
                    OYUDialogFragment.Pair.build("相机拍照", "TAKE_BY_CAMERA"),
                    OYUDialogFragment.Pair.build("选择照片", "TAKE_BY_PICTURES")
            );
            askHowtoTake.show(getChildFragmentManager(), "");

        }else
        if(event.type == 2)
        {
            if(!adapterUploadPicList.isEditMode())
            {
                ArrayList<String> urls = Lists.newArrayList();
                RoomImage roomImage = (RoomImage) event.clickItem;
                ZZ.z("roomImage : " + roomImage);

                // Finds the room that owns the clicked image so the viewer can page through all of
                // that room's images.
                AboutImagesInfo parent = null;
                for(AboutImagesInfo aboutImagesInfo : serverImageList)
                    if(aboutImagesInfo.Images.contains(roomImage))
                    {
                        parent = aboutImagesInfo;
                        break;
                    }

                if(parent != null)
                {
                    // Example: a room with images [A, B, C] and a click on B gives index 1, and
                    // the viewer opens on B with three URLs.
                    int index = parent.Images.indexOf(roomImage);

                    for(NWGetRoomList.RoomImage roomImg : parent.Images)
                    {
                        // An image with no server URL in Image is shown from its LocalPath.
                        if(Strings.isEmpty(roomImg.Image))
                            urls.add(roomImg.LocalPath);
                        else
                            urls.add(roomImg.Image);
                    }
                    ViewPhotoActivity.openMe(getActivity(), urls, index);
                    return;
                }

                // When no room owns the image, the viewer gets only that one image.
                if(Strings.isEmpty(roomImage.Image))
                    urls.add(roomImage.LocalPath);
                else
                    urls.add(roomImage.Image);

                ViewPhotoActivity.openMe(getActivity(), urls);
            }else{

                RoomImage roomImage = (RoomImage) event.clickItem;
                delImage(roomImage);
            }
        }else
        if(event.type == 3)
        {
            RoomImage roomImage = (RoomImage) event.clickItem;
            delImage(roomImage);
        }
    }

    /**
     * Holds the owning room until the network callback runs, which is why it is a field and not a
     * local.
     */
    NWGetRoomList.AboutImagesInfo delParent = null;
    /**
     * Local images are removed at once and the cache is rewritten. Server images are removed from
     * the list only after the delete request succeeds.
     */
    private void delImage(final RoomImage roomImage)
    {

        MobclickAgent.onEvent(getActivity(),"图片上传","删除");

        for(AboutImagesInfo aboutImagesInfo : serverImageList)
            if(aboutImagesInfo.Images.contains(roomImage))
            {
                delParent = aboutImagesInfo;
                break;
            }

        // Ids starting with RoomImage.LocalImage were made in the picker handlers and do not exist
        // on the server.
        if(roomImage.Id.startsWith(RoomImage.LocalImage))
        {
            delParent.Images.remove(roomImage);
            adapterUploadPicList.reset();

            OyuCache.Instance().setImageUploadList(new CacheImageUploadList(serverImageList));
        }else
        {
            // The loading state shown here is cleared in both callbacks.
            setLoading(true, false);
            final CacheUser user = OyuCache.Instance().getCacheUser();

            NWGetRoomList.AboutImagesInfo room = null;
            for(NWGetRoomList.AboutImagesInfo aboutImagesInfo : serverImageList)
                if(aboutImagesInfo.Images.contains(roomImage))
                {
                    room = aboutImagesInfo;
                    break;
                }

            String roomId = null;
            if(room != null)
            {
                roomId = room.Id;
            }else
            {
                // When no room contains the image, the first room's Id is used for the request.
                roomId = serverImageList.get(0).Id;
            }

            // Sends one request per image, with a one-element id list.
            NWDeleteImage.Req req = new NWDeleteImage.Req(user.LoginId, roomId, Lists.newArrayList(roomImage.Id));
            HouseManageLoader.with(this).delImage(req, new NWListener() {
                @Override
                public void success(String success, ResError error) {
                    setLoading(false);
                    // A success call with a non-null ResError means the server refused the delete,
                    // so an error dialog is shown and the image stays.
                    if(error!=null)
                    {
                        OYUDialogFragment.error(error, getChildFragmentManager());
                        return;
                    }
                    delParent.Images.remove(roomImage);
                    adapterUploadPicList.reset();
                }

                @Override
                public void error(Exception error) {
                    setLoading(false);
                    OYUDialogFragment.error(error, getChildFragmentManager());
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        if(v==btnSubmit)
            submit();
    }

    private void submit()
    {
        // Checks in order: first the nine-per-room limit, then empty rooms that need upload. The
        // upload starts only when both pass.
        if(!checkImageCount())
        {
            // The only action offered, Upload_DEL_IMAGE, is handled in onEvent.
            oyuDialogFragment = OYUDialogFragment.getInstance(
                    "每个房间的图片数量不能超过9张",
                    "请先删除后再上传",
                    OYUDialogFragment.Pair.build("进入编辑模式", "Upload_DEL_IMAGE")
            );
            oyuDialogFragment.show(getChildFragmentManager(), null);
        }else
        if(!checkAllImage())
        {
            // "Upload_LATER" leaves the user on this page, and "Upload_GOON" starts the upload
            // anyway.
            oyuDialogFragment = OYUDialogFragment.getInstance(
                    "部分房间没有图片",
                    "添加小区和已住人房间的照片，让寓友更容易爱上你的房子",
                    OYUDialogFragment.Pair.build("现在添加", "Upload_LATER"),
                    OYUDialogFragment.Pair.build("以后再说", "Upload_GOON")
            );
            oyuDialogFragment.show(getChildFragmentManager(), null);
        }else
        {
            //启动 Service上传 图片。
            OyuCache.Instance().setImageUploadList(OyuCache.Instance().getImageUploadList());
            Intent intent = new Intent(getActivity(), ImageUploadService.class).setAction(ImageUploadService.ACTION_START);
            getActivity().startService(intent);

            if(isManage)
                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre, EventOpenManagePage.ManagePage.InfoGroup, null));
            else
                eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.InfoGroup, null));
        }
    }

    /**
     * Returns false as soon as any room has more than nine images. Example: a room with 10 images
     * fails, one with 9 passes.
     */
    private boolean checkImageCount()
    {
        for(NWGetRoomList.AboutImagesInfo room : serverImageList)
        {
            if(room.Images.size() > 9)
                return false;
        }
        return true;
    }

    /**
     * Receives every dialog confirm and tells them apart by actionId.
     */
    public void onEvent(@Observes OYUDialogFragment.EventOnDialogConfirm event)
    {
        if(Strings.equals(event.actionId, "Upload_GOON"))
        {
            //启动 Service上传 图片。
            OyuCache.Instance().setImageUploadList(OyuCache.Instance().getImageUploadList());
            Intent intent = new Intent(getActivity(), ImageUploadService.class).setAction(ImageUploadService.ACTION_START);
            getActivity().startService(intent);

            if(isManage)
                eventManager.fire(new EventOpenManagePage(EventOpenPubPage.AnimOpenType.Pre, EventOpenManagePage.ManagePage.InfoGroup, null));
            else
                eventManager.fire(new EventOpenPubPage(EventOpenPubPage.AnimOpenType.Pre, EventOpenPubPage.PublishPage.InfoGroup, null));

        }else
        if(Strings.equals(event.actionId, "Upload_LATER"))
        {
            // 现在添加：留在本页添加图片
        }else
        if(Strings.equals(event.actionId, "Upload_LATER_GoPick"))
        {
            // Scrolls so that the adapter position canIndex sits at the top of the list.
            layoutManager.scrollToPositionWithOffset(adapterUploadPicList.canIndex, 0);
        }else
        if(Strings.equals(event.actionId, "Upload_DEL_IMAGE"))
        {
            // Simulates a click on btnTitleRight.
            btnTitleRight.performClick();
        }else
        if(Strings.equals(event.actionId, "TAKE_BY_CAMERA"))
        {
            takePictureFragment = new TakePictureFragment();
            takePictureFragment.setTakeSingle(false);
            takePictureFragment.setID("ImageUploadFragment");
            takePictureFragment.show(getActivity().getSupportFragmentManager());

        }else
        if(Strings.equals(event.actionId, "TAKE_BY_PICTURES"))
        {
            // The gallery may add only up to nine images per room in total. Example: a room
            // holding 4 images allows 5 more, and a null list allows 9.
            int count = 9;
            if(currentRoom.Images != null)
                count -= currentRoom.Images.size();

            pickPictureFragment = new PickPictureFragment();
            pickPictureFragment.setData(false, count);
            pickPictureFragment.setID("ImageUploadFragment");
            pickPictureFragment.show(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Returns false only when a room whose needUpload() is true has no images. Other rooms are not
     * checked.
     */
    private boolean checkAllImage() {
        for (AboutImagesInfo room : serverImageList) {
            if (room.needUpload()) {
                if (room.Images.isEmpty())
                    return false;
            } else
                continue;
        }
        return true;
    }

    private boolean checkOtherImage()
    {
        for(AboutImagesInfo room : serverImageList)
        {
            if(room.needUpload())
                continue;

            if(room.Images.isEmpty())
                return false;
        }
        return true;
    }

    Comparator<AboutImagesInfo> comparator = new Comparator<AboutImagesInfo>() {
        @Override
        public int compare(AboutImagesInfo lhs, AboutImagesInfo rhs) {
            return lhs.displaySort() - rhs.displaySort();
        }
    };
}
