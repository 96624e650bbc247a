/*
 * Shows slide thumbnails in a RecyclerView, each labelled with its 1-based number and with a
 * highlight bar on the selected one. Tapping a thumbnail does several things in order: it scrolls
 * the list to that item and marks only that item selected in the PptPicModel list. It then
 * publishes an open-page JSON message on the "whiteboard_gettopic" topic with the 1-based index,
 * posts an OpenIndexPpt event on EventBus with the 0-based position, and redraws every row. The
 * selection flag lives in the model objects, so it survives view recycling and is seen by anyone
 * else holding the same list.
 */
package com.peldetro.ideallecturer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.OpenIndexPpt;
import com.peldetro.ideallecturer.model.PptPicModel;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<PptPicModel> mDatas;
    private Context mContext;
    /**
     * Kept only so a tap can scroll the list to the tapped item.
     */
    private RecyclerView mRecyclerView;
    
    public MyRecyclerAdapter(Context context, List<PptPicModel> datats,RecyclerView recyclerView){
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datats;
        this.mContext=context;
        this.mRecyclerView=recyclerView;
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must be non-null from construction onward and after
        // every setData call.
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed for layout params, but attachToRoot is false because RecyclerView
        // attaches item views itself.
        View convertView = mInflater.inflate(R.layout.item_playppt, viewGroup,false);
        ViewHolder viewHolder = new ViewHolder(convertView);

        // The three view lookups run once per holder; onBindViewHolder reuses them on every
        // rebind.
        viewHolder.mImg = (ImageView) convertView.findViewById(R.id.iv_item);
        viewHolder.mTvIndex=(TextView)convertView.findViewById(R.id.tv_index);
        viewHolder.mLlout=(LinearLayout)convertView.findViewById(R.id.ll_light_bottom);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        Glide.with(mContext).load(mDatas.get(position).getUrl()).into(viewHolder.mImg);
        // Addition happens before string concatenation, so position 4 shows "5".
        viewHolder.mTvIndex.setText(position+1+"");
        if(mDatas.get(position).isSelected()){
            viewHolder.mLlout.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the bar's space, so selected and unselected rows
            // have the same height.
            viewHolder.mLlout.setVisibility(View.INVISIBLE);
        }
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(position);
                // After this loop exactly one model, the tapped one, is selected; any earlier
                // selection anywhere in the list is cleared.
                for(int j=0;j<mDatas.size();j++){
                    if(j!=position){
                        mDatas.get(j).setSelected(false);
                    }else{
                        mDatas.get(j).setSelected(true);
                    }
                }
                // The two notifications use different bases: for the first item the published
                // message carries 1 while the EventBus event carries 0.
                sendOpenPPTMessage(position+1);
                OpenIndexPpt openIndexPpt=new OpenIndexPpt(GlobalConfig.CmdCode.OPEN_INDEX_PPT, position);
                EventBus.getDefault().post(openIndexPpt);
                // A full refresh is needed because the previously selected row may be any item,
                // not just the tapped one.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the list reference rather than copying it, so later changes to the caller's list
     * show up in this adapter.
     */
    public void setData(List<PptPicModel> datas){
        this.mDatas=datas;
        this.notifyDataSetChanged();
    }

    /**
     * Serializes an OpenIndexPpt with the open-index command code and publishes it through
     * ServiceUtils; the index is sent exactly as given, which the click handler makes 1-based.
     */
    public void sendOpenPPTMessage(int index) {
        OpenIndexPpt model = new OpenIndexPpt(GlobalConfig.CmdCode.OPEN_INDEX_PPT, index);
        String json = new JsonUtils().parse(model);
        ServiceUtils.publish(json, "whiteboard_gettopic");
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView mTvIndex;//下标
        LinearLayout mLlout;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
