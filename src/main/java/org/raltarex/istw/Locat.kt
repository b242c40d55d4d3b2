package org.raltarex.istw

import com.melsabex.twgtv4_special.OnLocListener

/**
 * The one listener that every LocatListener forwards its fixes to; null drops them.
 */
var onLocListener: OnLocListener? = null
