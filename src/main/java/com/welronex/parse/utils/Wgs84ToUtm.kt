/*
 * Projects WGS84 longitude and latitude onto plane coordinates with a transverse Mercator series,
 * and inverts it. utmB2x fixes the central meridian, either from lo or from the longitude when lo
 * is 0.0. It then builds the meridian arc and the series terms, and returns northing x and easting
 * y with fn and fe added. The four-value overload wraps it and appends height and angle unchanged.
 * utmX2b runs the reverse series from a footpoint latitude, with hu2du and du2hu converting
 * between degrees and radians.
 */
package com.welronex.parse.utils

import java.math.BigDecimal
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

object Wgs84ToUtm {

        /**
         * WGS84 经纬度转平面坐标
         *
         * lon 经度
         * lat 纬度
         * a 地球长半径
         * e 地球扁率倒数
         * lo 中央子午线经度，为0时由lon计算
         * bo 开始计算的纬度
         * fn 北向偏移
         * fe 东向偏移
         * midType 中央子午线计算方式：true 按6度带取整；false 取lon保留两位小数
         */
        fun utmB2x(
            lon:Double = 0.0,
            lat :Double = 0.0,
            a:Double=6378137.0,
            e: Double = 298.2572236,
            lo: Double = 0.0,
            bo: Double = 0.0,
            fn :Double= 0.0,
            fe  :Double= 500000.0,
            midType :Boolean=false
        ):Array<Double>{
            var lo=lo
            val lon180 = lon + 180
            // For positive input this folds the longitude by 360: lon 190 gives 370, 370/360
            // truncates to 1, and 370−360−180 = −170.
            val lonIn = lon180 - (lon180 / 360).toInt() * 360 - 180
            // A caller cannot choose 0.0 as the meridian, because that value always means the
            // meridian is to be derived.
            if(lo == 0.0){

                var mid :Double
                // the meridian comes from lonIn, as lm below does
                if(midType){
                    mid = getMid2(lonIn)
                }else{
                    // getMid rounds lonIn to two decimals, so lm − l0 is nearly zero and y lands
                    // close to the offset fe.
                    mid = getMid(lonIn)
                }
                lo = mid
            }

            var l0= lo * PI / 180; //L0 为中央子午线,地方当地中央子午线

            var verA /*长半轴*/= a;
            // e holds the inverse flattening, so it is inverted back here before the eccentricity
            // is formed.
            var verAf = 1/e; // 扁率
            var verE = 2*verAf - verAf*verAf; //第一偏心率平方

            var bf = bo * PI / 180;

            //b0 为底点纬度(底点纬度为子午线西端点的纬度)
            //变量命名是根据高斯投影坐标正算与反算公式的推导过程符号来命名的
            // ed1 为第二偏心率平方
            val ed1 = verE / (1 - verE);
            var bm /*B 为纬度*/= lat * PI/180
            // 经度归一化到 -180~180 后转弧度
            var  lm /*L 为经度*/= lonIn * PI/180

            // B 为纬度，L 为经度（L-L0）即L相对L0中央子午线的经度差，N,为垂线的基础卯酉圈的长度，简称“卯酉”圈曲率半径

            // tm 为 tanB
            val tm = tan(bm);
            val n /*卯酉圈*/= verA / sqrt(1 - verE * sin(bm ) * sin(bm ));
            //参数ηcosB，一般用系数 C 代替
            val cm /*系数*/= ed1 * cos(bm ) * cos(bm );
            val al /*系数*/= (lm -l0) * cos(bm );
            //X0为子午线弧长，即赤道到底点经线弧长，m0、m2、m4、m6只是求X0的系数。
            val m0 = 1 - verE / 4 - 3 * verE * verE / 64 - 5 * verE * verE * verE / 256;
            val m2 = 3 * verE / 8 + 3 * verE * verE / 32 + 45 * verE * verE * verE / 1024;
            val m3 = 15 * verE * verE / 256 + 45 * verE * verE * verE / 1024;
            val m4 = 35 * verE * verE * verE / 3072;
            // Meridian arc from the equator to lat; the same series at bo (x0) is subtracted so
            // that x is measured from latitude bo.
            val xoc = verA * (m0 * bm - m2 * sin(2 * bm ) + m3 * sin(4 * bm ) - m4 * sin(6 * bm ));

            val x0 = verA * (m0 * bf - m2 * sin(2 * bf ) + m3 * sin(4 * bf ) - m4 * sin(6 * bf ));
            // The series in al (the longitude difference scaled by cos B) runs to the sixth power,
            // so a point on the central meridian gets x = xoc − x0 before fn is added.
            var x /*、X坐标*/= xoc - x0 + n * tm * (al * al / 2 + (5 - tm * tm + 9 * cm + 4 * cm * cm) * al * al * al * al / 24 + (61 - 58 * tm * tm + tm * tm * tm * tm + 600 * cm - 330 * ed1) * al * al * al * al * al * al / 720);
            x /*、X坐标*/=  x + fn //加偏移量
            // Easting uses only odd powers of al, so on the central meridian al is 0 and y equals
            // fe.
            var y /*、Y坐标*/= n * (al + (1 - tm * tm + cm) * al * al * al / 6 + (5 - 18 * tm * tm + tm * tm * tm * tm + 72 * cm - 58 * ed1) * al * al * al * al * al / 120);
            y /*、Y坐标*/= y + fe// 加偏移量


            return arrayOf(  x, y)
        }

    // 在平面坐标后附加高程和角度
    fun utmB2x(
        lon: Double = 0.0, lat: Double = 0.0, a: Double = 6378137.0, e: Double = 298.2572236, lo: Double = 0.0,
        bo: Double = 0.0, fn: Double = 0.0, fe: Double = 500000.0, high: Double = 0.0,
        angle: Double = 0.0
    ): Array<Double> {
        // midType is not passed, so this overload always takes the meridian from getMid.
        var result = utmB2x(lon, lat, a, e, lo, bo, fn, fe)
        return arrayOf(result[0], result[1],high,angle)
    }

    //中央子午线取经度保留两位小数
fun getMid(mid:Double) :Double{
    // Half-up at two decimals: 117.456 gives 117.46.
    return BigDecimal(mid).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
}
//中央子午线计算6度带
fun getMid2(mid: Double): Double {
    // The centre of the 6° zone holding mid, 6n-3: 117.3 gives 117.0, and -3.5 gives -3.0.
    return floor(mid / 6) * 6 + 3
}
        /**
         * X坐标，Y坐标 反算经纬度
         *
         * @param x
         * X坐标
         * @param y
         * Y坐标
         * @param l0
         * 中央子午线经度
         * @param height
         * 高程，原样返回
         * @param a
         * 地球长半径
         * @param f
         * 地球扁率倒数
         * @param b0
         * 开始计算的纬度
         * @param fn
         * 北向偏移
         * @param fe
         * 东向偏移
         * @return 纬度、经度、高程
         */
fun utmX2b(x :Double, y :Double, l0:Double= 0.0, height :Double = 0.0, a:Double=6378137.0, f:Double=298.2572236, b0 :Double= 0.0, fn:Double= 0.0, fe:Double= 500000.0):Triple<Double,Double,Double>{

    // Here l0 is used as given: unlike the forward call, 0.0 means the Greenwich meridian and is
    // not derived.
    val bo = du2hu(b0); // 开始计算的位置
    val lo = du2hu(l0); // 中央子午线经度
    val verA = a; // 长半轴
    // Same eccentricity as the forward projection: 1 − (1 − 1/f)² = 2/f − 1/f².
    val verE = 1.0 - (1.0 - 1.0 / f).pow(2.0); // 第一偏心率平方
    val verT = verE / (1.0 - verE);
    val m0 = 1.0 - verE / 4.0;
    val m1 = m0 - verE.pow(2.0) * 3.0 / 64.0 - verE.pow(3.0) * 5.0 / 256.0;
    val m2 = verE * 3.0 / 8.0 + verE.pow(2.0) * 3.0 / 32.0 + verE.pow(3.0) * 45.0 / 1024.0;
    val m3 = verE.pow(2.0) * 15.0 / 256.0 + verE.pow(3.0) * 45.0 / 1024.0;
    val m4 = verE.pow(3.0) * 35.0 / 3072.0;
    // mu is the rectifying latitude: the arc to b0 plus the northing above fn, divided by a times
    // the leading arc coefficient.
    val mu = (verA * (m1 * bo - m2 * sin(2.0 * bo) + m3 * sin(4.0 * bo) - m4 * sin(6.0 * bo)) + (x - fn)) / (verA * (m0 - verE.pow(2.0) * 3.0 / 64.0 - verE.pow(3.0) * 5.0 / 256.0));
    val m = (1.0 - sqrt(1.0 - verE)) / (sqrt(1.0 - verE) + 1.0);
    // The series in m turns mu into the footpoint latitude mu1, whose meridian radius ct and
    // prime-vertical radius ri feed the corrections below.
    var mu1 = mu + (m * 3.0 / 2.0 - m.pow(3.0) * 27.0 / 32.0) * sin(2.0 * mu) + (m.pow(2.0) * 21.0 / 16.0 - m.pow(4.0) * 55.0 / 32.0) * sin(4.0 * mu) + m.pow(3.0) * 151.0 / 96.0 * sin(
        6.0 * mu
    ) + m.pow(4.0) * 1097.0 / 512.0 * sin(
        8.0 * mu
    );
    val ct = verA * (1.0 - verE) / (1.0 - verE * sin(mu1).pow(2.0)).pow(1.5);
    val ri = verA / sqrt(1.0 - verE * sin(mu1).pow(2.0));
    val te = tan(mu1).pow(2.0);
    val et = cos(mu1).pow(2.0) * verT;
    // de is the easting from the central meridian in units of ri; at y = fe it is 0, so lon equals
    // l0 and lat equals mu1.
    val de = (y - fe) / ri;
    var lat = mu1 - ri * tan(mu1) / ct * (de.pow(2.0) / 2.0 - (5.0 + 3.0 * te + 10.0 * et - 4.0 * et.pow(2.0) - 9.0 * verT) * de.pow(4.0) / 24.0 + (61.0 + 90.0 * te + 298.0 * et + te.pow(2.0) * 45.0 - 252.0 * verT - 3.0 * et.pow(2.0)) * de.pow(6.0) / 720.0);
    var lon = lo + (de - (1.0 + 2.0 * te + et) * de.pow(3.0) / 6.0 + (5.0 - 2.0 * et + 28.0 * te - 3.0 * et.pow(2.0) + 8.0 * verT + 24.0 * te.pow(2.0)) * de.pow(5.0) / 120.0) / cos(
        mu1
    );
    lat = hu2du(lat);
    lon = hu2du(lon);

    // The order is latitude, longitude, height, the reverse of the forward input order.
    return Triple(lat,lon,height)
}
// 弧度转成度
fun hu2du(hu :Double) :Double{
    return  (hu / PI * 180);
}
// 度转成弧度
fun du2hu(du:Double) :Double{
    return  (du * (PI / 180));
}



}
