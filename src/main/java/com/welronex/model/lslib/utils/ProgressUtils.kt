package com.welronex.model.lslib.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.welronex.model.lslib.R
import com.welronex.model.lslib.log.LogWrapper
import com.blankj.utilcode.util.Utils
import com.kaopiz.kprogresshud.KProgressHUD

//分为几种状态，一种是不带进度，一种是带进度条，一种是带缓冲动画
@Suppress("UNUSED","unused")
class ProgressUtils private constructor() {
    //单例获取
    companion object{
        /**
         * Synchronized lazy, so concurrent first calls still create exactly one instance.
         */
        val instance:ProgressUtils by lazy (LazyThreadSafetyMode.SYNCHRONIZED){ProgressUtils()}
    }

    //一般在初始化时配置一下
    private var isCustom:Boolean = false
    private var backgroundColor = R.color.ColorA01B9F00 //save background color
    private var width = 130//update size、hight、width
    private var height= 130
    private var lottieRaw = R.raw.loading

    private var customView:LottieAnimationView? = null

    fun setIsCustom(isCustom:Boolean){
        this.isCustom = isCustom
    }

    fun setLottieRaw(rawRes:Int){
        lottieRaw = rawRes
    }

    /**
     * Size, colour and animation settings only take effect when a new HUD is built in getHud, so
     * set them before the first show or after a dismiss.
     */
    fun setWidthAndHeight(width:Int, height:Int){
        this.width = width
        this.height = height
    }

    fun setBackGroundColor(color:Int){
        backgroundColor = color
    }

    @Volatile private var mHud : KProgressHUD? = null

    private fun getHud(mContext:Context = Utils.getApp()): KProgressHUD {
        // Double-checked creation: the volatile read skips the lock while a HUD is showing, and the
        // second check inside the lock stops two threads from each creating one. A HUD no longer
        // showing (cancelled by the back key) is not reused, so a new one takes this context.
        return mHud?.takeIf { it.isShowing } ?: synchronized(this)
        {
            mHud?.takeIf { it.isShowing } ?: KProgressHUD.create(mContext)!!.also { mHud = it
                it.setBackgroundColor(ContextCompat.getColor(mContext,backgroundColor))
                it.setSize(width,height)
            }
        }
    }

    //关闭可以设置false
    fun showNormalProgress(mContext:Context,cancelListener:(() -> Unit)? = null,style:KProgressHUD.Style = KProgressHUD.Style.SPIN_INDETERMINATE){
        try {
            val hud = getHud(mContext)
            hud.let {
                if(isCustom)
                createLottieView(mContext,hud)
                else
                    it.setStyle(style)
                // Clearing mHud on cancel makes the next show build a fresh HUD instead of reusing
                // the cancelled one.
                cancelListener?.let { _ -> it.setCancellable { mHud = null
                    cancelListener.invoke()
                } }
                if (cancelListener == null)
                    it.setCancellable(false)
                if(!it.isShowing)
                    it.show()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    //隐藏进度条
    fun dismissProgress(){
        // Only a showing HUD is dismissed and dropped; a built but hidden one stays cached until
        // the next show builds a new one.
        if(mHud != null&& mHud!!.isShowing)
        {
            if(isCustom)
                customView?.cancelAnimation()
            mHud!!.dismiss()
            mHud = null
        }
    }

    fun cancelProgress(){
        if(mHud != null)
        {
            // Dismisses the HUD, showing or not, and drops the reference.
            mHud!!.dismiss()
            mHud = null
        }
    }

    //style 转圈加进度
    fun showProgressBar(
        mContext: Context, cancellable: Boolean, maxProgress:Int,style: KProgressHUD.Style = KProgressHUD.Style.PIE_DETERMINATE, title:String = "请等待...")
    {
        try
        {
            val hud = getHud(mContext)
            hud.let {
                hud.setStyle(style)
                hud.setCancellable(cancellable) //Cancellable是指hud的进展状态是否可以取消，设为false时，屏幕会处于一个禁止操作的状态
                hud.setLabel(title)
                hud.setMaxProgress(maxProgress)
                if(!it.isShowing)
                    it.show()
            }
        }
        catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    fun updateProgress(progress:Int){
        if(mHud != null)
            mHud!!.setProgress(progress)
    }

    //转菊花，可单独显示文字
    fun showCircleProgressWithText(mContext: Context, details: String){
        try {
            val hud = getHud(mContext)
            hud.let {
                it.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                it.setLabel(details)
                if(!it.isShowing)
                    it.show()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    //配合updateProgress(progress)使用
    fun showBarProgressWithText(mContext: Context, text: String) {
        try {
            val hud = getHud(mContext)
            hud.let {
                it.setStyle(KProgressHUD.Style.BAR_DETERMINATE)
                it.setLabel(text)
                it.setMaxProgress(100)
                if(!it.isShowing)
                {
                    LogWrapper.d("ProgressUtils", "showBarProgressWithText in = $mContext")
                    it.show()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun createLottieView(ctx: Context, progressHud:KProgressHUD){
        if(isCustom) {
            val lottie = LottieAnimationView(ctx)
            lottie.setAnimation(lottieRaw)
            // A large fixed repeat count keeps the animation looping until dismissProgress cancels
            // it.
            lottie.repeatCount = 9999
            lottie.playAnimation()
            customView = lottie
            progressHud.setCustomView(lottie)
        }
    }

}
