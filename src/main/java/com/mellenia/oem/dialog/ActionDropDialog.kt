/*
 * Shows a dropdown popup listing labelled actions under an anchor view and reports the chosen
 * action's integer id. show inflates a list layout, binds it to DropTypeAdapter, which displays
 * each pair's first value, and sizes a fixed-width PopupWindow from the action count. The popup is
 * kept in one singleton field shared by every call. Tapping a row fires ClickItemCallback and then
 * dismisses the popup, and that dismissal fires ClickOnDismissCallback.
 */
package com.mellenia.oem.dialog

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.mellenia.oem.R
import com.seldenix.common.utils.UtilSystem

object ActionDropDialog {

    /**
     * Replaced on each show and never reset here, so after the first call it stays non-null and
     * refers to the latest popup.
     */
    private var popupWindow: PopupWindow? = null

    fun show(
        context: Context,
        locationView: View,
        actions: List<Pair<String, Int>>,
        callback: ClickItemCallback?,
        dismissCallback: ClickOnDismissCallback?
    ) {
        val adapter = DropTypeAdapter(
            context,
            R.layout.item_drop_text,
            actions
        )
        val inflater = LayoutInflater.from(context)
        val view: View? =
            inflater.inflate(R.layout.view_dropdown, null)
        val lv: ListView? = view?.findViewById(R.id.lv_dropdown)
        lv?.adapter = adapter
        // The position indexes the same actions list the adapter shows, so the row's second value
        // is what gets passed on. The item callback runs before dismiss, so the dismiss callback
        // always comes after it.
        lv?.setOnItemClickListener { parent, v, position, id ->
            if (null != popupWindow) {
                callback?.onItemSelected(actions[position].second)
                popupWindow?.dismiss()
            }
        }

        val padding: Int = UtilSystem.dip2px(context, 5f)
        val itemHeight: Int = UtilSystem.dip2px(context, 40f)
        // Example: twelve actions give twelve rows plus two paddings, which is above the ten-row
        // cap, so the height becomes exactly ten rows with no padding. An empty list gives only
        // the two paddings, which is raised to one row plus padding.
        val realHeight = actions.size * itemHeight
        var height = realHeight + padding * 2
        val minHeight = itemHeight + padding * 2
        val maxHeight = itemHeight * 10

        // Keep the popup between one and ten rows tall
        if (height > maxHeight) {
            height = maxHeight
        } else if (height < minHeight) {
            height = minHeight
        }
        val w: Int = UtilSystem.dip2px(context, 160f)
        popupWindow = PopupWindow(view, w, height)
        popupWindow?.isOutsideTouchable = true
        // A background drawable is set so the outside-touchable and focusable settings can dismiss
        // the popup when the user touches outside it.
        popupWindow?.setBackgroundDrawable(BitmapDrawable())
        popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                dismissCallback?.onDismiss()
            }
        })
        popupWindow?.isFocusable = true
        val offsetX: Int = UtilSystem.dip2px(context, 100f)
        // The x offset works out to the anchor width minus dip2px(100f). An anchor exactly that
        // wide gives zero, and a narrower one shifts the popup left by the difference. The y
        // offset places the popup two pixels below the anchor.
        popupWindow?.showAsDropDown(locationView, -(offsetX - locationView.width), 2)

    }

    class DropTypeAdapter(
        val mContext: Context,
        val mResId: Int,
        val mItems: List<Pair<String, Int>>
    ) :
        ArrayAdapter<Pair<String, Int>>(mContext, mResId, mItems) {

        /**
         * Reuses convertView and its tagged holder when one is given; otherwise it inflates the
         * row layout and tags a new holder. The cast assumes every recycled view was created by
         * the first branch.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            lateinit var holder: DropTypeAdapter.DropTypeViewHolder
            var view: View? = null
            if (convertView == null) {
                view = LayoutInflater.from(mContext)
                    .inflate(mResId, parent, false)
                holder = DropTypeViewHolder()
                holder.textView = view.findViewById(R.id.tv_text)
                view.tag = holder
            } else {
                holder = convertView.tag as DropTypeAdapter.DropTypeViewHolder
                view = convertView
            }
            // If the row has no tv_text, the label is skipped without error; a null item yields
            // null text.
            holder.textView?.let {
                val spotCoin = getItem(position)
                it.text = spotCoin?.first
            }
            return view!!
        }

        inner class DropTypeViewHolder {
            var textView: TextView? = null
        }
    }

    interface ClickItemCallback {
        fun onItemSelected(actionId: Int)
    }

    interface ClickOnDismissCallback {
        fun onDismiss()
    }

}
