package com.welvezo.cvp.util;

/**
 * 请求参数工具。BindMobileActivity只创建它，不调用任何成员
 */
public class ParamsUtil {
}
