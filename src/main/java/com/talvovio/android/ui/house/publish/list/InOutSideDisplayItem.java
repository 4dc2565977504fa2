/*
 * Pairs an icon URL and a label with the item they display.
 */
package com.talvovio.android.ui.house.publish.list;

public class InOutSideDisplayItem<T> {
	String url;
	String text;
	T item;
	public InOutSideDisplayItem (String url,String text,T item){
		this.url=url;
		this.text=text;
		this.item=item;
	}
}
