package com.draralor.freegoumall.base;

/**
 * 个人中心各标签页（话题、被赞、赞过、回复）的Fragment基类, lazy loaded like the other ViewPager
 * pages. The pages reach MyCenterFragment through getParentFragment().
 */
public abstract class CenterItemFragment extends BaseViewPagerFragment {
}
