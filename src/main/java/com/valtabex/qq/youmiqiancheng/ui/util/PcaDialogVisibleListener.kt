/*
 * Runs the filter popup, showing either a province/city/district picker or a two-level industry
 * picker, chosen by `type`. onShow looks up the layer's views and fills the RecyclerViews, from
 * viewModel callbacks for areas or from App.industryFirstLevel for industries. Tapping an upper
 * level resets the stored positions and App ids below it, then loads the next level. A tap on the
 * last level posts an event of comma-joined ids and dismisses the layer, after which onDismiss
 * clears the three checkboxes. The stored position fields decide which entry each list opens on.
 */
package com.valtabex.qq.youmiqiancheng.ui.util

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.android.common.event.EventMessage
import com.valtabex.android.common.postEvent
import com.valtabex.qq.youmiqiancheng.App
import com.valtabex.qq.youmiqiancheng.R
import com.valtabex.qq.youmiqiancheng.api.AreaDataEntity
import per.goweii.anylayer.Layer

/**
 * @Description: 用户点击筛选时弹出的对话框对应的监听器
 */
class PcaDialogVisibleListener(
    private val activity: Activity,
    private val cbWorkArea: CheckBox,
    private val cbIndustryClassify: CheckBox,
    private val cbFilter: CheckBox
) : Layer.OnVisibleChangeListener {


    /**
     * Every list here is rebuilt and every click listener attached again each time the layer is
     * shown, so nothing from an earlier showing is reused.
     */
    override fun onShow(layer: Layer) {
        val rvSelect = layer.getView<RecyclerView>(R.id.rv_select)
        val llIndustry = layer.getView<LinearLayout>(R.id.ll_industry)
        val rvSelectFirstClassify = layer.getView<RecyclerView>(R.id.rv_select_first_classify)
        val rvSelectSecondClassify = layer.getView<RecyclerView>(R.id.rv_select_second_classify)
        val llCountry = layer.getView<LinearLayout>(R.id.ll_country)
        val rvProvinceClassify = layer.getView<RecyclerView>(R.id.rv_province_classify)
        val rvCityClassify = layer.getView<RecyclerView>(R.id.rv_city_classify)
        val rvAreaClassify = layer.getView<RecyclerView>(R.id.rv_area_classify)
        // Any `type` other than 1 or 2 leaves every view and list in the layer as it already was.
        if (type == 1) {
            rvSelect.visibility = View.GONE
            llIndustry.visibility = View.GONE
            llCountry.visibility = View.VISIBLE
            // typeList is replaced at each level, so after showCityList and showAreaList run it
            // holds district names, not province names.
            typeList = arrayListOf()
            rvProvinceClassify.layoutManager = LinearLayoutManager(activity)
            viewModel.getProvinceData {
                it.forEach { p -> typeList.add(p.name) }
                // The province at workFirstPosition is recorded before any tap, so if
                // workFirstPosition is 3 the fourth province's name and id are stored at once.
                provinceText = typeList[workFirstPosition]
                App.workFirstAreaId = it[workFirstPosition].id
                App.workFirstAreaName = provinceText
                val provinceAdapter = PopupProvinceAdapter(typeList)
                rvProvinceClassify.adapter = provinceAdapter
                // Picking a province sets city and district back to "请选择" and id 0 until the new
                // city list stores the city it opens on. Otherwise a city or district from the old
                // province would be posted with the new one.
                provinceAdapter.setOnItemClickListener { adapter1, view1, position ->
                    cityText = "请选择"
                    areaText = "请选择"
                    provinceText =  provinceAdapter.data[position]
                    workFirstPosition = position
                    provinceAdapter.notifyDataSetChanged()
                    workSecondPosition = 0
                    workThreePosition = 0
                    App.workFirstAreaId = it[workFirstPosition].id
                    App.workFirstAreaName = provinceText
                    App.workSecondAreaId = 0
                    App.workSecondAreaName = "请选择"
                    App.workThreeAreaId = 0
                    App.workThreeAreaName = "请选择"
                    // workSecondPosition was just set to 0, so showCityList takes the first city
                    // of the tapped province as the current one.
                    viewModel.getCityData(it[workFirstPosition].id) { city ->
                        showCityList(city, rvCityClassify, rvAreaClassify, layer)
                    }
                }
                // 加载当前选中省份的城市
                viewModel.getCityData(it[workFirstPosition].id) { city ->
                    showCityList(city, rvCityClassify, rvAreaClassify, layer)
                }
            }
        } else if (type == 2) {
            rvSelect.visibility = View.GONE
            llCountry.visibility = View.GONE
            llIndustry.visibility = View.VISIBLE
            rvSelectFirstClassify.layoutManager = LinearLayoutManager(activity)
            rvSelectSecondClassify.layoutManager = LinearLayoutManager(activity)
            // When App.industryFirstLevel is null, neither industry list gets an adapter and the
            // lists show nothing.
            if (App.industryFirstLevel != null) {
                val firstList = mutableListOf<String>()
                for (i in App.industryFirstLevel!!) {
                    firstList.add(i.name)
                }
                val firstAdapter = PopupIndustryAdapter(firstList)
                rvSelectFirstClassify.adapter = firstAdapter
                val secondList = mutableListOf<String>()
                // The second list opens on the children of the stored first-level entry, so
                // industryFirstPosition 2 shows the third entry's children.
                for (i in App.industryFirstLevel!![industryFirstPosition].children) {
                    secondList.add(i.name)
                }
                val secondAdapter = PopupAreaAdapter(secondList)
                rvSelectSecondClassify.adapter = secondAdapter
                // A first-level tap replaces the second-level adapter, so the listener has to be
                // attached again to the new adapter inside this handler.
                firstAdapter.setOnItemClickListener { _, _, position ->
                    industryFirstPosition = position
                    industrySecondPosition = 0
                    firstAdapter.notifyDataSetChanged()
                    val secondList = mutableListOf<String>()
                    for (i in App.industryFirstLevel!![industryFirstPosition].children) {
                        secondList.add(i.name)
                    }
                    val secondAdapter = PopupAreaAdapter(secondList)
                    rvSelectSecondClassify.adapter = secondAdapter
                    //二级列表的点击事件
                    secondAdapter.setOnItemClickListener { _, _, position2 ->
                        cbIndustryClassify.text = secondAdapter.data[position2]
                        industrySecondPosition = position2
                        // The payload is "firstId,secondId,secondName", taken from
                        // App.industryFirstLevel with the two stored positions.
                        postEvent(
                            EventMessage.EventState.INDUSTRY_SELECT,
                            "${App.industryFirstLevel!![industryFirstPosition].id},${App.industryFirstLevel!![industryFirstPosition].children[industrySecondPosition].id},${App.industryFirstLevel!![industryFirstPosition].children[industrySecondPosition].name}"
                        )
                        // Dismissing runs onDismiss, which unchecks the filter checkboxes.
                        layer.dismiss()

                    }
                }
                //二级列表的点击事件
                secondAdapter.setOnItemClickListener { _, _, position ->
                    cbIndustryClassify.text = secondAdapter.data[position]
                    // This listener covers the second list shown on open, before any first-level
                    // tap, and posts the same payload as the one above.
                    industrySecondPosition = position
                    postEvent(
                        EventMessage.EventState.INDUSTRY_SELECT,
                        "${App.industryFirstLevel!![industryFirstPosition].id},${App.industryFirstLevel!![industryFirstPosition].children[industrySecondPosition].id},${App.industryFirstLevel!![industryFirstPosition].children[industrySecondPosition].name}"
                    )
                    layer.dismiss()
                }
            }
        }
    }

    /**
     * Shows one province's cities, records the city at workSecondPosition in cityText and App, and
     * starts loading that city's districts.
     */
    private fun showCityList(
        city: List<AreaDataEntity>,
        rvCityClassify: RecyclerView,
        rvAreaClassify: RecyclerView,
        layer: Layer
    ) {
        typeList = arrayListOf()
        city.forEach { p -> typeList.add(p.name) }
        // This throws on an empty city list, and also when workSecondPosition is past its end.
        // The city shown is the one a district tap posts, even when no city was tapped.
        cityText = city[workSecondPosition].name
        App.workSecondAreaId = city[workSecondPosition].id
        App.workSecondAreaName = cityText
        rvCityClassify.layoutManager = LinearLayoutManager(activity)
        val cityAdapter = PopupCityAdapter(typeList)
        rvCityClassify.adapter = cityAdapter
        // A city tap resets the district to position 0 and "请选择", then fetches the districts of
        // the tapped city.
        cityAdapter.setOnItemClickListener { adapter2, view2, position ->
            areaText = "请选择"
            cityText = cityAdapter.data[position]
            workSecondPosition = position
            cityAdapter.notifyDataSetChanged()
            workThreePosition = 0
            App.workSecondAreaId = city[workSecondPosition].id
            App.workSecondAreaName = cityText
            App.workThreeAreaId = 0
            App.workThreeAreaName = "请选择"
            // showAreaList then opens on the first district, because workThreePosition was just
            // reset to 0.
            viewModel.getRegionData(city[workSecondPosition].id) { area ->
                showAreaList(area, rvAreaClassify, layer)
            }
        }
        // 加载当前选中城市的区县
        viewModel.getRegionData(city[workSecondPosition].id) { area ->
            showAreaList(area, rvAreaClassify, layer)
        }
    }

    /**
     * Only areaText is set from the opening position. App.workThreeAreaId keeps its previous or
     * reset value until a district is actually tapped.
     */
    private fun showAreaList(area: List<AreaDataEntity>, rvAreaClassify: RecyclerView, layer: Layer) {
        typeList = arrayListOf()
        area.forEach { p -> typeList.add(p.name) }
        // This indexes `area` with workThreePosition, so an empty district list, or a position
        // past its end, throws here.
        areaText = area[workThreePosition].name
        rvAreaClassify.layoutManager = LinearLayoutManager(activity)
        val areaAdapter = PopupAreaAdapter(typeList)
        rvAreaClassify.adapter = areaAdapter
        areaAdapter.setOnItemClickListener { adapter2, view2, position ->
            areaText = areaAdapter.data[position]
            workThreePosition = position
            App.workThreeAreaId = area[workThreePosition].id
            App.workThreeAreaName = areaText
            // Joins the three names with slashes, for example "provinceText/cityText/areaText"
            // filled in from the current picks.
            workAreaText = "$provinceText/$cityText/$areaText"
            // The ids come from App, so the posted value mixes the tapped district with the
            // province and city recorded earlier, for example "11,1101,110105".
            postEvent(EventMessage.EventState.REGION_SELECT, "${App.workFirstAreaId},${App.workSecondAreaId},${App.workThreeAreaId}")
            layer.dismiss()
        }
    }

    /**
     * All three checkboxes are unchecked and un-bolded, whichever one opened the layer.
     */
    override fun onDismiss(layer: Layer) {
        cbWorkArea.isChecked = false
        cbIndustryClassify.isChecked = false
        cbFilter.isChecked = false
        cbWorkArea.paint.isFakeBoldText = false
        cbIndustryClassify.paint.isFakeBoldText = false
        cbFilter.paint.isFakeBoldText = false
    }
}
