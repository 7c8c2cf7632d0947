/*
 * Lets the user report a job posting by choosing one reason tag and attaching up to three
 * pictures, then sends both to the server. The posting's title, name, salary and id come from
 * intent extras. The reason tags are fetched through WorkListViewModel and shown in a flexbox list
 * whose adapter writes the chosen tag into selectList. Pictures returned by the gallery picker are
 * added to the parallel lists mData and mDataPath, which PicAdapter draws with a trailing upload
 * placeholder. On submit, any pictures are uploaded through ResumeViewModel first, and the upload
 * result goes to addReport along with the comma-joined reasons.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView

import com.valtabex.android.common.Constant
import com.valtabex.android.common.loadImage
import com.valtabex.android.common.loading
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.util.GlideEngine
import com.valtabex.qq.youmiqiancheng.ui.util.showToast
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.ResumeViewModel
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.WorkListViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.PicassoEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import androidx.lifecycle.ViewModelProvider

import kotlinx.android.synthetic.main.activity_report_company.*

import org.jsoup.internal.StringUtil

class ReportCompanyActivity : BaseActionBarActivity() {

    /**
     * Stays 0 when the launching intent has no postId extra.
     */
    private var postId = 0

    private val viewModel by lazy {
        ViewModelProvider.NewInstanceFactory().create(WorkListViewModel::class.java)
    }
    private val viewModelPic by lazy {
        ViewModelProvider.NewInstanceFactory().create(ResumeViewModel::class.java)
    }
    /**
     * Holds the names of the chosen report reasons. A tag click replaces the whole list, so after
     * any click it has at most one entry, and it is joined with commas on submit.
     */
    internal var selectList: MutableList<String> = ArrayList()
    /**
     * Kept index-aligned with mDataPath, because every add and removal touches both lists at the
     * same position.
     */
    var mData: MutableList<String> = ArrayList()//存放显示的图片路径
    var mDataPath: MutableList<String> = ArrayList()//存放图片Path
    /**
     * As an inner class the adapter reads mData directly, so it can be built when the fields are
     * initialised, before any picture exists.
     */
    private val mAdapter = PicAdapter()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_report_company)

        setActionBarTitle("举报")
        //相关信息展示
        mgvJzWorkPic.adapter = mAdapter
        // Only the upload placeholder, shown while fewer than three pictures are held, opens the
        // picker.
        mgvJzWorkPic.onItemClickListener = AdapterView.OnItemClickListener { parent, view, i, id ->
            Log.i("posi", "$i ** ${parent.childCount - 1}")
            //判断是否为最后一位
            if (i == mData.size) {
                SelectUpdatePic()
            }
        }
        tv_report_title.text = intent.getStringExtra("title")
        tv_report_work_name.text = intent.getStringExtra("workName")
        tv_report_salary.text = intent.getStringExtra("salary")

        postId = intent.getIntExtra("postId", 0)


        // The callback gets the reason list and keeps only each entry's name, rebuilding the tag
        // list each time it runs.
        viewModel.getReportReason { list ->
            val tagList = mutableListOf<String>()
            list.forEach {

                tagList.add(it.name)
            }
            val tagAdapter by lazy {
                ReportTagAdapter(tagList)
            }
            // Flexbox lets tags of different widths wrap onto as many rows as they need.
            rv_report_tag.layoutManager = FlexboxLayoutManager(this)
            rv_report_tag.adapter = tagAdapter
        }
        commit_apply.setOnClickListener {
            // A reason is required to submit, while pictures are optional.
            if (selectList.size == 0) {
                showToast("请选择举报理由！")
            } else {
                loading(this, true)
                // With no pictures there is nothing to upload, so the report goes out at once with
                // an empty picture string.
                if (mDataPath.size == 0) {
                    viewModel.addReport(postId, StringUtil.join(selectList, ","), "") {
                        showToast("举报成功，平台会尽快处理！")
                        finish()
                    }
                } else {
                    // All pictures are uploaded in one call before the report is sent, so the
                    // report can carry the upload's result. The 2 is passed to updateManyPics
                    // unchanged.
                    viewModelPic.updateManyPics(mDataPath, 2) {
                        loading(this, false)
                        Log.i("join", "$postId" + StringUtil.join(selectList, ",") + it.data.toString())
                        // The data of the upload response, turned into a string, becomes the
                        // report's picture argument.
                        viewModel.addReport(postId, StringUtil.join(selectList, ","), it.data.toString()) {
                            showToast("举报成功，平台会尽快处理！")
                            finish()
                        }
                    }
                }
            }
        }


    }

    /**
     * Asks for storage and camera permissions and, only when the request emits true, opens a
     * Matisse picker limited to the slots still free out of three.
     */
    private fun addMainPicture() {
        val disposable = mRxPermissions.request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe {
            if (it) {

                Matisse.from(this)
                    .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                    .maxSelectable(3 - mData.size)
                    .capture(false)
                    .captureStrategy(CaptureStrategy(true, "com.valtabex.qq.youmiqiancheng.fileprovider"))
                    .imageEngine(PicassoEngine())
                    .theme(R.style.Matisse_Dracula)
                    .forResult(Constant.IMAGE_REQUEST_CODE)

            }
        }
        addDisposable(disposable)
    }

    /**
     * Opens the image gallery in multi-select mode with compression on. maxSelectNum is 3 minus
     * the pictures already held, so with two held only one more can be picked and this picker
     * keeps the total at three or fewer.
     */
    fun SelectUpdatePic() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageSpanCount(3)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(3 - mData.size)
            .minSelectNum(1)
            .selectionMode(PictureConfig.MULTIPLE)
            .isEnableCrop(false)
            .isCompress(true)
            .isPreviewImage(true)
            .minimumCompressSize(100)
            .isDragFrame(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data are ignored.
        if (data != null && resultCode == RESULT_OK) {
            // CHOOSE_REQUEST matches the request code passed in SelectUpdatePic.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                val localMedia = PictureSelector.obtainMultipleResult(data)
                for (i in localMedia.indices) {
                    val media = localMedia[i]
                    // The compressed path is used because SelectUpdatePic turns compression on.
                    // The same path goes into both lists so they stay aligned.
                    val compressPath = media!!.compressPath
                    Log.i("path123", compressPath)
                    mData.add(compressPath)
                    mDataPath.add(compressPath)
                }
                // getView reads mData directly, so a plain refresh is enough.
                mAdapter.setData()
            }
        }
    }

    /**
     * 自定义gridview 适配器
     */
    inner class PicAdapter : BaseAdapter() {
        private var mUris: List<Uri>? = null

        private var mPaths: List<String>? = null

        /**
         * Stores the given uri and path lists and refreshes, though getView draws from the
         * activity's mData.
         */
        fun setData(uris: List<Uri>?, paths: List<String>?) {
            mUris = uris
            mPaths = paths
            notifyDataSetChanged()
        }

        fun setData() {
            notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            // A recycled row keeps its ViewHolder in its tag, so each inflated row looks up its
            // views only once.
            if (convertView == null) {
                holder = ViewHolder()
                val inflater: LayoutInflater =
                    getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.item_grid_picture, null)
                holder.imgUrl = convertView!!.findViewById(R.id.img_url)
                holder.deleteImg = convertView.findViewById(R.id.delete_picture)
                convertView.setTag(holder)
            } else {
                holder = convertView.getTag() as ViewHolder
            }
            // Positions below mData.size show a picked picture with its delete button. The one
            // extra position shows the upload placeholder without it.
            if (position < mData.size) {
                mData[position].loadImage(holder.imgUrl!!)
                Log.i("uri", mData[position])
                holder.deleteImg!!.visibility = View.VISIBLE
            } else {
                R.mipmap.shangchuantupian.loadImage(holder.imgUrl!!)
                Log.i("min123", "走了")
                holder.deleteImg!!.visibility = View.GONE
            }
            // The listeners are set again on every bind so they capture the current position, not
            // the one the recycled row was first bound with.
            holder.deleteImg!!.setOnClickListener {
                // Removing the same index from both lists keeps them aligned. The refresh
                // recomputes getCount, so going from three pictures to two brings the placeholder
                // back.
                mData.removeAt(position)
                mDataPath.removeAt(position)
                notifyDataSetChanged()
            }
            holder.imgUrl!!.setOnClickListener {
                // Works like the grid's item click: only the placeholder position opens the
                // picker.
                if (position == mData.size) {
                    SelectUpdatePic()
                }
            }
            return convertView
        }

        /**
         * Adds one slot for the placeholder while fewer than three pictures are held: 0 pictures
         * give 1 slot, 2 give 3, and 3 give 3 with no placeholder.
         */
        override fun getCount(): Int {
            var count: Int
            count = if (mData.size < 3) {
                if (mData != null) mData.size + 1 else 0
            } else {
                if (mData != null) mData.size else 0
            }
            return count
        }

        override fun getItem(position: Int): Any {
            return mData[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        private inner class ViewHolder {
            var imgUrl: ImageView? = null
            var deleteImg: ImageView? = null
        }
    }

    /**
     * Shows each report reason as a checkbox and keeps a single choice in selectList.
     */
    inner class ReportTagAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_report_tag, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            val cbReportTag = holder.getView<CheckBox>(R.id.cb_report_tag)
            holder.setText(R.id.cb_report_tag, item)
            // A tag ends up checked only if it equals the last entry of selectList. When
            // selectList is empty the loop does not run and the checkbox is left as it is.
            for (s in selectList) {
                cbReportTag.isChecked = s == item
            }
            // A click replaces the selection with this tag and rebinds every row, which unchecks
            // all the other tags.
            cbReportTag.setOnClickListener {
                selectList.clear()
                selectList.add(item)
                notifyDataSetChanged()
            }
        }
    }
}
