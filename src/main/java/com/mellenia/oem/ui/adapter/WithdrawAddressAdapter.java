/*
 * Lists saved withdrawal addresses, marks the selected one with a check icon and, when deletion is
 * enabled, shows a delete icon per row. Tapping a row makes it the selection and reports it to the
 * listener. Tapping delete asks for confirmation and sends a delete request for that address
 * through the account singleton. A confirmed deletion goes back to the listener, which must
 * refresh the list because the adapter keeps the row.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.WithdrawAddress;
import com.mellenia.oem.helper.BTAccount;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.dialog.PromptWindow;
import com.seldenix.common.model.IResponse;
import com.seldenix.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WithdrawAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<WithdrawAddress> addresses;
    private OnWithdrawAddressClickedListener listener;
    /**
     * Address string of the row that shows the check mark, set by setData and by tapping a row. It
     * is compared with equals, so null matches no row.
     */
    private String selectedAddress;
    private boolean deletable = false;

    public WithdrawAddressAdapter(Context context, OnWithdrawAddressClickedListener listener) {
        this.addresses = new ArrayList<WithdrawAddress>();
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list is ignored and leaves every field as it was, including the selection and the
     * deletable flag. Otherwise the list is kept by reference, and the caller must notify the
     * adapter.
     */
    public void setData(List<WithdrawAddress> addresses, String selectedAddress, boolean deletable) {
        if (null == addresses) return;

        this.selectedAddress = selectedAddress;
        this.deletable = deletable;
        this.addresses = addresses;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final MyAccountViewHolder holder = (MyAccountViewHolder) viewHolder;
        holder.addressText.setText(addresses.get(i).getAddress());
        // A non-empty memo is appended after a colon; address "abc" with memo "12" shows "abc:12".
        if (!TextUtils.isEmpty(addresses.get(i).getMemo())) {
            holder.addressText.setText(addresses.get(i).getAddress() + ":" + addresses.get(i).getMemo());
        }
        holder.remarkText.setText(addresses.get(i).getRemark());
        if (addresses.get(i).getAddress().equals(selectedAddress)){
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        // With deletion off, the delete icon is hidden, so its click listener below cannot fire.
        if (deletable){
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        //删除地址
        holder.deleteIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //弹窗提示
                final PromptWindow window = new PromptWindow(context);
                window.setTitle(context.getString(R.string.str_tips));
                window.setContent(context.getString(R.string.str_delete_address));
                window.setOkText(context.getString(R.string.str_confirm));
                window.setCancelText(context.getString(R.string.str_cancel));
                window.showAtLocation(holder.deleteIcon, Gravity.CENTER, 0, 0);
                //确定
                window.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                        //删除地址
                        final int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        final WithdrawAddress item = addresses.get(pos);
                        // The request carries only the row's coin code and address.
                        WithdrawAddress address = new WithdrawAddress();
                        address.setCoin_code(item.getCoin_code());
                        address.setAddress(item.getAddress());
                        BTAccount.getInstance().deleteWithdrawAddress(address, new IResponse<Void>() {
                            @Override
                            public void onResponse(String status, String message, Void data) {
                                // Success needs both status "OK" and message "Success"; anything
                                // else shows the server's message as a toast. The listener gets
                                // the original item and must update the list itself.
                                if (TextUtils.equals(status, "OK") && TextUtils.equals(message, "Success")) {
                                    if (listener != null) {
                                        listener.onAddressDeleted(item);
                                    }
                                } else {
                                    ToastUtil.show(LogicGlobal.appContext, message);
                                }
                            }
                        });
                    }
                });
                //取消
                window.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });
            }
        });

        holder.itemView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. Rebinding every row moves the check
                // mark to the tapped address before the listener hears of the choice.
                selectedAddress = addresses.get(i).getAddress();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onAddressSelected(addresses.get(i));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_withdraw_address, viewGroup, false);

        return new MyAccountViewHolder(itemView, viewType);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    public static class MyAccountViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView checkIcon;
        ImageView deleteIcon;
        TextView remarkText;
        TextView addressText;

        public MyAccountViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView  = itemView;

            deleteIcon = itemView.findViewById(R.id.iv_delete);
            remarkText = itemView.findViewById(R.id.tv_remark);
            addressText = itemView.findViewById(R.id.tv_address);
            checkIcon = itemView.findViewById(R.id.iv_check);
        }
    }

    /**
     * Callbacks for row taps and for deletions the server confirmed.
     */
    public interface OnWithdrawAddressClickedListener {
        void onAddressSelected(WithdrawAddress item);
        void onAddressDeleted(WithdrawAddress item);
    }
}
