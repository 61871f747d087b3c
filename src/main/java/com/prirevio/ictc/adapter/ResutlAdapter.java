/*
 * Shows a list of sample test records as rows. Each list element is a map read by fixed keys:
 * collection time, submission time, sample status and result code. A row is inflated once and its
 * child views are cached in a holder kept as the view's tag. Reused rows then get their text and
 * result icon rewritten from the map at their position.
 */
package com.prirevio.ictc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirevio.ictc.R;

import java.util.List;
import java.util.Map;

/**
 * 检测结果适配器
 */
public class ResutlAdapter extends BaseAdapter {


    private Context mContext;
    private List mList;

    /**
     * The list is stored by reference, not copied, so getCount and getView read its current
     * contents on every call.
     */
    public ResutlAdapter(Context context, List list) {
        mContext = context;
        mList = list;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the item id, so ids are not stable if the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // This fresh holder is only kept when a new row is inflated; a recycled row replaces it
        // with the holder stored in its tag.
        Holder holder = new Holder();
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.htresult_item, null);
            holder.tv_cjtime = view.findViewById(R.id.tv_cjtime);
            holder.tv_state = view.findViewById(R.id.tv_state);
            holder.tv_result = view.findViewById(R.id.tv_result);
            holder.tv_sjtime = view.findViewById(R.id.tv_sjtime);
            holder.ima_result = view.findViewById(R.id.ima_result);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        if (mList.size() > 0) {
            // Every element must be a Map, or this cast throws ClassCastException.
            Map map = (Map) mList.get(i);
            if (!map.isEmpty()) {
                if (map.containsKey("cajishijian")) {
                    // A key present with a null value gives an empty string, so the label reads
                    // "采集时间:" rather than ending in "null"; a value of 5 would give "采集时间:5".
                    String cjtime = map.get("cajishijian") == null ? "" : String.valueOf(map.get("cajishijian"));
                    holder.tv_cjtime.setText("采集时间:" + cjtime);
                } else {
                    holder.tv_cjtime.setText("采集时间:" );
                }
                if(map.containsKey("songjianshijian")){
                   String sjTime = map.get("songjianshijian") == null ? "" : String.valueOf(map.get("songjianshijian"));
                    holder.tv_sjtime.setText("送检时间:" +sjTime);
                }else{
                    holder.tv_sjtime.setText("送检时间:" );
                }

                if (map.containsKey("sample_status")) {
                    String sstatus = "";
                    sstatus = map.get("sample_status") == null ? "" : String.valueOf(map.get("sample_status"));
                    // Only the exact string "0" means not yet submitted; any other value,
                    // including the empty string from a null, shows as submitted.
                    if ("0".equals(sstatus)) {
                        holder.tv_state.setText("样品状态:" + "未送检");
                    } else {
                        holder.tv_state.setText("样品状态：" + "已送检");
                    }
                }

                if(map.containsKey("sample_result")){
                    String result= "";
                    result = map.get("sample_result") == null ? "" : String.valueOf(map.get("sample_result"));
                    // Codes "0", "1" and "2" each set both the text and the icon; any other code
                    // sets the bare label and clears the icon.
                    if("0".equals(result)){
                        holder.tv_result.setText("样品结果:暂无结果");
                        holder.ima_result.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.no_complete));
                    }else if("1".equals(result)){
                        holder.tv_result.setText("样品结果:阴性");
                        holder.ima_result.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.nega));
                    }else if("2".equals(result)){
                        holder.tv_result.setText("样品结果:阳性");
                        holder.ima_result.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.posi));
                    }else{
                        holder.tv_result.setText("样品结果:");
                        holder.ima_result.setBackgroundDrawable(null);
                    }
                }
            }
        }


        return view;
    }

    /**
     * Holds the five child views found once per inflated row, so later getView calls skip the
     * findViewById lookups.
     */
    public class Holder {
        public TextView tv_cjtime;//采集时间
        public TextView tv_sjtime;//送检时间
        public TextView tv_state;//状态
        public TextView tv_result;//样品结果
        public ImageView ima_result;
    }
}
