/*
 * Declares an empty subclass of JCommonService, so it keeps all of that service's behavior
 * unchanged under this package's class name.
 */
package com.zenlelix.RODevelop;

import cn.jpush.android.service.JCommonService;

public class ROCommonService extends JCommonService {
}
