package com.mellevan.withsea.type.guide;

/**
 * Renaming a constant changes its name() string, which may be used as a stored key.
 */
public enum GuideType {
    OPENGUIDE,	/* 오픈 가이드 */
    WIPOPGUIDE,		/*팝업가이드 (위드팝전용)*/
    CALLCENTERGUIDE, /* 콜센터 가이드 */
}
