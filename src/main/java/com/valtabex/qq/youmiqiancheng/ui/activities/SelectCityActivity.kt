/*
 * Lets the user pick a place through a three-level province, city and district cascade, or accept
 * the name from a fresh one-shot location fix, and then finishes with result code 131.
 * initCityData asks the view model for provinces, then the cities of one province, then the
 * regions of one city, and wires each level's click handler to reload the levels below it. The
 * selected index of each level lives in App.workFirstPosition, App.workSecondPosition and
 * App.workThreePosition, so a later opening starts from the previous choice. Picking a district,
 * or tapping the current-city label, writes the name into App.CITY_NAME before finishing.
 */
package com.valtabex.qq.youmiqiancheng.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.valtabex.android.common.base.BaseActionBarActivity
import com.valtabex.android.common.loading
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.ui.viewmodel.PCRViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Every way out of this screen calls setResult(131) and finish(), so the caller can tell a choice
 * from a back press by that code.
 */
class SelectCityActivity : BaseActionBarActivity() {
    /**
     * The view model is built directly by NewInstanceFactory rather than through the activity's
     * ViewModelStore, so each new activity instance gets a fresh PCRViewModel.
     */
    val viewModel by lazy { ViewModelProvider.NewInstanceFactory().create(PCRViewModel::class.java) }
    /**
     * These lazy adapters and the select*Position fields below serve only ProvinceAdapter,
     * CityAdapter and AreaAdapter, whose click handlers refresh them.
     */
    val adapterProvince by lazy { ProvinceAdapter(ArrayList()) }
    val adapterCity by lazy { CityAdapter(ArrayList()) }
    val adapterArea by lazy { AreaAdapter(ArrayList()) }
    var selectProvincePosition = 0//选中的省级位置
    var selectCityPosition = 0//选中的市级位置
    var selectAreaPosition = 0//选中的县/区级位置
    /**
     * Each level's load assigns a new list here instead of clearing it, because the province, city
     * and area adapters each keep the list they were built with.
     */
    var typeList: MutableList<String> = mutableListOf()
    /**
     * Names of the currently highlighted province, city and district, updated on every load and
     * click.
     */
    var provinceText: String = ""
    var cityText: String = ""
    var areaText: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_city)
        setActionBarTitle("选择城市")
        // Starts out with whatever name the last location fix or district pick stored in App.
        findViewById<TextView>(R.id.tv_current_city).text = App.LOCATION_CITY_NAME
        findViewById<TextView>(R.id.tv_current_city).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Taken from the label rather than from App, so the text from a re-location in
                // this session is what gets returned.
                App.CITY_NAME = findViewById<TextView>(R.id.tv_current_city).text.toString()
                setResult(131)
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_again_location).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The spinner is turned off only inside the location callback in locationSuccess.
                loading(true)
                locationSuccess()
            }
        })
        initCityData()
    }

    //省、市、区三级联动列表
    private fun initCityData() {
        // Starts from an empty list so a second call would not append the provinces twice.
        typeList = mutableListOf()
        findViewById<RecyclerView>(R.id.rv_province).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        viewModel.getProvinceData {
            for (province in it){
                typeList.add(province.name)
            }
            // Uses the province index kept in App from an earlier pick; with workFirstPosition =
            // 3, the fourth province is shown as selected. The list must hold at least that many
            // entries.
            provinceText = typeList[App.workFirstPosition]
            // This local adapter hides the lazy adapterProvince field; the highlight reads
            // App.workFirstPosition, not selectProvincePosition.
            val adapterProvince = PopupProvinceAdapter(typeList)
            findViewById<RecyclerView>(R.id.rv_province).adapter = adapterProvince
            adapterProvince.setOnItemClickListener { adapter, view, position ->
                App.workFirstPosition = position
                provinceText = it[App.workFirstPosition].name
                // A new province invalidates the lower choices, so city and district indexes go
                // back to the first entry.
                App.workSecondPosition = 0
                App.workThreePosition = 0
                // Rebinds every row so convert moves the red highlight to the clicked position.
                adapterProvince.notifyDataSetChanged()
                // Loads the cities of the clicked province. Inside this lambda `it` is the city
                // list, which hides the province list.
                viewModel.getCityData(it[App.workFirstPosition].id){
                    typeList = mutableListOf()
                    for (city in it){
                        typeList.add(city.name)
                    }
                    cityText = it[App.workSecondPosition].name
                    findViewById<RecyclerView>(R.id.rv_city).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
                    val adapterCity = PopupCityAdapter(typeList)
                    findViewById<RecyclerView>(R.id.rv_city).adapter = adapterCity
                    // Clicking a city resets the district index, records the city name in
                    // App.LOCATION_CITY and loads that city's regions.
                    adapterCity.setOnItemClickListener { adapter, view, position ->
                        App.workSecondPosition = position
                        cityText = it[App.workSecondPosition].name
                        App.workThreePosition = 0
                        App.LOCATION_CITY = it[App.workSecondPosition].name
                        adapterCity.notifyDataSetChanged()
                        viewModel.getRegionData(it[App.workSecondPosition].id){
                            typeList = mutableListOf()
                            for (area in it){
                                typeList.add(area.name)
                            }
                            // workThreePosition was set to 0 just before, so the first district is
                            // the one highlighted.
                            areaText = it[App.workThreePosition].name
                            findViewById<RecyclerView>(R.id.rv_area).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
                            val adapterArea = PopupAreaAdapter(typeList)
                            findViewById<RecyclerView>(R.id.rv_area).adapter = adapterArea
                            adapterArea.setOnItemClickListener { adapter, view, position ->
                                App.workThreePosition = position
                                areaText = it[App.workThreePosition].name
                                // The district name goes into both CITY_NAME and
                                // LOCATION_CITY_NAME, so the current-city label shows it on the
                                // next opening.
                                App.CITY_NAME = adapterArea.data[position]
                                App.LOCATION_CITY_NAME = adapterArea.data[position]
                                setResult(131)
                                finish()
                            }
                        }
                    }
                    // After a province change the region list is filled for the first city. A
                    // province with 5 cities shows the districts of city 0 at once, without
                    // waiting for a city click.
                    App.workSecondPosition = 0
                    // The lambda parameter is named regionData so that `it` still means the city
                    // list, which the area click uses for LOCATION_CITY.
                    viewModel.getRegionData(it[App.workSecondPosition].id){ regionData ->
                        typeList = mutableListOf()
                        for (area in regionData){
                            typeList.add(area.name)
                        }
                        areaText = regionData[App.workThreePosition].name
                        findViewById<RecyclerView>(R.id.rv_area).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
                        val adapterArea = PopupAreaAdapter(typeList)
                        findViewById<RecyclerView>(R.id.rv_area).adapter = adapterArea
                        adapterArea.setOnItemClickListener { adapter, view, position ->
                            App.workThreePosition = position
                            areaText = regionData[App.workThreePosition].name
                            // Here LOCATION_CITY is written only when a district is picked,
                            // because no city was clicked on this path.
                            App.LOCATION_CITY = it[App.workSecondPosition].name
                            App.CITY_NAME = adapterArea.data[position]
                            App.LOCATION_CITY_NAME = adapterArea.data[position]
                            setResult(131)
                            finish()
                        }
                    }

                }
            }
            // The first fill on opening keeps the stored city and district indexes. If
            // workFirstPosition = 2 and workSecondPosition = 4, the fifth city of the third
            // province and its districts are shown. Both indexes must be within the loaded lists.
            viewModel.getCityData(it[App.workFirstPosition].id){
                typeList = mutableListOf()
                for (city in it){
                    typeList.add(city.name)
                }
                cityText = it[App.workSecondPosition].name
                findViewById<RecyclerView>(R.id.rv_city).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
                val adapterCity = PopupCityAdapter(typeList)
                findViewById<RecyclerView>(R.id.rv_city).adapter = adapterCity
                adapterCity.setOnItemClickListener { adapter, view, position ->
                    App.workSecondPosition = position
                    cityText = it[App.workSecondPosition].name
                    App.workThreePosition = 0
                    App.LOCATION_CITY = it[App.workSecondPosition].name
                    adapterCity.notifyDataSetChanged()
                    viewModel.getRegionData(it[App.workSecondPosition].id){
                        typeList = mutableListOf()
                        for (area in it){
                            typeList.add(area.name)
                        }
                        areaText = it[App.workThreePosition].name
                        findViewById<RecyclerView>(R.id.rv_area).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
                        val adapterArea = PopupAreaAdapter(typeList)
                        findViewById<RecyclerView>(R.id.rv_area).adapter = adapterArea
                        adapterArea.setOnItemClickListener { adapter, view, position ->
                            App.workThreePosition = position
                            areaText = it[App.workThreePosition].name
                            App.CITY_NAME = adapterArea.data[position]
                            App.LOCATION_CITY_NAME = adapterArea.data[position]
                            setResult(131)
                            finish()
                        }
                    }
                }
                // Fills the district column for the remembered city so that all three columns are
                // populated without any click.
                viewModel.getRegionData(it[App.workSecondPosition].id){ regionData ->
                    typeList = mutableListOf()
                    for (area in regionData){
                        typeList.add(area.name)
                    }
                    areaText = regionData[App.workThreePosition].name
                    findViewById<RecyclerView>(R.id.rv_area).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
                    val adapterArea = PopupAreaAdapter(typeList)
                    findViewById<RecyclerView>(R.id.rv_area).adapter = adapterArea
                    adapterArea.setOnItemClickListener { adapter, view, position ->
                        App.workThreePosition = position
                        areaText = regionData[App.workThreePosition].name
                        // `it` is the city list of the enclosing getCityData callback. It gives
                        // the city name that goes with the chosen district.
                        App.LOCATION_CITY = it[App.workSecondPosition].name
                        App.CITY_NAME = adapterArea.data[position]
                        App.LOCATION_CITY_NAME = adapterArea.data[position]
                        setResult(131)
                        finish()
                    }
                }

            }

        }
    }

    /**
     * Province column row. A white background, with red text only for the row whose adapter
     * position equals App.workFirstPosition.
     */
    inner class PopupProvinceAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_industry_select, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<TextView>(R.id.area_name).text = item
            holder.getView<View>(R.id.area_name).setBackgroundColor(resources.getColor(R.color.white))
            // The highlight depends only on the App index, so after that index changes a
            // notifyDataSetChanged is needed to repaint the rows.
            if (App.workFirstPosition == holder.adapterPosition){
                holder.getView<TextView>(R.id.area_name).setTextColor(holder.itemView.context.resources.getColor(R.color.red))
            }else{
                holder.getView<TextView>(R.id.area_name).setTextColor(holder.itemView.context.resources.getColor(R.color.textColorTwo))
            }
        }
    }

    /**
     * Same binding as the province column, keyed on App.workSecondPosition.
     */
    inner class PopupCityAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_industry_select, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<TextView>(R.id.area_name).text = item
            holder.getView<View>(R.id.area_name).setBackgroundColor(resources.getColor(R.color.white))
            if (App.workSecondPosition == holder.adapterPosition){
                holder.getView<TextView>(R.id.area_name).setTextColor(holder.itemView.context.resources.getColor(R.color.red))
            }else{
                holder.getView<TextView>(R.id.area_name).setTextColor(holder.itemView.context.resources.getColor(R.color.textColorTwo))
            }
        }
    }

    /**
     * District rows use another layout with a tick icon, shown only on the row matching
     * App.workThreePosition and removed from layout with GONE elsewhere.
     */
    inner class PopupAreaAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_condition_select, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<TextView>(R.id.name).text = item
            if (App.workThreePosition == holder.adapterPosition){
                holder.getView<TextView>(R.id.name).setTextColor(holder.itemView.context.resources.getColor(R.color.red))
                holder.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
            }else{
                holder.getView<TextView>(R.id.name).setTextColor(holder.itemView.context.resources.getColor(R.color.textColorTwo))
                holder.getView<ImageView>(R.id.iv_select).visibility = View.GONE
            }
        }
    }
    /**
     * Highlights the row matching selectProvincePosition and, on click, stores that row's position
     * and refreshes the lazy adapterProvince field.
     */
    inner class ProvinceAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_city_select, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.name,item)
            if (selectProvincePosition == holder.adapterPosition){
                holder.getView<TextView>(R.id.name).setTextColor(resources.getColor(R.color.red))
            }else{
                holder.getView<TextView>(R.id.name).setTextColor(resources.getColor(R.color.textColorTwo))
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // adapterPosition is read at click time rather than bind time, so it follows
                    // the row's current place in the list.
                    selectProvincePosition = holder.adapterPosition
                    adapterProvince.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Same pattern as ProvinceAdapter, keyed on selectCityPosition and refreshing adapterCity.
     */
    inner class CityAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_city_select, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.name,item)
            if (selectCityPosition == holder.adapterPosition){
                holder.getView<TextView>(R.id.name).setTextColor(resources.getColor(R.color.red))
            }else{
                holder.getView<TextView>(R.id.name).setTextColor(resources.getColor(R.color.textColorTwo))
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    selectCityPosition = holder.adapterPosition
                    adapterCity.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Same pattern keyed on selectAreaPosition, and it also toggles the tick icon of the selected
     * row.
     */
    inner class AreaAdapter(list: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_city_select, list) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.name,item)
            if (selectAreaPosition == holder.adapterPosition){
                holder.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.name).setTextColor(resources.getColor(R.color.red))
            }else{
                holder.getView<ImageView>(R.id.iv_select).visibility = View.GONE
                holder.getView<TextView>(R.id.name).setTextColor(resources.getColor(R.color.textColorTwo))
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    selectAreaPosition = holder.adapterPosition
                    adapterArea.notifyDataSetChanged()
                }
            })
        }
    }


    /**
     * Requests a single location fix from the client and option objects used here, and the
     * listener writes the result into App and the current-city label.
     */
    fun locationSuccess() {
        //获取一次定位结果
        mClientOption.isOnceLocation = true
        // With a one-shot request, this asks for the most recent fix rather than waiting for one
        // of higher accuracy.
        mClientOption.isOnceLocationLatest = true
        //给定位客户端对象设置定位参数
        locationClient!!.setLocationOption(mClientOption)
        //启动定位
        locationClient!!.startLocation()
        //给定位客户端对象设置定位监听
        locationClient!!.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // The label shows the district, not the city. With a null location or district, a
                // fixed default name is used.
                val address = location?.district?:"青岛市"
                App.LOCATION_CITY_NAME = address
                findViewById<TextView>(R.id.tv_current_city).text = App.LOCATION_CITY_NAME
                // With a null location the last coordinates are kept.
                App.current_Lat = location?.latitude?.toString() ?: App.current_Lat
                App.current_Lon = location?.longitude?.toString() ?: App.current_Lon
                // The city name goes to LOCATION_CITY separately, also with a fixed default, and
                // the spinner from the re-location click is then dismissed.
                App.LOCATION_CITY = location?.city?:"青岛"
                loading(false)

            }
        })
    }
}
