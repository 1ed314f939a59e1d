/*
 * Shows one icon per NotiObject in a RecyclerView, binding each row by drawing that object's
 * smallIcon bitmap into its ImageView. The adapter holds the list passed in, so the row count
 * follows mLst.size and the caller has to notify the adapter after changing that list.
 */
package com.alrerel.doubletap.new2019.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alrerel.doubletap.new2019.R
import com.alrerel.doubletap.new2019.`object`.NotiObject

class NotiAdapter(private val mLst: ArrayList<NotiObject>) :
    RecyclerView.Adapter<NotiAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.im_icon.setImageBitmap(mLst[position].smallIcon)
    }

    override fun getItemCount() = mLst.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val im_icon: ImageView = itemView.findViewById(R.id.im_icon)
    }
}
