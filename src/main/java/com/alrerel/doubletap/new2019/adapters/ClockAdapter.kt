/*
 * Lists font file names in a RecyclerView, drawing each entry in its own font and giving the card
 * whose name equals fontSelected the primary color while the others get the accent color. Tapping
 * a card that is not highlighted calls updateFontSelected, which changes fontSelected and rebinds
 * only the old and new rows. ClockSelectDialog reads fontSelected when OK is pressed.
 */
package com.alrerel.doubletap.new2019.adapters

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrerel.doubletap.new2019.R
import com.alrerel.doubletap.new2019.widgets.TCCustom

class ClockAdapter(
    private val mContext: Context,
    fontSelected: String,
    private val mLst: ArrayList<String>,
) :
    RecyclerView.Adapter<ClockAdapter.ViewHolder>() {

    /**
     * Readable from outside but written only here, by a card tap, after starting from the
     * constructor argument.
     */
    var fontSelected: String = fontSelected
        private set

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvClock.applyCustomFont(mContext, mLst[position])
        // Only the card background differs between the matching row and the rest; text is white in
        // both.
        if (mLst[position] == fontSelected) {
            holder.tvClock.setTextColor(Color.WHITE)
            holder.cvClock.setCardBackgroundColor(
                ContextCompat.getColor(mContext, R.color.colorPrimary)
            )
        } else {
            holder.tvClock.setTextColor(Color.WHITE)
            holder.cvClock.setCardBackgroundColor(
                ContextCompat.getColor(mContext, R.color.colorAccent)
            )
        }

        holder.cvClock.setOnClickListener {
            // Compares with the index found by name, so tapping the card already highlighted does
            // nothing; with "FontClock3.ttf" selected, a tap on position 2 is ignored.
            if (position != getFontSelectedIndex(fontSelected)) {
                updateFontSelected(position)
            }
        }
    }

    private fun updateFontSelected(positionUpdate: Int) {
        // Must be looked up before fontSelected is reassigned, or the search would find the new
        // row instead of the old one.
        val positionOld = getFontSelectedIndex(fontSelected)

        fontSelected = mLst[positionUpdate]

        // Rebinding just these two rows repaints both cards without refreshing the whole list.
        notifyItemChanged(positionOld)
        notifyItemChanged(positionUpdate)
    }

    /**
     * Linear search for the first equal entry; returns -1 when fontName is not in mLst.
     */
    fun getFontSelectedIndex(fontName: String): Int {
        for (i in mLst.indices) {
            if (mLst[i] == fontName) {
                return i
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_clock, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mLst.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cvClock: CardView = itemView.findViewById(R.id.cv_clock)
        val tvClock: TCCustom = itemView.findViewById(R.id.tv_clock)
    }

}
