/*
 * Flattens the shop main page into a list of rows, each a pair of a view type (0 to 5) and its
 * payload. The types are banner, guess-you-like, special, recommended poster, staff pick and
 * everyone-buy. initData builds that list in a fixed order. getItemViewType returns each row's
 * type, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * holder and hands it its data. Rows 0 and 1 bind from the banList and likeInfo fields rather than
 * from their pairs. The special and everyone-buy sections pack two items per row. The other
 * sections give one item per row.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseViewHolder;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.bean.LikeProd;
import com.draralor.freegoumall.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> implements TypeUtil{

	private Context mContext;
	/**
	 * Rows in display order; first is the view type read by getItemViewType, second is the payload
	 * given to the holder; rebuilt on every initData call.
	 */
	private List<Pair<Integer, Object>> superData;
	/**
	 * Type 1 binds from this field, not from its pair, so replacing it alone changes what row 1
	 * shows on the next bind.
	 */
	private LikeProd.LikeProdInfo likeInfo;
	private ArrayList<BarMainPage.Banner> banList;

	public RecyclerViewAdapter(Context mContext, LikeProd like, BarMainPage.BarMainInfo mainInfo) {
		this.mContext = mContext;
		initData(like, mainInfo);
	}

	/**
	 * The like row always sits at position 1 after initData, so rebinding that position is enough
	 * to show the new likeInfo.
	 */
	public void setItemDataChanged(int position, LikeProd like){
		this.likeInfo = like.infos;
		notifyItemChanged(position);
	}
	
	/**
	 * Row count and positions can change, so the whole list is refreshed rather than single items.
	 */
	public void setDataChanged(LikeProd like, BarMainPage.BarMainInfo mainInfo){
		initData(like, mainInfo);
		this.notifyDataSetChanged();
	}

	private void initData(LikeProd like, BarMainPage.BarMainInfo mainInfo) {
		
		// Later calls reuse the same list and clear() drops every old row before rebuilding.
		if (superData == null) {
			superData = new ArrayList<Pair<Integer, Object>>();
		} else {
			superData.clear();
		}
		
		// 首页banner
		banList = mainInfo.banList;
		// Banner and like rows are added exactly once each, at positions 0 and 1, even when their
		// data is null.
		superData.add(new Pair<Integer, Object>(0, banList));

		// 首页猜你喜欢
		likeInfo = like.infos;
		superData.add(new Pair<Integer, Object>(1, likeInfo));

		// B级专题数据
		ArrayList<BarMainPage.Special> bList = mainInfo.bList;
		
		// A null section list counts as size 0, so that section adds no rows.
		int index = 0;
		int bSize = 0;
		
		if(bList!=null){
			bSize = bList.size();
		}
		
		// Packs two specials per row: with 3 items the rows are (b0,b1) and (b2,null); with 4 they
		// are (b0,b1) and (b2,b3).
		while(bSize > index){
			BarMainPage.Special b = bList.get(index++);
			// index was already advanced, so index == 1 marks the section's first element; holders
			// use isFirst to show the section's top view once.
			if (index == 1) b.isFirst = true;
			
			Pair<Object, Object> obj;
			
			if (index == bSize){// 如果是奇数个，最后一个放第一个参数
				obj = new Pair<Object, Object>(b, null);
			} else {
				obj = new Pair<Object, Object>(b, bList.get(index++));
			}
			superData.add(new Pair<Integer, Object>(2, obj));
		}
		
		// 官网推荐数据
		ArrayList<BarMainPage.PosterRecm> gList = mainInfo.gList;
		index = 0;
		int gSize = 0;
		if(gList!=null){
			gSize = gList.size();
		}
		
		// Sections 3 and 4 add one row per element instead of pairs.
		while(gSize > index){
			BarMainPage.PosterRecm g = gList.get(index++);
			if (index == 1) g.isFirst = true;
			superData.add(new Pair<Integer, Object>(3, g));
		}
		
		// 独家推荐数据
		ArrayList<BarMainPage.StaffPicks> nProdList = mainInfo.nProdList;
		index = 0;
		int nSize = 0;
		if(nProdList!=null){
			nSize = nProdList.size();
		}
		
		while(nSize > index){
			BarMainPage.StaffPicks n = nProdList.get(index++);
			if (index == 1) n.isFirst = true;
			superData.add(new Pair<Integer, Object>(4, n));
		}

		// 热销产品
		ArrayList<BarMainPage.EveryoneBuy> sProdList = mainInfo.sProdList;
		index = 0;
		int sSize = 0;
		if(sProdList!=null){
			sSize = sProdList.size();
		}
		
		// Paired like section 2, so 5 items give 3 rows, the last being (s4, null).
		while(sSize > index){
			BarMainPage.EveryoneBuy s = sProdList.get(index++);
			if (index == 1) s.isFirst = true;
			
			Pair<Object, Object> obj;
			
			if (index == sSize){// 如果是奇数个，最后一个放第一个参数
				obj = new Pair<Object, Object>(s, null);
			} else {
				obj = new Pair<Object, Object>(s, sProdList.get(index++));
			}
			superData.add(new Pair<Integer, Object>(5, obj));
		}
		
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		BaseViewHolder mViewHolder = null;

		// Each case number must match the type assigned in initData, since the holder is chosen by
		// it.
		switch (viewType) {
		case 0: // 首页顶部的广告数据
			View view = View.inflate(mContext, R.layout.item_shp_banner, null);
			mViewHolder = new BanListHolder(view, mContext);
			break;

		case 1: // 首页猜你喜欢
			View likeview = View.inflate(mContext, R.layout.item_shp_like, null);
			mViewHolder = new LikeHolder(likeview, mContext);
			break;

		case 2: // B级专题数据
			View bListView = View.inflate(mContext, R.layout.item_shp_special, null);
			mViewHolder = new BListHolder(bListView, mContext);
			break;

		case 3: // 官网推荐
			View gview = View.inflate(mContext, R.layout.item_shp_recm, null);
			mViewHolder = new GListHolder(gview, mContext);
			break;

		case 4: // 独家推荐数据
			View nProdListview = View.inflate(mContext,
					R.layout.item_shp_staff_picks, null);
			mViewHolder = new NProdListHolder(nProdListview, mContext);
			break;

		case 5: //热销产品
			View sProdListview = View.inflate(mContext,
					R.layout.item_shp_erybody_buy, null);
			mViewHolder = new SProdList(sProdListview, mContext);
			break;
		}

		return mViewHolder;

	}

	@Override
	public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
		// Reading the type from the same row guarantees the cast below matches the holder created
		// for that type.
		int type = superData.get(position).first;

		switch (type) {
		// Types 0 and 1 pass fields; the rest pass the pair's second element, a Pair for types 2
		// and 5 and a single bean for 3 and 4.
		case 0:
			((BanListHolder) viewHolder).initData(banList);
			break;

		case 1:
			((LikeHolder) viewHolder).initData(likeInfo);
			break;

		case 2:
			Object bObj = superData.get(position).second;
			((BListHolder) viewHolder).initData(bObj);
			break;

		case 3:
			Object obj2 = superData.get(position).second;
			((GListHolder) viewHolder).initData(obj2);
			break;

		case 4:
			Object alllistObj = superData.get(position).second;
			((NProdListHolder) viewHolder).initData(alllistObj);
			break;

		case 5:
			Object sprodObj = superData.get(position).second;
			((SProdList) viewHolder).initData(sprodObj);
			break;

		}
	}

	@Override
	public int getItemCount() {
		// Equals 2 plus the rows produced by the four variable sections.
		return superData.size();
	}

	@Override
	public int getItemViewType(int position) {

		// 这个地方我吧type作为每个条目的类型标识
		return superData.get(position).first;
	}
}
