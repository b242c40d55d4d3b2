/*
 * Process-wide nullable holders for the login device and system entities.
 */
package `object`

import com.melsabex.twgtv4_special.entity.LoginDeviceEntity
import com.melsabex.twgtv4_special.entity.SystemEntity

var loginDeviceEntity: LoginDeviceEntity? = null
var systemEntity: SystemEntity? = null
