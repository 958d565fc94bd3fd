/*
 * Shows a dropdown popup listing OTCCoin codes under an anchor view and passes the tapped OTCCoin
 * to a callback. show inflates a list layout, binds it to DropContractAdapter, and sizes a
 * PopupWindow from the coin count, clamped between one and ten rows. The popup reference is a
 * singleton field shared by every call, and dismissal clears it only when the dismissed popup is
 * still the stored one. A row tap calls ClickItemCallback, then dismisses, which calls
 * ClickOnDismissCallback.
 */
package com.mellenia.oem.dialog

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.mellenia.oem.R
import com.seldenix.common.model.OTCCoin
import com.seldenix.common.utils.UtilSystem

object OtcCoinDropDialog {

    /**
     * Points at the popup from the latest show. It is reset to null by the dismiss listener only
     * if that popup's content view is the one the listener's call inflated.
     */
    private var popupWindow: PopupWindow? = null


    fun show(
        context: Context,
        locationView: View,
        spotCoins: List<OTCCoin>,
        callback: ClickItemCallback?,
        dismissCallback: ClickOnDismissCallback?
    ) {
        val adapter = DropContractAdapter(
            context,
            R.layout.item_drop_text,
            spotCoins
        )
        val inflater = LayoutInflater.from(context)
        val view =
            inflater.inflate(R.layout.view_dropdown, null)
        val mContractListView: ListView = view.findViewById(R.id.lv_dropdown)
        mContractListView.adapter = adapter
        // The position indexes the same spotCoins list the adapter shows, so the coin passed on
        // matches the tapped row. Selection is reported before dismiss triggers the dismiss
        // callback.
        mContractListView.setOnItemClickListener { parent, v, position, id ->
            if (null != popupWindow) {
                callback?.onItemSelected(spotCoins[position])
                popupWindow?.dismiss()
            }
        }

        val padding: Int = UtilSystem.dip2px(context, 5f)
        val itemHeight: Int = UtilSystem.dip2px(context, 40f)
        // Example: four coins give four rows plus two paddings and stay as is. Twenty coins are
        // capped at ten rows without padding. No coins at all are raised to one row plus padding.
        val realHeight = spotCoins.size * itemHeight
        var height = realHeight + padding * 2
        val minHeight = itemHeight + padding * 2
        val maxHeight = itemHeight * 10

        // Keep the popup between one and ten rows tall
        if (height > maxHeight) {
            height = maxHeight
        } else if (height < minHeight) {
            height = minHeight
        }
        // Width is fixed whatever the code length.
        val w: Int = UtilSystem.dip2px(context, 100f)

        popupWindow = PopupWindow(view, w, height)
        popupWindow?.isOutsideTouchable = true
        // A background drawable lets the outside-touchable and focusable settings close the popup
        // on outside touches.
        popupWindow?.setBackgroundDrawable(BitmapDrawable())
        popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Content views are compared so that an older popup's late dismissal does not wipe
                // the reference to a newer one.
                if (popupWindow?.contentView === view) popupWindow = null
                dismissCallback?.onDismiss()
            }
        })
        popupWindow?.isFocusable = true
        // The popup appears flush with the anchor's left edge, two pixels below it.
        popupWindow?.showAsDropDown(locationView, 0, 2)

    }

    class DropContractAdapter(
        val mContext: Context,
        val mResId: Int,
        val mItems: List<OTCCoin>
    ) :
        ArrayAdapter<OTCCoin>(mContext, mResId, mItems) {

        /**
         * Reuses convertView and its tagged holder when given; otherwise it inflates the row
         * layout and stores a new holder as its tag. The cast assumes recycled rows came from this
         * adapter.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            lateinit var holder: DropSpotViewHolder
            var view: View? = null
            if (convertView == null) {
                view = LayoutInflater.from(mContext)
                    .inflate(mResId, parent, false)
                holder = DropSpotViewHolder()
                holder.textView = view.findViewById(R.id.tv_text)
                view.tag = holder
            } else {
                holder = convertView.tag as DropSpotViewHolder
                view = convertView
            }
            // Throws if the row layout has no tv_text or the item at this position is null.
            val textView = holder.textView!!
            val spotCoin = getItem(position)!!
            textView.text = spotCoin.coin_code

            return view!!
        }

        inner class DropSpotViewHolder {
            var textView: TextView? = null
        }
    }

    interface ClickItemCallback {
        fun onItemSelected(spotCoin: OTCCoin)
    }

    interface ClickOnDismissCallback {
        fun onDismiss()
    }

}
