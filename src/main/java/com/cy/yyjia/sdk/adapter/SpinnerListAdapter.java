/*
 * List adapter over a caller-owned list of account strings, with one row per entry and a delete
 * icon on every row except the last. Rows are recycled through a ViewHolder stored as the view's
 * tag. Tapping delete passes the row position to the registered listener and then refreshes the
 * list, so any change the listener makes to the shared list shows at once.
 */
package com.cy.yyjia.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.yyjia.sdk.utils.ResourceUtils;

import java.util.List;

/**
 * 已保存账号下拉列表, 最后一项为"清除记录"
 */
public class SpinnerListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is kept by reference, not copied, so the caller's edits appear on the next refresh.
     */
    private List<String> list;
    private MyItemClickListener deleteListener;

    public SpinnerListAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
    }

    public void setDeleteListener(MyItemClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // convertView is null only when no recycled row is available. In that case the row is
        // inflated and its views are cached in a new holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getIdByLayout(mContext, "yyj_sdk_item_login_account"), parent, false);
            holder.tvAccount = (TextView) convertView.findViewById(ResourceUtils.getIdById(mContext, "tv_account"));
            holder.ivDelete = (ImageView) convertView.findViewById(ResourceUtils.getIdById(mContext, "iv_delete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvAccount.setText(list.get(position));
        // 最后一项"清除记录"不能删除
        ((View) holder.ivDelete.getParent()).setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        // A new listener is set on every bind, so the captured position matches the row now shown
        // and not the row this view held before.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onClick(v, position);
                }
                // The refresh runs even when no delete listener is set.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvAccount;
        ImageView ivDelete;
    }

    public interface MyItemClickListener {
        void onClick(View v, int position);
    }
}
