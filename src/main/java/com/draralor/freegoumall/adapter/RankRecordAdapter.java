/*
 * Lists membership level records, one per row, each with its date, description and a coloured line
 * of point and experience changes. getView builds that line from creditInterval and expInterval,
 * leaves out any value that is zero, and joins two parts with a slash. Spans then colour the
 * number of each part, red for points and blue for experience.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.Member;
import com.draralor.freegoumall.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员等级的适配器
 */
public class RankRecordAdapter extends FGBaseAdapter<Member.MemberRecord, ListView> {
    private Context mContext;

    public RankRecordAdapter(Context context, List<Member.MemberRecord> list) {
        super(context, list);
        mContext = context;
    }

    //设置数据
    public void setList(ArrayList<Member.MemberRecord> list) {
        // This only swaps the list reference and does not refresh the view by itself.
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_aty_rank_record, null);
            holder = new ViewHolder();
            holder.tv_rank_record_time = (TextView) convertView.findViewById(R.id.tv_rank_record_time);
            holder.tv_rank_record_content = (TextView) convertView.findViewById(R.id.tv_rank_record_content);
            holder.tv_rank_record_exp_interval = (TextView) convertView.findViewById(R.id.tv_rank_record_exp_interval);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //时间
        holder.tv_rank_record_time.setText(CommonUtil.formatDate("yyyy-MM-dd", list.get(position).time));
        //内容
        holder.tv_rank_record_content.setText(new StringBuilder().append(list.get(position).description).toString());
        //积分和经验值
        String content = "";
        // A value of zero adds nothing to the line, so a record with both values at zero shows
        // empty text.
        int creditInterval = list.get(position).creditInterval;
        int expInterval = list.get(position).expInterval;
        //积分
        String creditIntervalStr = new StringBuilder().append(creditInterval).toString();
        //经验值
        String expIntervalStr = new StringBuilder().append(expInterval).toString();
        // A positive value gets an explicit plus sign, while a negative one already carries its
        // minus from the number.
        if (creditInterval > 0) {
            content = new StringBuilder().append(content).append("积分:+").append(creditInterval).toString();
        } else if (creditInterval < 0) {
            content = new StringBuilder().append(content).append("积分:").append(creditInterval).toString();
        }
        if (expInterval > 0) {
            // The slash is added only when a points part came first, so experience alone shows
            // without a separator.
            if (!"".equals(content)) {
                content = new StringBuilder().append(content).append("/").toString();
            }
            content = new StringBuilder().append(content).append("经验值:+").append(expInterval).toString();
        } else if (expInterval < 0) {
            if (!"".equals(content)) {
                content = new StringBuilder().append(content).append("/").toString();
            }
            content = new StringBuilder().append(content).append("经验值:").append(expInterval).toString();
        }
        //积分和经验值给予不同的颜色
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // 积分
        if (creditInterval != 0) {
            // Example: with credit 5 and experience 10 the line is "积分:+5/经验值:+10". The first "5"
            // is at index 4, so [4,5) is red. For credit -3, "-3" is found at index 3, so the
            // minus sign is coloured too.
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.aty_rank_red)), content.indexOf(creditIntervalStr), content.indexOf(creditIntervalStr) + creditIntervalStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // 经验值，位于末尾
        if (expInterval != 0) {
            // The experience part is always last, so lastIndexOf finds its number. In the example
            // above, "10" starts at 11 and [11,13) is blue.
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.aty_rank_blue)), content.lastIndexOf(expIntervalStr), content.lastIndexOf(expIntervalStr) + expIntervalStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        holder.tv_rank_record_exp_interval.setText(style);
        return convertView;
    }

    public class ViewHolder {
        TextView tv_rank_record_time, tv_rank_record_content, tv_rank_record_exp_interval;
    }

}
