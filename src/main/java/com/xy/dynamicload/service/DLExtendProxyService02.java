/*
 * Subclasses DLProxyService without adding any members, so it inherits all behaviour unchanged.
 */
package com.xy.dynamicload.service;

import com.xy.dynamicload.DLProxyService;

public class DLExtendProxyService02 extends DLProxyService {
}
