/*
 * Carries a request to switch the publish flow to another page: the target page, which transition
 * animation to play, and a map of extra values for that page.
 */
package com.talvovio.android.ui.house.publish.event;

import java.util.HashMap;

import org.roboguice.shaded.goole.common.collect.Maps;

public class EventOpenPubPage {
    /** 切换方式*/
    public AnimOpenType openType;
    /** 要切换到的页面 */
    public PublishPage targetPage;
    /**
     * The constructor replaces this empty map with its argument, so a caller passing null leaves
     * the field null.
     */
    public HashMap<String, Object> data = Maps.newHashMap();

    public EventOpenPubPage(AnimOpenType openType, PublishPage targetPage, HashMap<String, Object> data) {
        this.openType = openType;
        this.targetPage = targetPage;
        this.data = data;
    }

    public enum AnimOpenType {
        Next, Pre, Fade
    }

    public enum PublishPage{
        Guide,Roommate, Location,InfoGroup,Outside,Inside,RoomList,RoomEmpty,RoomCustomer,RoomSelf,ImageUpload
    }

}
