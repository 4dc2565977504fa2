/*
 * Builds the rows of a search filter list shown in a RecyclerView: a price range, a count stepper,
 * a sex choice, label pick lists, icon grids, a location row and a blank spacer. The TYPE table
 * maps each position to a view type. onCreateViewHolder turns that type into one of the inner
 * holders, and onBindViewHolder fills the holder for its position. The price fields and the count
 * row write what the user sets back into adapter fields, and each bind reads those fields, so the
 * values outlive recycled views.
 */
package com.talvovio.android.ui.search;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovio.android.R;
import com.talvovio.android.ui.widget.BreakLineLayout;
import com.talvovio.android.ui.widget.RoundRectLable;
import com.talvovio.android.utils.DensityUtil;
import com.talvovio.android.utils.EditTextWatcher;
import com.talvovio.android.utils.ParseNumberUtils;
import com.talvovio.android.utils.ZZ;

import java.util.ArrayList;

import org.roboguice.shaded.goole.common.collect.Lists;

public class SearchFilterAdapter extends RecyclerView.Adapter<SearchFilterAdapter.SearchFilterViewHolder> {

	/**
	 * Indexed by adapter position, giving the view type of that row, and its length is the item
	 * count. Position 7 has type 4, so it becomes a LocationHolder. Positions 3, 4 and 6 share
	 * type 3 and are told apart only by position in buildPickList, as are 5, 8 and 9 in
	 * buildEnviromentList.
	 */
	static final int[] TYPE = { 
		0, 1, 2, 3, 3, 5, 3, 4, 5, 5, 6 
	};
	
	/**
	 * Last values typed into the price fields, kept by the watchers in PriceHolder. Text that does
	 * not parse, including an empty field, is stored as 0. They start at the defaults 0 and 99999.
	 */
	int priceStart;
	int priceTo = 99999;

	/** Last count shown by the count row, kept by CountHolder. */
	int count = 1;
	
	/**
	 * Kept so holders can inflate their layouts against it as parent and build views from its
	 * context.
	 */
	RecyclerView recyclerView;
	LayoutInflater inflater;

	public SearchFilterAdapter(RecyclerView recyclerView) {
		super();
		this.recyclerView = recyclerView;
		this.inflater = LayoutInflater.from(recyclerView.getContext());
	}

	@Override
	public int getItemViewType(int position) {
		// Positions run from 0 to 10, the same range as TYPE's indexes, so this lookup stays in
		// bounds.
		return TYPE[position];
	}

	@Override
	public int getItemCount() {
		return TYPE.length;
	}

	@Override
	public void onBindViewHolder(SearchFilterViewHolder viewHolder, int position) {
		// A bind shows the kept prices and count, so a row scrolled away and back keeps what the
		// user set. setText fires the watchers, which store the same values again.
		if(viewHolder instanceof PriceHolder){
			PriceHolder holder = (PriceHolder)viewHolder;
			holder.etPriceStart.setText(""+priceStart);
			holder.etPriceTo.setText(""+priceTo);
		}
		
		if (viewHolder instanceof CountHolder) {
			CountHolder holder = (CountHolder) viewHolder;
			holder.tvCount.setText(""+count);
		}
		
		if (viewHolder instanceof InfoHolder) {
			InfoHolder holder = (InfoHolder) viewHolder;
			// Every bind marks the male option selected, and the female option is not touched
			// here.
			holder.llMale.setSelected(true);
		}
		
		// Type 3 and type 5 rows share one holder class each, so the build methods take the
		// position to pick their heading and items.
		if (viewHolder instanceof PickListHolder) {
			PickListHolder holder = (PickListHolder) viewHolder;
			buildPickList(holder,position);
		}
		
		if (viewHolder instanceof LocationHolder) {
			
		}
		
		if (viewHolder instanceof EnviromentHolder) {
			EnviromentHolder holder = (EnviromentHolder) viewHolder;
			buildEnviromentList(holder,position);
		}
	}

	@Override
	public SearchFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ZZ.z("onCreateViewHolder");
		
		SearchFilterViewHolder viewHolder = null;
		
		// TYPE holds only the values 0 to 6, so each position reaches one of these cases.
		switch (viewType) {
		case 0:
			viewHolder = new PriceHolder();
			break;
		case 1:
			viewHolder = new CountHolder();
			break;
		case 2:
			viewHolder = new InfoHolder();
			break;
		case 3:
			viewHolder = new PickListHolder();
			break;
		case 4:
			viewHolder = new LocationHolder();
			break;
		case 5:
			viewHolder = new EnviromentHolder();
			break;
		case 6:
			viewHolder = new EmptyHolder();
			break;
		default:
			break;
		}

		return viewHolder;
	}
	
	
	class SearchFilterViewHolder extends RecyclerView.ViewHolder{
		int type;
		public SearchFilterViewHolder(int layoutRes) {
			// Inflating with the RecyclerView as parent but attachToRoot false applies the layout
			// root's params without adding the view, and the RecyclerView attaches it itself.
			super(inflater.inflate(layoutRes, recyclerView,false));
		}

		public SearchFilterViewHolder(View view) {
			super(view);
		}
	}
	
	class PriceHolder extends SearchFilterViewHolder{
		
		/**
		 * Each holder's watcher writes straight into the adapter field, so the PriceHolder being
		 * edited holds the live value. A number past the int range also fails to parse here.
		 */
		EditTextWatcher priceStartWatcher = new EditTextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				try {
					priceStart = Integer.parseInt(str);
				} catch (NumberFormatException e) {
					priceStart = 0;
				}
			}
		};

		EditTextWatcher priceToWatcher = new EditTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				try {
					priceTo = Integer.parseInt(str);
				} catch (NumberFormatException e) {
					priceTo = 0;
				}
			}
		};
		
		/**
		 * Field initializers run after the super constructor has set itemView, so these lookups
		 * see the inflated layout before the constructor body attaches the watchers.
		 */
		EditText etPriceStart = itemView.findViewById(R.id.price_start);
		EditText etPriceTo = itemView.findViewById(R.id.price_to);

		public PriceHolder() {
			super(R.layout.adapter_search_filter_price);
			etPriceStart.addTextChangedListener(priceStartWatcher);
			etPriceTo.addTextChangedListener(priceToWatcher);
		}

	}

	class CountHolder extends SearchFilterViewHolder implements View.OnClickListener{
		
		ImageButton ivMinus = itemView.findViewById(R.id.count_minus);
		ImageButton ivPlus = itemView.findViewById(R.id.count_plus);
		TextView tvCount = itemView.findViewById(R.id.count_text);
		
		public CountHolder() {
			super(R.layout.adapter_search_filter_count);
			ivMinus.setOnClickListener(this);
			ivPlus.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The current value is read back from the shown text, with 1 passed to
			// ParseNumberUtils.toInteger as the default. Minus floors at 1, so text 3 gives 2 and
			// text 1 stays 1. Any other clicked view counts as plus, so 3 gives 4.
			int currentCount = ParseNumberUtils.toInteger(tvCount.getText().toString(), 1);
			if (v == ivMinus) {
				currentCount = Math.max(1, currentCount-1);					
			}else{
				currentCount++;
			}	
			// Stored before display so a later bind of this row shows the same number.
			count = currentCount;
			tvCount.setText(""+currentCount);
		}
	}
	
	class InfoHolder extends SearchFilterViewHolder{

		LinearLayout llMale = itemView.findViewById(R.id.sex_male);
		LinearLayout llFemale = itemView.findViewById(R.id.sex_female);
		
		public InfoHolder() {
			super(R.layout.adapter_search_filter_sex);
		}
	}
	
	class EmptyHolder extends SearchFilterViewHolder{
		public EmptyHolder() {
			super(new View(recyclerView.getContext()));
			ViewGroup.LayoutParams vlp = itemView.getLayoutParams();
			// A freshly built View has no layout params yet, so this branch gives it full width
			// and a height of DensityUtil.dip2px(100).
			if (vlp == null)
				vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(100));
			else {
				vlp.height = DensityUtil.dip2px(100);
			}
			itemView.setLayoutParams(vlp);
		}
	}
	
	class PickListHolder extends SearchFilterViewHolder{
		/**
		 * Collapsed line count for the label list. buildPickList sets it per position, and the
		 * open button switches between this and showing all.
		 */
		int showLines = 1;
		TextView tvLabel = itemView.findViewById(R.id.label);
		ImageButton ibOpenList = itemView.findViewById(R.id.open_list);
		BreakLineLayout bllList = itemView.findViewById(R.id.label_list);
		
		public PickListHolder() {
			super(R.layout.adapter_search_filter_picklist);
		}
	}

	class EnviromentHolder extends SearchFilterViewHolder{
		int showLines = 1;
		TextView tvLabel = itemView.findViewById(R.id.label);
		ImageButton ibOpenList = itemView.findViewById(R.id.open_list);
		BreakLineLayout bllList = itemView.findViewById(R.id.label_list);
		
		public EnviromentHolder() {
			super(R.layout.adapter_search_filter_picklist);
		}
	}
	
	
	class LocationHolder extends SearchFilterViewHolder{
		
		TextView tvLocation = itemView.findViewById(R.id.location);
		
		public LocationHolder() {
			super(R.layout.adapter_search_filter_location_info);
		}
	}
	
	/**
	 * Fills a type 3 row. The position picks the heading, the items and the collapsed line count:
	 * 1 for positions 3 and 4, 2 for position 6. Old labels are removed first because a recycled
	 * holder still carries the previous row's views. Each item becomes a RoundRectLable, and only
	 * the one at pickIndex, here 0, starts selected.
	 */
	private void buildPickList(final PickListHolder holder, int position){
		String label = "";
		ArrayList<String> lists = null;
		int pickIndex = 0;
		
		switch (position) {
		case 3:
			label = "年龄段";
			lists = Lists.newArrayList("20岁以下","20岁-25岁",
				"25岁-30岁","30岁-35岁",
				"35岁-40岁","40岁-45岁",
				"45岁-50岁","50岁以上");
			holder.showLines = 1;
			break;
			
		case 4:
			label = "职业";
			lists = Lists.newArrayList("互联网","金融","保险","制造业","广告","经商","小姐","模特");
			holder.showLines = 1;
			break;

		case 6:
			label = "爱好标签";
			lists = Lists.newArrayList("读书","旅行","小说","潮流","电影","跑步","极限运动","吉他",
					"睡觉","陪人睡觉","发呆","SM", 
					"读书","旅行","小说","潮流","电影","跑步","极限运动","吉他",
					"睡觉","陪人睡觉","发呆","SM");
			holder.showLines = 2;
			break;

		default:
			break;
		}
		
		holder.tvLabel.setText(label);

		holder.bllList.removeAllViews();
		
		int leftRightPadding = DensityUtil.dip2px(12);
		int topButtomPadding = DensityUtil.dip2px(16);
		int drawPaddingLR = DensityUtil.dip2px(8);
		int drawPaddingTB = DensityUtil.dip2px(4);
		
		for (int i = 0; i < lists.size(); i++) {
			RoundRectLable rrbutton = new RoundRectLable(recyclerView.getContext());
			rrbutton.setText(lists.get(i));
			rrbutton.setSelected(i==pickIndex);
			rrbutton.setColor(0xffd47b53);
			rrbutton.setTextColor(Color.WHITE);
			rrbutton.setPadding(leftRightPadding,topButtomPadding, leftRightPadding,topButtomPadding);
			rrbutton.setDrawPadding(drawPaddingLR,drawPaddingTB, drawPaddingLR,drawPaddingTB);
			holder.bllList.addView(rrbutton);
		}		
		
		holder.bllList.setShowLines(holder.showLines);
		// setOnClickListener replaces the listener from an earlier bind, so a recycled holder
		// toggles using the showLines of its current row.
		holder.ibOpenList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holder.bllList.isShowAll()){
					holder.bllList.setShowLines(holder.showLines);
				}else{
					holder.bllList.setShowAll();
				}
			}
		});
	}
	
	
	/**
	 * Fills a type 5 row by position (5, 8 or 9). Each item is a vertical cell with an icon w by w
	 * over its text, in a cell w*2 wide with mar above and below. Every cell uses the same icon
	 * drawable, and old cells are removed first as in buildPickList.
	 */
	private void buildEnviromentList(final EnviromentHolder holder, int position){
		String label = "";
		ArrayList<String> lists = null;
		
		switch (position) {
			case 5:
				label = "星座";
				lists = Lists.newArrayList("白羊座","金牛座","双子座","巨蟹座","狮子座","处女座",
						"天秤座","天蝎座","射手座","摩羯座","水瓶座","双鱼座");
				holder.showLines = 1;
				break;

			case 8:
				label = "室外设施及服务";
				lists = Lists.newArrayList("读书","旅行","小说","潮流","电影","跑步","极限运动","吉他",
						"睡觉","陪人睡觉","发呆","SM", 
						"读书","旅行","小说","潮流","电影","跑步","极限运动","吉他",
						"睡觉","陪人睡觉","发呆","SM");
				holder.showLines = 2;
				break;
				
			case 9:
				label = "房间设施";
				lists = Lists.newArrayList("读书","旅行","小说","潮流","电影","跑步","极限运动","吉他",
						"睡觉","陪人睡觉","发呆","SM", 
						"读书","旅行","小说","潮流","电影","跑步","极限运动","吉他",
						"睡觉","陪人睡觉","发呆","SM");
				holder.showLines = 2;
				break;
	
			default:
				break;
		}
		
		holder.tvLabel.setText(label);

		holder.bllList.removeAllViews();
		
		int w = DensityUtil.dip2px(30);
		int mar = DensityUtil.dip2px(6);
		int tmar = DensityUtil.dip2px(6);
		
		for (int i = 0; i < lists.size(); i++) {
			LinearLayout llLayout = new LinearLayout(recyclerView.getContext());
			llLayout.setOrientation(LinearLayout.VERTICAL);
			llLayout.setGravity(Gravity.CENTER);
			ImageView ivIcon = new ImageView(recyclerView.getContext());
			ivIcon.setLayoutParams(new LinearLayout.LayoutParams(w,w));
			ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			ivIcon.setImageResource(R.drawable.icon_city);
			TextView textView = new TextView(recyclerView.getContext());
			textView.setTextSize(12);
			textView.setText(lists.get(i));
			textView.setTextColor(0xff868695);
			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only a top margin of tmar separates the text from the icon above it.
			lllp.setMargins(0, tmar, 0, 0);
			textView.setLayoutParams(lllp);
			
			llLayout.addView(ivIcon);
			llLayout.addView(textView);	
			BreakLineLayout.LayoutParams blllp = new BreakLineLayout.LayoutParams(w*2,LinearLayout.LayoutParams.WRAP_CONTENT);
			blllp.setMargins(0, mar, 0, mar);
			llLayout.setLayoutParams(blllp);
			holder.bllList.addView(llLayout);
		}		

		holder.bllList.setShareWidth(false);
	}
	
}
