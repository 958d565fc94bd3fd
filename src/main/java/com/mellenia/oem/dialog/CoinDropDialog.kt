/*
 * Shows a dropdown popup listing SpotCoin names under an anchor view and hands the tapped SpotCoin
 * to a callback. show inflates a list layout, binds it to DropContractAdapter, and sizes a
 * PopupWindow from the list length, clamped between one and ten rows. The popup reference lives in
 * a singleton field shared across calls. It is cleared on dismissal only when the dismissed popup
 * is still the one stored. A row tap fires ClickItemCallback, then dismisses, which fires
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
import com.seldenix.common.model.SpotCoin
import com.seldenix.common.utils.UtilSystem

object CoinDropDialog {

    /**
     * Holds the popup from the latest show. The dismiss listener resets it to null only when the
     * dismissed popup's content view matches the view from that call.
     */
    private var popupWindow: PopupWindow? = null


    fun show(
        context: Context,
        locationView: View,
        spotCoins: List<SpotCoin>,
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
        // Indexes the same spotCoins list the adapter renders, so the object passed on is the
        // row's coin. The item callback runs before dismiss triggers the dismiss callback.
        mContractListView.setOnItemClickListener { parent, v, position, id ->
            if (null != popupWindow) {
                callback?.onItemSelected(spotCoins[position])
                popupWindow?.dismiss()
            }
        }

        val padding: Int = UtilSystem.dip2px(context, 5f)
        val itemHeight: Int = UtilSystem.dip2px(context, 40f)
        // Example: three coins give three rows plus two paddings, which lies inside the bounds and
        // is kept. Fifteen coins exceed ten rows, so the height is capped at ten rows with no
        // padding. An empty list is lifted to one row plus padding.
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
        // Width is fixed regardless of name length.
        val w: Int = UtilSystem.dip2px(context, 100f)

        popupWindow = PopupWindow(view, w, height)
        popupWindow?.isOutsideTouchable = true
        // A background drawable lets the outside-touchable and focusable settings close the popup
        // on outside touches.
        popupWindow?.setBackgroundDrawable(BitmapDrawable())
        popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // The content view is compared so that, if an older popup is dismissed after a
                // newer show, the newer reference is not dropped.
                if (popupWindow?.contentView === view) popupWindow = null
                dismissCallback?.onDismiss()
            }
        })
        popupWindow?.isFocusable = true
        // The popup is aligned with the anchor's left edge and placed two pixels below it.
        popupWindow?.showAsDropDown(locationView, 0, 2)

    }

    class DropContractAdapter(
        val mContext: Context,
        val mResId: Int,
        val mItems: List<SpotCoin>
    ) :
        ArrayAdapter<SpotCoin>(mContext, mResId, mItems) {

        /**
         * Reuses convertView with its tagged holder when present; otherwise it inflates the row
         * layout and tags a new holder. The cast relies on recycled rows coming only from this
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
            // Throws if the row layout lacks tv_text or the item at this position is null, rather
            // than leaving the row blank.
            val textView = holder.textView!!
            val spotCoin = getItem(position)!!
            textView.text = spotCoin.name

            return view!!
        }

        inner class DropSpotViewHolder {
            var textView: TextView? = null
        }
    }

    interface ClickItemCallback {
        fun onItemSelected(spotCoin: SpotCoin)
    }

    interface ClickOnDismissCallback {
        fun onDismiss()
    }

}
