/*
 * RecyclerView adapter that shows one row per UpdateContentBean, with its update state and its
 * content text. The ViewHolder looks up the two text views once when it is created, and
 * onBindViewHolder fills them for each position.
 */
package com.elrofen.app.blecontrol.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.UpdateContentBean;

import java.util.ArrayList;
import java.util.List;

public class UpdateContentAdapter extends RecyclerView.Adapter<UpdateContentAdapter.ViewHolder> {

    private Context context;
    /**
     * The empty initial list is always replaced by the constructor's list. That list is read
     * directly, so the caller must notify the adapter after changing it.
     */
    private List<UpdateContentBean> beans = new ArrayList<>();

    public UpdateContentAdapter(Context context, List<UpdateContentBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_update_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position comes from RecyclerView and lies within getItemCount, which is the list
        // size.
        UpdateContentBean bean = beans.get(position);
        holder.tvUpdateState.setText(bean.getUpdateState());
        holder.tvUpdateContent.setText(bean.getUpdateContent());
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvUpdateState;
        TextView tvUpdateContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvUpdateContent = (TextView) itemView.findViewById(R.id.tv_update_content);
            tvUpdateState = (TextView) itemView.findViewById(R.id.tv_update_state);
        }
    }
}
