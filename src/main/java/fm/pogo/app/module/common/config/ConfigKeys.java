package fm.pogo.app.module.common.config;

/**
 * Keys for the app configuration; each constant names one setting.
 */
public enum ConfigKeys {

  /* 基础配置 */
  /**
   * 远程IP
   */

  IP,
  /**
   * 远程Host
   */
  HOST,
  /**
   * api request path
   */
  API_HOST,

  /**
   * api request path with ssl
   */
  API_SSL_HOST,


  /**
   * 获取上下文 {@link Context}
   */
  APPLICATION_CONTEXT,
  /**
   * 获取请求超时时间
   */
  REQUEST_TIME_OUT,
  /**
   * 获取拦截器集合
   */
  INTERCEPTOR,
  /**
   * 是否显示Log
   */
  SHOW_LOG,

  /**
   * 缓存路径
   */
  NET_CACHE_DIRECTORY,

  /**
   * OkHttp是否缓存
   */
  OK_HTTP_IS_CACHE,

  /**
   * Bugly key
   */
  BUGLY_KEY,

  /**
   * Flurry key
   */
  FLURRY_KEY,
  /**
   * 微博AppKey
   */
  WB_APP_KEY,
  /**
   * 快瑞Appkey
   */
  KR_APP_KEY,
  /**
   * 友盟
   */
  UMENG_APP_KEY,

  /***************************************************** TV环视控件配置 **************************************************/

  /**
   * 控件默认状态是否显示边框
   */
  TV_RECYCLER_VIEW_BORDER,

  /**
   * 边框宽度
   */
  TV_RECYCLER_VIEW_BORDER_WIDTH,

  /**
   * 控件默认状态是否显示阴影
   */
  TV_RECYCLER_VIEW_SHADOW,

  /**
   * 阴影宽度
   */
  TV_RECYCLER_VIEW_SHADOW_WIDTH,


  /***************************************************** 微博配置 **************************************************/

  /**
   * 微博登陆连接
   */
  WEIBO_LOGIN_URL,

  /***************************************************** 快瑞SDK配置 **************************************************/

  /**
   * 闪屏页只是的时间
   */
  WELCOME_PAGE_RESIDENCE_TIME,

  /**
   * 预览页
   */
  PREVIEW;

}
