/*
 * Feeds a home-screen grid from a list of icon beans. Each cell shows the bean's background image
 * and name, plus a new-message badge whose visibility follows the bean's isGone flag. Cells are
 * inflated once and reused through convertView. The ViewHolder is rebuilt, and its views looked up
 * again, on every getView call.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.GridViewItemBean

class GridViewItemAdapter : BaseAdapter {
    private var context: Context? = null
    private var gridViewItems: List<GridViewItemBean>? =null

    constructor(context: Context, gridViewItem: List<GridViewItemBean>){
        this.context = context
        this.gridViewItems = gridViewItem
    }
    private var enabled: Boolean=true

    override fun getItem(position: Int): Any? {
        return gridViewItems?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The size comes straight from the list given to the constructor. The adapter keeps that
     * reference, so later changes to the list show after the grid is refreshed.
     */
    override fun getCount(): Int {
        return gridViewItems!!.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val viewHolder = ViewHolder()
        var view = convertView
        if (view == null){
            // Inflating with a null parent ignores the layout params of the cell's root view;
            // recycled cells skip this step.
            view = LayoutInflater.from(context).inflate(R.layout.item_home_gridview,null)
        }
        viewHolder.setImage(view?.findViewById(R.id.item_grid_img))
      viewHolder.setMessageImage(view?.findViewById(R.id.item_img_have_message))
        viewHolder.setName(view?.findViewById(R.id.item_grid_name))
        viewHolder.getImage()?.setBackgroundResource(gridViewItems!![position].ImgId)
        viewHolder.getName()?.text = gridViewItems!![position].iconName
        //是否显示 新消息提示
        viewHolder.getMessageImage()?.bringToFront()
        // Both visibilities are set explicitly because a recycled cell may still carry the
        // previous bean's badge state.
        if (gridViewItems!![position].isGone){
                viewHolder.getMessageImage()?.visibility=View.GONE
            }else{
            viewHolder.getMessageImage()?.visibility=View.VISIBLE
            }

        return view
    }


    /**
     * Only holds the three views looked up in getView; it is not stored as a view tag, so nothing
     * carries over between calls.
     */
    inner class ViewHolder(){
        private var image: ImageView? = null
        private var name: TextView? = null
      private  var messageImage: ImageView? = null

        fun getImage():ImageView?{
            return image
        }
        fun setImage(image:ImageView?){
            this.image = image
        }
        fun setName(name: TextView?){
            this.name = name
        }
        fun getName():TextView?{
            return name
        }
        fun setMessageImage(messageImage: ImageView?){
            this.messageImage = messageImage
        }
        fun getMessageImage():ImageView?{
            return messageImage
        }
    }
}
