/*
 * Main screen that gathers post text, picked media and a chosen set of target platforms, checks
 * them against per-platform limits, and hands them off in a broadcast. Selected platforms are
 * stored in the "platform_prefs" SharedPreferences as name-to-position ints.
 * dynamicCreationPlatform reads them back in position order and rebuilds platformDistribution as
 * "name:package" strings. Media comes back from MediaActivity through mediaActivityResultLauncher
 * as Bundles, which selectMedia flattens into three aligned lists that clickDistribute reads.
 * clickDistribute goes no further unless onResume has set isAccessibility and the background-start
 * check passes.
 */
package com.example.myapplication

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.nex3z.flowlayout.FlowLayout
import kotlin.math.ceil

/**
 * Keeps selection state between taps. The media lists are replaced wholesale on each media result,
 * platformDistribution on each platform save, and wbVideoType keeps its value until the activity
 * instance is recreated.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Each entry is "platformName:packageName", in saved-position order. clickDistribute splits on
     * ':' and treats index 1 as the package and index 0 as the display name.
     */
    private var platformDistribution: MutableList<String> = mutableListOf()
    /**
     * Holds the "index" value of each picked item, in returned order. Its size is the media count
     * used by most limit checks, and it is sent as the broadcast's mediaDistribution extra.
     */
    private var mediaDistribution: MutableList<Int> = mutableListOf()
    private lateinit var selectMediaAdapter: SelectMediaAdapter
    /**
     * Written only by checkAccessibilityServices, which onResume calls. Until the first resume it
     * stays false, so clickDistribute only shows its toast.
     */
    private var isAccessibility: Boolean = false
    private lateinit var mediaCardView: CardView
    private lateinit var tvMediaHint: TextView
    private lateinit var platformLayout: CardView
    private lateinit var platformText: TextView
    /**
     * Stays empty until an option is confirmed in the single-video dialog. Once it is non-empty
     * that dialog is skipped and the value goes into the broadcast.
     */
    private var wbVideoType: String = ""
    /**
     * Aligned position by position with mediaDistribution and mediaTypeList, because all three are
     * built from the same list in selectMedia.
     */
    private var mediaDurationList: MutableList<Long> = mutableListOf()
    private var mediaTypeList: ArrayList<String> = ArrayList()


    /**
     * setTheme must run before super.onCreate and setContentView so the inflated views use that
     * theme. The remaining steps bind views, rebuild the platform chips from prefs, show the
     * announcement unless dismissed, and wire the drawer menu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 设置为正常的主题
        setTheme(R.style.Theme_MyApplication)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        mediaCardView = findViewById(R.id.media_cardView)
        tvMediaHint = findViewById(R.id.tv_mediaHint)
        platformLayout = findViewById(R.id.platform_cardView)
        platformText = findViewById(R.id.platform_text)
        // enableEdgeToEdge lets content draw behind the system bars, so the root view is padded by
        // their insets. The insets are returned unconsumed for child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // This file name must match the one used in saveSelectedPlatforms and
        // loadSelectedPlatforms, because all three read or write the same keys.
        val sharedPreferences = getSharedPreferences("platform_prefs", Context.MODE_PRIVATE)
        dynamicCreationPlatform(sharedPreferences)
        val announcementPreferences = getSharedPreferences("announcement", Context.MODE_PRIVATE)
        // The negative button in announcement() sets this key to true. The default of false shows
        // the dialog on every launch until then.
        val announcementDismissed: Boolean = announcementPreferences.getBoolean("announcement", false)
        if (!announcementDismissed) {
            announcement()
        }
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        // Returns true for every item, so each selection is reported as handled, but only
        // action_accessibility triggers an action here.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_accessibility -> {
                    actionAccessibility()
                }
            }
            true
        }
    }

    // 初始化NavView选择媒体的RecyclerView以及其Adapter
    private fun initRecyclerView(cellWidth: Int){
        // A fresh adapter is created on every call, so earlier items are dropped rather than
        // merged. Three columns match the width/3 cell size computed in the result callback.
        val recyclerView: RecyclerView = findViewById(R.id.recyclerViewSelectMedia)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        selectMediaAdapter = SelectMediaAdapter(cellWidth)
        recyclerView.adapter = selectMediaAdapter
    }

    /**
     * Sizes the grid to whole rows of square cells. Example: 5 media plus the extra cell gives
     * count 6, ceil(6/3.0) = 2 rows, so height = 2 × cellWidth. With 2 media, count is 3 and one
     * row is used. A null list collapses the grid to height 0, shows the hint card again and
     * clears only mediaDistribution; the type and duration lists keep their previous contents.
     */
    private fun selectMedia(mediaBundleList: ArrayList<Bundle?>?, cellWidth: Int){
        this.initRecyclerView(cellWidth)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerViewSelectMedia)
        if (mediaBundleList != null) {
            // The +1 accounts for the trailing SPECIAL_ITEM cell appended below.
            val count: Int = mediaBundleList.size + 1
            if (count <= 3){
                recyclerView.layoutParams.height = cellWidth
                Log.d("抖音1", "大小：$count 计算后的高度：$cellWidth")
            }else{
                val rows: Int = ceil(count / 3.0).toInt()
                recyclerView.layoutParams.height = cellWidth * rows
                Log.d("抖音1", "大小：$count 计算的高度：${recyclerView.layoutParams.height}")
            }
            // Marked by type "SPECIAL_ITEM" and index -1. addOrEditMedia filters it out by type,
            // and it is added after the three lists are built, so it never counts as media.
            val specialItem = SelectMediaInfo("", "SPECIAL_ITEM", 0L, -1)
            // Each Bundle must carry "uri" and "type" strings. A null Bundle or a missing string
            // makes the !! throw NullPointerException. Missing "duration" or "index" read as 0.
            val mediaInfoList: MutableList<SelectMediaInfo> = mediaBundleList.map { bundle ->
                SelectMediaInfo(
                    uri = bundle?.getString("uri")!!,
                    type = bundle.getString("type")!!,
                    duration = bundle.getLong("duration"),
                    index = bundle.getInt("index")
                )
            }.toMutableList()
            // Built before the special item is appended, so the three lists have the same length
            // and exclude that cell.
            mediaDistribution = mediaInfoList.map { it.index }.toMutableList()
            mediaTypeList = mediaInfoList.map{it.type}.toCollection(ArrayList())
            mediaDurationList = mediaInfoList.map{it.duration}.toMutableList()
            mediaInfoList.add(specialItem)
            selectMediaAdapter.setItems(mediaInfoList)
        }else{
            recyclerView.layoutParams.height = 0
            mediaCardView.visibility = View.VISIBLE
            tvMediaHint.visibility = View.VISIBLE
            mediaDistribution.clear()
        }
    }

    /**
     * Registered as a property initializer, which satisfies the AndroidX rule that registration
     * happens before the activity is STARTED. Only RESULT_OK is handled. Null data resets the
     * grid, while a non-null Intent without the list changes nothing.
     */
    private val mediaActivityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) { // 检查响应码
                val data = result.data
                if (data != null) {
                    val recViewBundleList: ArrayList<Bundle?>? = data.getParcelableArrayListExtra("DATA_KEY")
                    // The card's width is read here, before it is hidden a few lines down, and a
                    // third of it becomes the square cell size.
                    val cellWidth: Int = mediaCardView.width / 3

                    // 更新RecyclerView布局
                    if (recViewBundleList != null) {
                        tvMediaHint.visibility = View.GONE
                        mediaCardView.visibility = View.GONE
                        selectMedia(recViewBundleList, cellWidth)
                    }
                } else {
                    selectMedia(null, 0)
                }
            }
        }

    /**
     * Inflates the dialog whose FlowLayout holds the platform labels, marks the stored ones before
     * showing, and saves only on confirm. Cancelling throws away the inflated view, so tag changes
     * made in the dialog are lost. This method is also the click handler for the chip added in
     * dynamicCreationPlatform.
     */
    fun openThePlatformList(view: View) {
        val alertDialog = AlertDialog.Builder(this, R.style.customAlertDialogTheme)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_custom, null)
        val flowLayout = dialogView.findViewById<FlowLayout>(R.id.flow_layout)
        loadSelectedPlatforms(flowLayout!!)
        alertDialog.setTitle("请选择你的平台").setView(dialogView)
            .setPositiveButton("确定") { _: DialogInterface?, _: Int ->
                // 保存用户选择的平台
                saveSelectedPlatforms(flowLayout)
            }
            .setNegativeButton("取消") { _: DialogInterface?, _: Int -> }
        val dialog = alertDialog.create()
        dialog.show()
        // getButton is called after show() because the dialog's buttons are only available once it
        // has been created.
        val confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        confirmButton.setBackgroundColor(Color.parseColor("#006DFF")) // 修改确定按钮的背景色
    }

    /**
     * The result is truncated, not rounded. Example: 15 dp at density 2.75 gives 41.25, which
     * becomes 41 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    // 平台标签的点击事件，切换选中状态
    fun clickPlatform(view: View) {
        // The tag string is the selection state that saveSelectedPlatforms reads. Any tag other
        // than "true", including null on a label never touched, counts as unselected, so the first
        // tap selects it.
        if (view is TextView) {
            val colorToSet: Int
            val background: Int
            if (view.tag == "true") {
                // 当前为蓝色选中状态 -> 改为默认
                colorToSet = R.color.black
                background = R.drawable.alert_dialog_textview_border
                view.tag = "false"
            } else {
                // 当前为默认状态 -> 改为蓝色选中
                colorToSet = R.color.blue
                background = R.drawable.alert_dialog_textview_border_true
                view.tag = "true"
            }
            view.setTextColor(ContextCompat.getColor(this, colorToSet))
            view.setBackgroundResource(background)
        }
    }

    // 【多媒体】选择媒体的点击事件
    fun clickMedia(view: View) {
        // 根据系统版本请求权限
        val permissions = if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and above the granular image and video permissions are requested; below
            // that, the single storage read permission.
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
        // 查看未授权的权限
        val notGranted: MutableList<String> = ArrayList()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                notGranted.add(permission)
            }
        }
        // 如果有未授权的权限
        if (!notGranted.isEmpty()) {
            // 检查是否应该显示权限请求说明
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, notGranted.first())) {
                Toast.makeText(this, "需要访问你的相册和视频以提供更好的服务", Toast.LENGTH_SHORT).show()
            }
            // 请求权限
            ActivityCompat.requestPermissions(this, notGranted.toTypedArray(), 1)
        } else {
            //  已经全部授权
            openMediaActivity()
        }
    }

    // 实现回调方法
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // An empty grantResults, which happens when the request is interrupted, is treated the
            // same as a denial.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                openMediaActivity()
            } else {
                Toast.makeText(this, "需要所有权限才能继续操作，请在应用设置中授权", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // 权限全部申请成功后执行
    private fun openMediaActivity() {
        // No extras are attached, so MediaActivity opens without the current selection, unlike the
        // addOrEditMedia path.
        val intent = Intent(
            this,
            MediaActivity::class.java
        )
        mediaActivityResultLauncher.launch(intent)
    }

    /**
     * Stores each selected label's child position as its value, which later fixes the chip order.
     * Example: children A, B, C with B and C tagged "true" gives {B:1, C:2}. Labels with identical
     * text collapse to the last position because the map is keyed by text.
     */
    private fun saveSelectedPlatforms(flowLayout: FlowLayout) {
        val sharedPreferences = getSharedPreferences("platform_prefs", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val platformMap = mutableMapOf<String, Int>() // 记录labelID
        for (i in 0 until flowLayout.childCount) {
            val child = flowLayout.getChildAt(i)
            if (child is TextView) {
                if (child.tag == "true"){
                    val platformName = child.text.toString()
                    platformMap[platformName] = i
                }
            }
        }
        // clear() removes every key first, so platforms deselected in the dialog disappear from
        // the file.
        editor.clear()
        for ((platform, index) in platformMap) { // 保存数据
            editor.putInt(platform, index)
        }
        editor.apply()
        // apply() writes to disk in the background but updates the in-memory SharedPreferences at
        // once, so the rebuild reads the new selection.
        dynamicCreationPlatform(sharedPreferences)
    }


    /**
     * A label counts as selected when its text is a key in the prefs. Setting its tag to "true"
     * means confirming without changes keeps it. Unselected labels only get the default border;
     * their tag and text color are left as inflated.
     */
    private fun loadSelectedPlatforms(flowLayout: FlowLayout) {
        val sharedPreferences = getSharedPreferences("platform_prefs", MODE_PRIVATE)

        for (i in 0 until flowLayout.childCount) {
            val child = flowLayout.getChildAt(i)
            if (child is TextView) {
                val platformName = child.text.toString()
                if (sharedPreferences.contains(platformName)) {
                    child.tag = "true"
                    child.setBackgroundResource(R.drawable.alert_dialog_textview_border_true)
                    val textColor = ContextCompat.getColor(this, R.color.blue)
                    child.setTextColor(textColor)
                } else {
                    child.setBackgroundResource(R.drawable.alert_dialog_textview_border)
                }
            }
        }
    }

    // 动态加入已经确认的平台ID
    private fun dynamicCreationPlatform(sharedPreferences: SharedPreferences) {
        // Clears and rebuilds the chip row on every call, so calling it repeatedly does not
        // duplicate chips.
        val flowLayout = findViewById<FlowLayout>(R.id.selectedPlatformList)
        flowLayout.removeAllViews()

        // 按照顺序保存更新platformDistribution
        val savedPlatforms = sharedPreferences.all // 获取所有已保存的平台
        // 将平台名称和索引转换为一个 List，并按索引排序
        val platformList = savedPlatforms.entries
            .filter { it.value is Int } // 确保值是 Int 类型
            .sortedBy { it.value as Int } // 按照索引值排序
            .map { it.key } // 获取平台的名称
        // 将每个平台名称用AppPackageMapper映射为包名
        val mappedPlatformList = platformList.map { platform ->
            val pkg_name = AppPackageMapper.packageNameMap[platform] ?: platform // 如果没有映射，则保留原来的名称
            platform to pkg_name
        }
        platformDistribution = mappedPlatformList.map { (platform, pkg_name) -> "$platform:$pkg_name" }.toMutableList()

        Log.d("检查", platformDistribution.toString())

        // 重新创建之前的平台
        if (platformList.isNotEmpty()){

            flowLayout.visibility = if(platformList.isEmpty()) View.GONE else View.VISIBLE
            for (platform in platformList) {
                val textView = TextView(flowLayout.context)
                textView.text = platform
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.blue))
                textView.setPadding(dpToPx(15), dpToPx(5), dpToPx(15), dpToPx(5))
                textView.setBackgroundResource(R.drawable.alert_dialog_textview_border_true)
                flowLayout.addView(textView)
            }
            // 创建添加和编辑按钮
            val addEditButton = TextView(flowLayout.context)
            addEditButton.text = "编辑与添加"
            addEditButton.setTextColor(ContextCompat.getColor(addEditButton.context, R.color.blue))
            addEditButton.setPadding(dpToPx(15), dpToPx(5), dpToPx(15), dpToPx(5))
            addEditButton.setBackgroundResource(R.drawable.edit_add_button)
            addEditButton.setOnClickListener { view -> openThePlatformList(view) }
            flowLayout.addView(addEditButton)
        }else{
            flowLayout.visibility = View.GONE
            platformText.visibility = View.VISIBLE
            platformLayout.visibility = View.VISIBLE

        }
        // These recompute the same visibility as both branches above, so the placeholder's state
        // always follows whether platformList is empty.
        platformText.visibility = if(platformList.isEmpty()) View.VISIBLE else View.GONE
        platformLayout.visibility = if(platformList.isEmpty()) View.VISIBLE else View.GONE

    }

    // 导航栏【选择媒体】下的添加和编辑按钮
    fun addOrEditMedia(view: View) {
        // Passes the current media indexes so MediaActivity can receive the existing selection.
        // selectMediaAdapter is lateinit, so this needs initRecyclerView to have run through an
        // earlier media result. Otherwise reading it throws UninitializedPropertyAccessException.
        val intent = Intent(
            this,
            MediaActivity::class.java
        )
        val nonSpecialIndexes: List<Int> = selectMediaAdapter.mediaItemList.filter { it.type != "SPECIAL_ITEM" }.map { it.index }
        intent.putIntegerArrayListExtra("nonSpecialIndexes", ArrayList(nonSpecialIndexes))
        mediaActivityResultLauncher.launch(intent)
    }

    // 大图标点击后，展开导航栏
    fun setting(view: View) {
        // Copies the cached isAccessibility flag to the switch without querying the system again;
        // onResume refreshes that flag.
        val switchItem = findViewById<Switch>(R.id.menu_item_accessibility)
        switchItem.isChecked = isAccessibility
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START)
        }
    }


    /**
     * Gates run in order, and each failure shows a toast or dialog and stops: accessibility
     * service, background start, at least one platform, all packages installed, some text or
     * media, per-platform limits, and the single-video choice for com.sina.weibo. Only when all
     * pass is the broadcast sent.
     */
    fun clickDistribute(view: View) {
        // 确保无障碍功能已开启
        if (isAccessibility) {
            // 判断后台启动
            // Manufacturers not listed in checkDeviceAndCanBackgroundStart return false. Outside
            // the two with a settings route this only shows "未适配设备".
            if (!checkDeviceAndCanBackgroundStart(this)) {
                val manufacturer = Build.MANUFACTURER
                if ("Xiaomi" == manufacturer || "vivo" == manufacturer) {
                    // 跳转到权限设置页面
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.customAlertDialogTheme)
                    builder.setTitle("温馨提示")
                    builder.setMessage("需要授权“后台弹出界面”权限，是否跳转到授权页面？")
                    // Opens this app's own details page in system settings, identified by a
                    // "package:" URI built from getPackageName().
                    builder.setPositiveButton("确定") { dialog: DialogInterface?, which: Int ->
                        val intent = Intent()
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", getPackageName(), null)
                        intent.setData(uri)
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                    builder.setNegativeButton("取消") { dialog: DialogInterface?, which: Int -> }

                    //     显示 AlertDialog
                    val dialog = builder.create()
                    dialog.show()
                    //     修改按钮颜色
                    val confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    confirmButton.setBackgroundColor(Color.parseColor("#006DFF"))
                } else {
                    Toast.makeText(this, "未适配设备", Toast.LENGTH_SHORT).show()
                }
            } else {
                Log.d("分发", "main允许后台启动")
                // Collects display names of platforms whose package is not installed, for the
                // message shown below.
                val missPkgName: MutableList<String> = mutableListOf()
                if (platformDistribution.isNotEmpty()){
                    for (entry in platformDistribution){
                        try {
                            // getPackageInfo throws NameNotFoundException when the package cannot
                            // be found, which is the only signal used for "not installed".
                            packageManager.getPackageInfo(entry.split(":")[1], 0)
                        } catch (e: PackageManager.NameNotFoundException){
                            // 应用未安装，查找其对应的平台名称
                            val foundKey: String? = AppPackageMapper.packageNameMap.entries
                                .firstOrNull { it.value == entry.split(":")[1] }
                                ?.key
                            if (foundKey != null) {
                                missPkgName.add(foundKey)
                            } else {
                                Log.d("检查安装包", "未找到映射的包名: $entry")
                            }
                        }
                    }
                }else{
                    Toast.makeText(this, "需要添加至少一个平台，请在下方找到\"我的平台\"", Toast.LENGTH_SHORT).show()
                    return
                }
                if (missPkgName.isNotEmpty()){
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.customAlertDialogTheme)
                    builder.setTitle("温馨提示")
                    builder.setMessage("你的平台里有未被安装的应用是：${missPkgName.joinToString("、")}，请前往应用商店进行下载安装")
                    builder.setPositiveButton("知道了") { dialog: DialogInterface?, which: Int -> }
                    // 显示 AlertDialog
                    val dialog = builder.create()
                    dialog.show()
                    // 修改按钮颜色
                    val confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    confirmButton.setBackgroundColor(Color.parseColor("#006DFF"))
                } else{ // 所有平台已安装
                    val contextDistribution: String = findViewById<EditText>(R.id.userContent).text.toString()
                    // Either text or media is enough at this stage. length <= 0 means an empty
                    // field, so whitespace-only text still counts as content.
                    if (mediaDistribution.isEmpty() && contextDistribution.length <= 0){ // 文字和媒体资源有一个就可以
                        Toast.makeText(this, "请输入内容或选择图片与视频！", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // Every rule violation is appended to errorMessage, with a line separator only
                    // when text is already there, and clears its platform's flag. All platforms
                    // are checked before anything is shown, so one dialog lists every problem.
                    var errorMessage: String = ""
                    var douyinJumpSus: Boolean = true
                    var weixinJumpSus: Boolean = true
                    var weiboJumpSus: Boolean = true
                    var qqJumpSus: Boolean = true
                    var kuaishouJumpSus: Boolean = true
                    var ukiJumpSus: Boolean = true
                    var soulJumpSus: Boolean = true
                    var xhsJumpSus: Boolean = true
                    for (each in platformDistribution){
                        // getOrNull(1) skips entries without a ':' instead of throwing. Packages
                        // with no branch below add no rules.
                        val packageName: String? = each.split(":").getOrNull(1)
                        if (packageName != null){
                            // Example: 20 media with com.xingin.xhs and com.tencent.mm both
                            // selected. 20 > 18 fails the first, while 20 is not over 20 for the
                            // second, so only xhsJumpSus becomes false.
                            when(packageName){
                                "com.xingin.xhs" -> {
                                    // 判断没有素材
                                    if (mediaDistribution.isEmpty()) {
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}小红书平台需要上传图片或视频" else "小红书平台需要上传图片或视频"
                                        xhsJumpSus = false
                                    }
                                    // 判断图片数量是否大于18张
                                    if (mediaDistribution.size > 18) {
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}小红书平台最多只能选择18张素材" else "小红书平台最多只能选择18张素材~"
                                        xhsJumpSus = false
                                    }
                                }
                                "com.ss.android.ugc.aweme" -> {
                                    if (mediaDistribution.isEmpty()) {
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}抖音平台需要上传图片或视频" else "抖音平台需要上传图片或视频"
                                        douyinJumpSus = false
                                    }
                                }
                                "com.tencent.mm" -> {
                                    // The "needs media" rule applies only when the display name is
                                    // "视频号", but the 20-item cap applies to every name mapped to
                                    // com.tencent.mm.
                                    if (each.split(":")[0] == "视频号" && mediaDistribution.isEmpty()) {
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}微信平台需要上传图片或视频" else "微信平台需要上传图片或视频"
                                        weixinJumpSus = false
                                    }
                                    if (mediaDistribution.size > 20) {
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}微信平台最多只能选择20个图片或视频" else "微信平台最多只能选择20个图片或视频"
                                        weixinJumpSus = false
                                    }
                                }
                                "com.sina.weibo" -> {
                                    // All three branches trip at more than 18 items and differ
                                    // only in the message, which is chosen by which media types
                                    // are present.
                                    if (mediaTypeList.contains("IMAGE") && !mediaTypeList.contains("VIDEO") && mediaDistribution.size > 18){
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}微博平台最多选择18张图片" else "微博平台最多选择18张图片"
                                        weiboJumpSus = false
                                    } else if (mediaTypeList.contains("IMAGE") && mediaTypeList.contains("VIDEO") && mediaDistribution.size > 18){
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}微博平台最多选择18个图片和视频" else "微博平台最多选择18个图片和视频"
                                        weiboJumpSus = false
                                    } else if (!mediaTypeList.contains("IMAGE") && mediaTypeList.contains("VIDEO") && mediaDistribution.size > 18){
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}微博平台最多选择18个视频" else "微博平台最多选择18个视频"
                                        weiboJumpSus = false
                                    }
                                    if (mediaTypeList.contains("VIDEO")){
                                        // Durations are in milliseconds, so 3000L is three
                                        // seconds. Images carry 0, so only videos are compared.
                                        val hasShortVideo = mediaDurationList.filterIndexed { i, _ -> mediaTypeList[i] == "VIDEO" }.any { it < 3000L } // 判断是否有视频短于3000毫秒
                                        if (hasShortVideo){
                                            errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}微博平台不支持低于两秒的视频" else "微博平台不支持低于两秒的视频"
                                            weiboJumpSus = false
                                        }
                                    }
                                }
                                "cn.neoclub.uki" -> {
                                    // Mixing images and videos always fails through this first
                                    // check, and the else-if chain below can add more lines.
                                    // Example: 10 images plus 2 videos gives the mixing message,
                                    // then 2 > 1 videos, then 10 > 9 images: three lines in all.
                                    if (mediaTypeList.contains("IMAGE") && mediaTypeList.contains("VIDEO")){
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}Uki平台不能同时选择图片和视频" else "Uki平台不能同时选择图片和视频"
                                        ukiJumpSus = false
                                    }
                                    if (mediaTypeList.contains("IMAGE") && !mediaTypeList.contains("VIDEO") && mediaDistribution.size > 9) {
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}Uki平台最多可以选择9张图片" else "Uki平台最多可以选择9张图片"
                                        ukiJumpSus = false
                                    } else if (!mediaTypeList.contains("IMAGE") && mediaTypeList.contains("VIDEO") && mediaDistribution.size > 1) {
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}Uki平台最多可以选择1个视频" else "Uki平台最多可以选择1个视频"
                                        ukiJumpSus = false
                                    } else if(mediaTypeList.contains("IMAGE") && mediaTypeList.contains("VIDEO")){
                                        val mediaImageCount: Int = mediaTypeList.count { it == "IMAGE" }
                                        Log.d("发布", mediaImageCount.toString())
                                        val mediaVideoCount: Int = mediaTypeList.count { it == "VIDEO" }
                                        if (mediaVideoCount > 1){
                                            errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}Uki平台只能选择1个视频" else "Uki平台只能选择1个视频"
                                            ukiJumpSus = false
                                        }
                                        if (mediaImageCount > 9){
                                            errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}Uki平台只能选择9张图片" else "Uki平台只能选择9张图片"
                                            ukiJumpSus = false
                                        }
                                    }
                                    if (mediaTypeList.contains("VIDEO")){
                                        // Unlike the com.sina.weibo rule, this checks every
                                        // duration rather than only videos, and a duration of
                                        // exactly 30000 ms passes.
                                        val hasLongVideo = mediaDurationList.any { it > 30000L } // 判断有视频大于30秒
                                        if (hasLongVideo) {
                                            errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}Uki平台只可上传最长29秒的视频" else "Uki平台只可上传最长29秒的视频"
                                            ukiJumpSus = false
                                        }
                                    }
                                }
                                "com.tencent.mobileqq" -> {
                                    // 不能上传超过10个视频
                                    val videoCount = mediaTypeList.count { it == "VIDEO" }
                                    if (videoCount > 10){
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}qq平台不能上传超过10个视频" else "qq平台不能上传超过10个视频"
                                        qqJumpSus = false
                                    }

                                    // mediaDurationList has the same length as mediaDistribution,
                                    // so this caps the total item count at 50.
                                    if (mediaDurationList.size > 50){
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}qq平台最多只能选择50张图片/视频" else "qq平台最多只能选择50张图片/视频"
                                        qqJumpSus = false
                                    }
                                }
                                "com.smile.gifmaker" -> {
                                    // 不能超过31个文件
                                    if (mediaDistribution.isEmpty()) {
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}快手平台需要上传图片或视频" else "快手平台需要上传图片或视频"
                                        kuaishouJumpSus = false
                                    }
                                    if (mediaDistribution.size > 31){
                                        errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}快手平台最多选择31个素材" else "快手平台最多选择31个素材"
                                        kuaishouJumpSus = false
                                    }
                                }
                                "cn.soulapp.android" -> {
                                    if (mediaTypeList.contains("VIDEO")){
                                        // Uses >=, so a video of exactly 300000 ms fails.
                                        val hasLongVideo = mediaDurationList.any{ it >= 300000L}
                                        if (hasLongVideo){
                                            errorMessage += if (errorMessage.isNotBlank()) "${System.lineSeparator()}Soul平台只能分享不超过5分钟的视频哦~" else "Soul平台只能分享不超过5分钟的视频哦~"
                                            soulJumpSus = false
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Distribution continues only if no platform rule cleared its flag.
                    if (douyinJumpSus && weixinJumpSus && weiboJumpSus && qqJumpSus && kuaishouJumpSus && ukiJumpSus && soulJumpSus && xhsJumpSus){
                        // 判断如果只是单个视频，给个按钮让其选择
                        if (mediaTypeList.contains("VIDEO") && mediaDistribution.size == 1 && platformDistribution.joinToString("，").contains("com.sina.weibo") && wbVideoType.isEmpty()){
                            val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.customAlertDialogTheme)
                            // 使用 LayoutInflater 加载自定义布局
                            val inflater: LayoutInflater = LayoutInflater.from(this)
                            val customView: View = inflater.inflate(R.layout.list_item_single_choice, null)
                            val radioGroup: RadioGroup = customView.findViewById(R.id.radioGroup)
                            // check(-1) clears any checked option so the dialog opens with nothing
                            // selected.
                            radioGroup.check(-1)
                            builder.setTitle("请选择微博的单视频类型")
                            builder.setView(customView) // 设置自定义布局
                            // 设置对话框的按钮
                            builder.setPositiveButton("确定") { dialog: DialogInterface?, which: Int ->
                                val selectedId = radioGroup.checkedRadioButtonId
                                val selectedRadioButton = radioGroup.findViewById<RadioButton>(selectedId)
                                // If nothing is checked, the id is -1 (View.NO_ID) and the lookup
                                // returns null. Calling toString on that null gives the text
                                // "null", which is stored and makes wbVideoType non-empty.
                                val selectedOption: String = selectedRadioButton?.text.toString()
                                Toast.makeText(this, "选择了${selectedOption}，请再次点击分发", Toast.LENGTH_SHORT).show()
                                Log.d("微博", "用户选择了: $selectedOption")
                                wbVideoType = selectedOption
                        }
                            builder.setNegativeButton("取消") { dialog: DialogInterface?, which: Int -> }
                            val dialog = builder.create()
                            dialog.show()

                            // 获取确定按钮并修改颜色
                            val confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            confirmButton.setBackgroundColor(Color.parseColor("#006DFF")) // 修改确定按钮的背景色
                        }else{
                            // Carries the platform strings, the text, the media indexes and the
                            // single-video choice. ukiVideoType is a Boolean that is true whenever
                            // any picked item is a video.
                            val intent = Intent("ACTION_DATA_UPDATE")
                            intent.putExtra("platformDistribution", platformDistribution.toTypedArray())
                            intent.putExtra("contextDistribution", contextDistribution)
                            intent.putIntegerArrayListExtra("mediaDistribution", ArrayList(mediaDistribution))
                            intent.putExtra("wbVideoType", wbVideoType)
                            intent.putExtra("ukiVideoType", mediaTypeList.contains("VIDEO"))
                            sendBroadcast(intent)
                        }
                    }else{
                        // 平台规则不符合
                        val builder = AlertDialog.Builder(this, R.style.customAlertDialogTheme)
                        builder.setTitle("发布要求")
                            .setMessage(errorMessage)
                            .setPositiveButton("知道了") { dialog: DialogInterface?, which: Int -> }
                        // 显示 AlertDialog
                        val dialog = builder.create()
                        dialog.show()

                        // 修改按钮颜色
                        val confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        confirmButton.setBackgroundColor(Color.parseColor("#006DFF")) // 修改确定按钮的背景色
                    }
                }
            }

        } else {
            // 如果无障碍功能未开启，显示提示
            Toast.makeText(this, "需要开启无障碍辅助，请在左上角点击“更多功能”", Toast.LENGTH_SHORT).show()
        }
    }

    // 切换按钮触发的函数
    fun toggleAccessibility(view: View) {
        actionAccessibility()
    }

    /**
     * Counts the feature as on when any enabled service belongs to the package literal
     * "com.example.myapplication". That string must match the app's package for the check to
     * succeed.
     */
    private fun checkAccessibilityServices() {
        // 查询已启用的无障碍服务
        val accessibilityManager = getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager
        val enabledServices: List<AccessibilityServiceInfo> =
            accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)

        // 判断是否存在
        isAccessibility = enabledServices.any {
            it.resolveInfo.serviceInfo.packageName == "com.example.myapplication"
        }
    }

    /**
     * Runs on every return to the activity, including coming back from the accessibility settings
     * page, so the cached flag and the switch follow the current system state.
     */
    override fun onResume() {
        super.onResume()

        // 重置开关
        checkAccessibilityServices()
        val toggleSwitch = findViewById<Switch>(R.id.menu_item_accessibility)
        if (toggleSwitch != null){
            toggleSwitch.isChecked = isAccessibility
        }else{
            Log.d("抖音12", "Switch控件未找到")
        }
    }


    // 验证后台启动是否已打开
    private fun checkDeviceAndCanBackgroundStart(context: Context): Boolean {
        val manufacturer = Build.MANUFACTURER
        Log.d("字节", "设备制造商: " + manufacturer)
        when (manufacturer) {
            "Xiaomi" -> {
                return isXiaomiDevice(context)
            }

            "OPPO" -> {
                return true
            }

            "vivo" -> {
                return isVivoBgStartPermissionAllowed(context)
            }

            "HUAWEI" -> {
                return true
            }

            else -> return false
        }
    }

    /** 小米 */
    private fun isXiaomiDevice(context: Context): Boolean {
        // Calls checkOpNoThrow(int, int, String) through reflection with the op code held in
        // OP_BACKGROUND_START_ACTIVITY. Only MODE_ALLOWED counts as permitted. Any other mode, a
        // non-Int result or any reflection exception returns false.
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        try {
            val method = ops.javaClass.getMethod(
                "checkOpNoThrow", Int::class.java, Int::class.java, String::class.java
            )
            val OP_BACKGROUND_START_ACTIVITY = 10021
            val mode = method.invoke(ops, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.packageName)
            return (mode as? Int)?.let { result ->
                result == AppOpsManager.MODE_ALLOWED
            } ?: false
        } catch (e: Exception) {
            Log.e("方法", "not support", e)
        }
        return false
    }

    /** VIVO */
    private fun isVivoBgStartPermissionAllowed(context: Context?): Boolean {
        // A status of 0 means allowed. A null context returns false without querying.
        return context?.let {
            getVivoBgStartPermissionStatus(context) == 0
        } ?: false
    }

    /**
     * Reads the "currentstate" column of this package's row from a content provider. use closes
     * the cursor even on the early return. No row, a null cursor, or any exception (including the
     * one getInt throws when getColumnIndex returns -1 for a missing column) falls through to 1,
     * which the caller treats as not allowed.
     */
    private fun getVivoBgStartPermissionStatus(context: Context): Int {
        val uriString = "content://com.vivo.permissionmanager.provider.permission/start_bg_activity"
        val selection = "pkgname=?"
        val selectionArgs = arrayOf(context.packageName)
        try {
            val uri = Uri.parse(uriString)
            context.contentResolver.query(uri, null, selection, selectionArgs, null).use { cursor ->
                if (cursor?.moveToFirst() == true) {
                    return cursor.getInt(cursor.getColumnIndex("currentstate"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 1
    }

    // 开关无障碍的功能
    fun actionAccessibility() {
        // Resets the switch to the cached flag, so tapping it does not leave it flipped. The real
        // state is read back in onResume after the user returns from settings.
        val toggleSwitch = findViewById<Switch>(R.id.menu_item_accessibility)
        // The same settings intent is used whether the feature is being turned on or off; only the
        // dialog message differs.
        val accessibilityIntent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
        toggleSwitch.isChecked = isAccessibility
        val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.customAlertDialogTheme)
        builder.setTitle("无障碍辅助")
            .setPositiveButton("确定") { _: DialogInterface?, _: Int ->
                accessibilityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(accessibilityIntent)
            }
            .setNegativeButton("取消") { _: DialogInterface?, _: Int -> }
        if (isAccessibility) {
            builder.setMessage("确定要关闭无障碍辅助的功能吗？")
        } else {
            builder.setMessage("是否跳转到无障碍页面以开启无障碍辅助？")
        }
        val dialog = builder.create()
        dialog.show()
        // 修改确定按钮的颜色
        val confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        confirmButton.setBackgroundColor(Color.parseColor("#006DFF"))
    }

    // 【导航】教程与客服
    fun tutorialAndService(item: MenuItem) {
        // Opens TutorialAndServiceActivity with no extras.
        val intent = Intent(this, TutorialAndServiceActivity::class.java)
        startActivity(intent)
    }

    // 【导航】创作者
    fun creator(item: MenuItem) {
        // The negative button opens a custom-scheme URI with ACTION_VIEW. If no installed app
        // handles it, ActivityNotFoundException is caught and a toast is shown. Because that
        // button is restyled with a blue background, it also gets white text.
        val builder = AlertDialog.Builder(this, R.style.customAlertDialogTheme)
        builder.setTitle("支持创作者")
            .setMessage("感谢你对【分发】的支持！你的支持将帮助我更好地进行应用的持续开发与维护。同时，如果【分发】给你带来了便捷，我会感到非常有成就感。")
            .setPositiveButton("微信") { _: DialogInterface?, _: Int ->
                val intent = Intent(this, WxZfActivity::class.java)
                startActivity(intent)
            }
            .setNegativeButton("支付宝") { _: DialogInterface?, _: Int ->
                val alipayIntent = Intent(Intent.ACTION_VIEW)
                val alipayUrl =
                    "alipays://platformapi/startapp?saId=10000007&qrcode=https://qr.alipay.com/YOUR_PAYMENT_CODE"

                alipayIntent.setData(Uri.parse(alipayUrl))
                try {
                    startActivity(alipayIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, "未安装支付宝", Toast.LENGTH_SHORT).show()
                }
            }
            .setNeutralButton("离开") { _: DialogInterface?, _: Int -> }

        val dialog = builder.create()
        dialog.show()
        // 获取并设置按钮颜色
        val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setBackgroundColor(Color.parseColor("#006DFF"))
        negativeButton.setTextColor(Color.parseColor("#ffffff"))
        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setBackgroundColor(Color.parseColor("#006DFF"))
    }

    // 发布声明
    private fun announcement() {
        // "知道了" only closes the dialog, so it appears again on the next launch. "不再提醒" stores the
        // flag that onCreate reads to skip it.
        val builder = AlertDialog.Builder(this, R.style.customAlertDialogTheme)
        builder.setTitle("非常重要！请一定要认真看完！")
            .setMessage("1. 声明：分发是一款无需联网的单机应用，这意味着你的个人隐私是不会被泄露，请放心使用！\n" +
                    "2. 为了确保每位新用户都能顺利上手，请在使用前点击左上角的“更多功能”，然后点击“教程与客服”")
            .setPositiveButton("知道了") { _: DialogInterface?, _: Int -> }
            .setNegativeButton("不再提醒") { _: DialogInterface?, _: Int ->
                val announcementPreferences =
                    getSharedPreferences("announcement", MODE_PRIVATE)
                val editor = announcementPreferences.edit()
                editor.putBoolean("announcement", true)
                editor.apply()
            }
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setBackgroundColor(Color.parseColor("#006DFF"))
    }
}
