/*
 * Lets the user pick a clock font from eight bundled font file names shown in a vertical list by
 * ClockAdapter, starting with the font from PreferenceUtils.getClockFont highlighted. Cancel only
 * dismisses; OK dismisses and then passes the adapter's current fontSelected to the listener. The
 * dialog saves nothing itself, so storing the choice is left to the listener.
 */
package com.alrerel.doubletap.new2019.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.alrerel.doubletap.new2019.R
import com.alrerel.doubletap.new2019.adapters.ClockAdapter
import com.alrerel.doubletap.new2019.listeners.ClockSelectListener
import com.alrerel.doubletap.new2019.utils.PreferenceUtils
import com.alrerel.doubletap.new2019.widgets.TVTitle

class ClockSelectDialog(context: Context?, private val mListener: ClockSelectListener) : Dialog(context) {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: ClockAdapter

    /**
     * Filled only by onCreate, which appends without clearing first.
     */
    private var mLst = ArrayList<String>()

    @SuppressLint("StaticFieldLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_clock)

        mLst.add("FontClock1.ttf")
        mLst.add("FontClock2.ttf")
        mLst.add("FontClock3.ttf")
        mLst.add("FontClock4.ttf")
        mLst.add("FontClock5.ttf")
        mLst.add("FontClock6.ttf")
        mLst.add("FontClock7.ttf")
        mLst.add("FontClock8.ttf")

        mRecyclerView = findViewById(R.id.rv_clock_template)

        val preferenceUtils = PreferenceUtils()
        mAdapter = ClockAdapter(context, preferenceUtils.getClockFont(context), mLst)
        mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = mAdapter

        val tv_cancel: TVTitle = findViewById(R.id.tv_cancel)
        tv_cancel.setOnClickListener { dismiss() }

        val tv_ok: TVTitle = findViewById(R.id.tv_ok)
        tv_ok.setOnClickListener {
            dismiss()
            // Read at click time, so it is the last card tapped, or the stored font if none was
            // tapped.
            mListener.onOkClicked(mAdapter.fontSelected)
        }
    }
}
