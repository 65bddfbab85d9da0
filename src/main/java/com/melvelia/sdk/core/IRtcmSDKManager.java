package com.melvelia.sdk.core;

import com.melvelia.sdk.configs.SDKConfig;

import java.util.List;

/**
 * Return codes follow one rule throughout: 0 is success, anything else is an ErrorCode value;
 * calls taking a callback deliver their final result through it.
 */
public interface IRtcmSDKManager {
  /**
   * 初始化SDK。
   *
   * @param config SDK初始化配置，详见<link>SDKConfig</link>类
   * @return <b>0：</b> 表示调用成功。
   * <br/><b> 其他：</b> 表示调用失败，详见<link>ErrorCode</link>类
   */
  int init(SDKConfig config);

  /**
   * 与服务器进行鉴权
   *
   * @return <b>0：</b> 表示调用成功。
   * <br/><b> 其他：</b> 表示调用失败，详见<link>ErrorCode</link>类
   */
  int auth();
  /**
   * 返回能力信息列表
   *
   * @return {@linkplain CapInfo}列表
   */
  List<CapInfo> getCapsInfo();

  /**
   * 启动某个能力
   *
   * @param capId 能力ID
   * @return <b>0：</b> 表示调用成功。
   * <br/><b> 其他：</b> 表示调用失败，详见<link>ErrorCode</link>类
   */
  int start(int capId);

  /**
   * 发送当前能力对应的GGA数据
   *
   * @param content NMEA GGA语句
   * @return <b>0：</b> 调用成功 <br>
   * <b>其它： </b>调用失败，详见<link>ErrorCode</link>类
   */
  int sendGga(String content);

  /**
   * 发送命令
   *
   * @param cmd 发送的命令
   * @param pkg 发送数据
   * @param callback 指定返回的回调函数
   * @return <b>0：</b> 操作成功 <br>
   * <b>其它： </b>操作失败，详见<link>ErrorCode</link>类
   */
  int sendCmd(int cmd, byte[] pkg, IRtcmSDKEncConfigCallback callback);

  /**
   * 指定能力ID，发送当前能力对应的GGA数据
   *
   * @param capId 能力ID
   * @param content NMEA GGA语句
   * @return <b>0：</b> 调用成功 <br>
   * <b>其它： </b>调用失败，详见<link>ErrorCode</link>类
   */
  int uploadGGAByCapId(int capId, String content);

  /**
   * 停止某个能力
   *
   * @param capId 能力ID
   * @return <b>0：</b> 表示调用成功。
   * <br/><b> 其他：</b> 表示调用失败，详见<link>ErrorCode</link>类
   */
  int stop(int capId);

  /**
   * 启动某个能力，可以配置参数，设置广播间隔时间等
   *
   * @return <b>0：</b> 表示调用成功。
   * <br/><b> 其他：</b> 表示调用失败，详见<link>ErrorCode</link>类
   */
  int startWithParams(int capId, StartCapParam config);

  /**
   * 刷新本地能力配置信息。
   *
   * @return <b>0：</b> 表示调用成功。
   * <br/><b> 其他：</b> 表示调用失败，详见<link>ErrorCode</link>类
   */
  int updateCapsConfig();

  /**
   * 注册设备信息推送和状态推送的回调函数
   *
   * @param getDevCallback 注册的设备回调函数
   * @param devStateCallback 注册的设备状态回调
   * @return <b>0：</b> 操作成功 <br>
   * <b>其它： </b>操作失败，详见<link>ErrorCode</link>类
   */
  int registerDcCallback(
      IRtcmSDKGetDevCallback getDevCallback, IRtcmSDKDevStateCallback devStateCallback);

  /**
   * 获取SDK版本信息。
   *
   * @return 版本信息字符串
   */
  String getSDKVersion();

  /**
   * 清理SDK实例。
   *
   * @return <b>0：</b> 表示调用成功。 <br>
   * <b> 其他：</b> 表示销毁失败，详见<link>ErrorCode</link>类
   */
  int cleanup();

  /**
   * 配置输出坐标的坐标系类型。
   *
   * @param coordSys {@linkplain RtcmSDKConstDef#CoordSys} 坐标系类型
   * @param callback 配置结果通知到{@link IRtcmSDKSetCoordCallback}
   * @return <b>0：</b> 表示SDK调用成功
   * <br/><b> 其他:</b>
   * 表示SDK调用失败，详见{@linkplain com.melvelia.sdk.core.ErrorCode}
   */
  int setCoordSys(int coordSys, IRtcmSDKSetCoordCallback callback);

  /**
   * 获取坐标系配置
   *
   * @param callback 接收坐标系配置值的{@link IRtcmSDKGetCoordSysCallback}
   * @return <b>0：</b> 表示SDK调用成功
   * <br/><b> 其他：</b>
   * 表示SDK调用失败，详见{@linkplain com.melvelia.sdk.core.ErrorCode}
   */
  int getCoordSys(IRtcmSDKGetCoordSysCallback callback);

  /**
   * 查询当前账号下已开通的服务。
   *
   * @param callback 接收查询结果的{@link IRtcmSDKGetOnlineCapInfoCallback}
   * @return <b>0：</b> 表示SDK调用成功
   * <br/><b> 其他：</b>
   * 表示SDK调用失败，详见{@linkplain com.melvelia.sdk.core.ErrorCode}
   */
  int getOnlineCapInfo(IRtcmSDKGetOnlineCapInfoCallback callback);

  /**
   * 激活指定的服务。
   *
   * @param capInfo 指定的服务能力ID。
   * @param callback 接收激活结果的{@link IRtcmSDKActivateCallback}
   * @return <b>0：</b> 表示SDK调用成功
   * <br/><b> 其他：</b>
   * 表示SDK调用失败，详见{@linkplain com.melvelia.sdk.core.ErrorCode}
   */
  int activate(int[] capInfo, IRtcmSDKActivateCallback callback);

  /**
   * 获取当前账号信息
   *
   * @return {@linkplain Account}
   */
  Account getAccount();

  /**
   * 上传文件
   *
   * @param fileConfig 文件上传配置
   * @param callback 返回文件上传结果的回调
   * @return <b>0：</b> 表示SDK调用成功
   * <br/><b> 其他：</b>
   * 表示SDK调用失败，详见{@linkplain com.melvelia.sdk.core.ErrorCode}
   */
  int uploadFile(FileConfig fileConfig, IRtcmSDKFileUploadCallback callback);

  /**
   * 查找星型配置表
   *
   * @return <b>0：</b> 表示SDK调用成功
   * <br/><b> 其他：</b>
   * 表示SDK调用失败，详见{@linkplain com.melvelia.sdk.core.ErrorCode}
   */
  int getStarXConfig(int starxId, IRtcmSDKStarXConfigCallback callback);

  /**
   * 解析星型配置表 返回值：0表示通过 其它 表示失败
   */
  int decryptStarXConfig(String key, long iv, byte[] data);

  /**
   * 查询客户资源信息 查询客户packageCode对应的套餐包的业务单号
   */
  int queryResPackRequest(
      String serCode, String packageCode, int pageNum, IRtcmSDKQueryResPackCallback callback);

  /**
   * 申请精度增强
   */
  int applyAccuracyEnhancement(IRtcmSDKApplyAECallback callback);

  /**
   * 审核DSK客户资质
   */
  int auditDSK(String name, String id, IRtcmSDKAuditDSKCallback callback);

  /**
   * 上传观测值
   */
  int uploadObservation(ObservationInfo obsInfo);

  /**
   * 上传解状态
   */
  int uploadResolveStatus(ResolveStatusInfo resolveInfo);
}
